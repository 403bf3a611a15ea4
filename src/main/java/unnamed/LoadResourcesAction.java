package unnamed;

import screens.GameMIDlet;

/**
 * Command for loading the resources of the application.
 */
public final class LoadResourcesAction implements Command
{
	private final GameMIDlet game;
	
	public LoadResourcesAction(GameMIDlet game)
	{
		this.game = game;
	}
	
	public final void execute()
	{
		// load shared resources
		String base = "/font_score";
		GameMIDlet.getFonts()[1] = BitmapFont.loadFont(base + ".png", base + ".dat");
		
		// On low memory the text font shares the first font instead of loading its own image.
		if(GameMIDlet.isLowMemory())
		{
			GameMIDlet.getFonts()[2] = GameMIDlet.getFonts()[0];
		}
		else
		{
			base = "/font_text";
			GameMIDlet.getFonts()[2] = BitmapFont.loadFont(base + ".png", base + ".dat");
			GameMIDlet.getFonts()[2].setSpacing(-1);
		}
		
		// load all sounds
		String[] sounds = new String[9];
		
		for(byte i = 0; i < sounds.length; i++)
		{
			// Sounds are named from 0 to 8 by their index.
			sounds[i] = "/" + String.valueOf(i) + ".mid";
		}
		
		SoundPlayer.load("N", 1, sounds);
		
		// define widgets for selections
		GameMIDlet.setSelectionFrame(new SelectionFrame());
		
		BracketScreen.initStatics();
		
		// create the two soft-key bars
		GameMIDlet.setLeftSoftKey(new SoftKeyBar((byte) 0));
		GameMIDlet.setRightSoftKey(new SoftKeyBar((byte) 2));
		
		// create a background unless memory is low
		if(!GameMIDlet.isLowMemory())
		{
			GameMIDlet.setBackdrop(new ChalkBoardScene());
		}
		
		
		// add the bars to the screen
		GameScreen screen = GameScreen.getInstance();
		screen.setSlot(0, GameMIDlet.getLeftSoftKey());
		screen.setSlot(2, GameMIDlet.getRightSoftKey());
		
		// show the next screen
		AppMidlet.showScreen(0);
	}
}
