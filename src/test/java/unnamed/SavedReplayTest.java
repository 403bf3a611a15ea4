package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static unnamed.GameDriver.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class SavedReplayTest {
	// a friendly kick, saved from its replay (6), watched from the main menu's replays
	@Test
	public void savedKickReplaysTheSameOutcome() throws IOException {
		toMainMenu();
		key(FIRE);
		waitScreen(5, 10000);
		key(FIRE);
		waitScreen(24, 10000);
		// Each fire plus its 500 ms wait exceeds the pick screen's key interval.
		for (int i = 0; i < 4; i++) {
			key(FIRE);
			sleep(500);
		}
		waitScreen(8, 120000);
		final MatchScreen live = (MatchScreen) GameScreen.getInstance().getCurrentScreen();
		waitState(live, 4, 60000);
		// aim: direction, height, curve, power
		for (int i = 0; i < 4; i++)
			key(FIRE);
		// This waits until the ball's state is above 1, meaning the kick is decided.
		final byte outcome = outcomeOf(live);
		// the replay follows the result: 6 saves it
		final long end = System.currentTimeMillis() + 120000;
		// Key 54 is the character code of '6'; it is repeated because the replay starts only after
		// the result.
		while (AppMidlet.currentScreenId != 22 && System.currentTimeMillis() < end)
			key(54);
		waitScreen(22, 1000);
		final SaveState kick = new SaveState();
		// The kick is taken from the live match before being saved, to compare against the replay.
		live.saveState(kick);
		key(FIRE);
		waitScreen(8, 5000);
		// pause menu, main menu, yes
		key(RIGHT_SOFT);
		waitScreen(16, 5000);
		key(UP);
		key(UP);
		key(FIRE);
		waitScreen(17, 5000);
		key(LEFT);
		key(FIRE);
		waitScreen(4, 5000);
		// replays, watch
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitScreen(23, 5000);
		key(FIRE);
		waitScreen(8, 120000);
		final MatchScreen rebuilt = (MatchScreen) GameScreen.getInstance().getCurrentScreen();
		// A watched save always builds match type 3.
		assertEquals(3, rebuilt.getMatchType());
		assertEquals(outcome, outcomeOf(rebuilt));
		final SaveState watched = new SaveState();
		rebuilt.saveState(watched);
		// the saved kick, but the ball's last position (ballPosition, the last 12 bytes): each replay's arrival moves it
		assertArrayEquals(Arrays.copyOf(bytesOf(kick), 60), Arrays.copyOf(bytesOf(watched), 60));
	}

	// the ball's state once the kick is decided
	private static byte outcomeOf(MatchScreen match) {
		final WidgetGroup display = (WidgetGroup) match.get(0);
		for (int i = 0; i < display.size(); i++)
			if (display.get(i) instanceof Ball) {
				final Ball ball = (Ball) display.get(i);
				final long end = System.currentTimeMillis() + 60000;
				while (System.currentTimeMillis() < end) {
					if (ball.getState() > 1)
						return ball.getState();
					sleep(20);
				}
				fail("the kick was not decided");
			}
		throw new AssertionError("no ball");
	}

	// the saved fields but the time
	private static byte[] bytesOf(SaveState s) throws IOException {
		// This zeroes the caller's timestamp, since the two saves differ in time.
		s.timestamp = 0;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		s.writeTo(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}
}
