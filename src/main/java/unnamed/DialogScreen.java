/*
 * A full-screen dialog with a wrapped title and two menu labels, left and right, below it, plus
 * optional content. It remaps keys so that selection moves only between entries and certain keys
 * act as confirm. Its layout is rebuilt by setSize, and the screen size is checked again on each
 * update when auto-resize is on.
 */
package unnamed;

public final class DialogScreen extends unnamed.SelectableList {
	private final unnamed.WrappedText titleBox;
	private final unnamed.TextLabel leftMenu;
	private final unnamed.TextLabel rightMenu;
	private final java.lang.String label;

	private boolean autoResize;

	/**
	* Creates a new dialog screen using the supplied listener, its ID, and the specified text.
	* The size defaults to the screen size.
	*/
	public DialogScreen(final unnamed.ItemListener listener, final int id, final unnamed.BitmapFont font, final unnamed.Widget content, final int text, final int leftMenuText, final int rightMenuText, final boolean autoResize) {
		super(listener, id, 5);

		titleBox = new unnamed.WrappedText(font, "", unnamed.GameScreen.screenWidth * 9 / 10, null);
		add(titleBox);

		label = unnamed.AppMidlet.getString(text);

		leftMenu = new unnamed.TextLabel(font, unnamed.AppMidlet.getString(leftMenuText));
		add(leftMenu);

		rightMenu = new unnamed.TextLabel(font, unnamed.AppMidlet.getString(rightMenuText));
		add(rightMenu);

		if (content != null)
			setContent(content, (byte) 1, 6);

		this.autoResize = autoResize;
		setSize(unnamed.GameScreen.screenWidth, unnamed.GameScreen.screenHeight);
		// Starts with index 2 selected; the key handler selects this same index before confirming
		// for the three soft-key-style codes.
		setSelectedIndex(2);
	}

	public final void setSelectedIndex(int i) {
		// Index 0 is never passed on, so a request for 0 selects 1.
		if (i == 0)
			++i;
		super.setSelectedIndex(i);
	}

	public final void onKeyPressed(final int code) {
		// left and '4' act as '2', right and '6' as '8'; the listed codes press '5'
		switch (code) {
			case 2:
			case 52:
				super.onKeyPressed(50);
				break;

			case 5:
			case 54:
				super.onKeyPressed(56);
				break;

			case 16711681:
				super.onKeyPressed(53);
				break;

			case 16711682:
			case 16711683:
			case 16711686:
				setSelectedIndex(2);
				super.onKeyPressed(53);
				break;

			default:
				super.onKeyPressed(code);
		}
	}

	public final void update(final int elapsedTime) {
		// The screen size is compared on every frame, so a change of the screen's dimensions
		// relays the dialog out before the children update.
		if (autoResize && (size.x != GameScreen.screenWidth || size.y != GameScreen.screenHeight))
			setSize(GameScreen.screenWidth, GameScreen.screenHeight);

		super.update(elapsedTime);
	}

	public final void setSize(final int width, final int height) {
		super.setSize(width, height);
		// Half the size as offset anchors the dialog at its centre.
		setOffset(size.x >> 1, size.y >> 1);

		titleBox.setText(label);
		titleBox.setSize(titleBox.getWidth2(), titleBox.measureHeight());
		// An offset of half the width and the full height puts the title's bottom-centre at the
		// dialog centre.
		titleBox.setOffset(titleBox.getWidth2() >> 1, titleBox.getHeight2());
		titleBox.setAbsolutePosition(size.x >> 1, size.y >> 1);

		// A title taller than half the screen would start above the top, so it is pinned to y = 0.
		if (titleBox.getY() < 0)
			titleBox.setPosition(titleBox.getX(), 0);

		int menuY = titleBox.getY() + titleBox.getHeight2() + rightMenu.getHeight2();
		// If the menu line would pass the bottom, it is lifted to 1.5 font heights above it: a
		// font height of 12 with a height of 200 gives menuY = 200 - 18 = 182.
		if (menuY + leftMenu.getFont().getHeight() > size.y)
			menuY = size.y - (leftMenu.getFont().getHeight() * 3 >> 1);

		// The left label ends at 40% of the width and the right one begins at 60%; a width of 240
		// gives 96 and 144.
		leftMenu.setOffset(leftMenu.getWidth2(), 0);
		leftMenu.setAbsolutePosition((size.x << 2) / 10, menuY);
		rightMenu.setPosition(size.x * 6 / 10, menuY);
		// Content is laid out last so it can use the final title and menu positions.
		layoutContent();
	}
}
