package unnamed;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in process in MicroEmulator (system class loader, memory record store)
 * and drives it by keys, as a player on the phone would.
 */
final class GameDriver {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static void start() {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "screens.GameMIDlet" });
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// waits until screen index is shown
	static void waitScreen(int index, long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (AppMidlet.platformId == index) {
				sleep(300);
				return;
			}
			sleep(50);
		}
		fail("screen " + index + " not shown; at " + AppMidlet.platformId);
	}

	static void key(int code) {
		GameScreen.getInstance().keyPressed(code);
		GameScreen.getInstance().keyReleased(code);
		sleep(150);
	}

	static Widget screen() {
		return GameScreen.getInstance().getCurrentScreen();
	}

	// moves the current menu's selection to index and selects it
	static void choose(int index) {
		final SelectableList list = (SelectableList) screen();
		while (list.getSelectedIndex() < index)
			key(DOWN);
		while (list.getSelectedIndex() > index)
			key(UP);
		key(FIRE);
	}

	// from the start to the main menu, answering the sound question with yes
	static void toMainMenu() {
		start();
		waitScreen(0, 30000);
		key(FIRE);
		waitScreen(3, 30000);
		// the title takes a key once its text starts blinking
		sleep(3000);
		key(FIRE);
		waitScreen(4, 60000);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
