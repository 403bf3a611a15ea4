/*
 * Builds player shooter sprites and their icons from a shooter id. The id's low two bits pick the
 * image set, and ids other than 0, 1 and 3 take a ColorPair list from frameSet that recolors those
 * images. create returns a PlayerSprite subclass and picks the low_ image prefix when GameMIDlet
 * reports low memory. createIcon returns one frame, recolored through ImageBuilder when the id
 * needs it.
 */
package unnamed;

import screens.GameMIDlet;

public final class Shooter extends PlayerSprite  {
	private Shooter (int shooterId) {
		super (GameMIDlet.isLowMemory() ? "/shooters/low_" : "/shooters/", "/shooters/", shooterId);
	}

	private Shooter (int shooterId, ColorPair[] colorSet) {
		super (GameMIDlet.isLowMemory() ? "/shooters/low_" : "/shooters/", "/shooters/", shooterId, colorSet);
	}

	/**
	 * Examples: id 5 gives 1, id 6 gives 2 and id 11 gives 3, so several ids share one image set
	 * and differ only in colors.
	 */
	private static final byte frameType (int shooterId) {
		return (byte) (shooterId & 3);
	}

	/**
	 * Ids without a case, including 0, 1 and 3, return null.
	 */
	private static final ColorPair[] frameSet (int shooterId) {
		switch (shooterId) {
			case 4: {
				return new ColorPair [] { new ColorPair (0x00FF0000, 0x00FFDD00), new ColorPair (0x00CE0000, 0x00BB9900),
				new ColorPair (0x00001152, 0x004A0052), new ColorPair (0x00000A30, 0x002B0030) };
			}
			case 5: {
				return new ColorPair [] { new ColorPair (0x00FFCC00, 0x00005B90), new ColorPair (0x00DF9300, 0x00003A5E),
				new ColorPair (0x006C0090, 0x00F47820), new ColorPair (0x00FEFEFE, 0x00F47820) };
			}
			case 6: {
				return new ColorPair [] {
					new ColorPair (0x00FFA04C, 0x00CE782C), new ColorPair (0x00F48A2D, 0x00AB570C), new ColorPair (0x00393939, 0x00AE0000), new ColorPair (0x00151515, 0x00FF0000),
					new ColorPair (0x00FFFFFF, 0x00000000), new ColorPair (0x00C7D5FF, 0x00151515)
				};
			}
			case 7: {
				return new ColorPair [] { new ColorPair (0x00FFCC00, 0x00108B00), new ColorPair (0x00DF9300, 0x000B5F00),
				new ColorPair (0x00E40000, 0x00602B00), new ColorPair (0x00A70000, 0x003F1C00), new ColorPair (0x00393939, 0x00909090), new ColorPair (0x001D1D1D, 0x00666666),
				new ColorPair (0x00FFA04C, 0x00DFB04C), new ColorPair (0x00CE782C, 0x00AE652C) };
			}
			case 2: {
				return new ColorPair [] { new ColorPair (0x00FFA04C, 0x007D3500), new ColorPair (0x00F48A2D, 0x005E2800) };
			}
			case 8: {
				return new ColorPair [] { new ColorPair (0x00FF0000, 0x00FFFF00), new ColorPair (0x00CE0000, 0x00DDDD00), new ColorPair (0x00001152, 0x000033BB),
				new ColorPair (0x00000A30, 0x00000799) };
			}
			case 9: {
				return new ColorPair [] { new ColorPair (0x00FFCC00, 0x00D30000), new ColorPair (0x00DF9300, 0x00990000), new ColorPair (0x006C0090, 0x00000000), };
			}
			case 10: {
				return new ColorPair [] {
					new ColorPair (0x00C7D5FF, 0x00151516), new ColorPair (0x00FFFFFF, 0x00000000), new ColorPair (0x00393939, 0x00C7D5FF), new ColorPair (0x00151515, 0x00FFFFFF),
				};
			}
			case 11: {
				return new ColorPair [] { new ColorPair (0x00FFCC00, 0x00FEFFFF), new ColorPair (0x00DF9300, 0x00C9EEEE),
				new ColorPair (0x00108B00, 0x00FEFFFF), new ColorPair (0x000B5F00, 0x00C9EEEE), new ColorPair (0x00E40000, 0x00FEFFFF), new ColorPair (0x00A70000, 0x00C9EEEE),
				new ColorPair (0x003A3939, 0x00DEDDDD), new ColorPair (0x001E1D1D, 0x00A9CCCC), new ColorPair (0x00393939, 0x00FEFFFF),
				new ColorPair (0x001D1D1D, 0x00C9EEEE), new ColorPair (0x00FFA04C, 0x00B44C00), new ColorPair (0x00CE782C, 0x00702F00) };
			}
		}
		return null;
	}

	public static final Shooter create (int shooterId) {
		final byte type = frameType (shooterId);
		boolean animate = false;
		// Ids 0, 1 and 3 use their images unchanged; every other id goes through the color-set
		// constructor, even one that frameSet has no entry for.
		switch (shooterId) {
			case 0:
			case 1:
			case 3:
				return new Shooter (type);
			case 5:
			case 6:
			case 11:
				animate = true;
				break;
		}
		Shooter shooter = new Shooter (type, frameSet (shooterId));
		// Through Widget.setAnchor, 2 toggles flip bit 2, which mirrors the offset x and turns a
		// zero transform into Sprite.TRANS_MIRROR.
		if ( animate )
			shooter.setAnchor (2);
		return shooter;
	}

	public static final ImageSprite createIcon (int shooterId) {
		final byte type = frameType (shooterId);
		// Frame 0 of the image set; id 6, for example, loads /shooters/2_0.png.
		final String spriteName = "/shooters/" + type + "_" + 0 + ".png";
		switch (shooterId) {
			case 0:
			case 3:
				return new ImageSprite (spriteName);
			case 1:
				return new ImageSprite (spriteName);
			default:
				// Other ids load that frame and recolor it with the id's frameSet.
				ImageBuilder pb = new ImageBuilder (spriteName);
				ImageSprite sprite = new ImageSprite (pb.buildImage (frameSet (shooterId)));
				pb = null;
				return sprite;
		}
	}
}
