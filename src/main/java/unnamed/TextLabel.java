package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Label capable of drawing text with a bitmap font.
 */
public class TextLabel extends Widget implements KeyHandler
{
	/**
	 * The text to be displayed. By convention, the text is drawn with the top-
	 * left corner of its bounding-box on the anchor.
	 */
	protected char[] text;
	
	/** The font used to render this string. */
	protected BitmapFont font;

    /**
     * Constructor.
     * @param text The text to be drawn.
     * @param font The font used to render this string.
     */
	public TextLabel(BitmapFont font, String text)
	{
		// Passing true sizes the label to its text at once.
		this(font, text, true);
	}

    /**
     * Constructor.
     * @param text The text to be drawn.
     * @param font The font used to render this string.
     * @param resize Whether the widget should be resized to fit the text.
     */
	protected TextLabel(BitmapFont font, String text, boolean resize)
	{
		try
		{
			if (font == null)
			{
				// A null font fails before setText, which needs the font to measure the text.
				throw new Exception();
			}
			setFont(font);
			setText(text, resize);
		}
		catch (Exception e)
		{
			// Rethrown unchanged and undeclared, so callers see the original exception.
			throw TextLabel.<RuntimeException>rethrowUnchecked(e);
		}
	}

    /**
     * Sets a new text for this label by means of a string identifier.
     * @param id The id of the string to be displayed.
     */
	public final void setText(final int id)
	{
		this.setText(AppMidlet.getString(id));
	}

    /**
     * Sets a new text for this label by means of a string identifier.
     * @param id The id of the string to be displayed.
     * @param resize Whether the widget should be resized to fit the text.
     */
	public final void setText(final int id, boolean resize)
	{
		this.setText(AppMidlet.getString(id), resize);
	}

    /**
     * Sets a new text for this label.
     * @param text The text to be drawn.
     */
	public final void setText(String text)
	{
		this.setText(text, true);
	}

    /**
     * Sets a new text for this label.
     * @param text The text to be drawn.
     * @param resize Whether the widget should be resized to fit the text.
     */
	public void setText(String text, boolean resize)
	{
		if (text == null)
		{
			// A null text is kept as empty, giving a zero-width label.
			text = "";
		}
		// Set the text to display.
		this.text = text.toCharArray();
		if (resize)
		{
			// Adapt size to fit the text.
			setSize(font.stringWidth(text), font.getHeight());
		}
	}

    /**
     * Returns the font that was specified for this label.
     * @return The font of this label.
     */
	public BitmapFont getFont()
	{
		return font;
	}

    /**
     * Sets the non-null font for this label.
     * @param font The new font for this label.
     */
	public void setFont(BitmapFont font)
	{
		if (font == null)
		{
			throw new NullPointerException();
		}
		this.font = font;
	}

	// Implementation of the interface KeyHandler.
	public void onKeyPressed(int keyCode){}
	public void onKeyReleased(int keyCode){}

	/** Paints the label on the framebuffer. */
	protected void paintContent(Graphics g)
	{
		drawChars(g, text, scratchPoint.x, scratchPoint.y);
	}

    /**
     * Renders the given glyphs.
     * @param g The graphics context.
     * @param glyphs The array of glyphs to draw.
     * @param x The x coordinate.
     * @param y The y coordinate.
     */
	public void drawChars(Graphics g, char[] glyphs, int x, int y)
	{
        // Used only to check whether a glyph should be drawn.
        final int left = currentClip().x;
        // Glyphs past the right clip edge end the loop; glyphs left of it are skipped but still
        // advance x.
        final int right = left + currentClip().width;

        // For each glyph, determine whether it should be drawn.
        char glyph;
        int i = 0, m = glyphs.length;
        while (i < m && x < right)
        {
            glyph = glyphs[i++];
            // A character past the font's 256-entry tables is absent, like one of width 0.
            int width = glyph < font.widths.length ? font.widths[glyph] : 0;
            if (width > 0 && x + width >= left)
            {
            	pushClip(g);
                // Clipping to one glyph cell shows only that character from the shared font image.
                g.clipRect(x, y, width, font.image.getHeight());
            	// Shifting the image left by the glyph's offset puts its cell at x.
            	g.drawImage(font.image, x - font.offsets[glyph], y, 0);
            	popClip(g);
            }
            // Advance anyway to the next letter.
            x += width + font.getSpacing();
        }
	}

    /**
     * Renders the specified glyph.
     * @param g The graphics context.
     * @param glyph The glyph to draw.
     * @param x The x coordinate.
     * @param y The y coordinate.
     */
	public void drawChar(Graphics g, char glyph, int x, int y)
	{
        // Used only to check whether a glyph should be drawn.
        final int left = currentClip().x;
        final int right = left + currentClip().width;

        // Draw the specified glyph only if it is visible; one past the font's tables is absent.
        int width = glyph < font.widths.length ? font.widths[glyph] : 0;
        if (width > 0 && x < right && x + width >= left)
        {
        	pushClip(g);
            // Same clip and shift as drawChars, for one glyph with no advance.
            g.clipRect(x, y, font.widths[glyph], font.image.getHeight());
			g.drawImage(font.image, x - font.offsets[glyph], y, 0);
			popClip(g);
		}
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
