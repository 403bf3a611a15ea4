package unnamed;

import screens.GameMIDlet;

/**
 * Command for loading the resources of the application.
 */
public final class ShutdownAction implements Command
{
	private final GameMIDlet game;
	
	public ShutdownAction(GameMIDlet game)
	{
		this.game = game;
	}
	
	/**
	 * Loads match assets one after another, yielding between steps, then continues with tick 4.
	 */
	public final void execute()
	{
		Ball.loadSprites();	Thread.yield();
		MatchScreen.loadAssets();	Thread.yield();
		BracketScreen.buildTable();	Thread.yield();
		
		// continue with the next tick
		AppMidlet.runTick(4);
	}
}
