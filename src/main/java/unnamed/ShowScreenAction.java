package unnamed;

import screens.GameMIDlet;

/**
 * Command for advancing to the match screen.
 */
public final class ShowScreenAction implements Command
{
	/**
	 * Frees current screen audio and resources before building the match, then continues with tick
	 * 8.
	 */
	public final void execute()
	{
		// release resources of the current screen
		SoundPlayer.releaseAll();
		GameMIDlet.releaseResources();
		
		// advance to game play screen
		GameMIDlet.setGameSession(new MatchScreen((byte) 4, null, null));
		
		// run the tick that continues with the new screen
		AppMidlet.runTick(8);
	}
}
