package unnamed;

// Base sprite of the match's players (Shooter, KeeperSprite): the animation "<dataPrefix><type>.dat"
// with the images "<imagePrefix><type>_<n>.png".
public abstract class SaveFile extends AnimatedSprite {
	protected final int type;
	// the match whose getScore () is the (slowed or paused) frame delta
	protected static MatchScreen clock;
	protected SaveFile (String dataPrefix, String imagePrefix, int type) {
		this (dataPrefix, imagePrefix, type, null);
	}
	protected SaveFile (String dataPrefix, String imagePrefix, int type, ColorPair[] colors) {
		super (dataPrefix + type + ".dat", imagePrefix + type, colors);
		this.type = type;
	}
	public static void setStore (MatchScreen m) {
		clock = m;
	}
}
