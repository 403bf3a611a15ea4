package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

/**
 * Shows an animated loading label and starts GcThread only after this screen is both current and
 * painted.
 */
public final class LoadingScreen extends TextLabel implements Updatable {

	private final Command owner;
	private long lastFrameTime;
	private byte dotCount;
	private Thread animThread;
	private boolean ready;
	private final byte style;
	private final int key;

	public LoadingScreen(Command theCaller, BitmapFont f, int key) {
		super(f, AppMidlet.getString(key));
		this.key = key;
		owner = theCaller;
		style = GameMIDlet.getMode();
		setPosition((GameScreen.screenWidth - size.x) >> 1, (GameScreen.screenHeight - size.y) >> 1);
		GameScreen.setKeyHandler((Ticker) null);
		GameScreen.setPointerHandler((PointerListener) null);
	}

	public final void update(int tick) {
		// Ticks are throttled to one every 330 ms.
		if ((System.currentTimeMillis() - lastFrameTime) < 330L)
			return;
		else if (animThread == null) {
			// start loading only once this screen is shown and has been painted
			Widget s = GameScreen.getInstance().getCurrentScreen();
			if ((s != this) || (ready == false))
				return;
			GameScreen.setKeyHandler((Ticker) null);
			GameScreen.setPointerHandler((PointerListener) null);
			animThread = new GcThread(this);
			animThread.start();
		} else {
			lastFrameTime = System.currentTimeMillis();
			// The dot count cycles 0, 1, 2, 3 and then wraps.
			dotCount = (byte)(dotCount + 1 & 3);

			final String string = GameMIDlet.getString(key);

			String cumulative = string;

			{
				for (byte i = 0; i < dotCount; i++)
					cumulative = cumulative + '.';
			}
			setText(cumulative);
			try {
				Thread.sleep(330L);
			} catch (Exception e) {
			}
		}
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
		ready = true;
	}
	static Command getOwner(LoadingScreen s) { return s.owner; }
	static byte getStyle(LoadingScreen s) { return s.style; }
}
