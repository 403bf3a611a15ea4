/*
 * Scrolls wrapped text inside a view almost as tall as the screen and reports an action to an
 * ItemListener. With vertical true the text runs by itself at a fixed rate and wraps from minBound
 * back to maxBound. Otherwise keys, drags and a RateCounter move it between 0 and minBound and
 * stop at either end. All movement goes through scrollTo, which clamps the offset before handing
 * it to WrappedText.
 */
package unnamed;

public class ScrollMenu extends WrappedText implements PointerListener {
	private final short scrollSpeed;
	private int minBound;
	private int maxBound;
	private final RateCounter scrollPhysics = new RateCounter ();
	private final boolean vertical;
	private int lastY;
	private final ItemListener listener;
	private final int actionId;
	public ScrollMenu (ItemListener listener, int id, BitmapFont font, int idText, boolean vertical) {
		this (listener, id, font, idText, vertical, null);
	}
	public ScrollMenu (ItemListener listener, int id, BitmapFont font, int idText, boolean vertical, Widget [] items) {
		this (listener, id, font, AppMidlet.getString (idText), vertical, items);
	}
	public ScrollMenu (ItemListener listener, int id, BitmapFont font, String text, boolean vertical) {
		this (listener, id, font, text, vertical, null);
	}
	public ScrollMenu (ItemListener listener, int id, BitmapFont font, String text, boolean vertical, Widget [] items) {
		super (font, text, GameScreen.screenWidth, items);
		this.listener = listener;
		this.actionId = id;
		this.vertical = vertical;
		if (vertical) {
			// Auto-scroll rate of 1.5 font image heights, e.g. 15 for a 10-pixel image.
			scrollSpeed = (short) ((font.getImage ().getHeight () * 3) >> 1);
			minBound = -measureHeight ();
		}
		else {
			// Rate of 6.5 font image heights, e.g. 65 for a 10-pixel image.
			scrollSpeed = (short) ((font.getImage ().getHeight () * 13) >> 1);
			maxBound = 0;
		}
		// Leaves one font image height below the view; the override below also sets the bounds
		// from this size.
		setSize (size.x, GameScreen.screenHeight - font.getImage ().getHeight ());
		setSpeed (0);
	}

	public void onKeyPressed (int keyCode) {
		switch (keyCode) {
			case 1:
			case 50:
				// A positive rate raises the offset toward maxBound, and keys 6 or 56 set the
				// negative rate.
				setSpeed (Math.abs (scrollSpeed));
				break;
			case 2:
			case 52:
				if (!vertical)
					scrollTo (scrollOffset + size.y);
				break;
			case 5:
			case 54:
				if (!vertical)
					scrollTo (scrollOffset - size.y);
				break;
			case 6:
			case 56:
				setSpeed (-Math.abs (scrollSpeed));
				break;
			case 8:
			case 53:
			// These key codes stop scrolling and report actionId.
			case 0xFF0001:
			case 0xFF0002:
			case 0xFF0003:
			case 0xFF0006:
				setSpeed (0);
				listener.onItemPressed (null, actionId, 0);
				break;
			default:
				setSpeed (0);
				break;
		}
	}

	public void onKeyReleased (int keyCode) {
		// stop scrolling
		setSpeed (0);
	}
	public void update (int delta) {
		super.update (delta);
		if (scrollPhysics.getRate () != 0) {
			final int consumed = scrollPhysics.consume (delta);
			if (consumed != 0) {
				scrollTo (getScrollOffset () + consumed);
			}
		}
	}
	public void onDrag (int x, int y) {
		if (!vertical) {
			// The offset follows the pointer's vertical movement since the last press or drag.
			scrollTo (scrollOffset + y - lastY);
			lastY = y;
		}
	}

	public void onPress (int x, int y) {
		lastY = y;
		// A tap on vertical text reports the action, the same as key code 8.
		if (vertical)
			onKeyPressed (8);
	}
	public void onRelease (int x, int y) {
	}
	// vertical text always scrolls at the fixed speed
	private void setSpeed (int newSpeed) {
		if (vertical)
			scrollPhysics.setRate ( -Math.abs (scrollSpeed));
		else
			scrollPhysics.setRate (newSpeed);
	}
	public void scrollTo (int scroll) {
		if (scroll > maxBound) {
			// set the requested scroll offset to the top
			scroll = maxBound;
		}
		else if (scroll < minBound) {
			// vertical text wraps around to the top, otherwise stop at the bottom
			if (vertical) {
				// Wrapping to maxBound, which is size.y, restarts the text just below the view.
				scroll = maxBound;
			}
			else {
				scroll = minBound;
				setSpeed (0);
			}
		}
		// ship the request to WrappedText, for the actual scrolling
		super.scrollTo (scroll);
	}
	public void setSize (int width, int height) {
		super.setSize (width, height);
		if (vertical) {
			maxBound = size.y;
			scrollTo (maxBound);
		}
		else {
			// The lowest offset puts the text's last line at the bottom of the view: 500-high text
			// in a 300-high view gives -200, and text shorter than the view gives 0, so it can't
			// scroll.
			minBound = -measureHeight () + size.y >= 0 ? 0 : -measureHeight () + size.y;
		}
	}
}
