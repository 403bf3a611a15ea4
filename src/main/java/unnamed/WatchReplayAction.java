package unnamed;

import screens.GameMIDlet;

/**
 * Command for advancing to the match screen with a given save.
 */
public final class WatchReplayAction implements Command
{
	private final SaveState save;
	
	public WatchReplayAction(SaveState save)
	{
		// The save is kept by reference, so changes made to it before execute() carry into the
		// match.
		this.save = save;
	}
	
	/**
	 * Same as the plain match action but builds the match from the given save.
	 */
	public final void execute()
	{
		// release resources of the current screen
		SoundPlayer.releaseAll();
		GameMIDlet.releaseGameSession();
		
		// advance to game play screen
		GameMIDlet.setGameSession(new MatchScreen(save));
		
		// run the tick that continues with the new screen
		AppMidlet.showScreen(8);
	}
}
