package unnamed;

public abstract class ScrollScreen extends ActorGroup
{
	/** Aktualny stan rolowanego ekranu */
	protected byte state;
	/** Tło ekranu */
	protected final FillWidget background;
	/** Pasek na dole ekranu */
	protected final FillWidget bottomBar;
	/** Czas do rozpoczęcia chowania ekranu */
	private int delay;
	/** Szybkość rolowania */
	private final RateCounter rate = new RateCounter();

	/**
	 * Tworzy wysuwający się ekran. Pasek na dole ekranu tworzony jest
	 * automatycznie i powiększa wysokość planszy.
	 *
	 * @param initialChildCount liczba dodatkowych dzieci
	 */
	protected ScrollScreen(int initialChildCount)
	{
		// Two extra child slots hold background and bottomBar.
		super(initialChildCount + 2);
		background = new FillWidget(0);
		ImageSprite bottomImage = new ImageSprite("/bottom.png");
		bottomBar = new FillWidget(bottomImage);
		bottomBar.setSize(0, bottomImage.getHeight2());
		add(background);
		add(bottomBar);
		setState(HIDDEN);
	}

	/**
	 * Ustawia stan ekranów wysuwanych
	 *
	 * @param newState wymagany stan
	 */
	public void setState(int newState)
	{
		switch (newState)
		{
			case SCROLL_FORWARD:
				// Inside this case newState is never SHOWN, so this early return never runs; the
				// same holds for HIDDEN in the next case.
				if (newState == SHOWN)
				{
					return;
				}
				// The rate moves the full height in about 700 ms, e.g. height 100 gives 142 pixels
				// per second.
				rate.setRateAndReset(size.y * 1000 / 700, false);
				setVisible(true);
				break;
			case SCROLL_BACKWARD:
				if (newState == HIDDEN)
				{
					return;
				}
				rate.setRateAndReset(size.y * -1000 / 700, false);
				setVisible(true);
				break;

			case HIDDEN:
				setVisible(false);
				setPosition(0, -size.y);
				break;
			case SHOWN:
				setVisible(true);
				setPosition(0, 0);
				break;
			default:
				break;
		}

		/* Zmień stan, jeżeli nie został wychwycony wyżej */
		state = (byte) newState;
	}

	public void update(int delta)
	{
		switch (state)
		{
			case HIDDEN:
				return;
			case SCROLL_FORWARD:
				// The screen starts at -size.y and slides down until y reaches 0.
				position.y += rate.consume(delta);
				if (position.y >= 0)
				{
					setState(SHOWN);
				}
				break;
			case SHOWN:
				// A delay of 0 keeps the screen shown until setState is called.
				if (delay > 0)
				{
					delay -= delta;
					if (delay <= 0)
					{
						delay = 0;
						setState(SCROLL_BACKWARD);
					}
				}
				break;
			case SCROLL_BACKWARD:
				position.y += rate.consume(delta);
				if (position.y <= -size.y)
				{
					setState(HIDDEN);
				}
				break;
		}
		super.update(delta);
	}

	public final void setSize(int width, int height)
	{
		// The given height covers the content only; the bottom bar's height is added below it.
		super.setSize(width, height + bottomBar.getHeight2());
		background.setSize(width, height);
		bottomBar.setSize(width, bottomBar.getHeight2());
		bottomBar.setPosition(0, height);
	}

	/**
	 * Ustaw opóźnienie dla ekranu wysuniętego. Po jego upływie ekran zostanie schowany
	 *
	 * @param delay opóźnienie
	 */
	public final void setDelay(int delay)
	{
		this.delay = delay;
	}
	//<editor-fold defaultstate="collapsed" desc="Constants">
	/** Ekran wysuwa się */
	public final static byte SCROLL_FORWARD = 1;
	/** Ekran chowa się */
	public final static byte SCROLL_BACKWARD = 3;
	/** Ekran nie jest widoczny */
	protected final static byte HIDDEN = 0;
	/** Ekran jest widoczny */
	protected final static byte SHOWN = 2;
	// </editor-fold>
}
