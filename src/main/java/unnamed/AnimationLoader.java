/*
 * Parses an animation description byte by byte and then loads one image per frame. The constructor
 * hands itself to AppMidlet.readResource, and the parse fills the sprite size, frameOffsets and a
 * list of frame sequences before the images load. readFrom is a state machine: digits gather in
 * buffer, and any other byte ends a number and stores it according to state. The letters 'f' and
 * 'v' start a sequence, and flush turns the numbers gathered so far into frame offsets or into a
 * pair of rows and delays. The static accessors at the end expose the results.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class AnimationLoader implements Persistable {
	/**
	 * Parse state: 0 width, 1 height, 2 frame offset pairs, 3 then 4 the single duration and then
	 * the numbers of an 'f' sequence, 5 and 6 the alternating duration and number of a 'v'
	 * sequence.
	 */
	private byte state;
	private Point[] frameOffsets;
	/**
	 * Scratch list of the numbers for the current offsets or sequence; durations holds the current
	 * sequence's delays in the same way, and both are cleared when a new sequence starts.
	 */
	private final Vector numbers;
	private final Vector durations;
	/**
	 * Finished sequences; data and delays grow together in flush, one entry each per sequence, so
	 * their sizes always match.
	 */
	private final Vector data;
	private final Vector delays;
	private final StringBuffer buffer;
	private final Image[] images;
	private final Point spriteSize;

	/**
	 * Parsing the resource fills frameOffsets, so frameOffsets.length decides how many images load,
	 * named prefix_0.png, prefix_1.png and so on.
	 */
	AnimationLoader(String filename, String imageBase, ColorPair[] replaceColors) {
		this.state = 0;
		this.numbers = new Vector();
		this.durations = new Vector();
		this.data = new Vector();
		this.delays = new Vector();
		this.buffer = new StringBuffer();
		this.spriteSize = new Point();
		AppMidlet.readResource(filename, this);
		// frameOffsets is set only by flush in state 2, so the resource must follow the offsets
		// with an 'f', a 'v' or its end.
		this.images = new Image[frameOffsets.length];
		String prefix = imageBase + '_';
		for (int i = 0; i < frameOffsets.length; i++) {
			if (replaceColors == null) {
				this.images[i] = ImageLoader.loadImage(prefix + i + ".png");
			} else {
				ImageBuilder builder = new ImageBuilder(prefix + i + ".png");
				this.images[i] = builder.buildImage(replaceColors);
				System.gc();
			}
		}
	}

	public final void writeTo(DataOutputStream out) {
	}

	public final void readFrom(DataInputStream in) {
		try {
			// The loop ends only through an exception, and EOFException is the normal end, which
			// flushes the last sequence. Example: '16 24 0 0 5 3 f100 0 1 2 ' gives a size of 16
			// by 24, offsets (0,0) and (5,3), and one sequence with rows {0,1,2} and delays
			// {100,100,100}.
			while (true) {
				char ch = (char) in.readUnsignedByte();
				switch (ch) {
				case 'f':
					flush();
					setState(3);
					break;

				case 'v':
					flush();
					this.durations.removeAllElements();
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
					// A separator that arrives with an empty buffer is skipped, so runs of
					// separators are harmless.
					if (this.buffer.length() > 0)
						switch (this.state) {
						case 0:
							this.spriteSize.x = Integer.valueOf(this.buffer.toString());
							this.buffer.delete(0, this.buffer.length());
							setState(1);
							break;

						case 1:
							this.spriteSize.y = Integer.valueOf(this.buffer.toString());
							this.buffer.delete(0, this.buffer.length());
							setState(2);
							break;

						case 2:
							parseInto(this.numbers);
							break;

						case 3:
							parseInto(this.durations);
							setState(4);
							break;

						case 4:
							parseInto(this.numbers);
							break;

						case 5:
							parseInto(this.durations);
							setState(6);
							break;

						// States 5 and 6 alternate, so 'v' data is read as pairs: one duration, then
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
			// Any other failure is rethrown unchecked, since readFrom declares no checked
			// exceptions.
			throw sneakyThrow(ex);
		}
	}

	private final void setState(int state) {
		switch (state) {
		// Falls through on purpose: state 3 clears durations and numbers, state 4 only numbers.
		case 3:
			this.durations.removeAllElements();
		case 4:
			this.numbers.removeAllElements();
			break;

		default:
			break;
		}
		this.state = (byte) state;
	}

	private final void flush() {
		switch (this.state) {
		case 2:
			// An odd trailing value is dropped; five numbers give two points.
			this.frameOffsets = new Point[this.numbers.size() >> 1];
			for (int i = 0; i < this.frameOffsets.length; i++)
				this.frameOffsets[i] = new Point(((Integer) this.numbers.elementAt(i << 1)).intValue(),
						((Integer) this.numbers.elementAt((i << 1) + 1)).intValue());
			break;

		case 4:
		case 5:
			// Each number is cast to byte, so values outside the byte range wrap; delays are cast
			// to short in the same way.
			byte[] rows = new byte[this.numbers.size()];
			for (byte i = 0; i < rows.length; i++)
				rows[i] = (byte) ((Integer) this.numbers.elementAt(i)).intValue();
			this.data.addElement(rows);
			short[] delays = new short[rows.length];
			// When the duration count equals the row count each row gets its own delay; otherwise
			// every row takes the first duration, which needs at least one.
			if (this.durations.size() == delays.length) {
				for (byte i = 0; i < rows.length; i++)
					delays[i] = (short) ((Integer) this.durations.elementAt(i)).intValue();
			} else {
				int delay = ((Integer) this.durations.elementAt(0)).intValue();
				for (byte i = 0; i < rows.length; i++)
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
			source[i] = (byte[]) this.data.elementAt(i);
		return source;
	}

	private final short[][] getDelayArrays() {
		short[][] source = new short[this.data.size()][];
		for (byte i = 0; i < source.length; i++)
			source[i] = (short[]) this.delays.elementAt(i);
		return source;
	}

	/**
	 * Through erasure the cast is unchecked, so the original exception escapes without wrapping;
	 * the return type lets callers write throw sneakyThrow(ex).
	 */
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	static Image[] imagesOf(AnimationLoader l) { return l.images; }
	static Point[] frameOffsetsOf(AnimationLoader l) { return l.frameOffsets; }
	static byte[][] dataArraysOf(AnimationLoader l) { return l.getDataArrays(); }
	static short[][] delayArraysOf(AnimationLoader l) { return l.getDelayArrays(); }
	static Point spriteSizeOf(AnimationLoader l) { return l.spriteSize; }
}
