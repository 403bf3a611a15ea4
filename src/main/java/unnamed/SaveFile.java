package unnamed;

// Base sprite of the match's players (Shooter, KeeperSprite): the animation "<dataPrefix><v>.dat"
// with the images "<imagePrefix><v>_<n>.png", v being the image variant type & 3.
public abstract class SaveFile extends AnimatedSprite {
	protected final int type;
	// the match whose getDelta () is the (slowed or paused) frame delta
	protected static MatchScreen clock;
	protected SaveFile (String dataPrefix, String imagePrefix, int type) {
		this (dataPrefix, imagePrefix, type, null);
	}
	protected SaveFile (String dataPrefix, String imagePrefix, int type, ColorPair[] colors) {
		super (dataPrefix + (type & 3) + ".dat", imagePrefix + (type & 3), colors);
		this.type = type;
	}
	public static void setStore (MatchScreen m) {
		clock = m;
	}
}
