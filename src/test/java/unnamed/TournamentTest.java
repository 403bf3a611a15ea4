package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import screens.GameMIDlet;

public class TournamentTest {
	// Play -> tournament: level menu, bracket, six group rounds, the final best of three (or the
	// elimination), trophy and the next level; record 2 of "N" after each round, continued by dialog 6.
	// Each match ends through the game's own end-of-match call with its real score: the player's
	// first kick when the player kicks first (a missed kick is quit from the pause menu and the saved
	// bracket continued), at once (0:0) when the computer kicks first.
	@Test(timeout = 600000)
	public void playsATournament() throws Exception {
		toMainMenu();
		toTournament();
		// no saved bracket: the first cup and back
		waitScreen(7, 5000);
		assertEquals(2, ((SelectableList) screen()).size());
		key(FIRE);
		waitScreen(9, 10000);
		BracketScreen bracket = (BracketScreen) screen();
		int wins = 0;
		while (BracketScreen.getStageOf(bracket) < 9) {
			final int stage = BracketScreen.getStageOf(bracket);
			key(FIRE);
			waitScreen(8, 30000);
			final MatchScreen match = (MatchScreen) screen();
			final short[] score = new short[2];
			while (match.getMatchType() == 0 && match.getTurn() == 0 && score[0] == 0) {
				key(FIRE);
				match.copyScores(score);
			}
			if (match.getMatchType() == 0 && score[0] == 0) {
				// saved: quit the match, continue the saved bracket (stage 0 is not saved yet)
				key(RIGHT_SOFT);
				waitScreen(16, 5000);
				// "main menu" (no vibration entry in process), then yes
				choose(2);
				waitScreen(17, 5000);
				key(LEFT);
				key(FIRE);
				waitScreen(4, 5000);
				toTournament();
				waitScreen(stage == 0 ? 7 : 6, 5000);
				key(FIRE);
				waitScreen(9, 10000);
				bracket = (BracketScreen) screen();
				assertEquals(stage, BracketScreen.getStageOf(bracket));
				assertEquals(wins, BracketScreen.getTeamsOf(bracket)[0].getMoves());
				continue;
			}
			if (match.getMatchType() == 0 && stage < 6)
				wins++;
			GameMIDlet.handleGameEvent(match);
			if (BracketScreen.getStageOf(bracket) == 9) {
				// the trophy celebration, then back to the bracket
				waitScreen(8, 30000);
				assertEquals(4, ((MatchScreen) screen()).getMatchType());
				sleep(2000);
				// the first key ends the rising, the second leaves
				key(FIRE);
				key(FIRE);
			}
			waitScreen(9, 10000);
			final byte[] saved = record();
			final int next = BracketScreen.getStageOf(bracket);
			if (next < 9) {
				// saved round: no level won yet, cup 0, the stage, the player's wins
				assertEquals(-3, saved[0]);
				assertEquals(0, saved[1]);
				assertEquals(next, saved[2]);
				assertEquals(wins, saved[3]);
			}
		}
		final byte[] saved = record();
		assertEquals(2, saved.length);
		assertEquals(-2, saved[1]);
		final boolean won = BracketScreen.getStageOf(bracket) == 9;
		assertEquals(won ? 0 : -3, saved[0]);
		assertEquals(won ? 0 : -3, BracketScreen.getMaxStage());
		// a finished tournament asks nothing: the level menu, with the second cup after a win
		key(RIGHT_SOFT);
		waitScreen(4, 5000);
		toTournament();
		waitScreen(7, 5000);
		assertEquals(won ? 3 : 2, ((SelectableList) screen()).size());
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
			store.closeRecordStore();
		}
	}
}
