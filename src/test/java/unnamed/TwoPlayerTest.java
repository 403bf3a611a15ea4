package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class TwoPlayerTest {
	// Play -> two players: both pick, each kick aimed, handed over and dived by keys, to the main menu
	@Test
	public void twoPlayerMatchIsDecidedAndReturnsToTheMainMenu() {
		toMainMenu();
		key(FIRE);
		waitScreen(5, 10000);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitScreen(25, 10000);
		// the next shooter replaces the one shown (the screen takes a key every 333 ms)
		final Widget shown = ((WidgetGroup) screen()).get(2);
		key(RIGHT);
		assertNotSame(shown, ((WidgetGroup) screen()).get(2));
		// 150 ms from key() plus 250 ms here covers the 333 ms key interval.
		sleep(250);
		// shooter and keeper of player 1, then of player 2
		for (int i = 0; i < 4; i++) {
			key(FIRE);
			sleep(250);
		}
		waitScreen(8, 120000);
		final MatchScreen match = (MatchScreen) screen();
		assertEquals(5, match.getMatchType());
		// the hand-over overlay, added last
		final Widget overlay = match.get(match.size() - 1);
		int handOvers = 0;
		boolean up = false;
		// fire skips every wait a key may skip: intro, aim, hand-over, result, replay, score board, end
		final long end = System.currentTimeMillis() + 600000;
		while (AppMidlet.currentScreenId == 8 && System.currentTimeMillis() < end) {
			// Each rising edge of the overlay's visibility counts as one hand-over, expected once
			// per turn.
			if (overlay.isVisible() && !up)
				handOvers++;
			up = overlay.isVisible();
			key(FIRE);
		}
		waitScreen(4, 5000);
		final int turns = match.getTurn();
		assertEquals(turns, handOvers);
		final short[] s = new short[2];
		match.copyScores(s);
		final int lead = Math.abs(s[0] - s[1]);
		assertTrue("a draw", lead > 0);
		if (turns > 10) {
			// sudden death: both sides kicked as often, one goal apart
			assertEquals(0, turns & 1);
			assertEquals(1, lead);
		} else {
			// within five kicks each: the trailing side cannot catch up with its kicks left
			final int behind = s[0] < s[1] ? 0 : 1;
			// Side 0 kicks first: after 7 turns, side 0 has kicked 4 times and side 1 three times.
			final int kicked = behind == 0 ? (turns + 1) / 2 : turns / 2;
			assertTrue(s[behind] + 5 - kicked < s[1 - behind]);
		}
	}
}
