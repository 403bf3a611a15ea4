package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * This class is for bitmap (a.k.a. raster) fonts. A font is described by image
 * which contains all characters available in the font.
 */
public class BitmapFont
{
	/** Image that contains the characters.*/
    protected final Image image;

    /** Array to store the widths of all characters, indexed by char value. */
    protected final byte[] widths = new byte[256];

    /** Array to store the horizontal offsets of all characters in the image,
     * indexed by char value. */
    protected final short[] offsets = new short[256];

    /** The spacing between characters. */
    protected byte spacing;

    /**
     * Hidden constructor.
     * @param image The image that contains the characters.
     */
    protected BitmapFont(Image image)
    {
    	this.image = image;
    }

    /**
     * Loads a font from an image.
     * @param imagePath The path to the image that contains the characters.
     * @param fontPath The path to the file containing the character widths.
     * @return The new font, from the given image and stream.
     * @throws Exception If there was a problem loading the font.
     */
    public final static BitmapFont loadFont(String imagePath, String fontPath)
    {
    	return BitmapFont.loadFontFromImage(
    			ImageLoader.loadImage(imagePath), fontPath);
    }

    /**
     * Loads a font from an image.
     * @param image The image that contains the characters.
     * @param fontPath The path to the file containing the character widths.
     * @return The new font, from the given image and stream.
     * @throws Exception If there was a problem loading the font.
     */
    public final static BitmapFont loadFontFromImage(Image image,
    		String fontPath)
    {
        InputStream input = null;
        DataInputStream dataInput = null;

        try // To load the font from the image and font path.
        {
            // Constructs a new font from the contents of the image.
            BitmapFont font = new BitmapFont(image);

            // Read the character widths.
            input = font.getClass().getResourceAsStream(fontPath);
            dataInput = new DataInputStream(input);
            // The first byte is the number of characters in the font.
            short charCount = (short) dataInput.readUnsignedByte();
            byte[] widths2 = new byte[charCount];
            // After that follows a series of widths, one per character.
            for (int i = 0; i < charCount; i++)
            {
                widths2[i] = (byte) dataInput.readUnsignedByte();
            }
            // Followed by a series of corresponding characters.
            char[] characters = new char[charCount];
            for (int i = 0; i < charCount; i++)
            {
                // Characters are single bytes, so they always index inside the 256-entry tables.
                characters[i] = (char) dataInput.readUnsignedByte();
                // A character listed twice keeps only its last width, but its offset is still
                // counted in both places by computeOffsets.
                font.widths[characters[i]] = widths2[i];
            }
            // Computes an offset value for each character.
            font.computeOffsets(characters);

            // Free memory after loading.
            System.gc();
            // Returns the font.
            return (font);
        }
        catch (Exception e)
        {
            // A missing resource gives a null stream, and the read then fails here and leaves
            // unchecked.
            throw BitmapFont.<RuntimeException>rethrowUnchecked(e);
        }
        finally // Always conclude by closing the streams.
        {
            try
            {
                // Closing the data stream also closes the resource stream beneath it; close errors
                // are ignored so the original result or exception survives.
                if (dataInput != null)
                {
                    dataInput.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Sets the offsets for the chars. Each character starts in the image where
     * the widths of all preceding characters end.
     * @param chars The char set the computation of offsets is based on.
     */
    protected final void computeOffsets(char[] chars)
    {
        // Offsets follow the file's character order, not char value; e.g. widths 5, 3, 4 give
        // offsets 0, 5, 8.
        short offset = 0;
        for (int i = 0; i < chars.length; i++)
        {
            offsets[chars[i]] = offset;
            offset += widths[chars[i]];
        }
    }

    /**
     * Returns the width of the specified string in pixels in this font.
     * @param string For which we want to know the width.
     * @return The string's width.
     */
    public final int stringWidth(String string)
    {
        return charsWidth(string.toCharArray());
    }

    /**
     * Returns the width of the specified char array in pixels in this font.
     * @param chars For which we want to know the width.
     * @return The character array width.
     */
    public int charsWidth(char[] chars)
    {
        // Sum up the widths of the individual characters.
        int width = 0;
        for (int i = 0; i < chars.length; ++i)
        {
            width += charWidth(chars[i]);
        }

        // The last character doesn't need its spacing.
        return (width > 0) ? width - spacing : 0;
    }

    /**
     * Returns the width of the specified character in pixels in this font.
     * @param chr Identifies the character for which we want to know the width.
     * @return The character's width.
     */
    public int charWidth(char chr)
    {
        // Characters absent from the font, those past its 256-entry tables included, have width 0
        // and add no spacing either.
        return (chr < widths.length && widths[chr] > 0) ? widths[chr] + spacing : 0;
    }

    /**
     * Access to the font image.
     * @return The font image.
     */
    public final Image getImage()
    {
    	return image;
    }

    /**
     * Returns the height of the image that contains all the symbols in this
     * font.
     * @return The image height.
     */
    public final int getHeight()
    {
        return image.getHeight();
    }

    /**
     * Sets the desired space between characters in pixels.
     * @param spacing The number of pixels of white space to add between each
     * character when the string is drawn.
     */
    public final void setSpacing(int spacing)
    {
        // Stored as a byte, so values outside -128 to 127 wrap.
        this.spacing = (byte) spacing;
    }

    /**
     * Returns the space in pixels between characters.
     * @return The number of pixels of white space to add between each following
     * character when the string is drawn.
     */
    public final byte getSpacing()
    {
        return (spacing);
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
