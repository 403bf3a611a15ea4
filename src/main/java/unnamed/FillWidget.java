package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillWidget extends Widget {
	// Fill either fills a solid color or tiles a Widget (e.g. a sprite)
	// across its area. Used for backgrounds (e.g. the grass in the splash screen).
	protected int fillColor = -1;
	protected Widget tile;
	protected byte mode;
	public FillWidget (Widget tile) {
		setTile (tile);
	}
	public FillWidget (int fillColor) {
		setColor (fillColor);
	}
	protected void paintContent (Graphics g) {
		switch (mode) {
			case MODE_NONE:
				break;
			case MODE_TILE:
				Point ts = tile.getSize ();
				int y, x;
				// Tiles start at the widget's own origin and the last row and column may overhang;
				// a tile whose size is 0 on either axis makes this loop never end.
				for (y = 0; y < size.y; y += ts.y) {
					for (x = 0; x < size.x; x += ts.x) {
						tile.setAbsolutePosition (x, y);
						tile.paint (g);
					}
				}
				break;
			case MODE_COLOR:
				g.setColor (fillColor);
				// Fills from scratchPoint, which paint has already moved to this widget's origin.
				g.fillRect (scratchPoint.x, scratchPoint.y, size.x, size.y);
				break;
		}
	}
	public void setTile (Widget tile) {
		this.tile = tile;
		updateMode ();
	}
	public Widget getTile () {
		return tile;
	}
	public void setColor (int fillColor) {
		this.fillColor = fillColor;
		updateMode ();
	}
	final protected void updateMode () {
		// A negative color, including the default of -1, counts as no color; this means a color
		// whose top bit is set can never be used as a fill.
		if (fillColor >= 0) {
			if (tile == null) {
				mode = MODE_COLOR;
			}
			else {
				// the tile takes precedence over the color
				mode = MODE_TILE;
			}
		}
		else if (tile == null) {
			mode = MODE_NONE;
		}
		else {
			mode = MODE_TILE;
		}
	}
	private static final byte MODE_NONE = 0;
	private static final byte MODE_COLOR = 4;
	private static final byte MODE_TILE = 3;
}
