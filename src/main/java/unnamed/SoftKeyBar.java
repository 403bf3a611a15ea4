package unnamed;

// The bar of one soft-key label, in a bottom corner of GameScreen (slot 0 left, 2 right).
// A new label shows after a delay and, when faded, slides in from the bottom edge of the screen.
public final class SoftKeyBar extends WidgetGroup implements Updatable {
	private static final int SLIDE_TIME = 200;
	private final byte slot;
	// milliseconds before the label shows
	private int delay;
	// milliseconds of the slide still to run
	private int slide;
	private int restY;
	public SoftKeyBar (byte slot) {
		super (1);
		this.slot = slot;
	}
	// delay: milliseconds before the label shows; slideIn: slide the label in
	public void start (Widget item, int delay, boolean slideIn) {
		removeAt (0);
		if (item != null) {
			item.setPosition (0, 0);
			add (item);
			setSize (item.getSize ());
		}
		else {
			setSize (0, 0);
		}
		// setSlot anchors the bar by its current size
		GameScreen.getInstance ().setSlot (slot, this);
		// The rest position is read after setSlot has anchored the bar at its new size, so the
		// slide ends on that anchor.
		restY = position.y;
		this.delay = delay;
		slide = slideIn ? SLIDE_TIME : 0;
		// Calling update(0) applies visibility and the slide's start offset at once, without
		// advancing time.
		update (0);
	}
	public void update (int delta) {
		// The slide starts only on the frame after the delay has run out.
		if (delay > 0) {
			delay -= delta;
		}
		else if (slide > 0) {
			slide = Math.max (0, slide - delta);
		}
		visible = delay <= 0;
		// The offset shrinks linearly: with a height of 20 and a slide of 100 ms left, the bar
		// sits 10 below rest, and at 0 it sits at rest.
		setPosition (position.x, restY + size.y * slide / SLIDE_TIME);
	}
}
