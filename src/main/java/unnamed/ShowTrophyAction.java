package unnamed;

import screens.GameMIDlet;

/**
 * Command for advancing to the trophy celebration (match type 4).
 */
public final class ShowTrophyAction implements Command
{
	/**
	 * Frees current screen audio and resources before building the match, then shows screen 8.
	 */
	public final void execute()
	{
		// release resources of the current screen
		SoundPlayer.releaseAll();
		// The old session is released before the new MatchScreen is built, so the two matches are
		// never held at once.
		GameMIDlet.releaseGameSession();
		
		// advance to game play screen
		GameMIDlet.setGameSession(new MatchScreen((byte) 4, null, null));
		
		// show the new screen
		AppMidlet.showScreen(8);
	}
}
