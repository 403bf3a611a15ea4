package unnamed;

/**
 * This is advanced by elapsed time rather than by frame count; SoftKeyBar calls update(0) to apply
 * its state without advancing.
 */
public interface Updatable {
	// delta: milliseconds since the last frame
	void update (int delta);
}
