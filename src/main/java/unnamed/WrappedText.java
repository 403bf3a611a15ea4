package unnamed;

import javax.microedition.lcdui.Graphics;

public class WrappedText extends TextLabel implements Updatable {
	protected final Widget[] images;
	protected final Updatable[] imageListeners;
	protected short[][] lines;

	protected int scrollOffset;
	protected int firstLine;
	protected int scrollPixels;
	protected final StringBuffer tagName = new StringBuffer(3);
	protected final StringBuffer tagValue = new StringBuffer();

	protected boolean busy;

	/**
	* Creates a new text object with the specified font, content, and size.
	* @param font Bitmap font to use.
	* @param text Text string to set. The string is wrapped upon construction.
	* @param width Maximum line width. If it is zero or less, lines are not wrapped by width
	* and the size adapts to the text.
	* @param images Array of images used to format the text via formatting tags. The array can be null.
	*/
	public WrappedText(final BitmapFont font, final String text, final int width, final Widget[] images) {
		super(font, text, false);

		// imageListeners holds just the images that implement Updatable, so update() skips the
		// others; it is null when there are none.
		if (images != null && images.length > 0) {
			this.images = images;
			final java.util.Vector vector = new java.util.Vector();

			for (int i = 0; i < images.length; ++i)
				if (images[i] instanceof Updatable)
					vector.addElement(images[i]);

			if (vector.size() > 0) {
				imageListeners = new Updatable[vector.size()];

				for (int i = 0; i < imageListeners.length; ++i)
					imageListeners[i] = (Updatable) vector.elementAt(i);
			}
			else imageListeners = null;
		}
		else {
			this.images = null;
			imageListeners = null;
		}

		if (width > 0)
			size.x = width;

		// A width of zero or less means no wrapping; the size then grows to fit the text.
		wrapLines(width <= 0);
		size.y = measureHeight();
	}

	/**
	* Splits the text into lines according to the maximum width and the word wrap setting.
	* After wrapping, the scroll offset is set to zero.
	* @param autoResize If true, lines are not limited by the width and break only at line feeds;
	* the size is then adjusted to the text. This also applies when the width is zero or less.
	*/
	public void wrapLines(final boolean autoResize) {
		final java.util.Vector v = new java.util.Vector(1);
		// Per line: start index, end index (exclusive), width in pixels, height, horizontal mode,
		// vertical mode. The buffer is reused, so each line is stored as a copy.
		final short[] line = new short[6];

		// default alignment:  left, top
		int vMode = Graphics.TOP;
		int hMode = Graphics.LEFT;

		final int spaceWidth = font.charWidth(' ');
		char c;

		int vertOffset = 0;
		int wi;
		int wordBegin = 0;
		int lineBegin = 0;
		int lineWrap = 0;
		int lineHeight = 0;
		int lineWidth = 0;

		int textIndex = 0;
		final int textLength = text.length;
		int lastSpacePos = 0;
		boolean isLineDone = false;
		boolean isWordInProgress = false;
		boolean isWidthUnlimited = autoResize;

		if (size.x <= 0)
			isWidthUnlimited = true;

		while (textIndex < textLength) {
			wi = textIndex;
			isLineDone = false;
			wordBegin = 0;
			lineBegin = textIndex;
			lineWidth = 0;
			lineWrap = 0;
			isWordInProgress = false;
			// A line is at least one glyph row high; only images taller than that raise it.
			lineHeight = font.getImage().getHeight();

			// layout single line
			while (!isLineDone && wi < textLength) {
				boolean isVisible = false; // character or image that belongs to a word

				switch ((c = text[wi])) {
					case 0:
						break;

					case '\n':
						lineWrap = lineWidth;
						isLineDone = true;
						++wi;
						break;

					case ' ':
						lineWidth += spaceWidth;

						// A space that overflows the width ends the line and is consumed, so the
						// next line does not start with it.
						if (!isWidthUnlimited && lineWidth > size.x) {
							isLineDone = true;
							++wi;
						}

						lineWrap = lineWidth;
						break;

					// tags take no width, except for images
					case '<': {
						final StringBuffer tagStrBuf = new StringBuffer(3);
						final StringBuffer valueStrBuf = new StringBuffer();
						char textAlignment = 0;
						int state = 0;
						int i = wi + 1;

						// Tags have no escaping; a '<' with no closing '>' runs past the end of
						// the array.
						while (text[i] != '>') {
							switch (state) {
								case 0:
									tagStrBuf.append(text[i]);

									// The tag name is matched once its '_' is read, e.g. "<ALN_H>"
									// centres later lines and "<IMG_3>" puts images[3] inline.
									if (text[i] == '_')
										if (tagStrBuf.toString().equals("ALN_"))
											state = 1;
										else if (tagStrBuf.toString().equals("IMG_"))
											state = 2;

									break;

								case 1: // alignment setting
									textAlignment = text[i];
									break;

								case 2: // image index
									valueStrBuf.append(text[i]);
									break;

								default:
							}

							++i;
						}

						switch (state) {
							case 1: // textAlignment
								switch (textAlignment) {
									case 'R':
										hMode = Graphics.RIGHT;
										break;

									case 'L':
										hMode = Graphics.LEFT;
										break;

									case 'H':
										hMode = Graphics.HCENTER;
										break;

									case 'T':
										vMode = Graphics.TOP;
										break;

									case 'V':
										vMode = Graphics.VCENTER;
										break;

									case 'B':
										vMode = Graphics.BOTTOM;
										break;

									default:
								}

								break;

							case 2: // images
								if (images != null) {
									final int index = Integer.parseInt(valueStrBuf.toString());
									isVisible = true;

									if (!isWordInProgress) {
										isWordInProgress = true;
										wordBegin = wi;
										lastSpacePos = wordBegin;
										lineWrap = lineWidth;
									}

									final int imgWidth = images[index].getWidth2();
									final int imgHeight = images[index].getHeight2();
									final int newLineWidth = lineWidth + imgWidth;

									// The image overflows the line. If it began the line, it stays
									// on this line anyway so wrapping cannot loop forever;
									// otherwise the line breaks before its word.
									if (!isWidthUnlimited && newLineWidth >= size.x) {
										isLineDone = true;

										if (wordBegin == lineBegin) {
											lastSpacePos = i;
											lineWrap = size.x;

											if (imgHeight > font.getImage().getHeight() && imgHeight > lineHeight)
												lineHeight = imgHeight;
										}
										else {
											lastSpacePos = wordBegin;
											lineWrap = newLineWidth;
										}
									}
									else {
										lineWidth = newLineWidth;

										if (imgHeight > font.getImage().getHeight() && imgHeight > lineHeight)
											lineHeight = imgHeight;
									}
								}

								break;

							default:
								break;
						}

						// When the line is done, wi stays on the '<', so the next line starts with
						// this tag.
						if (!isLineDone)
							wi = i; // advance to tag end index

						break;
					}

					default:
						isVisible = true;

						// remember the word start in case we have to wrap
						if (!isWordInProgress) {
							wordBegin = wi;
							lineWrap = lineWidth;
						}

						// the word started the line, so it is split at the current character
						if (wordBegin == lineBegin) {
							lastSpacePos = wi;
							lineWrap = lineWidth;
						}
						else
							lastSpacePos = wordBegin;

						lineWidth += font.charWidth(c);

						if (!isWidthUnlimited && lineWidth > size.x)
							isLineDone = true;

						isWordInProgress = true;
				}

				if (isLineDone) {
					if (!isVisible)
						lastSpacePos = wi;

					continue;
				}

				++wi;

				// anything but a visible character or image ends the current word
				if (!isVisible) {
					lastSpacePos = wi;
					isWordInProgress = false;
				}
			}

			// set the start of the next line
			if (wi >= textLength) {
				// At the end of the text the last line runs to the end and takes the full measured
				// width.
				textIndex = wi;
				lastSpacePos = wi;
				lineWrap = lineWidth;
			}
			else
				textIndex = lastSpacePos;

			line[0] = (short) lineBegin;
			line[1] = (short) lastSpacePos;

			// if auto-size enabled, adjust size of element to fit the line
			if (isWidthUnlimited) {
				line[2] = (short) lineWrap;
				// In unlimited mode the widget takes the widest line and the sum of the line heights.
				setSize(vertOffset == 0 ? lineWrap : Math.max(size.x, lineWrap),
						(vertOffset == 0 ? 0 : size.y) + lineHeight);
			}
			else
				line[2] = (short) Math.min(lineWrap, size.x);

			// set line height
			line[3] = (short) lineHeight;

			// save alignment
			line[4] = (short) hMode;
			line[5] = (short) vMode;

			final short[] lineCopy = new short[line.length];
			System.arraycopy(line, 0, lineCopy, 0, line.length);
			v.addElement(lineCopy);
			++vertOffset;
		}

		lines = new short[v.size()][6];

		for (int i = 0; i < lines.length; ++i) {
			final short[] lineCopy = (short[]) v.elementAt(i);

			for (int j = 0; j < 6; ++j)
				lines[i][j] = lineCopy[j];
		}

		scrollTo(0);
	}

	public void paintContent(final Graphics g) {
		lockPaint();
		try {
			final int vertLines = lines.length;
			// scrollPixels is zero or negative (see scrollTo), so y begins at or below the top of the
			// box and moves down by the scroll offset.
			int y = scratchPoint.y + scrollOffset - scrollPixels;
			int x = 0;
			boolean abort = false; // true to disable drawing remainder of text string
			final int unscaledHeight = font.getImage().getHeight();

			pushClip(g);
			final int maxY = scratchPoint.y + size.y;

			// draw line-by-line
			for (int i = firstLine; i < vertLines; ++i) {
				if (abort)
					break;

				if (y >= maxY)
					break;

				final short[] pos = lines[i];

				// start x according to horizontal alignment
				switch (pos[4]) {
					case Graphics.HCENTER:
						x = scratchPoint.x + (size.x - pos[2] >> 1);
						break;

					case Graphics.RIGHT:
						x = scratchPoint.x + size.x - pos[2];
						break;

					case Graphics.LEFT:
					default:
						x = scratchPoint.x;
				}

				// adjust start y for vertical alignment
				switch (pos[5]) {
					case Graphics.VCENTER:
						// Within a taller line, text is shifted down by half the extra height, e.g. a
						// 20-pixel line with 12-pixel glyphs moves it down 4.
						y += pos[3] - unscaledHeight >> 1;
						break;

					case Graphics.BOTTOM:
						y += pos[3] - unscaledHeight;
						break;

					default:
				}

				// draw only lines that are not entirely above the clip window
				if (y + pos[3] >= scratchPoint.y) {
					for (int j = pos[0]; j < pos[1]; ++j) {
						final char c = text[j];

						// The tag rules here must match wrapLines, or painted widths will differ from
						// the widths used for wrapping.
						switch (c) {
							case 0:
								break;

							case '<':
								int state = 0;
								int k = j + 1;

								while (text[k] != '>') {
									switch (state) {
										case 0:
											tagName.append(text[k]);

											if (text[k] == '_')
												if (tagName.toString().equals("IMG_"))
													state = 2;

											break;

										case 2:
											tagValue.append(text[k]);
											break;

										default:
									}

									++k;
								}

								j = k;

								switch (state) {
									case 2: // images
										final int index = Integer.parseInt(tagValue.toString());

										// A bad index or a failed paint skips just this image; x does
										// not advance.
										try {
											final int imgWidth = images[index].getWidth2();
											final int imgHeight = images[index].getHeight2();

											if (y + imgHeight > maxY) {
												abort = true; // disable drawing the remainder of the wrapped text
											}

											// move image to match the line's vertical alignment
											if (pos[5] == Graphics.TOP)
												images[index].setPosition(x - scratchPoint.x, y - scratchPoint.y);
											else if (pos[5] == Graphics.VCENTER)
												images[index].setPosition(x - scratchPoint.x, y - scratchPoint.y + (unscaledHeight - images[index].getHeight2() >> 1));
											else
												images[index].setPosition(x - scratchPoint.x, y - scratchPoint.y + unscaledHeight - images[index].getHeight2());

											images[index].paint(g);
											x += imgWidth;
										}
										catch (final Exception e) {}

										break;

									default:
										break;
								}

								// tagName and tagValue are fields reused for every tag, so they are
								// cleared after each one.
								tagValue.delete(0, tagValue.length());
								tagName.delete(0, tagName.length());
								break;

							default:
								drawChar(g, c, x, y);
								x += font.charWidth(c);
						}
					}
				}

				// skip to next y position
				switch (pos[5]) {// vert alignment
					case Graphics.TOP: // text starts at top of box
						y += pos[3];
						break;

					case Graphics.VCENTER: // center vertically
						// Adds the rest of the line's height after the VCENTER shift, so the next line
						// starts right below this one.
						y += pos[3] - (pos[3] - unscaledHeight >> 1);
						break;

					case Graphics.BOTTOM:
						y += unscaledHeight;
						break;
				}
			}

			popClip(g);
		} finally {
			unlockPaint();
		}
	}

	/**
	* Updates the state of images in the text box.
	* In particular, this method calls the update method of embedded images
	* used with the &lt;IMG_x&gt; tag that can be updated.
	*
	* @param elapsedTime Time passed since the last call.
	*/
	public void update(final int elapsedTime) {
		if (imageListeners != null)
			for (int i = 0; i < imageListeners.length; ++i)
				imageListeners[i].update(elapsedTime);
	}

	/**
	* Returns the total height of the text in the textbox when displayed with the current font.
	*/
	public int measureHeight() {
		int h = 0;

		for (int i = 0; i < lines.length; ++i)
			h += lines[i][3];

		return h;
	}

	/**
	* Sets the scroll offset in pixels and finds the first line to draw.
	*/
	public void scrollTo(final int h) {
		scrollOffset = h;
		scrollPixels = 0;

		// get the first line in the visible set
		int firstVisibleLine;

		// Walks the line heights with scrollPixels going negative, stopping at the first line that
		// is still partly visible.
		for (firstVisibleLine = 0; firstVisibleLine < lines.length && scrollPixels - lines[firstVisibleLine][3] > scrollOffset; ++firstVisibleLine)
			scrollPixels -= lines[firstVisibleLine][3];

		firstLine = firstVisibleLine;
	}

	/**
	* Changes the text displayed in the control.
	*/
	public final void setText(final String text, final boolean wrap) {
		setTextFormatted(text, wrap, false);
	}

	/**
	* Changes the text displayed in the control.
	*/
	public void setTextFormatted(String text, final boolean wrap, final boolean resize) {
		lockPaint();
		try {
			// Null text is treated as empty, which gives no lines.
			if (text == null)
				text = "";

			this.text = text.toCharArray();

			// Only the constructor's first call, before any line table exists, skips the wrap;
			// every later text gets its own table, which never points past its end.
			if (wrap || lines != null)
				wrapLines(resize);
		} finally {
			unlockPaint();
		}
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	//
	// Mutual exclusion methods
	//

	private final synchronized void lockPaint() {
		// A plain busy flag instead of a monitor held for the whole paint, so a paint and a text
		// change never overlap, even across threads.
		while (busy) {
			try {
				wait();
			}
			catch (final Exception e) {}
		}

		busy = true;
	}

	private final synchronized void unlockPaint() {
		busy = false;
		notifyAll();
	}
}
