/*
 * Plays a timed logo intro with a sweeping light, then reports completion to an ItemListener. The
 * constructor stacks widgets in paint order: a black background, a colored fill and a light sprite
 * behind the logo, black fills on both sides that hide the light outside the logo's columns, the
 * logo with two extra sprites, credits text at the bottom and a full-screen overlay. update drives
 * a five-state machine through setState, which resets the shared movement carry and timer on every
 * change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends ActorGroup {
	/**
	 * Color of the fill painted behind the logo, where the light passes.
	 */
	private final int color = 0x001A9DBA;
	/**
	 * Carries leftover thousandths of a pixel between frames, so slow frames still add up to
	 * movement; reset by setState.
	 */
	private int accumulator;
	/**
	 * Light speed in pixels per second: each frame moves speed * elapsedTime / 1000 pixels.
	 */
	private final int speed;
	/**
	 * How far inside the logo's left edge the light stops on its way back.
	 */
	private final int startOffset;
	/**
	 * Stops for the light sprite's x; maxX is the logo's right edge, where the light has fully
	 * left the logo and sits under rightLayer.
	 */
	private final int minX;
	private final int maxX;
	// game logo
	private final short gamesOffsetX;
	private final short gamesOffsetY;
	// turtle
	private final short turtleOffsetX;
	private final short turtleOffsetY;
	private final ImageSprite logoSprite;
	private final ImageSprite lightSprite;
	private final ImageSprite gamesSprite;
	private final ImageSprite turtleSprite;
	private final BitmapFont creditsFont;
	// overlay over everything, hidden once the light starts moving
	private final FillWidget transparencyLayer;
	// colored fill behind the logo
	private final FillWidget lightLayer;
	// black fill left of the logo
	private final FillWidget leftLayer;
	// black fill right of the logo
	private final FillWidget rightLayer;
	private final byte state0 = 0;
	private final byte state1 = 1;
	private final byte state2 = 2;
	private final byte state3 = 3;
	private final byte state4 = 4;
	private final short delay0 = 600;
	private final short delay3 = 2100;
	private final byte soundId;
	private final ItemListener listener;
	private final int id;
	/**
	 * Current phase 0-4, changed only through setState.
	 */
	private byte state;
	/**
	 * Milliseconds spent in the current state.
	 */
	private int elapsed;
	public CreditsScreen (ItemListener listener, int id, byte variant, String dir, int TEXTID, byte soundId) {
		super (10);

		setSize (GameScreen.screenWidth, GameScreen.screenHeight);
		// fill everything with black
		FillWidget backgroundFill = new FillWidget (null);
		backgroundFill.setSize (size);
		backgroundFill.setColor (0);
		add (backgroundFill);

		this.listener = listener;
		this.id = id;
		this.soundId = soundId;
		logoSprite = new ImageSprite (dir + "nano.png");
		// Anchors the logo at its horizontal middle, so setAbsolutePosition below centers it on
		// the screen.
		logoSprite.setOffset (logoSprite.getSize ().x >> 1, 0);
		// the two variants use different speeds and layouts
		if (variant == 0) {
			speed = 115;
			startOffset = 0;
			gamesOffsetX = (26);
			gamesOffsetY = (10);
			turtleOffsetX = (24);
			turtleOffsetY = ( -32);
			logoSprite.setAbsolutePosition (GameScreen.halfWidth, GameScreen.halfHeight - 6);
		}
		else {
			speed = 157;
			startOffset = 8;
			gamesOffsetX = (65);
			gamesOffsetY = (25);
			turtleOffsetX = (59);
			turtleOffsetY = ( -69);
			logoSprite.setAbsolutePosition (GameScreen.halfWidth, GameScreen.halfHeight);
		}
		// Example: on a 240-wide screen with a 100-wide logo, position.x is 120 - 50 = 70, so
		// variant 0 gives minX 70 and maxX 170, and variant 1 gives minX 78.
		minX = logoSprite.getPosition ().x + startOffset;
		maxX = logoSprite.getPosition ().x + logoSprite.getSize ().x;
		lightSprite = new ImageSprite (dir + "light.png");
		// Starts the light just left of the logo, hidden under leftLayer.
		lightSprite.setPosition (logoSprite.getPosition ().x - lightSprite.getSize ().x, logoSprite.getPosition ().y);

		// --------------------
		// Light
		// --------------------
		lightLayer = new FillWidget (null);
		lightLayer.setColor (color);
		lightLayer.setSize (logoSprite.getSize ());
		lightLayer.setPosition (logoSprite.getPosition ());

		leftLayer = new FillWidget (null);
		leftLayer.setColor (0);
		leftLayer.setSize (logoSprite.getPosition ().x, logoSprite.getSize ().y);
		leftLayer.setPosition (0, logoSprite.getPosition ().y);
		// Right clip region
		rightLayer = new FillWidget (null);
		rightLayer.setColor (0);
		// The right-edge offset plus an absolute position at the screen edge put this fill's left
		// edge at maxX, covering the rest of the row.
		rightLayer.setSize (GameScreen.screenWidth - maxX, logoSprite.getSize ().y);
		rightLayer.setOffset (rightLayer.getSize ().x, 0);
		rightLayer.setAbsolutePosition (GameScreen.screenWidth, logoSprite.getPosition ().y);
		// Add order is paint order: the light paints over lightLayer, the side fills cover the
		// light outside the logo, and the logo paints on top.
		add (lightLayer);
		add (lightSprite);
		add (leftLayer);
		add (rightLayer);
		add (logoSprite);

		gamesSprite = new ImageSprite (dir + "games.png");
		gamesSprite.setPosition (logoSprite.getPosition ().x + gamesOffsetX, logoSprite.getPosition ().y + gamesOffsetY);
		add (gamesSprite);

		turtleSprite = new ImageSprite (dir + "turtle.png");
		turtleSprite.setPosition (logoSprite.getPosition ().x + turtleOffsetX, logoSprite.getPosition ().y + turtleOffsetY);
		add (turtleSprite);

		creditsFont = BitmapFont.loadFont (dir + "font_credits.png", dir + "font_credits.dat");

		// Credits wrap to three quarters of the screen width and are anchored by their bottom
		// center to the bottom middle of the screen.
		WrappedText credits = new WrappedText (creditsFont, AppMidlet.getString (TEXTID), (size.x * 3) >> 2, null);
		credits.alignOffset (Graphics.HCENTER | Graphics.BOTTOM);
		credits.setAbsolutePosition (size.x >> 1, size.y);
		add (credits);

		transparencyLayer = new FillWidget (new ImageSprite (dir + "transparency.png"));
		transparencyLayer.setSize (GameScreen.screenWidth, GameScreen.screenHeight);
		transparencyLayer.setOffset (GameScreen.halfWidth, GameScreen.halfHeight);
		transparencyLayer.setAbsolutePosition (GameScreen.halfWidth, GameScreen.halfHeight);
		// Added last, so it paints over everything until state1 hides it.
		add (transparencyLayer);
		setState (state0);
	}

	/**
	 * Values outside 0-4 return early and leave state, accumulator and elapsed unchanged.
	 */
	private final void setState (int state) {
		switch (state) {
			case state0:
				break;
			case state1:
				// Starting the track and hiding the overlay here makes both happen once, when the
				// sweep begins.
				SoundPlayer.playTrack (soundId, 1);
				transparencyLayer.setVisible (false);
				break;
			case state2:
				break;
			case state3:
				break;
			case state4:
				break;
			default:
				return;
		}
		this.state = (byte) state;
		accumulator = 0;
		elapsed = 0;
	}

	public final void update (int elapsedTime) {
		super.update (elapsedTime);
		elapsed += elapsedTime;
		switch (state) {
			case state0:
				// State 0 waits 600 ms before the sweep starts.
				if (elapsed >= delay0)
					setState (state + 1);
				break;
			case state1: {
					// Example at speed 115 with 50 ms frames: tmp is 5750, so the light moves 5 px
					// and 750 carries over; the next frame gives 6500, a 6 px move and a carry of
					// 500.
					final int tmp = accumulator + (speed * elapsedTime);
					final int offset = tmp / 1000;
					accumulator = tmp % 1000;
					lightSprite.translate (offset, 0);
					// Clamps an overshoot from a long frame back to maxX before the return sweep.
					if (lightSprite.getPosition ().x >= maxX) {
						lightSprite.setPosition (maxX, lightSprite.getPosition ().y);
						setState (state + 1);
					}
					break;
				}
			case state2: {
					// Java division truncates toward zero, so the move and the carry are both
					// negative: 0 - 5750 gives -5 px and a carry of -750.
					final int tmp = accumulator - (speed * elapsedTime);
					final int offset = tmp / 1000;
					accumulator = tmp % 1000;
					// the light moves back until it reaches minX
					lightSprite.translate (offset, 0);
					if (lightSprite.getPosition ().x <= minX) {
						lightSprite.setPosition (minX, lightSprite.getPosition ().y);
						setState (state + 1);
					}
					break;
				}
			case state3:
				// Moves to state4 before notifying, so the listener is called only once even
				// though update keeps running.
				if (elapsed >= delay3) {
					setState (state4);
					listener.onItemPressed (null, id, 0);
				}
				break;
			case state4:
				break;
		}
	}
}
