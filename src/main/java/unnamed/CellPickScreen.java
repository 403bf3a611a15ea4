package unnamed;

import screens.GameMIDlet;

/**
 * Ekran wyboru składu drużyny. Całe menu sterowane jest za pomocą
 * klawiszy strzałek lub przez klikanie po elementach menu.
 */
public final class CellPickScreen extends ActorGroup implements KeyHandler, PointerListener
{
	/** Liczba pozycji do wyboru */
	private final byte teamCount;
	/** Aktualnie podświetlona pozycja */
	private byte cursor;
	/** Krok menu: 0 i 2 to wybór strzelca, 1 i 3 to wybór bramkarza. */
	private byte step;
	/** Rodzaj wyboru drużyny */
	private final byte kind;
	/** Wybory dokonane przez gracza */
	private final byte[] picks = new byte[4];
	/** Nagłówek informujący gracza o aktualnym kroku wyboru */
	private final WrappedText titleText;
	/** Nazwa aktualnie podświetlonej pozycji */
	private final WrappedText hintText;
	/** Podświetlony strzelec lub bramkarz do wyboru */
	private ImageSprite pieceSprite;
	/** Strzałki do przewijania wyboru, również klikalne */
	private final ImageSprite leftArrow, rightArrow;
	/** Czas błyskania strzałki */
	private short flashTimer = 666;
	/** Czas ostatnio przetworzonego kliknięcia guzika */
	private long lastTick;

	/**
	 * Tworzy menu wyboru drużyny dla gry standardowej i wyboru dwóch połówek
	 * do gry specjalnej.
	 *
	 * @param kind rodzaj graczy do wyboru
	 */
	public CellPickScreen(int kind)
	{
		super(5);
		this.kind = (byte) kind;
		// teamCount comes from the teams unlocked; it must be above zero, because the cursor
		// arithmetic below takes it modulo teamCount.
		teamCount = BracketScreen.getTeamCount();

		/* Wyświetla nagłówek z aktualnym krokiem wyboru. */
		BitmapFont font = GameMIDlet.getFont(0);
		String title;
		switch (kind)
		{
			case 24:
				title = GameMIDlet.getString(142);
				break;
			case 25:
				// Kind 25 puts string 146 in front of the same step title, so string 146 + (step
				// >> 1) heads each half.
				title = GameMIDlet.getString(146) + GameMIDlet.getString(142);
				break;
			default:
				// Only kinds 24 and 25 are supported; any other value fails here before any child
				// is added.
				throw new IllegalArgumentException();
		}

		titleText = new WrappedText(font, "<ALN_H>" + title, GameScreen.screenWidth, null);
		titleText.setSize(GameScreen.screenWidth, font.getHeight() << 1);
		add(titleText);

		hintText = new WrappedText(font, null, GameScreen.screenWidth, null);
		hintText.setSize(GameScreen.screenWidth, font.getHeight() << 1);
		add(hintText);
		// refreshPiece runs before the arrows are added, so the piece goes to index 2 with three
		// children present; later calls find five children and replace that slot.
		refreshPiece();

		leftArrow = new ImageSprite("/scroll.png");
		rightArrow = new ImageSprite(leftArrow);
		leftArrow.setAnchor(17);
		rightArrow.setAnchor(4);
		leftArrow.alignOffset(10);
		add(leftArrow);
		rightArrow.alignOffset(2);
		add(rightArrow);
	}

	public final void onKeyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 1:
			case 2:
			case 50:
			case 52:
				if (throttleOk())
				{
					byte bad = -1;
					do
					{
						// Adding teamCount before the modulo keeps the index non-negative when moving
						// left from 0, e.g. teamCount 4: (0 - 1 + 4) % 4 = 3.
						cursor = (byte) ((cursor - 1 + teamCount) % teamCount);
						switch (step)
						{
							case 2:
								bad = picks[0];
								break;
							case 3:
								bad = picks[1];
								break;
							default:
								break;
						}
					} while (cursor == bad);
					refreshPiece();
				}
				break;
			case 5:
			case 6:
			case 54:
			case 56:
				if (throttleOk())
				{
					byte bad = -1;
					do
					{
						// Wraps to 0 after the last item, e.g. teamCount 4: (3 + 1) % 4 = 0.
						cursor = (byte) ((cursor + 1) % teamCount);
						switch (step)
						{
							case 2:
								bad = picks[0];
								break;
							case 3:
								bad = picks[1];
								break;
							default:
								break;
						}
					} while (cursor == bad);
					refreshPiece();
				}
				break;
			case 8:
			case 53:
			case 16711681:
				if (throttleOk())
				{
					String title;
					switch (step)
					{
						case 0:
						case 1:
						case 2:
							// Steps 0–2 store the choice and move on; step 3 stores the last
							// choice and then leaves the screen.
							picks[step] = cursor;
							step++;
							cursor = 0;

							if (step <= 3)
							{
								switch (kind)
								{
									case 24:
										title = GameMIDlet.getString(142 + step);
										break;
									case 25:
										// For kind 25, step 2 gives (146 + 1) + (142 + 0) and step
										// 3 gives (146 + 1) + (142 + 1).
										title = GameMIDlet.getString(146 + (step >> 1)) + GameMIDlet.getString(142 + (step & 1));
										break;
									default:
										throw new IllegalArgumentException();
								}
								titleText.setText("<ALN_H>" + title);
							}

							switch (step)
							{
								case 2:
									// Starting the cursor at 0 would highlight the item already
									// taken in the previous step, so it starts at 1.
									if (picks[0] == 0)
									{
										cursor = 1;
									}
									break;
								case 3:
									if (picks[1] == 0)
									{
										cursor = 1;
									}
									break;
								default:
									break;
							}
							refreshPiece();
							break;
						case 3:
							picks[step] = cursor;
							switch (kind)
							{
								case 24:
									// picks[0..1] form the first PlayerState and picks[2..3] the
									// second, each as a shooter and keeper pair.
									GameMIDlet.startMatch((byte) -3, (byte) -1, 0, (byte) 2, new PlayerState(picks[0], picks[1]), new PlayerState(picks[2], picks[3]));
									break;
								case 25:
									GameMIDlet.startMatch((byte) -4, (byte) -2, 0, (byte) 5, new PlayerState(picks[0], picks[1]), new PlayerState(picks[2], picks[3]));
									break;
							}
							break;
						default:
							break;
					}
				}
				break;
			case 16711682:
			case 16711683:
			case 16711686:
				GameMIDlet.showScreen(5);
				break;
			default:
				break;
		}
	}

	/** Ogranicza prędkość wybierania */
	private final boolean throttleOk()
	{
		// Accepts at most one move or confirm every 333 ms, so a held key or a repeated drag does
		// not skip items.
		if (System.currentTimeMillis() - lastTick >= 333)
		{
			lastTick = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public final void onKeyReleased(int keyCode)
	{
	}

	public final void update(int delta)
	{
		super.update(delta);

		flashTimer -= delta;
		if (flashTimer <= 0)
		{
			flashTimer = 666;
			leftArrow.setVisible(!leftArrow.isVisible());
			rightArrow.setVisible(!rightArrow.isVisible());
		}
	}

	/** Wyświetla aktualnie podświetloną pozycję i jej nazwę */
	private final void refreshPiece()
	{
		try
		{
			// Once the screen holds all five children, the old piece at index 2 is removed before
			// the new one goes in at the same index.
			if (size() == 5)
			{
				removeAt(2);
			}
			switch (step)
			{
				case 0:
				case 2:
					pieceSprite = Shooter.createIcon(cursor);
					hintText.setText("<ALN_H>" + PlayerState.nameOf(cursor));
					break;
				case 1:
				case 3:
					pieceSprite = KeeperSprite.createImage(cursor);
					hintText.setText("<ALN_H>" + GameMIDlet.getString(121 + KeeperSprite.variantOf(cursor)));
					break;
			}
			pieceSprite.alignOffset(3);
			pieceSprite.setAbsolutePosition(size.x >> 1, size.y >> 1);
			insert(pieceSprite, 2);
		}
		catch (Exception e)
		{
			// Any failure while loading the sprite leads to releasing resources instead of being
			// passed on.
			GameMIDlet.releaseGameSession();
		}
	}

	public final void setSize(int w, int h)
	{
		super.setSize(w, h);
		// pieceSprite is set in the constructor by refreshPiece, so it is never null here.
		pieceSprite.setAbsolutePosition(size.x >> 1, size.y >> 1);
		hintText.setPosition(0, pieceSprite.getY() + pieceSprite.getHeight2());
		leftArrow.setAbsolutePosition(size.x >> 2, size.y >> 1);
		rightArrow.setAbsolutePosition((size.x * 3) >> 2, size.y >> 1);
	}

	public final void onDrag(int x, int y)
	{
	}

	public final void onPress(int x, int y)
	{
		if (leftArrow.contains(x, y))
		{
			// Tapping an arrow or the piece reuses the key path, so the same throttle
			// applies to touch.
			onKeyPressed(52);
		}
		else if (rightArrow.contains(x, y))
		{
			onKeyPressed(54);
		}
		else if (pieceSprite.contains(x, y) || hintText.contains(x, y))
		{
			onKeyPressed(8);
		}
	}

	public final void onRelease(int x, int y)
	{
	}
}
