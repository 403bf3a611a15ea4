package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in process in MicroEmulator (system class loader, memory record store)
 * and drives it by keys, as a player on the phone would. Waits are on the game's own state, with
 * room for a busy machine, where the game's clock runs slow.
 */
final class GameDriver {
	/**
	 * These are the key codes passed to GameScreen.keyPressed and keyReleased.
	 */
	static final int RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static void start() {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				// The system class loader lets the test see the MIDlet's own static state
				// (AppMidlet.currentScreenId); the memory record store starts every JVM with no
				// records.
				Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "screens.GameMIDlet" });
			}
		});
		// As a daemon, the emulator thread does not keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	// waits until screen index is shown
	static void waitScreen(int index, long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (AppMidlet.currentScreenId == index) {
				// The 300 ms pause gives a newly shown screen time before it takes keys.
				sleep(300);
				return;
			}
			sleep(50);
		}
		fail("screen " + index + " not shown; at " + AppMidlet.currentScreenId);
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
		waitScreen(0, 120000);
		key(FIRE);
		waitScreen(3, 120000);
		// the title takes a key only once its text blinks, after 2.7 s of game time
		final long end = System.currentTimeMillis() + 120000;
		// Fire is pressed about every 500 ms (150 + 350) until the title leaves screen 3.
		while (AppMidlet.currentScreenId == 3 && System.currentTimeMillis() < end) {
			key(FIRE);
			sleep(350);
		}
		waitScreen(4, 120000);
	}

	static Object field(Object o, String name) throws Exception {
		// A Class argument reads a static field, with a null receiver; only fields declared on
		// that exact class are found.
		final Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	static Widget find(WidgetGroup group, Class<?> type) {
		for (int i = 0; i < group.size(); i++)
			if (type.isInstance(group.get(i)))
				return group.get(i);
		throw new AssertionError("no " + type.getSimpleName());
	}

	static int state(MatchScreen match) {
		try {
			return ((Byte) field(match, "state")).intValue();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void waitState(MatchScreen match, int state, long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (state(match) != state && System.currentTimeMillis() < end)
			sleep(20);
		assertEquals(state, state(match));
	}

	// Plays the match shown until it ends by itself, by keys: fire skips every wait a key may
	// skip; the player's own kicks are aimed by stopping the arrow with fire where it scores
	// (inside a post, low, little curve); a dive is taken where the arrow stands.
	static void playMatch(long timeoutMs) throws Exception {
		final MatchScreen match = (MatchScreen) screen();
		final long end = System.currentTimeMillis() + timeoutMs;
		while (screen() == match) {
			if (System.currentTimeMillis() > end)
				fail("the match did not end; state " + state(match));
			switch (state(match)) {
			case 4:
			case 5:
				aim((ArrowShot) find((WidgetGroup) match.get(0), ArrowShot.class));
				break;
			// the kick's own waits: no key
			case 2:
			case 3:
			case 6:
			case 7:
				sleep(50);
				break;
			default:
				key(FIRE);
			}
		}
	}

	private static void aim(ArrowShot arrow) throws Exception {
		final boolean kick = ((Byte) field(arrow, "hitMode")).byteValue() == 0;
		final Field angle = ArrowShot.class.getDeclaredField("angle");
		angle.setAccessible(true);
		// direction (either side), height, curve
		final int[][] windows = { { 90000, 160000 }, { 20000, 80000 }, { 0, 15000 } };
		// A kick stops four phases and a dive two; the power phase and a dive are fired without
		// waiting.
		for (int phase = 1; phase <= (kick ? 4 : 2); phase++) {
			final long end = System.currentTimeMillis() + 20000;
			// After 20 s the phase is fired wherever the arrow stands.
			while (kick && phase < 4 && System.currentTimeMillis() < end) {
				final int a = Math.abs(angle.getInt(arrow));
				if (a >= windows[phase - 1][0] && a <= windows[phase - 1][1])
					break;
				// Polling every 1 ms keeps the sweeping arrow from passing through a narrow window
				// unseen.
				sleep(1);
			}
			key(FIRE);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
