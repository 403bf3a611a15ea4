package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

/**
 * Builds images by substituting colours in the palette.
 */
public final class ImageBuilder implements Persistable
{
	/** Offset to the palette length in the image data. */
    private final byte headerOffset = 33;
    
    /** Offset to the palette start. */
    private final byte dataStart = 41; 

    /** The contents of the image. */
    private byte[] buffer;
    
    /** Palette length. */
    private int dataLength;
    
    /** Number of entries in the palette. */
    private int entryCount;
    
    /** Table for CRC. */
    private long[] crcTable;
    
    /**
     * Constructor with asset specification. Loads the image resource in the
     * buffer.
     */
    public ImageBuilder(String path)
    {
        // Let the framework load the image as a stream of bytes.
        AppMidlet.readResource(path, this);
    }
    
    /**
     * Calculates the CRC table for the building of an image.
     */
    private final void buildCrcTable()
    {
        this.crcTable = new long[256];

        for (int i = 0; i < this.crcTable.length; i++)
        {
            long value = i;

            for (int j = 0; j < 8; j++)
            {
                if ((value & 1) == 1)
                {
                    // This is the reflected polynomial of the standard CRC-32 used by PNG and
                    // zlib.
                    value = (0xEDB88320L ^ (value >> 1));
                }
                else
                {
                    value >>= 1;
                }
            }

            this.crcTable[i] = value;
        }
    }

    /**
     * Builds an image from the resource buffer using the given colour sets.
     * @param colors The colour sets.
     * @return The new image.
     */
    public final Image buildImage(ColorPair[] colors)
    {
        // Create a CRC table if none is present.
        if (this.crcTable == null)
        {
            this.buildCrcTable();
        }
        // Store the palette so we can restore it later.
        final byte[] oldPalette = new byte[dataLength];
        // The palette is overwritten in place and restored after the image is made, so the buffer
        // stays a clean template for the next call.
        System.arraycopy(buffer, dataStart, oldPalette, 0, oldPalette.length);
        // Swap the palette.
        for (int i = 0; i < colors.length; i++)
        {
            final int entry = findEntry(colors[i]);
            // Colours not found in the palette are skipped silently.
            if (entry != -1)
            {
                // Only the first match is replaced; a colour repeated in the palette keeps its
                // other copies.
                buffer[entry + 0] = colors[i].red2;
                buffer[entry + 1] = colors[i].green2;
                buffer[entry + 2] = colors[i].blue2;
            }
        }
        // Calculate new CRC value and write it in the buffer.
        final long crc = this.crc32(buffer,
        		headerOffset + 4, this.dataLength + 4);
        final byte[] crcValue = this.toBytes(crc);
        for (int i = 0; i < 4; i++)
        {
            // Only the low four bytes of the 64-bit value hold the 32-bit CRC, so bytes 4 to 7 are
            // written.
            buffer[dataStart + dataLength + i] = crcValue[i + 4];
        }
        // Dynamically create the requested image.
        final Image image = Image.createImage(buffer, 0, buffer.length);
        // Restore the palette.
        System.arraycopy(oldPalette, 0, buffer, dataStart, oldPalette.length);
        // Return the image for further usage.
        return image;
    }

    /**
     * Finds the palette entry for the given colour set.
     * @param set The colour set.
     * @return The offset to the palette entry. Returns -1 for not found.
     */
    private final int findEntry(ColorPair set)
    {
        for (int i = 0; i < this.entryCount; i++)
        {
            // Entries are three bytes each, red, green, blue; e.g. entry 2 starts at 41 + 6 = 47.
            final int index = dataStart + i * 3;
            if (buffer[index] == set.red1
                    && buffer[index + 1] == set.green1
                    && buffer[index + 2] == set.blue1)
            {
                return index;
            }
        }
        // Not found.
        return -1;
    }

    public final void writeTo(DataOutputStream stream)
    {
    	// Nothing to persist.
    }

    public final void readFrom(DataInputStream stream)
    {
        try // To load the entire stream in the internal buffer.
        {
            // Load the data.
            final byte[] data = new byte[1024];
            final ByteBuilder builder = new ByteBuilder();
            int length;
            while ((length = stream.read(data, 0, data.length)) != -1)
            {
                builder.append(data, 0, length);
            }
            // The whole resource is held in memory; the fixed offsets below assume the palette is
            // the first chunk after the header.
            this.buffer = builder.toByteArray();
            
            // Read the palette length.
            this.dataLength = this.readInts(
            		this.buffer, this.headerOffset, 4)[0];
            // Each palette entry takes three bytes.
            this.entryCount = this.dataLength / 3;
        }
        catch (Exception e)
        {
            throw ImageBuilder.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Get the integer values from the 'data' array
     * starting at 'offs' for 'len' bytes.
     * @param data Byte array.
     * @param offs Starting offset in the array.
     * @param len Number of bytes to read
     * @return The integer values.
     */
    private final int[] readInts(byte[] data, int offs, int len)
    {
        if ((len & 2) != 0)
        {
            throw new IllegalArgumentException();
        }

        final int[] ints = new int[len >> 2];

        for (int j = 0, i = offs; i < offs + len; i += 4)
        {
            // Reads a big-endian 32-bit value from four unsigned bytes.
            ints[j++] = (data[i] & 0xFF) << 24 | (data[i + 1] & 0xFF) << 16
            		| (data[i + 2] & 0xFF) << 8 | data[i + 3] & 0xFF;
        }
        return ints;
    }

    /**
     * Find a CRC-32 for the 'data' array
     * starting at 'offs' for 'len' bytes.
     * @param data Byte array
     * @param offs Starting offset in the array
     * @param len Number of bytes to process
     * @return CRC-32 for 'data'
     */
    private final long crc32(byte[] data, int offs, int len)
    {
        long value = 0xffffffffL;

        for (int i = 0; i < len; i++)
        {
            // Table-driven byte step: the low byte of the running value xor the data byte picks
            // the entry, and the rest shifts down by 8.
            value = this.crcTable[
                      (int)
                   		   (
	                    		(value ^ data[offs + i]) & 0xffL
		                   	)
                   ] ^ (
                    	(value >> 8)
                    );
        }

        // The final xor completes the standard CRC-32; the result fits in the low 32 bits.
        return value ^ 0xffffffffL;
    }

    /**
     * Get the byte array representation of the given 64-bit value.
     * @param value Value to represent
     * @return The byte representation of 'value'
     */
    private final byte[] toBytes(final long value)
    {
        final byte[] bytes = new byte[8];
        bytes[0] = (byte)(value >> 56);
        bytes[1] = (byte)((value & 0x00ff000000000000L) >> 48);
        bytes[2] = (byte)((value & 0x0000ff0000000000L) >> 40);
        bytes[3] = (byte)((value & 0x000000ff00000000L) >> 32);
        bytes[4] = (byte)((value & 0x00000000ff000000L) >> 24);
        bytes[5] = (byte)((value & 0x0000000000ff0000L) >> 16);
        bytes[6] = (byte)((value & 0x000000000000ff00L) >> 8);
        bytes[7] = (byte)((value & 0x00000000000000ffL));
        return bytes;
    }

    /**
     * Rethrows the given throwable unchanged, without declaring it.
     * @param thrown The throwable to rethrow.
     * @return Never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
    		Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
