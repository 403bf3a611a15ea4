package unnamed;

// A pair of ints: a position or a width/height.
public final class Point {
	public int x, y;
	public Point () {
	}
	public Point (int x, int y) {
		this.x = x;
		this.y = y;
	}
	/**
	 * Copies the values, so later changes to p do not move this point.
	 */
	public Point (Point p) {
		this (p.x, p.y);
	}
	public void setPosition (int x, int y) {
		this.x = x;
		this.y = y;
	}
	public void setPosition (Point p) {
		setPosition (p.x, p.y);
	}
	// moves this point by p (used for the shared paint origin)
	public void translate (Point p) {
		x += p.x;
		y += p.y;
	}
	/**
	 * Undoes translate when given the same p.
	 */
	public void untranslate (Point p) {
		x -= p.x;
		y -= p.y;
	}
}
