package unnamed;

/**
 * These callbacks run when a screen is shown, hidden, or resized.
 */
public interface VisibilityListener {
	void onShow ();
	void onHide ();
	/**
	 * The new screen width and height.
	 */
	void onResize (int width, int height);
}
