package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static unnamed.GameDriver.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Common;

// The main menu's own jobs, each from the main menu and back to it; exit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuJobsTest {
	/**
	 * Tests run in name order on one shared game, each starting and ending on the main menu.
	 */
	@BeforeClass
	public static void startGame() {
		toMainMenu();
	}

	private static String label(int index) {
		// The label text is a char array, so it is copied into a String for comparison.
		return new String(((TextLabel) ((SelectableList) screen()).get(index)).text);
	}

	@Test
	public void a_soundSettingsAreToggledAndSaved() throws Exception {
		key(DOWN);
		key(FIRE);
		waitScreen(10, 5000);
		final String before = label(0);
		key(FIRE);
		assertNotEquals(before, label(0));
		assertEquals(AppMidlet.getString(15), label(0));
		// back saves record 1: muted, vibration enabled
		key(DOWN);
		key(FIRE);
		waitScreen(4, 5000);
		final RecordStore rs = RecordStore.openRecordStore("N", false);
		assertArrayEquals(new byte[] { 1, 1 }, rs.getRecord(1));
		rs.closeRecordStore();
	}

	@Test
	public void b_helpTopicScrollsAndReturns() {
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitScreen(11, 5000);
		key(FIRE);
		waitScreen(12, 5000);
		final WrappedText text = (WrappedText) screen();
		final int top = text.scrollOffset;
		// Down is held without release so the text keeps scrolling until its offset moves.
		GameScreen.getInstance().keyPressed(DOWN);
		waitScroll(text, top);
		GameScreen.getInstance().keyReleased(DOWN);
		assertNotEquals(top, text.scrollOffset);
		key(FIRE);
		waitScreen(11, 5000);
		key(RIGHT_SOFT);
		waitScreen(4, 5000);
	}

	@Test
	public void c_aboutScrollsByItself() {
		key(DOWN);
		key(FIRE);
		waitScreen(15, 5000);
		final WrappedText text = (WrappedText) screen();
		final int top = text.scrollOffset;
		waitScroll(text, top);
		assertNotEquals(top, text.scrollOffset);
		key(FIRE);
		waitScreen(4, 5000);
	}

	/**
	 * This returns on timeout as well; the assertion that follows then fails.
	 */
	private static void waitScroll(WrappedText text, int top) {
		final long end = System.currentTimeMillis() + 30000;
		while (text.scrollOffset == top && System.currentTimeMillis() < end)
			sleep(50);
	}

	@Test
	public void d_exitEndsTheMidlet() throws Exception {
		// the emulator would end the JVM once the MIDlet is destroyed: keep it for the test runner
		final Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		final Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
		exit.setAccessible(true);
		exit.setBoolean(instance.get(null), false);
		key(DOWN);
		// the emulator then starts its own launcher on the calling thread
		final Thread fire = new Thread(new Runnable() {
			public void run() {
				// The emulator's launcher takes over the thread that presses exit, so fire is
				// pressed off the test thread and joined with a timeout.
				key(FIRE);
			}
		});
		fire.setDaemon(true);
		fire.start();
		// the key press that ends the MIDlet returns
		fire.join(10000);
		assertFalse("the exit key hangs", fire.isAlive());
		// After exit, the MIDlet instance is cleared.
		assertNull(AppMidlet.getInstance());
	}
}
