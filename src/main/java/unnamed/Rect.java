/*
 * An int rectangle whose bounds are set directly or copied from another, which can be clipped to
 * other bounds and tested for holding a point.
 */
package unnamed;

public final class Rect {
	public int x, y, width, height;
	public Rect () {
	}
	public Rect (int x, int y, int width, int height) {
		setBounds (x, y, width, height);
	}
	public void setBounds (int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	public void set (Rect r) {
		setBounds (r.x, r.y, r.width, r.height);
	}
	// this = a intersected with b; an empty result has width and height 0
	public void intersect (Rect a, Rect b) {
		set (a);
		clipTo (b.x, b.y, b.width, b.height);
	}
	/**
	 * Keeps only the overlap, so disjoint bounds leave a zero size: x 0, width 10 clipped to x 15,
	 * width 5 gives x 15, width 0.
	 */
	public void clipTo (int x, int y, int width, int height) {
		final int right = Math.min (this.x + this.width, x + width);
		final int bottom = Math.min (this.y + this.height, y + height);
		this.x = Math.max (this.x, x);
		this.y = Math.max (this.y, y);
		this.width = Math.max (0, right - this.x);
		this.height = Math.max (0, bottom - this.y);
	}
	/**
	 * Left and top edges count as inside; right and bottom edges do not.
	 */
	public boolean contains (int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
