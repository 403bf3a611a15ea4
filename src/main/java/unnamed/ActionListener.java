package unnamed;

/**
 * ResultBanner passes 0 or 1 as data to tell its player and collision sprites apart.
 */
public interface ActionListener {
	// called by AnimatedSprite each time its current sequence starts over
	void onAction (int data, int sequence);
}
