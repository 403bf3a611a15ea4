/*
 * Builds a vertical, centred menu of text labels from string keys, optionally topped by a header
 * widget, and remembers the last selection per list key in a static table shared by all menus.
 * Items before firstIndex, such as the header, cannot be selected or hit, and certain keys jump to
 * a fallback item and select it.
 */
package unnamed;

import java.util.Hashtable;

public class ChoiceMenu extends SelectableList {

	/**
	 * Item chosen by the back keys; a negative value disables them.
	 */
	protected final byte fallbackIndex;
	protected final byte firstIndex;
	protected static final Hashtable savedSelections = new Hashtable();

	public ChoiceMenu(ItemListener theCaller, int theKey, BitmapFont f,
			int[] keys, int spacing, int anchorIndex, int backIndex) {
		this(theCaller, theKey, f, keys, spacing, anchorIndex, backIndex, null);
	}

	public ChoiceMenu(ItemListener theCaller, int theKey, BitmapFont f,
			int[] keys, int spacing, int anchorIndex, int backIndex,
			Widget headLabel) {
		// The header, when given, is the first child and counts as an item.
		super(theCaller, theKey, keys.length
				+ ((headLabel == null) ? 0 : 1));
		fallbackIndex = (byte) backIndex;
		firstIndex = (byte) anchorIndex;

		final int itemHeight = f.getImage().getHeight();
		// Half a line of padding above the first item and below the last.
		int totalHeight = (itemHeight >> 1);

		if (headLabel != null) {
			add(headLabel);
			headLabel.setOffset(headLabel.getWidth2() >> 1, 0);
			headLabel.setAbsolutePosition(GameScreen.halfWidth, 0);
			totalHeight += headLabel.getHeight2();
		}
		for (int i = 0; i < keys.length; i++) {
			final TextLabel item = new TextLabel(f, AppMidlet.getString(keys[i]));
			add(item);
			item.setOffset(item.getWidth2() >> 1, 0);
			item.setAbsolutePosition(GameScreen.halfWidth, totalHeight);
			totalHeight += itemHeight + spacing;
		}
		setWrapping(true);
		// restore the last selection made in a list with this key
		Integer saved = (Integer) savedSelections.get(new Integer(theKey));
		// With no saved selection the anchor is chosen; a saved fallback item is not restored, and
		// index 0 is selected instead.
		if (saved == null)
			setSelectedIndex(anchorIndex);
		else {
			int sel = saved.intValue();
			if (sel == backIndex)
				setSelectedIndex(0);
			else
				setSelectedIndex(sel);
		}
		totalHeight += itemHeight >> 1;
		setSize(GameScreen.screenWidth, totalHeight);
		setOffset(GameScreen.halfWidth, size.y >> 1);
		setAbsolutePosition(GameScreen.halfWidth, GameScreen.halfHeight);
		setSelectedIndex(selectedIndex);
	}

	public ChoiceMenu(ItemListener theCaller, int theKey, BitmapFont f,
			int[] keys) {
		// No spacing, anchor 0 and the last item as fallback.
		this(theCaller, theKey, f, keys, 0, 0, keys.length - 1);
	}

	public void onKeyPressed(int key) {
		// 53 is Canvas.KEY_NUM5, handled as select
		switch (key) {
		case 16711681:
			super.onKeyPressed(53);
			break;
		case 16711682:
		case 16711683:
		case 16711686:
			// Back keys do nothing without a fallback item.
			if (fallbackIndex < 0)
				break;
			setSelectedIndex(fallbackIndex);
			super.onKeyPressed(53);
			break;
		default:
			super.onKeyPressed(key);
		}
	}

	public final void setSelectedIndex(int i) {
		final int lookback = selectedIndex;
		super.setSelectedIndex(i);
		// A move onto or before firstIndex is redirected: from under firstIndex or from the last
		// item it lands on firstIndex; up from firstIndex it wraps to the last item when wrapping.
		// Example: firstIndex 1, up from 1 gives count - 1.
		if (selectedIndex <= firstIndex) {
			if (lookback < firstIndex || lookback == count - 1)
				super.setSelectedIndex(firstIndex);
			else if (lookback == firstIndex)
				if (firstIndex == 0)
					super.setSelectedIndex(0);
				else
					super.setSelectedIndex(wrapping ? count - 1 : firstIndex);
		}
		// Every change is remembered under listId.
		savedSelections.put(new Integer(listId), new Integer(selectedIndex));
	}

	/**
	 * Hit test in the menu's own coordinates; -1 when no selectable item contains the point.
	 */
	protected final int indexAt(int x, int y) {
		x -= position.x;
		y -= position.y;
		for (byte i = firstIndex; i < count; i++)
			if (items[i].contains(x, y))
				return i;
		return -1;
	}
}
