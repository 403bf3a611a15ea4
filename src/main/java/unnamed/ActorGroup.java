/*
 * Widget group that also forwards update(delta) to those children implementing Updatable, which it
 * keeps in a second array in insertion order and removes from that array when such a child is
 * removed.
 */
package unnamed;

public class ActorGroup extends WidgetGroup implements Updatable {
	// Children that also implement Updatable
	protected final Updatable[] children;
	protected short childCount;

	public ActorGroup(int capacity) {
		super(capacity);
		children = new Updatable[capacity];
	}

	public void update(int delta) {
		for (short i = 0; i < childCount; ++i)
			children[i].update(delta);
	}

	public int add(Widget item) {
		int index = super.add(item);
		// Only items the base group accepted, shown by a non-negative index, are tracked; this
		// array has the same capacity as the group.
		if ((index >= 0) && (item instanceof Updatable))
			children[childCount++] = (Updatable) item;
		return index;
	}

	public Widget removeAt(int index) {
		Widget item = super.removeAt(index);

		if (item instanceof Updatable) {
			for (short i = 0; i < childCount; ++i)
				if (children[i] == item) {
					// shift the remaining children one slot to the left
					for (int j = i; j < (childCount - 1); j++)
						children[j] = children[j + 1];
					childCount--;
					children[childCount] = null;
					break;
				}
		}

		return item;
	}
}
