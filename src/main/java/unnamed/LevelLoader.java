package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class LevelLoader implements Persistable {
	private byte state;
	private Point[] tiles;
	private final Vector numbers;
	private final Vector widths;
	private final Vector data;
	private final Vector delays;
	private final StringBuffer buffer;
	private final Image[] images;
	private final Point pending;

	/**
	 * Parsing the resource fills tiles, so tiles.length decides how many images load, named
	 * prefix_0.png, prefix_1.png and so on.
	 */
	LevelLoader(String filename, String imageBase, ColorPair[] dstImageRgb) {
		this.state = 0;
		this.numbers = new Vector();
		this.widths = new Vector();
		this.data = new Vector();
		this.delays = new Vector();
		this.buffer = new StringBuffer();
		this.pending = new Point();
		AppMidlet.readResource(filename, this);
		int storageCount = tiles.length;
		this.images = new Image[tiles.length];
		String prefix = imageBase + '_';
		for (int i = 0; i < storageCount; i++) {
			if (dstImageRgb == null) {
				this.images[i] = ImageLoader.loadImage(prefix + i + ".png");
			} else {
				ImageBuilder builder = new ImageBuilder(prefix + i + ".png");
				this.images[i] = builder.buildImage(dstImageRgb);
				// Each built image is followed by a collection request, keeping peak memory to one
				// builder at a time.
				System.gc();
			}
		}
	}

	public final void writeTo(DataOutputStream out) {
	}

	/**
	 * Digits build up in buffer; any other byte ends the number and stores it by state. 'f' and
	 * 'v' first flush the section before. The loop ends only on EOF, which flushes the last
	 * section.
	 */
	public final void readFrom(DataInputStream in) {
		try {
			while (true) {
				char ch = (char) in.readUnsignedByte();
				switch (ch) {
				case 'f':
					flush();
					setState(3);
					break;

				case 'v':
					flush();
					this.widths.removeAllElements();
					this.numbers.removeAllElements();
					setState(5);
					break;

				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					this.buffer.append(ch);
					break;

				default:
					// A separator with an empty buffer is skipped, so runs of spaces or newlines
					// count as one.
					if (this.buffer.length() > 0)
						switch (this.state) {
						case 0:
							this.pending.x = Integer.valueOf(this.buffer.toString());
							this.buffer.delete(0, this.buffer.length());
							setState(1);
							break;

						case 1:
							this.pending.y = Integer.valueOf(this.buffer.toString());
							this.buffer.delete(0, this.buffer.length());
							setState(2);
							break;

						case 2:
							parseInto(this.numbers);
							break;

						case 3:
							parseInto(this.widths);
							setState(4);
							break;

						case 4:
							parseInto(this.numbers);
							break;

						case 5:
							parseInto(this.widths);
							setState(6);
							break;

						// States 5 and 6 alternate, so 'v' data is read as pairs: one width, then
						// one number.
						case 6:
							parseInto(this.numbers);
							setState(5);
							break;
						}
					break;
				}
			}
		} catch (EOFException ex) {
			flush();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private final void setState(int state) {
		switch (state) {
		// Falls through on purpose: state 3 clears widths and numbers, state 4 only numbers.
		case 3:
			this.widths.removeAllElements();
		case 4:
			this.numbers.removeAllElements();
			break;

		default:
			break;
		}
		this.state = (byte) state;
	}

	/**
	 * State 2 turns numbers into coordinate pairs, e.g. 1 2 3 4 gives (1,2) and (3,4); an odd last
	 * value is dropped.
	 */
	private final void flush() {
		switch (this.state) {
		case 2:
			this.tiles = new Point[this.numbers.size() >> 1];
			for (int i = 0; i < this.tiles.length; i++)
				this.tiles[i] = new Point(((Integer) this.numbers.elementAt(i << 1)).intValue(),
						((Integer) this.numbers.elementAt((i << 1) + 1)).intValue());
			break;

		case 4:
		case 5:
			byte[] rows = new byte[this.numbers.size()];
			// The byte index limits a row to 127 entries.
			for (byte i = 0; i < rows.length; i = (byte) (i + 1))
				rows[i] = (byte) ((Integer) this.numbers.elementAt(i)).intValue();
			this.data.addElement(rows);
			short[] delays = new short[rows.length];
			// When the width count equals the row count each row gets its own delay; otherwise
			// every row takes the first width, which needs at least one.
			if (this.widths.size() == delays.length) {
				for (byte i = 0; i < rows.length; i = (byte) (i + 1))
					delays[i] = (short) ((Integer) this.widths.elementAt(i)).intValue();
			} else {
				int delay = ((Integer) this.widths.elementAt(0)).intValue();
				for (byte i = 0; i < rows.length; i = (byte) (i + 1))
					delays[i] = (short) delay;
			}
			this.delays.addElement(delays);
		}
		this.buffer.delete(0, this.buffer.length());
	}

	private final void parseInto(Vector target) {
		target.addElement(Integer.valueOf(this.buffer.toString()));
		this.buffer.delete(0, this.buffer.length());
	}

	private final byte[][] getDataArrays() {
		byte[][] source = new byte[this.data.size()][];
		for (byte i = 0; i < source.length; i++)
			source[i] = (byte[]) (byte[]) this.data.elementAt(i);
		return source;
	}

	private final short[][] getDelayArrays() {
		short[][] source = new short[this.data.size()][];
		for (byte i = 0; i < source.length; i++)
			source[i] = (short[]) (short[]) this.delays.elementAt(i);
		return source;
	}

	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	static Image[] imagesOf(LevelLoader l) { return l.images; }
	static Point[] tilesOf(LevelLoader l) { return l.tiles; }
	static byte[][] dataArraysOf(LevelLoader l) { return l.getDataArrays(); }
	static short[][] delayArraysOf(LevelLoader l) { return l.getDelayArrays(); }
	static Point pendingOf(LevelLoader l) { return l.pending; }
}
