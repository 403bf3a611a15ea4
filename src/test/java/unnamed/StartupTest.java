package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartupTest {
	// start-up: loading, sound question, logo, credits, title, loading, main menu
	@Test
	public void startsToTheMainMenu() {
		// This test class starts its own emulator and follows only the default start-up path.
		GameDriver.toMainMenu();
		// the sound question was answered yes
		assertFalse(SoundPlayer.isMuted());
	}
}
