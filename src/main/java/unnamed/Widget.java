package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Base of the lightweight UI components: position, size, offset (anchor),
// flip/rotation transform and a static stack of clip rectangles used while painting.
public abstract class Widget {
	protected final Point position = new Point ();
	protected boolean visible = true;
	protected final Point size = new Point ();
	protected Rect bounds = new Rect ();
	public void setVisible (boolean _visible) {
		visible = _visible;
	}
	public boolean isVisible () {
		return visible;
	}
	public void setPosition (int x, int y) {
		position.setPosition (x, y);
	}
	public final void setPosition (Point position) {
		setPosition (position.x, position.y);
	}
	public final Point getPosition () {
		return position;
	}
	public final int getX () {
		return position.x;
	}
	public final int getY () {
		return position.y;
	}
	public void paint (Graphics g) {
		if (!visible)
			return;
		pushClip (g);
		// move the shared origin to this widget
		scratchPoint.translate (position);
		// intersect the pushed clip with these bounds
		Rect clip = clipStack[clipDepth];
		// The clip becomes the intersection of the pushed clip and this widget's screen rectangle;
		// content is painted only when that area is non-empty.
		clip.clipTo (scratchPoint.x, scratchPoint.y, size.x, size.y);
		if (clip.width > 0 && clip.height > 0) {
			g.setClip (clip.x, clip.y, clip.width, clip.height);
			paintContent (g);
		}
		// restore the origin and the clip
		scratchPoint.untranslate (position);
		popClip (g);
	}
	public void translate (int dx, int dy) {
		setPosition (position.x + dx, position.y + dy);
	}
	public final Point getSize () {
		return size;
	}
	public final int getWidth2 () {
		return size.x;
	}
	public final int getHeight2 () {
		return size.y;
	}
	public final void setSize (Point size) {
		setSize (size.x, size.y);
	}
	public void setSize (int width, int height) {
		size.setPosition (width, height);
	}
	protected Rect clipArea;
	public final void setClip (Rect clipArea) {
		this.clipArea = clipArea;
	}
	protected abstract void paintContent (Graphics g);
	//+++++++++++++++++++++++++++++++++
	// STATIC CLIPPING
	//+++++++++++++++++++++++++++++++++
	// intersect rects
	protected static final Rect[] clipStack = new Rect[32];
	static {
		for (int i = 0; i < clipStack.length; ++i) {
			clipStack[i] = new Rect ();
		}
	}
	public final void pushClip (Graphics g) {
		// clipStack has 32 slots, so nesting deeper than 31 widgets overflows the array; the
		// graphics clip is saved at clipDepth and the effective one is written one slot above it.
		clipStack[clipDepth++].setBounds (g.getClipX (), g.getClipY (), g.getClipWidth (), g.getClipHeight ());
		if (clipArea == null) {
			// With no clipArea the effective clip is just a copy of the saved graphics clip.
			clipStack[clipDepth].set (clipStack[clipDepth - 1]);
		}
		else {
			clipStack[clipDepth].intersect (clipStack[clipDepth - 1], clipArea);
		}
	}
	public final void popClip (Graphics g) {
		// Must pair with an earlier pushClip; restores the graphics clip that was saved before
		// this widget painted.
		final Rect clip = clipStack[--clipDepth];
		g.setClip (clip.x, clip.y, clip.width, clip.height);
	}
	public static final Rect currentClip () {
		if (clipDepth > 0)
			return clipStack[clipDepth - 1];
		else
			return null; // no clip has been pushed

	}
	protected static byte clipDepth;
	public static final Point scratchPoint = new Point ();
	protected Point offset = new Point ();
	public void setOffset (int x, int y) {
		offset.setPosition (x, y);
	}
	public final void setOffset (Point offset) {
		setOffset (offset.x, offset.y);
	}
	public final void alignOffset (int alignment) {
		// The offset is rebuilt from zero on each call, so TOP or LEFT, or no vertical or
		// horizontal bits at all, give an offset of 0 on that axis.
		final Point o = new Point ();
		switch (alignment & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
			case Graphics.VCENTER:
				// Halved with a shift, so an odd size rounds down: a height of 7 gives 3.
				o.y = size.y >> 1;
				break;
			case Graphics.BOTTOM:
				o.y = size.y;
				break;
		}
		switch (alignment & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
			case Graphics.HCENTER:
				o.x = size.x >> 1;
				break;
			case Graphics.RIGHT:
				o.x = size.x;
				break;
		}
		setOffset (o);
	}
	public final void setAbsolutePosition (Point p) {
		setAbsolutePosition (p.x, p.y);
	}
	public void setAbsolutePosition (int x, int y) {
		// The absolute point is the position plus the offset, so the offset acts as the anchor:
		// with offset (10,5), placing at (50,50) sets the position to (40,45).
		position.setPosition (x - offset.x, y - offset.y);
	}
	public Point getAbsolutePosition () {
		return new Point (position.x + offset.x, position.y + offset.y);
	}
	public int getAbsoluteX () {
		return position.x + offset.x;
	}
	public int getAbsoluteY () {
		return position.y + offset.y;
	}
	// true if the point lies inside this widget's bounds
	public boolean contains (int pointerX, int pointerY) {
		// Both edges count as inside, so a widget with width 10 at x 0 accepts x values 0 through
		// 10.
		return pointerX >= position.x && pointerY >= position.y && pointerX <= position.x + size.x && pointerY <= position.y + size.y;
	}
	//+++++++++++++++++++++++++++++++++
	// TRANSFORMATIONS
	//+++++++++++++++++++++++++++++++++
	// transform: bits 0-1 are the flips, bits 2-4 (0x1c) the rotation (4, 8 or 16)
	protected int transform;
	protected int spriteTransform;
	// Brings the flip and rotation bits of the transform to the requested ones.
	public boolean setAnchor (int anchor) {
		final int flip = getFlipBits ();
		// Each flip bit is toggled only when it differs, so passing the current flip bits leaves
		// the flips unchanged.
		if ((flip & 2) != (anchor & 2)) {
			setFlip (2);
		}
		if ((flip & 1) != (anchor & 1)) {
			setFlip (1);
		}
		// Only the rotation bits are compared from here on; any higher anchor bits are dropped.
		anchor &= 0x1c;
		if (getAnchorBits () != anchor) {
			// apply the rotation that turns the current one into the requested one
			switch (getAnchorBits ()) {
				case 0:
					setTransform (anchor);
					break;
				case 4:
					switch (anchor) {
						case 0:
							setTransform (16);
							break;
						case 8:
							setTransform (4);
							break;
						case 16:
							setTransform (8);
							break;
					}
					break;
				case 8:
					switch (anchor) {
						case 0:
							setTransform (8);
							break;
						case 4:
							setTransform (16);
							break;
						case 16:
							setTransform (4);
							break;
					}
					break;
				case 16:
					switch (anchor) {
						case 0:
							setTransform (4);
							break;
						case 4:
							setTransform (8);
							break;
						case 8:
							setTransform (16);
							break;
					}
					break;
			}
		}
		// Always returns false.
		return false;
	}
	public int getTransform () {
		return transform;
	}
	// Toggles the given flip bits; the offset is mirrored too.
	public boolean setFlip (int flip) {
		flip &= 3;
		// After this XOR, flip holds the target flip bits, and each bit that differs from the
		// current transform mirrors the offset on its axis.
		flip ^= transform & 3;
		if ((flip & 2) != (transform & 2)) {
			// Bit 2 mirrors the offset horizontally: with width 30, an offset x of 10 becomes 20.
			setOffset (size.x - offset.x, offset.y);
		}
		if ((flip & 1) != (transform & 1)) {
			setOffset (offset.x, size.y - offset.y);
		}
		transform &= 0x1c;
		transform |= flip;
		updateSpriteTransform ();
		return false;
	}
	// Adds the given rotation. The offset is re-mapped (90/270 also swap the size),
	// and the absolute position is kept so the widget doesn't jump.
	public boolean setTransform (int newTransform) {
		final int rotation = newTransform & 0x1c;
		// The anchor point is captured before the offset and size change so the widget can be
		// placed back at the same absolute point below.
		final Point old = new Point (getAbsolutePosition ());
		switch (rotation) {
			case 4:
				// Rotations of 4 and 16 swap width and height; 8 keeps the size and mirrors the
				// offset on both axes.
				setOffset (size.y - offset.y, offset.x);
				setSize (size.y, size.x);
				break;
			case 8:
				setOffset (size.x - offset.x, size.y - offset.y);
				break;
			case 16:
				setOffset (offset.y, size.x - offset.x);
				setSize (size.y, size.x);
				break;
			default:
				// Rotation bits of 0 or any other value return true without changing anything.
				return true;
		}
		// The current rotation plus the added one wraps around: 4 plus 16 gives 0, and 8 plus 8
		// gives 0.
		newTransform = transform & 0x1c;
		switch (newTransform) {
			case 0:
				newTransform = rotation;
				break;
			case 4:
				switch (rotation) {
					case 4:
						newTransform = 8;
						break;
					case 8:
						newTransform = 16;
						break;
					case 16:
						newTransform = 0;
						break;
				}
				break;
			case 8:
				switch (rotation) {
					case 4:
						newTransform = 16;
						break;
					case 8:
						newTransform = 0;
						break;
					case 16:
						newTransform = 4;
						break;
				}
				break;
			case 16:
				switch (rotation) {
					case 4:
						newTransform = 0;
						break;
					case 8:
						newTransform = 4;
						break;
					case 16:
						newTransform = 8;
						break;
				}
				break;
			default:
				return false;
		}
		// Moves the position so the absolute point, the position plus the new offset, matches the
		// one saved at the start.
		setPosition (old.x - offset.x, old.y - offset.y);
		transform &= 3;
		transform |= newTransform;
		updateSpriteTransform ();
		return false;
	}
	public int getFlipBits () {
		return transform & 3;
	}
	public int getAnchorBits () {
		return transform & 0x1c;
	}
	// combinations of flips and rotation that give the same picture share a Sprite transform
	protected final void updateSpriteTransform () {
		// Only transform values 0 to 11 and 16 to 19 are mapped; any other value keeps the
		// previous spriteTransform.
		switch (transform) {
			case 0:
			case 11:
				spriteTransform = Sprite.TRANS_NONE;
				break;
			case 1:
			case 10:
				spriteTransform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 2:
			case 9:
				spriteTransform = Sprite.TRANS_MIRROR;
				break;
			case 3:
			case 8:
				spriteTransform = Sprite.TRANS_ROT180;
				break;
			case 4:
			case 19:
				spriteTransform = Sprite.TRANS_ROT90;
				break;
			case 5:
			case 18:
				spriteTransform = Sprite.TRANS_MIRROR_ROT90;
				break;
			case 6:
			case 17:
				spriteTransform = Sprite.TRANS_MIRROR_ROT270;
				break;
			case 7:
			case 16:
				spriteTransform = Sprite.TRANS_ROT270;
				break;
		}
	}
}
