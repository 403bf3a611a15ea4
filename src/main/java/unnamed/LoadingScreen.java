/*
 * Shows a loading message centred on screen, starts a GcThread with itself once it is the current
 * screen and has been painted, then animates zero to three trailing dots while that thread runs.
 * Key and pointer handlers are cleared so input is ignored, and the command and the screen id
 * current at construction are handed out through static getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class LoadingScreen extends TextLabel implements Updatable {

	private final Command action;
	private long lastFrameTime;
	private byte dotCount;
	private Thread loaderThread;
	private boolean painted;
	private final byte returnScreenId;
	private final int textId;

	public LoadingScreen(Command action, BitmapFont f, int textId) {
		super(f, AppMidlet.getString(textId));
		this.textId = textId;
		this.action = action;
		returnScreenId = GameMIDlet.getCurrentScreenId();
		setPosition((GameScreen.screenWidth - size.x) >> 1, (GameScreen.screenHeight - size.y) >> 1);
		GameScreen.setKeyHandler(null);
		GameScreen.setPointerHandler(null);
	}

	public final void update(int tick) {
		// Runs at most once per 330 ms; lastFrameTime starts at 0, so the first call passes.
		if ((System.currentTimeMillis() - lastFrameTime) < 330L)
			return;
		else if (loaderThread == null) {
			// start loading only once this screen is shown and has been painted
			Widget s = GameScreen.getInstance().getCurrentScreen();
			if ((s != this) || (painted == false))
				return;
			GameScreen.setKeyHandler(null);
			GameScreen.setPointerHandler(null);
			loaderThread = new GcThread(this);
			loaderThread.start();
		} else {
			lastFrameTime = System.currentTimeMillis();
			// dotCount cycles 1, 2, 3, 0, and the text is rebuilt from the base string each time.
			dotCount = (byte)(dotCount + 1 & 3);

			String cumulative = GameMIDlet.getString(textId);

			{
				for (byte i = 0; i < dotCount; i++)
					cumulative = cumulative + '.';
			}
			setText(cumulative);
			try {
				// Sleeps the calling thread a further 330 ms after each dot change.
				Thread.sleep(330L);
			} catch (Exception e) {
			}
		}
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
		painted = true;
	}
	static Command getAction(LoadingScreen s) { return s.action; }
	static byte getReturnScreenId(LoadingScreen s) { return s.returnScreenId; }
}
