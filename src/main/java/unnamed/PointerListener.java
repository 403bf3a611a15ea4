/*
 * Receives pointer drag, press and release events, each at x, y.
 */
package unnamed;

public interface PointerListener {
	void onDrag (int x, int y);
	void onPress (int x, int y);
	void onRelease (int x, int y);
}
