package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TournamentTest {
	// Record 2 of "N" as the game wrote it in an earlier run played by keys (cup 0): after the
	// fifth group round, the player's team on top with five wins; and the same bracket at the
	// final's third game, one game each.
	private static final byte[] AFTER_ROUND_5 = { -3, 0, 5, 5, 0, 18, 0, 11, 1, 0, 17, -1, -5, 2, 0, 18, -1, -3, 2, 0, 21, -1, -3, 0, 0, 0, 0 };
	private static final byte[] FINAL_GAME_3 = { -3, 0, 8, 6, 0, 22, 0, 13, 2, 0, 25, -1, -4, 2, 0, 25, -1, -4, 2, 0, 23, -1, -5, 0, 1, 0, 1 };

	// Play -> tournament: the level menu with its locked cups, a new bracket; the last group
	// round and the final's decider, reached from the saved records and continued through dialog
	// 6, each played by keys to its end; victory with the trophy and the next cup, or elimination.
	@Test(timeout = 1800000)
	public void playsATournament() throws Exception {
		toMainMenu();
		toTournament();
		// no saved bracket: the first cup and back
		waitScreen(7, 5000);
		// With no saved bracket, the menu has two entries: the first cup and back.
		assertEquals(2, ((SelectableList) screen()).size());
		key(FIRE);
		waitScreen(9, 10000);
		assertEquals(0, BracketScreen.getStageOf((BracketScreen) screen()));

		BracketScreen bracket = continueFrom(AFTER_ROUND_5);
		assertEquals(5, BracketScreen.getStageOf(bracket));
		assertEquals(5, BracketScreen.getTeamsOf(bracket)[0].getWins());
		playRound();
		waitScreen(9, 60000);
		// five wins always reach the final: saved at its first game
		final byte[] saved = record();
		assertEquals(6, BracketScreen.getStageOf(bracket));
		// After the fifth round, the record is saved at stage 6.
		assertArrayEquals(new byte[] { -3, 0, 6 }, Arrays.copyOf(saved, 3));
		// Byte 3 holds the player's wins.
		assertEquals(BracketScreen.getTeamsOf(bracket)[0].getWins(), saved[3]);
		bracket = continueFrom(saved);
		assertEquals(6, BracketScreen.getStageOf(bracket));
		assertEquals(saved[3], BracketScreen.getTeamsOf(bracket)[0].getWins());

		bracket = continueFrom(FINAL_GAME_3);
		assertEquals(8, BracketScreen.getStageOf(bracket));
		playRound();
		// Stage 9 means the final was won; stage 10 means elimination.
		final boolean won = BracketScreen.getStageOf(bracket) == 9;
		if (won) {
			// the trophy celebration, then back to the bracket
			assertEquals(4, ((MatchScreen) screen()).getMatchType());
			playMatch(120000);
			waitScreen(9, 60000);
		} else
			assertEquals(10, BracketScreen.getStageOf(bracket));
		// the finished bracket: the cup won (0) or none (-3), and the finished mark
		assertArrayEquals(new byte[] { (byte) (won ? 0 : -3), -2 }, record());
		assertEquals(won ? 0 : -3, BracketScreen.getMaxStage());
		// a finished tournament asks nothing: the level menu, with the second cup after a win
		key(RIGHT_SOFT);
		waitScreen(4, 5000);
		toTournament();
		waitScreen(7, 5000);
		// A win unlocks the second cup, making three entries.
		assertEquals(won ? 3 : 2, ((SelectableList) screen()).size());
	}

	// from the bracket: its round played by keys to the match's own end
	private static void playRound() throws Exception {
		key(FIRE);
		waitScreen(8, 120000);
		playMatch(600000);
		// back to the bracket, or through loading on to the trophy
		final long end = System.currentTimeMillis() + 120000;
		// After a final win, a MatchScreen (the trophy match) follows instead of the bracket.
		while (!(screen() instanceof BracketScreen || screen() instanceof MatchScreen) && System.currentTimeMillis() < end)
			sleep(50);
	}

	// leaves the bracket for the main menu, sets record 2, and continues it through dialog 6
	private static BracketScreen continueFrom(byte[] data) throws Exception {
		key(RIGHT_SOFT);
		waitScreen(4, 5000);
		final RecordStore store = RecordStore.openRecordStore("N", false);
		store.setRecord(2, data, 0, data.length);
		store.closeRecordStore();
		toTournament();
		waitScreen(6, 5000);
		key(FIRE);
		waitScreen(9, 10000);
		return (BracketScreen) screen();
	}

	private static void toTournament() {
		choose(0);
		waitScreen(5, 5000);
		choose(1);
	}

	private static byte[] record() throws Exception {
		final RecordStore store = RecordStore.openRecordStore("N", false);
		try {
			return store.getRecord(2);
		} finally {
			// The store is closed even if getRecord throws.
			store.closeRecordStore();
		}
	}
}
