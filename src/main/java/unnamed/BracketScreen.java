/*
 * Runs one four-team league and final for a chosen mode (0 to 2): teams[0] plays each rival home
 * and away over stages 0 to 5 while the other pair's game is simulated, then the top two after
 * sortTeams meet in a best-of-three final over stages 6 to 8, ending at stage 9 (teams[0] won) or
 * 10. buildTable must run before any constructor, since it creates the static table, info, header
 * and menu widgets the constructor lays out. onSelect starts a match through GameMIDlet, and
 * onMatchResult must then be called with it. Both paths go through setState, which updates text,
 * recentres the view and saves. Held keys or pointer drags scroll the view, and clampScroll keeps
 * it in range.
 */
package unnamed;

import screens.GameMIDlet;

public final class BracketScreen extends ActorGroup implements KeyHandler, PointerListener {

	/**
	 * Current step: 0 to 5 league rounds, 6 to 8 final games, 9 after teams[0] wins the final, 10
	 * when the tournament ended otherwise.
	 */
	private byte stage;

	/**
	 * Highest mode whose final teams[0] has won; -3 marks that nothing has been loaded or set yet,
	 * which initStatics checks.
	 */
	private static byte maxStage = -3;

	private final PlayerState[] teams = new PlayerState[4];
	/**
	 * Same four objects as teams, reordered by sortTeams for the table and for picking finalists.
	 */
	private final PlayerState[] sortedTeams = new PlayerState[4];

	private static ActorGroup mainPanel;
	/**
	 * Filled from the first two of sortedTeams by copyFinalists; finalists[0] is the home side in
	 * every final game.
	 */
	private final PlayerState[] finalists = new PlayerState[2];

	/**
	 * Final games won by finalists[0] and finalists[1]; the first to reach 2 takes the final.
	 */
	private final short[] scores = new short[2];

	private static WrappedText[][] cells;

	private static WrappedText infoBox;

	private static WrappedText headerLabel;

	private static ScrollingText menuList;

	private final ImageSprite[] arrows;

	/**
	 * Pixels still to move per axis; update consumes them each frame, and a key release sets both
	 * rates to 0.
	 */
	private final RateCounter scrollX = new RateCounter(), scrollY = new RateCounter();

	private short blinkTimer;
	private boolean blinkOn;

	/**
	 * Which arrows should blink, recomputed by clampScroll as true when more content lies in that
	 * direction.
	 */
	private final boolean[] arrowVisible = new boolean[4];

	private final int scrollStep;
	/**
	 * Lowest allowed position per axis; the group is kept between these and 0 for x or margin for
	 * y.
	 */
	private final int minScrollX, minScrollY;

	private byte mode;

	/**
	 * Backdrop top height, or 0 on low memory; it is also the highest allowed y position.
	 */
	private final byte margin;

	/**
	 * Last pointer position, so onDrag can move by the difference.
	 */
	private final Point viewport;

	/**
	 * mode -1 restores a saved bracket through loadState, and any other value starts a fresh one.
	 * Either way the mode in effect must be 0, 1 or 2, or the label switch throws
	 * IllegalArgumentException.
	 */
	public BracketScreen(byte mode) {
		super(12);

		viewport = new Point();

		scrollStep = GameScreen.screenWidth >> 1;

		BitmapFont font = GameMIDlet.getFont(0);

		// Example: a backdrop top height of 4 gives margin 4 and padding 6; on low memory margin
		// is 0 and padding is still 6.
		int padding = GameMIDlet.isLowMemory() ? 0 : GameMIDlet.getBackdrop().getTopHeight();
		margin = (byte)padding;
		padding = MathUtil.max(margin, 6);
		SelectionFrame background = new SelectionFrame();
		background.layoutChildren(mainPanel);
		add(background);

		add(mainPanel);

		if (mode == -1) {
			loadState(this);
		} else {
			this.mode = mode;
			initTeams();
		}

		// The info box sits right of the table with a gap of twice padding; the header label and
		// menu are stacked below it.
		infoBox.setPosition(mainPanel.getX() + mainPanel.getWidth2() + (padding << 1), mainPanel.getY());
		add(infoBox);
		updateInfo(stage);
		int label = -1;
		switch (this.mode) {
		case 0:
			label = 49;
			break;
		case 1:
			label = 50;
			break;
		case 2:
			label = 51;
			break;
		default:
			throw new IllegalArgumentException();
		}
		headerLabel.setText(108);
		headerLabel.setPosition(infoBox.getX(), infoBox.getY() + infoBox.getHeight2() + padding);
		add(headerLabel);

		menuList.setPosition(0, headerLabel.getY() + headerLabel.getHeight2() + font.getHeight() + padding);
		add(menuList);

		// Width ends padding past the info box; height is at least the screen height so the
		// vertical clamp range is valid.
		setSize(infoBox.getX() + infoBox.getWidth2() + padding, Math.max(menuList.getY() + (font.getHeight() << 1) + padding, GameScreen.screenHeight));

		menuList.setSize(size.x, font.getHeight());

		TextLabel title = new TextLabel(font, GameMIDlet.getString(86) + GameMIDlet.getString(label));
		title.setPosition(size.x - title.getWidth2() >> 1, padding);
		add(title);

		// Example: screen width 240 and group width 400 give minScrollX -160; a group narrower
		// than the screen gives 0, so there is no horizontal scrolling.
		minScrollX = Math.min(GameScreen.screenWidth - size.x + 0, 0);
		minScrollY = Math.min(GameScreen.screenHeight - size.y + margin, margin);

		// arrows: 0 = up, 1 = down, 2 = left, 3 = right
		arrows = new ImageSprite[4];

		// One image is loaded and copied for the other three arrows; all start hidden until
		// clampScroll and update show them.
		arrows[0] = new ImageSprite("/scroll.png");
		add(arrows[0]);
		arrowVisible[0] = false;
		for (byte dirs = 1; dirs < arrows.length; ++dirs) {
			arrows[dirs] = new ImageSprite(arrows[0]);
			arrows[dirs].setVisible(false);
			add(arrows[dirs]);
			arrowVisible[dirs] = false;
		}
		arrows[2].setAnchor(17);
		arrows[3].setAnchor(4);
		arrows[0].alignOffset(1);
		arrows[0].setAnchor(2);
		arrows[1].setAnchor(3);
		arrows[1].alignOffset(33);
		arrows[2].alignOffset(2);
		arrows[3].alignOffset(10);

		// Re-enters the current stage (0 when fresh, the saved one after loading), which sets the
		// menu text, centres the view and saves.
		setState(stage);

		updateTable();
	}

	private final void initTeams() {
		// Each mode uses its own block of four ids; for example, mode 2 creates ids 8 to 11.
		final byte base = (byte)(mode * 4);
		for (byte i = 0; i < teams.length; ++i) {
			teams[i] = new PlayerState(i + base);
		}
		for (byte i = 0; i < teams.length; ++i) {
			sortedTeams[i] = teams[i];
		}
	}

	/**
	 * Each direction sets the rate that reveals content that way: up sets a positive y rate, which
	 * moves the group down.
	 */
	public final void onKeyPressed(final int key) {
		switch (key) {
		// up or key 2
		case 1:
		case 50:
			scrollY.setRate(scrollStep);
			break;
		// down or key 8
		case 6:
		case 56:
			scrollY.setRate(-scrollStep);
			break;
		// right or key 6
		case 5:
		case 54:
			scrollX.setRate(-scrollStep);
			break;
		// left or key 4
		case 2:
		case 52:
			scrollX.setRate(scrollStep);
			break;
		// These four codes set both axes at once, scrolling diagonally.
		case 49:
			scrollX.setRate(scrollStep);
			scrollY.setRate(scrollStep);
			break;
		case 51:
			scrollX.setRate(-scrollStep);
			scrollY.setRate(scrollStep);
			break;
		case 55:
			scrollX.setRate(scrollStep);
			scrollY.setRate(-scrollStep);
			break;
		case 57:
			scrollX.setRate(-scrollStep);
			scrollY.setRate(-scrollStep);
			break;
		// fire, key 5 or primary soft button
		case 8:
		case 53:
		case 16711681:
			onSelect();
			break;
		// These codes save the current progress before leaving for screen 4.
		case 16711682:
		case 16711683:
		case 16711686:
			saveProgress();
			GameMIDlet.showScreen(4);
			break;
		}
	}

	/**
	 * Rates are cleared on each key release, so scrolling lasts only while a key is held.
	 */
	public final void onKeyReleased(int key) {
		scrollX.setRate(0);
		scrollY.setRate(0);
	}

	/**
	 * Centres target on screen; near the edges clampScroll may stop short of true centring.
	 */
	private final void centerOn(final Widget target) {
		scrollTo(target.getX() + (target.getWidth2() >> 1), target.getY() + (target.getHeight2() >> 1));
	}

	/**
	 * Puts point (x, y) of the group at the screen centre by moving the group the opposite way,
	 * then clamps.
	 */
	private final void scrollTo(int x, int y) {
		setPosition(GameScreen.halfWidth - x, GameScreen.halfHeight - y);
		clampScroll();
	}

	/**
	 * Stops scrolling first. Stages 0 to 2 put teams[0] at home against teams 1 to 3, stages 3 to
	 * 5 repeat those games away, stages 6 to 8 play the final, and 9 or 10 return to screen 4.
	 */
	private final void onSelect() {
		onKeyReleased(0);
		switch (stage) {
		case 0:
			playMatch(teams[0], teams[1]);
			break;
		case 1:
			playMatch(teams[0], teams[2]);
			break;
		case 2:
			playMatch(teams[0], teams[3]);
			break;
		case 3:
			playMatch(teams[1], teams[0]);
			break;
		case 4:
			playMatch(teams[2], teams[0]);
			break;
		case 5:
			playMatch(teams[3], teams[0]);
			break;
		case 6:
		case 7:
		case 8:
			playMatch(finalists[0], finalists[1]);
			break;
		case 9:
		case 10:
			GameMIDlet.showScreen(4);
			break;
		}
	}

	/**
	 * percent grows with mode and stage. Example: mode 1, stage 2 gives 5 + 1100/27 = 5 + 40 = 45;
	 * mode 2, stage 8 gives 5 + 96 = 101, capped to 100. The side byte is 0 when teams[0] is at
	 * home and 1 otherwise.
	 */
	private final void playMatch(final PlayerState home, final PlayerState away) {
		final byte percent = (byte)Math.min(5 + (mode * 9 + stage) * 100 / 27, 100);
		GameMIDlet.startMatch(mode, stage, percent, (byte)(home == teams[0] ? 0 : 1), home, away);
	}

	/**
	 * Called with the finished match for the current stage. League stages record it, simulate the
	 * other pair's game and advance; stage 5 chooses between the final (6) and a simulated end
	 * (10). In the final, a title for teams[0] goes to stage 9 and returns early after showTrophy,
	 * skipping showScreen(9).
	 */
	public final void onMatchResult(final MatchScreen match) {
		switch (stage) {
		case 0:
		case 3:
			if (stage == 0) {
				applyResult(match, teams[0], teams[1]);
				applyResult(null, teams[2], teams[3]);
			} else {
				applyResult(match, teams[1], teams[0]);
				applyResult(null, teams[3], teams[2]);
			}
			setState(stage + 1);
			sortTeams();
			break;
		case 1:
		case 4:
			if (stage == 1) {
				applyResult(match, teams[0], teams[2]);
				applyResult(null, teams[1], teams[3]);
			} else {
				applyResult(match, teams[2], teams[0]);
				applyResult(null, teams[3], teams[1]);
			}
			setState(stage + 1);
			sortTeams();
			break;
		case 2:
		case 5:
			if (stage == 2) {
				applyResult(match, teams[0], teams[3]);
				applyResult(null, teams[1], teams[2]);
				sortTeams();
				setState(stage + 1);
				sortTeams();
			} else {
				applyResult(match, teams[3], teams[0]);
				applyResult(null, teams[2], teams[1]);
				sortTeams();
				// teams[0] must finish in the top two to play the final; otherwise the finalists
				// are fixed now and stage 10 simulates their final.
				if (!((sortedTeams[0] == teams[0]) || (sortedTeams[1] == teams[0]))) {
					copyFinalists();
					setState(10);
				} else {
					setState(6);
				}
			}
			updateTable();
			break;
		case 6:
		case 7:
		case 8:
			final short[] buffer = new short[2];
			match.copyScores(buffer);
			// A drawn game counts for finalists[1], because only a higher index-0 score earns
			// scores[0] the point; for example, 2-2 adds to scores[1].
			scores[buffer[0] > buffer[1] ? 0 : 1]++;
			if (scores[0] >= 2) {
				// Stage 9 needs teams[0] to be the winner. Any other champion ends at stage 10,
				// whose loop simulates nothing because one side already has 2.
				if (finalists[0] == teams[0]) {
					setState(9);
					GameMIDlet.showTrophy();
					return;
				}
				setState(10);
				break;
			} else if (scores[1] >= 2) {
				if (finalists[1] == teams[0]) {
					setState(9);
					GameMIDlet.showTrophy();
					return;
				}
				setState(10);
				break;
			}
			// Neither side has 2 yet, so another final game follows; for example, at 1-1 stage 7
			// moves to 8.
			setState(stage + 1);
			break;
		case 9:
		case 10:
			GameMIDlet.showScreen(4);
			break;
		}
		// Every case reaches this except the early returns for a teams[0] title.
		GameMIDlet.showScreen(9);
		onKeyReleased(0);
	}

	private final void copyFinalists() {
		finalists[0] = sortedTeams[0];
		finalists[1] = sortedTeams[1];
	}

	/**
	 * Changes the display for state, then stores it, rebuilds the status line and saves. Values
	 * outside 0 to 10 skip the switch but are still stored.
	 */
	private final void setState(int state) {
		switch (state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			menuList.setText(88 + state, false);
			centerOn(mainPanel);
			break;
		// Entering the final fixes the finalists from the current order; stages 7 and 8 keep them.
		case 6:
			copyFinalists();
			//$FALL-THROUGH$
		case 7:
		case 8:
			updateInfo(state);
			menuList.setText(95 + (state - 6), false);
			centerOn(infoBox);
			break;
		case 9:
			// maxStage only rises: winning mode 1 after mode 2 keeps 2. It is saved at once.
			maxStage = (byte) Math.max(mode, maxStage);
			saveWithoutBracket();
			updateInfo(8);
			updateWinnerText();
			switch (mode) {
			case 0:
			case 1:
			case 2:
				menuList.setText(98 + mode, false);
				break;
			}
			centerOn(headerLabel);
			break;
		case 10:
			// play out the remaining final matches
			final short[] buffer = new short[2];
			// Example: from 1-0, one simulated game ends it; from 0-0, two or three are needed.
			// Draws go to finalists[1], as in onMatchResult.
			while ((scores[0] < 2) && (scores[1] < 2)) {
				MatchScreen.simulateShootout(buffer);
				scores[buffer[0] > buffer[1] ? 0 : 1]++;
			}
			updateInfo(8);
			updateWinnerText();
			SoundPlayer.playTrack(5);
			menuList.setText(101, false);
			centerOn(menuList);
			break;
		}

		// The stage is stored before updateStatus and saveProgress run, because both of them switch on
		// the new value.
		stage = (byte)state;
		updateStatus();
		saveProgress();
	}

	/**
	 * Rebuilds the menu line from stage, replacing any text setState put there. In league stages,
	 * string 109 takes the place of teams[0] on the side matching onSelect's home and away order:
	 * stage 4 reads string 92, then teams[2]'s name, X, string 109.
	 */
	private final void updateStatus() {
		final StringBuffer buffer = new StringBuffer();
		switch (stage) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			buffer.append(GameMIDlet.getString(88 + stage));
			buffer.append(": ");
			if (stage < 3) {
				buffer.append(GameMIDlet.getString(109));
			} else {
				buffer.append(teams[1 + (stage % 3)].getName());
			}
			buffer.append(" X ");
			if (stage < 3) {
				buffer.append(teams[1 + (stage % 3)].getName());
			} else {
				buffer.append(GameMIDlet.getString(109));
			}
			break;
		case 9:
			switch (mode) {
			case 0:
			case 1:
			case 2:
				buffer.append(GameMIDlet.getString(98 + mode));
				menuList.setText(buffer.toString(), false);
				return;
			}
			// A mode outside 0 to 2 leaves the buffer empty, so the menu text is cleared.
			break;
		case 6:
		case 7:
		case 8:
			buffer.append(GameMIDlet.getString(95 + (stage - 6)));
			buffer.append(": ");
			buffer.append(finalists[0].getName());
			buffer.append(" X ");
			buffer.append(finalists[1].getName());
			buffer.append("\n");
			break;
		case 10:
			buffer.append(GameMIDlet.getString(101));
			break;
		}
		menuList.setText(buffer.toString(), false);
	}

	/**
	 * finalists[0] is named only with strictly more game wins. The label height is remeasured to
	 * fit the new text.
	 */
	private final void updateWinnerText() {
		headerLabel.setText(GameMIDlet.getString(108) + (scores[0] > scores[1] ? finalists[0].getName() : finalists[1].getName()));
		headerLabel.setSize(headerLabel.getWidth2(), headerLabel.measureHeight());
	}

	/**
	 * States 6 to 8 show the final line-up and score, with a wider "  X  " while the score is 0-0.
	 * Every other state shows strings 94 and 107. Example: scores 1 and 0 give both descriptions
	 * joined by " 1 X 0 ".
	 */
	private final void updateInfo(int state) {
		final StringBuffer buffer = new StringBuffer("<ALN_H>");
		switch (state) {
		case 6:
		case 7:
		case 8:
			buffer.append(GameMIDlet.getString(95 + (state - 6)));
			buffer.append("\n\n");
			// finalists[0] is null until copyFinalists runs, so string 107 is shown in place of
			// the teams.
			if (finalists[0] == null) {
				buffer.append(GameMIDlet.getString(107));
				break;
			}
			buffer.append(finalists[0].getDescription());
			if ((scores[0] == 0) && (scores[1] == 0)) {
				buffer.append("  X  ");
			} else {
				buffer.append(' ');
				buffer.append(scores[0]);
				buffer.append(" X ");
				buffer.append(scores[1]);
				buffer.append(' ');
			}
			buffer.append(finalists[1].getDescription());
			break;
		default:
			buffer.append(GameMIDlet.getString(94));
			buffer.append("\n\n");
			buffer.append(GameMIDlet.getString(107));
			break;
		}

		infoBox.setText(buffer.toString());
		infoBox.setSize(infoBox.getWidth2(), infoBox.measureHeight());
	}

	/**
	 * Runs each frame: applies scroll rates, clamps, blinks the arrows and keeps the backdrop
	 * aligned with the group.
	 */
	public final void update(int delta) {
		super.update(delta);
		translate(scrollX.consume(delta), scrollY.consume(delta));
		clampScroll();

		// Every 666 units of delta the blink phase flips; only arrows flagged in arrowVisible
		// follow it, and the others are left as they are.
		blinkTimer -= delta;
		if (blinkTimer <= 0) {
			blinkOn = !blinkOn;
			blinkTimer = 666;
			for (byte i = 0; i < arrowVisible.length; ++i) {
				if (arrowVisible[i]) {
					arrows[i].setVisible(blinkOn);
				}
			}
		}

		if (!GameMIDlet.isLowMemory()) {
			// At the top limit, where position.y equals margin, this puts the backdrop at y 0.
			GameMIDlet.getBackdrop().setPosition(position.x - 0, position.y - margin);
		}
	}

	/**
	 * Keeps x within minScrollX to 0 and y within minScrollY to margin. On the clamped axis it
	 * stops the rate and hides the arrow for the edge reached. It then recomputes the arrow flags
	 * and places the arrows at screen edges in group coordinates by negating position.
	 */
	private final void clampScroll() {
		if (position.x > 0) {
			position.x = 0;
			scrollX.setRate(0);
			arrows[2].setVisible(false);
		} else if (position.x < minScrollX) {
			position.x = minScrollX;
			scrollX.setRate(0);
			arrows[3].setVisible(false);
		}

		if (position.y > margin) {
			position.y = margin;
			scrollY.setRate(0);
			arrows[0].setVisible(false);
		} else if (position.y < minScrollY) {
			position.y = minScrollY;
			scrollY.setRate(0);
			arrows[1].setVisible(false);
		}

		arrowVisible[0] = position.y < margin;
		arrowVisible[1] = position.y > minScrollY;
		arrowVisible[2] = position.x < 0;
		arrowVisible[3] = position.x > minScrollX;

		arrows[0].setAbsolutePosition(-position.x + GameScreen.halfWidth, -position.y);
		arrows[1].setAbsolutePosition(-position.x + GameScreen.halfWidth, -position.y + GameScreen.screenHeight);
		arrows[2].setAbsolutePosition(-position.x, -position.y + GameScreen.halfHeight);
		arrows[3].setAbsolutePosition(-position.x + GameScreen.screenWidth, -position.y + GameScreen.halfHeight);
	}

	/**
	 * diff is scored from the home side. A draw calls addResult with false for both teams and a zero
	 * difference.
	 */
	private final void applyResult(final MatchScreen match, final PlayerState home, final PlayerState away) {
		// This local array shadows the scores field, so league games never change the final tally.
		final short[] scores = new short[2];
		if (match == null) {
			MatchScreen.simulateShootout(scores);
		} else {
			match.copyScores(scores);
		}
		// Example: a 3-1 result gives diff 2, so home gets (true, 3, 2) and away gets (false, 1,
		// -2).
		final int diff = scores[0] - scores[1];
		home.addResult(diff > 0, scores[0], diff);
		away.addResult(diff < 0, scores[1], -diff);
	}

	/**
	 * Selection sort in descending order. Teams are ranked by getWins, then getGoalDifference, then
	 * getGoals. Where all three are equal, the earlier array order is kept.
	 */
	private final void sortTeams() {
		for (byte counter = 0; counter < sortedTeams.length; ++counter) {
			int maxIndex = counter;
			PlayerState best = sortedTeams[counter];
			for (int next = counter + 1; next < sortedTeams.length; ++next) {
				final PlayerState other = sortedTeams[next];
				if (best.getWins() < other.getWins()) {
					maxIndex = next;
					best = sortedTeams[maxIndex];
				} else if (best.getWins() == other.getWins()) {
					if (best.getGoalDifference() < other.getGoalDifference()) {
						maxIndex = next;
						best = sortedTeams[maxIndex];
					} else if (best.getGoalDifference() == other.getGoalDifference()) {
						if (best.getGoals() < other.getGoals()) {
							maxIndex = next;
							best = sortedTeams[maxIndex];
						}
					}
				}
			}
			if (maxIndex != counter) {
				final PlayerState temp = sortedTeams[counter];
				sortedTeams[counter] = sortedTeams[maxIndex];
				sortedTeams[maxIndex] = temp;
			}
		}
		// Refreshes the table rows in the new order.
		updateTable();
	}

	/**
	 * Each row follows sortedTeams, so row 0 shows the current leader. The played column is stage
	 * capped at 6, the length of the league.
	 */
	private final void updateTable() {
		int index;
		final byte total = (byte)Math.min(stage, 6);
		for (byte i = 0; i < sortedTeams.length; ++i) {
			final PlayerState it = sortedTeams[i];
			index = 0;
			cells[i][index++].setText("<ALN_H>" + it.getDescription());
			cells[i][index++].setText("<ALN_H>" + total);
			cells[i][index++].setText("<ALN_H>" + it.getWins());
			// The fourth column is rounds played minus getWins. Example: at stage 4, a team with
			// 3 wins shows 1.
			cells[i][index++].setText("<ALN_H>" + (Math.min(stage, 6) - it.getWins()));
			cells[i][index++].setText("<ALN_H>" + it.getGoalDifference());
			cells[i][index++].setText("<ALN_H>" + it.getGoals());
		}
	}

	public static final byte getMaxStage() {
		return maxStage;
	}

	/**
	 * Depends only on maxStage: 0 gives 5, 1 gives 9, 2 gives 12, and any other value, including
	 * the initial -3, gives 4.
	 */
	public static final byte getTeamCount() {
		switch (getMaxStage()) {
		case 0:
		case 1:
			return (byte)(4 * (getMaxStage() + 1) + 1);
		case 2:
			return (byte)(4 * (getMaxStage() + 1));
		}
		return 4;
	}

	/**
	 * Remembers where the pointer went down, so the first drag moves by the distance from there.
	 */
	public final void onPress(int x, int y) {
		viewport.setPosition(x, y);
	}

	public final void onRelease(int x, int y) {
	}

	public final void onDrag(int x, int y) {
		translate(x - viewport.x, y - viewport.y);
		viewport.setPosition(x, y);
		clampScroll();
	}

	/**
	 * Creates the static widgets shared by every BracketScreen, so it must run before the
	 * constructor. The table is a header row, a strip below it, a vertical separator after the
	 * first column, then four rows of six cells. The first column is as wide as string 53 and the
	 * rest as wide as "999".
	 */
	public static final void buildTable() {
		final BitmapFont font = GameMIDlet.getFont(0);

		infoBox = new WrappedText(font, null, GameScreen.screenWidth, null);

		final int pad = GameMIDlet.isLowMemory() ? 6 : GameMIDlet.getBackdrop().getTopHeight();
		final int hw = font.stringWidth("999");
		final int hw2 = font.stringWidth(GameMIDlet.getString(53));
		final int targetHeight = 30;
		final ImageSprite hintSprite = new ImageSprite("/h.png");
		mainPanel = new ActorGroup(32);
		mainPanel.setPosition(pad << 1, pad + (font.getHeight() << 1));
		// Height is five font rows (the header and four teams) plus the strip height.
		mainPanel.setSize(hw2 + hw * 5, font.getHeight() * 5 + hintSprite.getHeight2());

		WrappedText cell;
		Point cursor = new Point(0, 0);

		final String[] header = new String[]{"<ALN_H>" + GameMIDlet.getString(53),"<ALN_H>" + GameMIDlet.getString(54), "<ALN_H>" + GameMIDlet.getString(55),
				"<ALN_H>" + GameMIDlet.getString(56), "<ALN_H>" + GameMIDlet.getString(57), "<ALN_H>" + GameMIDlet.getString(58)};

		for (byte i = 0; i < header.length; ++i) {
			cell = new WrappedText(font, header[i], i == 0 ? hw2 : hw, null);
			cell.setPosition(cursor);
			mainPanel.add(cell);
			cursor.x += cell.getWidth2();
		}

		// Team rows start below the header and the strip, and the strip fills that gap.
		cursor.setPosition(0, font.getHeight() + hintSprite.getHeight2());
		FillWidget hint = new FillWidget(hintSprite);
		hint.setSize(mainPanel.getWidth2(), hintSprite.getHeight2());
		hint.setPosition(0, cursor.y - hintSprite.getHeight2());
		mainPanel.add(hint);

		final ImageSprite separator = new ImageSprite(hintSprite);
		separator.setAnchor(4);
		separator.setOffset(0, 0);
		hint = new FillWidget(separator);
		hint.setSize(separator.getWidth2(), mainPanel.getHeight2());
		hint.setPosition(hw2, 0);
		mainPanel.add(hint);

		// Indexed as cells[row][column]; the placeholders set here are overwritten by updateTable.
		cells = new WrappedText[4][];

		for (byte i = 0; i < cells.length; ++i) {
			cells[i] = new WrappedText[header.length];
			cell = new WrappedText(font, " ", hw2, null);
			cell.setPosition(cursor);
			cells[i][0] = cell;
			mainPanel.add(cell);
			cursor.x += hw2;

			for (byte s = 1; s < header.length; ++s) {
				cell = new WrappedText(font, "<ALN_H>0", hw, null);
				cell.setPosition(cursor);
				cells[i][s] = cell;
				mainPanel.add(cell);
				cursor.x += hw;
			}
			// The next row starts at the left edge, one font height lower.
			cursor.x = 0;
			cursor.y += font.getHeight();
		}

		headerLabel = new WrappedText(font, GameMIDlet.getString(108), GameScreen.screenWidth, null);

		menuList = new ScrollingText(font, "/teams/", GameScreen.screenWidth >> 2, (byte)0);
	}

	/**
	 * Stages 1 to 8 save the whole bracket. Stage 0, the finished states 9 and 10, and any other
	 * value save only the levels won.
	 */
	public final void saveProgress() {
		switch (stage) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			saveBracket();
			break;
		default:
			saveWithoutBracket();
			break;
		}
	}

	/**
	 * Uses SaveSlot state 0, the whole-bracket save chosen by saveProgress. Any exception during
	 * the write is discarded, so play continues.
	 */
	private final void saveBracket() {
		final SaveSlot slot = new SaveSlot(this);
		SaveSlot.setState(slot, (byte)0);
		try {
			GameMIDlet.saveRecord("N", 2, slot);
		} catch (Exception exc) {
		}
	}

	/**
	 * Writes the same record as saveBracket, but with state 2, which saveProgress uses to keep
	 * only the levels won.
	 */
	private final void saveWithoutBracket() {
		final SaveSlot slot = new SaveSlot(this);
		SaveSlot.setState(slot, (byte)2);
		try {
			GameMIDlet.saveRecord("N", 2, slot);
		} catch (Exception exc) {
		}
	}

	/**
	 * State 1 reads record "N" slot 2 into instance. From the constructor this takes the place of
	 * initTeams; initStatics passes null. Exceptions are not caught here.
	 */
	private static final void loadState(final BracketScreen instance) {
		final SaveSlot slot = new SaveSlot(instance);
		SaveSlot.setState(slot, (byte)1);
		GameMIDlet.loadRecord("N", 2, slot);
	}

	/**
	 * Tries a load only while maxStage is still -3 and ignores any failure, so maxStage may remain
	 * -3.
	 */
	public static final void initStatics() {
		if (maxStage == -3) {
			try {
				loadState(null);
			} catch (Exception exc) {
			}
		}
	}

	/**
	 * Accessors for other classes in the package. The setters write fields directly, without
	 * setState's display update or save.
	 */
	static byte getModeOf(BracketScreen o) { return o.mode; }
	static byte getStageOf(BracketScreen o) { return o.stage; }
	static PlayerState[] getTeamsOf(BracketScreen o) { return o.teams; }
	static short[] getScoresOf(BracketScreen o) { return o.scores; }
	static byte setMaxStage(byte v) { return maxStage = v; }
	static byte setModeOf(BracketScreen o, byte v) { return o.mode = v; }
	static void initTeamsOf(BracketScreen o) { o.initTeams(); }
	static void sortTeamsOf(BracketScreen o) { o.sortTeams(); }
	static void copyFinalistsOf(BracketScreen o) { o.copyFinalists(); }
	static byte setStageOf(BracketScreen o, byte v) { return o.stage = v; }
}
