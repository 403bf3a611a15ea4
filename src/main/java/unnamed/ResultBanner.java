/*
 * Shows a sliding banner with a scrolling message and, when memory allows, a 126 by 55 board that
 * acts out the last penalty kick. showResult and the other show methods set the text, choose the
 * phase with or without the board, and slide the banner in. The setState override then starts the
 * board animation at stage 1. The shooter's animation event moves it to stage 2, after which
 * update drives moveBall each frame, and moveBall hands off to checkLanding, checkTimeout and
 * updateSprites, which advance the stage from 2 to 4 through the shared fields shot, pick,
 * variant, stageTime and the three Points.
 */
package unnamed;

import screens.GameMIDlet;

public final class ResultBanner extends ScrollScreen implements ActionListener
{
	/** Tryb wyświetlania: sam komunikat lub komunikat z planszą */
	private byte phase;
	/** Aktualna faza rzutu karnego */
	private byte stage;
	/** Czas trwania aktualnej fazy */
	private int stageTime;
	/** Czas od początku aktualnego toru piłki */
	private int elapsed;
	/** Wynik rzutu karnego */
	private byte shot;
	/** Wariant animacji końcowej */
	private byte variant;
	/** Wylosowane zachowanie bramkarza */
	private byte pick;
	/** Przewijany komunikat */
	private final ScrollingText message;
	/** Animacje strzelca, bramkarza i zderzenia na planszy */
	private final AnimatedSprite playerSprite, keeperSprite, collisionSprite;
	/** Plansza z animacją rzutu karnego */
	private final ActorGroup board;
	/** Całe pasmo klątw rzucane na bramkarza lub strzelca */
	private final ActorGroup curses;
	/** Mała piłka używana podczas gry karnej */
	private final ImageSprite ballSprite;
	/** Wysokość ekranu bez planszy i z planszą */
	public final short restHeight, lowY;
	/** Grawitacja podczas ruchu piłki po torze rzutu karnego */
	private final short gravity = -98;
	/** Pozycja startu, aktualna pozycja i prędkość piłki */
	private final Point startPos = new Point(), ballPos = new Point(), velocity = new Point();

	/**
	 * Tworzy ekran standardowy gry karnej.
	 */
	public ResultBanner(BitmapFont font)
	{
		// Four slots for this banner's own children; the superclass adds two more for background
		// and bottom bar.
		super(4);

		message = new ScrollingText(font, null);
		message.setSize(GameScreen.screenWidth, font.getHeight());
		add(message);

		restHeight = (short) font.getHeight();
		// In low-memory mode every board part stays null. setPhase then always forces GAME, so
		// setState never calls enterPhase, and stage stays 0, so update never reaches moveBall.
		if (GameMIDlet.isLowMemory())
		{
			lowY = restHeight;

			playerSprite = keeperSprite = collisionSprite = null;
			curses = null;
			ballSprite = null;
			board = null;
		}
		else
		{
			// The board is 55 high, so with a 10-pixel font lowY is 65, the bottom edge of the
			// message-plus-board area where the board is anchored.
			lowY = (short) (restHeight + 55);

			board = new ActorGroup(7);
			board.setSize(126, 55);
			board.alignOffset(33);
			board.setAbsolutePosition(GameScreen.halfWidth, lowY);
			add(board);

			FillWidget fill = new FillWidget(0xFFD700);
			fill.setSize(126, 2);
			fill.setPosition(0, 43);
			board.add(fill);

			String path = "/board/player";
			playerSprite = new AnimatedSprite(path + ".dat", path);
			playerSprite.setPosition(6, 16);
			// Listener code 0 lets onAction start the kick when the shooter's animation reports
			// event 1.
			playerSprite.setListener(this, 0);
			board.add(playerSprite);

			path = "/board/keeper";
			keeperSprite = new AnimatedSprite(path + ".dat", path);
			keeperSprite.setPosition(80, 16);
			board.add(keeperSprite);

			ballSprite = new ImageSprite("/board/ball.png");
			ballSprite.setPosition(24, 37);
			board.add(ballSprite);

			ImageSprite goal = new ImageSprite("/board/goal.png");
			goal.setPosition(102, 12);
			board.add(goal);

			path = "/board/collision";
			collisionSprite = new AnimatedSprite(path + ".dat", path);
			collisionSprite.setPosition(92, 7);
			// Listener code 1 lets onAction hide and rewind the collision effect when it reports
			// any event.
			collisionSprite.setListener(this, 1);
			board.add(collisionSprite);

			path = "/board/curse";
			AnimatedSprite proto = new AnimatedSprite(path + ".dat", path);
			curses = new ActorGroup(5);
			curses.add(proto);
			// Four copies of the prototype give five curse slots for placeCurses to index into.
			for (byte wt = 1; wt < 5; wt++)
			{
				curses.add(new AnimatedSprite(proto));
			}
			// Width stays 0 until placeCurses lays out the visible curses.
			curses.setSize(0, proto.getHeight2());
			board.add(curses);
		}
		// setPhase sizes the banner first, so the HIDDEN state that follows parks it fully above
		// the screen at minus its final height, bottom bar included.
		setPhase(GAME);
		setState(HIDDEN);
	}

	/**
	 * Przełącza widoczność planszy do rzutów karnych
	 *
	 * @param newPhase tryb wyświetlania: {@link #GAME} lub {@link #MESSAGE}
	 */
	private final void setPhase(byte newPhase)
	{
		// Low memory forces the board-less phase whatever was asked, since the board is null.
		if (GameMIDlet.isLowMemory())
		{
			newPhase = GAME;
		}
		switch (newPhase)
		{
			case GAME:
				setSize(GameScreen.screenWidth, restHeight);
				if(board != null)
				{
					board.setVisible(false);
				}
				// A zero delay means ScrollScreen's SHOWN state never counts down, so the banner
				// stays shown until another state is set.
				setDelay(0);
				break;
			case MESSAGE:
				setSize(GameScreen.screenWidth, lowY);
				board.setVisible(true);
				setDelay(0);
				break;
		}
		phase = newPhase;
		// Re-applying the current state after the resize moves a hidden banner to the new
		// minus-height and gives a scrolling one a rate for the new height; while scrolling
		// forward in MESSAGE phase it also restarts the board at stage 1.
		setState(state);
	}

	/** Wyświetla komunikat z losową liczbą znaków 'É' w środku */
	private final void showCheer()
	{
		StringBuffer buffer = new StringBuffer(GameMIDlet.getString(139));
		// Puts a random number of 'É' characters between the two parts of the cheer.
		for (byte i = 0, max = (byte) MathUtil.nextInt(25); i < max; i++)
		{
			buffer.append('É');
		}
		buffer.append(GameMIDlet.getString(140));
		showString(buffer.toString(), true);
	}

	/**
	 * Rozpoczyna wyświetlanie przewijanego komunikatu bez planszy.
	 *
	 * @param id identyfikator komunikatu
	 */
	public final void showMessageId(int id)
	{
		showLocalized(id, false);
	}

	/**
	 * Rozpoczyna wyświetlanie przewijanego komunikatu bez planszy.
	 *
	 * @param msg komunikat do pokazania
	 */
	public final void showText(String msg)
	{
		showString(msg, false);
	}

	/** Wyświetla komunikat o podanym identyfikatorze, opcjonalnie z planszą */
	private final void showLocalized(int id, boolean reset)
	{
		showString(GameMIDlet.getString(id), reset);
	}

	/** Wyświetla komunikat, opcjonalnie z planszą, i wysuwa ekran */
	private final void showString(String message, boolean reset)
	{
		this.message.setText(message, false);
		this.message.setOffset(this.message.getWidth2());
		// setState(SCROLL_FORWARD) must come after setPhase, because the override reads phase to
		// decide whether to start the board animation.
		setPhase(reset ? MESSAGE : GAME);
		setState(SCROLL_FORWARD);
	}

	/**
	 * Wyświetla wynik ostatniego rzutu karnego.
	 *
	 * @param result rodzaj rzutu
	 */
	public final void showResult(byte result, boolean isHuman, boolean failPlayer)
	{
		// shot is stored before any message is shown, so setState, reached through showLocalized
		// or showCheer, already sees it when choosing stage 1 or 5. A code not listed below
		// changes shot but leaves the banner as it was.
		shot = result;
		switch (result)
		{
			case 2:
			case 10:
				// Outcomes 2 and 10 cheer only for a human shooter not marked as failing; outcome
				// 16 below cheers only for a non-human one.
				if (!failPlayer && isHuman)
				{
					showCheer();
				}
				else
				{
					showLocalized(71, true);
				}
				break;
			case 4:
			case 12:
				showLocalized(73, true);
				break;
			case 8:
				showLocalized(72, true);
				break;
			case 16:
				if (!failPlayer && !isHuman)
				{
					showCheer();
				}
				else
				{
					showLocalized(74, true);
				}
				break;
			case 0x6F:
				// 0x6F makes setState jump straight to the static pose of stage 5 instead of
				// animating.
				showLocalized(141, true);
				break;
		}
	}

	public final void setState(int newState)
	{
		// super runs first so state already holds the new value; each slide-in with the board
		// restarts the animation.
		super.setState(newState);
		if (state == SCROLL_FORWARD)
		{
			switch (phase)
			{
				case MESSAGE:
					if (shot == 0x6F)
					{
						enterPhase(5);
					}
					else
					{
						enterPhase(1);
					}
					break;
			}
		}
	}

	public final void update(int delta)
	{
		super.update(delta);
		// The animation advances only while the banner is on screen or moving; HIDDEN freezes it.
		if (state == SCROLL_FORWARD || state == SHOWN || state == SCROLL_BACKWARD)
		{
			stageTime += delta;
			switch (stage)
			{
				case 3:
					moveBall(delta);
					if (stageTime >= 2000)
					{
						enterPhase(4);
					}
					break;
				case 2:
				case 4:
					moveBall(delta);
					break;
			}
		}
	}

	public final void onAction(int code, int event)
	{
		if (state == SCROLL_FORWARD || state == SHOWN || state == SCROLL_BACKWARD)
		{
			switch (code)
			{
				case 0:
					switch (event)
					{
						// Before this event stage stays 1 and update moves nothing on the board.
						case 1:
							enterPhase(2);
							playerSprite.setSequence(2);
							break;
					}
					break;
				case 1:
					collisionSprite.setSequence(0);
					collisionSprite.setVisible(false);
					break;
			}
		}
	}

	/**
	 * Przechodzi do nowej fazy rzutu karnego
	 *
	 * @param newStage nowa faza
	 */
	private final void enterPhase(int newStage)
	{
		stage = (byte) newStage;
		stageTime = 0;

		switch (newStage)
		{
			case 1:
				/* Reset wszystkich sprite'ów */
				playerSprite.setPosition(6, 16);
				playerSprite.setSequence(1);
				keeperSprite.setPosition(80, 16);
				keeperSprite.setSequence(0);
				ballSprite.setPosition(24, 37);
				ballSprite.setVisible(true);
				collisionSprite.setVisible(false);
				collisionSprite.setSequence(0);
				curses.setVisible(false);
				velocity.x = velocity.y = 0;
				startPos.x = 24;
				startPos.y = 37;
				elapsed = 0;
				break;
			case 2:
				// Horizontal speed is 50 pixels per second, as moveBall divides by 1000, so shot 8
				// goes from x 24 to the keeper line at 96 after 1440 ms of elapsed time. vy sets
				// how high the arc climbs, more negative being higher.
				velocity.x = 50;
				switch (shot)
				{
					case 2:
						velocity.y = -MathUtil.nextInt(25);
						break;
					case 4:
						velocity.y = -39;
						break;
					case 8:
						velocity.y = -34;
						break;
					case 10:
						velocity.y = -30;
						break;
					case 12:
						velocity.y = -35;
						break;
					case 16:
						velocity.y = -16;
						break;
				}
				break;
			case 3:
				switch (shot)
				{
					// 12 falls through into 4 after showing the collision, and 10 below into 2.
					// Outcomes 2 and 10 place the curses over the keeper, all the others over the
					// shooter.
					case 12:
						collisionSprite.setVisible(true);
						collisionSprite.setSequence(1);
					case 4:
						playerSprite.setSequence(4);
						placeCurses((byte) 0);
						break;
					case 8:
						collisionSprite.setVisible(true);
						collisionSprite.setSequence(1);
						playerSprite.setSequence(4);
						placeCurses((byte) 0);
						break;
					case 10:
						collisionSprite.setVisible(true);
						collisionSprite.setSequence(1);
					case 2:
						playerSprite.setSequence(MathUtil.nextInt(128) > 64 ? 3 : 5);
						keeperSprite.setSequence(MathUtil.nextInt(128) > 32 ? 0 : 2);
						placeCurses((byte) 1);
						break;
					case 16:
						playerSprite.setSequence(4);
						placeCurses((byte) 0);

						/* Decyduj co robi bramkarz */
						pick = (byte) MathUtil.nextInt(3);
						// pick drives the keeper's reply: 0 plays keeper sequence 2, 1 sends the
						// ball back toward the shooter from its drawn position, 2 hides the ball,
						// and the check in moveBall then holds it still.
						switch (pick)
						{
							case 0:
								keeperSprite.setSequence(2);
								break;
							case 1:
								velocity.x = -20;
								velocity.y = 7 - MathUtil.nextInt(30);
								startPos.setPosition(ballSprite.getPosition());
								elapsed = 0;
								break;
							case 2:
								keeperSprite.setSequence(1);
								velocity.x = 0;
								velocity.y = 0;
								elapsed = 0;
								ballSprite.setVisible(false);
								break;
						}
						break;
				}
				break;
			case 4:
				/* Losuje wariant animacji końcowej */
				if (shot != 16 || pick != 0)
				{
					variant = (byte) MathUtil.nextInt(3);
				}
				else
				{
					variant = 0;
				}
				// A shot 16 with pick 0 always gets variant 0, which adds no motion; variant 1
				// sets keeper sequence 3, and variant 2 makes updateSprites bob a sprite.
				switch (variant)
				{
					case 1:
						{
							switch (shot)
							{
								case 4:
								case 8:
								case 12:
									keeperSprite.setSequence(3);
									break;
								case 16:
									// The hidden ball reappears at (85, 16) with no velocity, and
									// because moveBall holds a pick-2 ball still outside stage 2,
									// it stays there.
									if (pick == 2)
									{
										velocity.x = 0;
										velocity.y = 0;
										elapsed = 0;
										ballPos.x = startPos.x = 85;
										ballPos.y = startPos.y = 16;
										ballSprite.setPosition(ballPos);
										ballSprite.setVisible(true);
									}
									keeperSprite.setSequence(3);
									break;
							}
						}
						break;
				}
				break;
			case 5:
				// Stage 5 is a fixed pose; update has no branch for it, so nothing moves
				// afterwards.
				if (!GameMIDlet.isLowMemory())
				{
					ballSprite.setPosition(24, 37);
					playerSprite.setPosition(6, 16);
					playerSprite.setSequence(5);
					keeperSprite.setSequence(3);
					keeperSprite.setPosition(80, 16);
					collisionSprite.setVisible(false);
					curses.setVisible(false);
				}
				break;
		}
	}

	/** Przesuwa małą piłkę */
	private final void moveBall(int delta)
	{
		elapsed += delta;
		// stageTime also gains delta here, on top of update, so in stages 2 to 4 it grows by twice
		// the frame delta per update; the 2000, 127 and 230 thresholds are in these units.
		stageTime += delta;
		if (stage != 2 && shot == 16 && pick == 2)
		{
			/* Piłka stoi w miejscu */
		}
		else
		{
			/* Prosty rzut ukośny */
			ballPos.x = startPos.x + velocity.x * elapsed / 1000;
			// y grows downward and gravity -98 becomes +98·e²/10⁷; at e = 1000 ms that adds 9
			// after integer division, so a launch vy of -39 from y 37 gives 37 - 39 + 9 = 7.
			ballPos.y = startPos.y + velocity.y * elapsed / 1000 - gravity * elapsed * elapsed / 10000000;

			// At the ground line y 37 the ball is clamped and the arc restarts from there with
			// half the launch vy turned upward, e.g. -30 becomes -15; it is the launch value that
			// is halved, not the current fall speed.
			if (ballPos.y > 37)
			{
				ballPos.y = 37;
				velocity.y = -Math.abs(velocity.y >> 1);
				startPos.setPosition(ballPos);
				elapsed = 0;
			}
		}

		switch (stage)
		{
			case 2:
				checkLanding(delta);
				break;
			case 3:
				checkTimeout(delta);
				break;
			case 4:
				updateSprites(delta);
				break;
		}
		// The sprite is moved only after the stage handlers run, so during them ballSprite still
		// shows the previous position.
		ballSprite.setPosition(ballPos);
	}

	/**
	 * Sprawdza czy piłka doleciała do bramki, bramkarza lub poza planszę
	 * i ustawia jej dalszy ruch
	 */
	private final void checkLanding(int delta)
	{
		switch (shot)
		{
			case 2:
				// Outcome 2 stops dead at x 116; 4 flies on past the board's 126 width; 8, 10 and
				// 12 meet the keeper line at 96 and rebound backward, forward and down, or forward
				// and up.
				if (ballPos.x >= 116)
				{
					ballPos.x = 116;
					startPos.x = ballPos.x;
					velocity.x = 0;
					enterPhase(3);
				}
				break;
			case 4:
				if (ballPos.x > 126)
				{
					enterPhase(3);
				}
				break;
			case 8:
				if (ballPos.x >= 96)
				{
					collisionSprite.setVisible(true);
					// ballSprite still holds the previous update's position, because moveBall sets
					// it only after this call.
					startPos.setPosition(ballSprite.getPosition());
					velocity.x = -30;
					velocity.y = -20;
					elapsed = 0;
					enterPhase(3);
				}
				break;
			case 10:
				if (ballPos.x >= 96)
				{
					collisionSprite.setVisible(true);
					startPos.setPosition(ballSprite.getPosition());
					velocity.x = 30;
					velocity.y = 27;
					elapsed = 0;
					enterPhase(3);
				}
				break;
			case 12:
				if (ballPos.x > 96)
				{
					collisionSprite.setVisible(true);
					startPos.setPosition(ballSprite.getPosition());
					velocity.x = 30;
					velocity.y = -20;
					elapsed = 0;
					enterPhase(3);
				}
				break;
			case 16:
				if (ballPos.x > 80)
				{
					// The ball is held at the keeper's x 80; enterPhase(3) draws a new pick only
					// after this check runs.
					ballPos.x = 80;
					if (pick != 2)
					{
						velocity.x = -20;
						velocity.y = 7 - MathUtil.nextInt(30);
						startPos.setPosition(ballSprite.getPosition());
						elapsed = 0;
					}
					enterPhase(3);
				}
				break;
		}
	}

	/** Opóźnia wykonanie następnej fazy */
	private final void checkTimeout(int delta)
	{
		// Outcomes 2 and 10 keep the ball pinned at x 116 while waiting; after 2000 stageTime
		// units stage 4 begins.
		switch (shot)
		{
			case 2:
			case 10:
				if (ballPos.x >= 116)
				{
					ballPos.x = 116;
					startPos.x = ballPos.x;
					velocity.x = 0;
				}
				break;
		}
		if (stageTime >= 2000)
		{
			enterPhase(4);
		}
	}

	/** Odpowiedzialna za podnoszenie i upuszczanie sprite'a w górę i dół */
	private final void updateSprites(int delta)
	{
		switch (shot)
		{
			// 10 pins x at 116 and falls through to the shooter bob of outcome 2; the other
			// outcomes bob the keeper.
			case 10:
				if (ballPos.x >= 116)
				{
					ballPos.x = 116;
					startPos.x = ballPos.x;
					velocity.x = 0;
				}
			case 2:
				{
					switch (variant)
					{
						case 2:
							// Each bob cycle raises the sprite to y 10 up to 127, puts it back at
							// 16 up to 230, then resets stageTime to start again.
							if (stageTime <= 127)
							{
								playerSprite.setPosition(6, 10);
							}
							else if (stageTime <= 230)
							{
								playerSprite.setPosition(6, 16);
							}
							else
							{
								stageTime = 0;
							}
							break;
					}
				}
				break;
			case 4:
			case 8:
			case 12:
			case 16:
				{
					if (variant == 2)
					{
						if (stageTime <= 127)
						{
							keeperSprite.setPosition(80, 10);
						}
						else if (stageTime <= 230)
						{
							keeperSprite.setPosition(80, 16);
							if (pick == 2)
							{
								// Once the keeper lands back, a ball taken by pick 2 is hidden
								// again.
								ballSprite.setVisible(false);
							}
						}
						else
						{
							stageTime = 0;
						}
					}
				}
				break;
		}
	}

	/**
	 * Losowo rozmieszcza na planszy klątwy nad strzelcem lub bramkarzem.
	 *
	 * @param target rodzaj celu: 0 to strzelec, 1 to bramkarz
	 */
	private final void placeCurses(byte target)
	{
		byte max = (byte) MathUtil.nextInt(5);
		// With zero curses the group keeps the hidden state set in stage 1.
		if (max > 0)
		{
			int offset = 0;
			for (byte wt = 0; wt < max; wt++)
			{
				AnimatedSprite curse = (AnimatedSprite) curses.get(wt);
				curse.setFrame(MathUtil.nextInt(7));
				curse.setPosition(offset, 0);
				// Curses sit side by side with a 1-pixel gap, e.g. three 7-wide frames land at x
				// 0, 8 and 16 and the group ends 24 wide.
				offset += curse.getWidth2() + 1;
				curse.setVisible(true);
			}
			curses.setSize(offset, curses.getHeight2());
			switch (target)
			{
				case 0:
					curses.alignOffset(1);
					// Anchored at the target sprite's x and at y 8, above the sprites placed at y
					// 16.
					curses.setAbsolutePosition(playerSprite.getX(), 8);
					break;
				case 1:
					curses.alignOffset(1);
					curses.setAbsolutePosition(keeperSprite.getX(), 8);
					break;
			}
			curses.setVisible(true);
		}
	}
	//<editor-fold defaultstate="collapsed" desc="Constants">
	/** Ekranik bez planszy */
	private final static byte GAME = 0;
	/** Ekranik z komunikatem i planszą */
	private final static byte MESSAGE = 1;
	// </editor-fold>
}
