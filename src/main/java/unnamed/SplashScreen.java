/*
 * Shows a splash picture laid out for a 176 by 208 area centered on the screen, adds background
 * pieces on wider or taller screens, then shows a blinking prompt. update counts a timer down from
 * 2700 ms. Once the timer reaches 0, a key press or pointer press asks GameMIDlet for screen 20.
 * From -666 on, the prompt toggles its visibility. onKeyReleased, onDrag and onRelease do nothing.
 */
package unnamed;

import screens.GameMIDlet;

public final class SplashScreen extends WidgetGroup implements KeyHandler, Updatable, PointerListener {
	private short timer = 2700;
	private final WrappedText blinkingText;
	private final short offsetConstant = -666;
	public SplashScreen (BitmapFont font) {
		super (20);
		setSize (GameScreen.screenWidth, GameScreen.screenHeight);
		ImageSprite sprite;
		// Shift binds more loosely than minus, so this is (width - 176) / 2; 240 wide gives 32 and
		// 176 gives 0.
		final int orientationOffset = size.x - 176 >> 1;
		final int verticalOffset = size.y - 208 >> 1;
		// Top reference for the logo column: the vertical centering offset on screens at least 200
		// high, else -38, which puts the first logo at y 0.
		final int twoThirds = GameScreen.screenHeight >= 200 ? verticalOffset : -38;
		// Background Center
		final ImageSprite center = new ImageSprite ("/splash/bkg_center.png");
		// The center piece's bottom lands at verticalOffset + 208, the bottom of the centered
		// area.
		center.setPosition (orientationOffset, verticalOffset + 208 - center.getHeight2 ());
		add (center);
		// Background Left_1 and Right_1
		if (size.x > 176) {
			final ImageSprite left1 = new ImageSprite ("/splash/bkg_left1.png");
			left1.setPosition (center.getX () - left1.getWidth2 (), center.getY ());
			add (left1);
			final ImageSprite right1 = new ImageSprite ("/splash/bkg_right1.png");
			right1.setPosition (orientationOffset + 176, center.getY ());
			add (right1);
			// Background Left_2 and Right_2
			if (size.x > 240) {
				sprite = new ImageSprite ("/splash/bkg_left2.png");
				sprite.setPosition (0, left1.getY ());
				add (sprite);
				sprite = new ImageSprite ("/splash/bkg_right2.png");
				sprite.setPosition (right1.getX () + right1.getWidth2 (), right1.getY ());
				add (sprite);
			}
		}
		// Background Bottom_C
		if (size.y > 208) {
			final ImageSprite bottom = new ImageSprite ("/splash/bkg_bottom_c.png");
			bottom.setPosition ( (size.x - bottom.getWidth2 ()) >> 1, center.getY () + center.getHeight2 ());
			add (bottom);
			// Background BL1 and BR1
			if (size.x > 176) {
				final ImageSprite bottomLeft1 = new ImageSprite ("/splash/bkg_bl1.png");
				bottomLeft1.setPosition (0, bottom.getY ());
				add (bottomLeft1);
				final ImageSprite bottomRight1 = new ImageSprite ("/splash/bkg_br1.png");
				bottomRight1.setPosition (bottom.getX () + bottom.getWidth2 (), bottom.getY ());
				add (bottomRight1);
				// Background BL2 and BR2
				if (size.x > 240) {
					sprite = new ImageSprite ("/splash/bkg_bl2.png");
					sprite.setPosition (bottomLeft1.getX () + bottomLeft1.getWidth2 (), bottomLeft1.getY ());
					add (sprite);
					sprite = new ImageSprite ("/splash/bkg_br2.png");
					sprite.setPosition (bottomRight1.getX () + bottomRight1.getWidth2 (), bottomRight1.getY ());
					add (sprite);
				}
			}
		}
		// Grass above the center background
		sprite = new ImageSprite ("/splash/green.png");
		// FillWidget places each tile at its grid point minus this offset, which shifts the tiling
		// down by center.getY() minus the tile height, so the first row ends where the center
		// piece starts.
		sprite.setOffset (0, sprite.getHeight2 () - center.getY ());
		FillWidget green = new FillWidget (sprite);
		green.setSize (size.x, center.getY ());
		add (green);
		// Background Ball
		sprite = new ImageSprite ("/splash/bkg_ball.png");
		sprite.setPosition (orientationOffset + 27, center.getY () - sprite.getHeight2 ());
		add (sprite);
		sprite = new ImageSprite ("/splash/penalti.png");
		sprite.setPosition (orientationOffset + 37, twoThirds + 38);
		add (sprite);
		sprite = new ImageSprite ("/splash/mtv_splash.png");
		sprite.setPosition (orientationOffset + 37, twoThirds + 66);
		add (sprite);
		sprite = new ImageSprite ("/splash/cleston.png");
		sprite.setPosition (orientationOffset - 19, twoThirds + 94);
		add (sprite);
		sprite = new ImageSprite ("/splash/cleston_logo.png");
		sprite.setPosition (orientationOffset + 30, twoThirds + 154);
		add (sprite);
		// Bottom right corner
		sprite = new ImageSprite ("/splash/nano_2.png");
		sprite.setPosition (size.x - sprite.getWidth2 (), size.y - sprite.getHeight2 ());
		add (sprite);
		blinkingText = new WrappedText (font, AppMidlet.getString (36), (size.x * 3) >> 2, null);
		// Centered horizontally and resting on the bottom edge; hidden until update first toggles
		// it.
		blinkingText.setPosition (size.x - blinkingText.getSize ().x >> 1, size.y - blinkingText.getSize ().y);
		blinkingText.setVisible (false);
		add (blinkingText);
	}

	public final void update (int delta) {
		// The first toggle comes at 3366 ms in total, when timer reaches -666.
		timer -= delta;
		if (timer <= offsetConstant)  {
			blinkingText.setVisible (!blinkingText.isVisible ());
			// Java % keeps the dividend's sign, so -700 becomes -34; timer stays between -666 and
			// 0, and the prompt toggles about every 666 ms.
			timer %= offsetConstant;
		}
	}

	public final void onKeyPressed (int keyCode) {
		// Also reached through onPress, so a tap only changes the screen after the timer has
		// reached 0.
		if (timer <= 0)
			GameMIDlet.showScreen (20);
	}

	public final void onKeyReleased (int keyCode) {
	}

	public final void onDrag (int x, int y) {
	}

	public final void onPress (int x, int y) {
		// Any press acts like key code 0.
		onKeyPressed (0);
	}

	public final void onRelease (int x, int y) {
	}
}
