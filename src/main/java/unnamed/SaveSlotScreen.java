package unnamed;

import java.util.Calendar;
import java.util.Date;

import screens.GameMIDlet;

/**
 * The saved replay: one kick, kept in record 3 of "N". Screen 22 shows the kick of the current
 * match, saves it and returns to the match; screen 23 shows the saved kick and watches it again.
 */
public final class SaveSlotScreen extends ChoiceMenu implements ItemListener {
	private final SaveState state;

	public SaveSlotScreen(BitmapFont font, MatchScreen session, int id) {
		// Id 22 takes the kick of the running match; any other id reads record 3, and a missing or
		// unreadable record leaves the state empty.
		this(font, id, read(session, id));
	}

	private SaveSlotScreen(BitmapFont font, int id, SaveState state) {
		// An empty state gets only the back entry, so the back entry is always option count - 1
		// (option 0 when it stands alone).
		super(null, id, font, state.isEmpty() ? new int[] { 1 } : new int[] { id == 22 ? 40 : 41, 1 },
				0, 1, state.isEmpty() ? 1 : 2, headOf(font, id, state));
		this.state = state;
		listener = this;
		GameMIDlet.attachSelectionFrame(this);
		// opening selects the first entry again, which a menu with a head wraps to the last
		setSelectedIndex(1);
		GameMIDlet.setSoftKey((byte) 0, 0);
		GameMIDlet.setSoftKey((byte) 2, 1);
	}

	private static SaveState read(MatchScreen session, int id) {
		final SaveState s = new SaveState();
		if (id == 22) {
			session.saveState(s);
		} else {
			try {
				// Any failure leaves s as constructed, with timestamp 0, so isEmpty() is true and
				// only the "no replay" head is shown.
				AppMidlet.loadRecord("N", 3, s);
			} catch (Exception e) {
				// an empty record: nothing saved yet
			}
		}
		return s;
	}

	// the kick: its sides and when it was played, or the "no replay" text
	private static Widget headOf(BitmapFont font, int id, SaveState s) {
		String text = AppMidlet.getString(39);
		if (!s.isEmpty()) {
			final Calendar c = Calendar.getInstance();
			c.setTime(new Date(s.timestamp));
			// Minutes are padded to two digits: 9 gives ":09" and 45 gives ":45".
			final int minute = c.get(Calendar.MINUTE);
			// Calendar.MONTH counts from 0, hence the + 1.
			text = AppMidlet.getString(id == 22 ? 37 : 38) + '\n' + PlayerState.nameOf(s.kickingSide) + " - "
					+ PlayerState.nameOf(s.otherSide) + '\n' + c.get(Calendar.DAY_OF_MONTH) + '.'
					+ (c.get(Calendar.MONTH) + 1) + '.' + c.get(Calendar.YEAR) + ' '
					+ c.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute;
		}
		// The head is wrapped to 90% of the screen width, and its height is measured only after
		// wrapping.
		final WrappedText head = new WrappedText(font, "<ALN_H>" + text, GameScreen.screenWidth * 9 / 10, null);
		head.setSize(head.getWidth2(), head.measureHeight());
		return head;
	}

	public void onItemPressed(SelectableList source, int id, int option) {
		// Back is tested first, because it is the last entry in both layouts.
		if (option == count - 1) {
			// back: to the match, or to the main menu
			GameMIDlet.showScreen(id == 22 ? 8 : 4);
		} else if (id == 22) {
			// The kick is written to record 3 before the match is shown again.
			GameMIDlet.saveRecord("N", 3, state);
			GameMIDlet.showScreen(8);
		} else {
			GameMIDlet.watchReplay(state);
		}
	}

	public void onItemSelected(SelectableList source, int id, int option) {
		GameMIDlet.frameItem(get(option));
	}
}
