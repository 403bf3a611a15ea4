package unnamed;

public interface InputHandler {
	void onStart ();
	void onStop ();
	/**
	 * direction and argument are given no meaning here.
	 */
	void onMove (int direction, int argument);
}
