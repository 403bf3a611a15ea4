package unnamed;

public final class SoundToggleButton extends ChoiceMenu {
	private final BitmapFont owner;
	private final byte soundSlot;
	private final byte musicSlot;
	private final String soundOnText;
	private final String soundOffText;
	private final String musicOnText;
	private final String musicOffText;

	/**
	 * A negative slot turns that toggle off, and its texts stay null.
	 */
	public SoundToggleButton(ItemListener listener, BitmapFont owner, int baseKey, int[] offsets, int centerKey, int soundSlot, int soundOffKey, int musicSlot, int musicOffKey) {
		super(listener, baseKey, owner, offsets, 0, 0, centerKey);
		this.owner = owner;
		this.soundSlot = (byte) soundSlot;
		if (this.soundSlot >= 0) {
			this.soundOnText = AppMidlet.getString(offsets[this.soundSlot]);
			this.soundOffText = AppMidlet.getString(soundOffKey);
			refreshToggle(this.soundSlot);
		} else {
			this.soundOffText = null;
			this.soundOnText = null;
		}
		this.musicSlot = (byte) musicSlot;
		if (this.musicSlot >= 0) {
			this.musicOnText = AppMidlet.getString(offsets[this.musicSlot]);
			this.musicOffText = AppMidlet.getString(musicOffKey);
			refreshToggle(this.musicSlot);
		} else {
			this.musicOnText = null;
			this.musicOffText = null;
		}
	}

	/**
	 * These key codes act as fire or select; on a toggle slot they flip that setting and the base
	 * handler is skipped.
	 */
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
			if (this.selectedIndex == this.musicSlot) {
				SoundPlayer.setVibrationEnabled(!SoundPlayer.isVibrationEnabled());
				SoundPlayer.vibrate(150);
				refreshToggle(this.musicSlot);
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
		else if (slot == this.musicSlot)
			m.setText(SoundPlayer.isVibrationEnabled() ? this.musicOnText : this.musicOffText);
		// Recentres the label, since on and off texts can differ in width.
		m.setOffset(m.getWidth2() >> 1, 0);
		m.setAbsolutePosition(this.size.x >> 1, m.getAbsoluteY());
		// Selecting the current index again refreshes the highlight after the label changes.
		setSelectedIndex(this.selectedIndex);
	}
}
