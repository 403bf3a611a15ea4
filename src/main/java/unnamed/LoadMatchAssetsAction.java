package unnamed;

import screens.GameMIDlet;

/**
 * Command for loading the match assets.
 */
public final class LoadMatchAssetsAction implements Command
{
	private final GameMIDlet game;
	
	public LoadMatchAssetsAction(GameMIDlet game)
	{
		this.game = game;
	}
	
	/**
	 * Loads match assets one after another, yielding between steps, then shows screen 4.
	 */
	public final void execute()
	{
		// Screen 4 is shown only after all three steps return; each yield lets other threads run
		// in between.
		Ball.loadSprites();	Thread.yield();
		MatchScreen.loadAssets();	Thread.yield();
		BracketScreen.buildTable();	Thread.yield();
		
		// show the next screen
		AppMidlet.showScreen(4);
	}
}
