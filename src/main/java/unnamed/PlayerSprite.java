package unnamed;

// Base sprite of the match's players (Shooter, KeeperSprite): the animation "<dataPrefix><v>.dat"
// with the images "<imagePrefix><v>_<n>.png", v being the image variant type & 3.
public abstract class PlayerSprite extends AnimatedSprite {
	protected final int type;
	// the match whose getDelta () is the (slowed or paused) frame delta
	protected static MatchScreen clock;
	protected PlayerSprite (String dataPrefix, String imagePrefix, int type) {
		this (dataPrefix, imagePrefix, type, null);
	}
	protected PlayerSprite (String dataPrefix, String imagePrefix, int type, ColorPair[] colors) {
		// Only the low two bits pick the files; the full type stays in this.type.
		super (dataPrefix + (type & 3) + ".dat", imagePrefix + (type & 3), colors);
		this.type = type;
	}
	/**
	 * clock is null until this is called, and one value is shared by every player sprite.
	 */
	public static void setClock (MatchScreen m) {
		clock = m;
	}
}
