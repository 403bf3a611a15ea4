/*
 * A ChoiceMenu in which up to two entries act as switches, one for the mute flag and one for
 * vibration, with labels that swap between the menu's own text and an off text. A negative slot
 * index leaves that switch out. Pressing one of the listed keys on a switch entry flips the
 * SoundPlayer setting and relabels the entry; every other key or entry falls through to
 * ChoiceMenu.
 */
package unnamed;

public final class SoundToggleButton extends ChoiceMenu {
	private final BitmapFont font;
	private final byte soundSlot;
	private final byte vibrationSlot;
	private final String soundOnText;
	private final String soundOffText;
	private final String vibrationOnText;
	private final String vibrationOffText;

	public SoundToggleButton(ItemListener listener, BitmapFont font, int listId, int[] textIds, int backIndex, int soundSlot, int soundOffKey, int vibrationSlot, int vibrationOffKey) {
		super(listener, listId, font, textIds, 0, 0, backIndex);
		this.font = font;
		this.soundSlot = (byte) soundSlot;
		if (this.soundSlot >= 0) {
			// The on text is the menu's own entry text for this slot, while the off text comes
			// from its separate key.
			this.soundOnText = AppMidlet.getString(textIds[this.soundSlot]);
			this.soundOffText = AppMidlet.getString(soundOffKey);
			refreshToggle(this.soundSlot);
		} else {
			this.soundOffText = null;
			this.soundOnText = null;
		}
		this.vibrationSlot = (byte) vibrationSlot;
		if (this.vibrationSlot >= 0) {
			this.vibrationOnText = AppMidlet.getString(textIds[this.vibrationSlot]);
			this.vibrationOffText = AppMidlet.getString(vibrationOffKey);
			refreshToggle(this.vibrationSlot);
		} else {
			this.vibrationOnText = null;
			this.vibrationOffText = null;
		}
	}

	public final void onKeyPressed(int gameKey) {
		switch (gameKey) {
		case 2:
		case 5:
		case 8:
		case 52:
		case 53:
		case 54:
		case 16711681:
			if (this.selectedIndex == this.soundSlot) {
				// The sound slot flips the mute flag, so muted shows the off text.
				SoundPlayer.setMuted(!SoundPlayer.isMuted());
				refreshToggle(this.soundSlot);
				return;
			}
			if (this.selectedIndex == this.vibrationSlot) {
				SoundPlayer.setVibrationEnabled(!SoundPlayer.isVibrationEnabled());
				SoundPlayer.vibrate(150);
				refreshToggle(this.vibrationSlot);
				return;
			}
			break;
		default:
			break;
		}
		super.onKeyPressed(gameKey);
	}

	private final void refreshToggle(byte slot) {
		TextLabel m = (TextLabel) get(slot);
		if (slot == this.soundSlot)
			m.setText(SoundPlayer.isMuted() ? this.soundOffText : this.soundOnText);
		else if (slot == this.vibrationSlot)
			m.setText(SoundPlayer.isVibrationEnabled() ? this.vibrationOnText : this.vibrationOffText);
		// The label's width changes with its text, so the offset is reset to half the new width
		// and the label is recentred on the menu's width; setSelectedIndex then reapplies the
		// current selection.
		m.setOffset(m.getWidth2() >> 1, 0);
		m.setAbsolutePosition(this.size.x >> 1, m.getAbsoluteY());
		setSelectedIndex(this.selectedIndex);
	}
}
