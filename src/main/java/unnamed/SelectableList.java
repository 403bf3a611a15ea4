/*
 * List of child items with one selected index, driven by keys, drags and taps. Moving the
 * selection calls the listener's onItemSelected, and a press calls onItemPressed, both with
 * listId. An optional content widget is repositioned at the selected item on every selection
 * change and painted before or after the items depending on drawOrder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SelectableList extends ActorGroup implements KeyHandler, PointerListener {

    /**
     * setSelectedIndex only accepts 0 to count - 1; it starts at 0.
     */
    protected int selectedIndex;
    protected boolean wrapping;
    protected ItemListener listener;
    protected final int listId;
    protected Widget content;
    protected Updatable contentLayer;
    protected byte drawOrder;
    protected int anchorFlags;

    public SelectableList(final ItemListener listener, final int listId, final int capacity) {
        super(capacity);
        this.listener = listener;
        this.listId = listId;
    }

    /**
     * At the last item it moves to 0 only when wrapping, so with 4 items index 3 becomes 0;
     * otherwise nothing happens.
     */
    public void selectNext() {
        if (this.selectedIndex < this.count - 1) {
            this.setSelectedIndex(this.selectedIndex + 1);
        } else if (this.wrapping) {
            this.setSelectedIndex(0);
        }

    }

    public void selectPrevious() {
        if (this.selectedIndex > 0) {
            this.setSelectedIndex(this.selectedIndex - 1);
        } else if (this.wrapping) {
            // With no items this asks for -1, which setSelectedIndex rejects.
            this.setSelectedIndex(this.count - 1);
        }

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(final int index) {
        // Out-of-range indices are ignored without notifying; an in-range one notifies even when
        // it equals the current index, then moves the content.
        if (index >= 0 && index < this.count) {
            this.selectedIndex = index;
            if (this.listener != null) {
                this.listener.onItemSelected(this, this.listId, index);
            }

            this.layoutContent();
        }

    }

    public void setWrapping(final boolean flag) {
        this.wrapping = flag;
    }

    /**
     * flags use the Graphics anchor bits TOP 16, VCENTER 2, LEFT 4 and HCENTER 1; without a
     * vertical bit the content goes to the item's bottom, without a horizontal one to its right
     * edge.
     */
    public void setContent(final Widget widget, final byte order, final int flags) {
        this.content = widget;
        if (widget instanceof Updatable) {
            this.contentLayer = (Updatable) widget;
        } else {
            this.contentLayer = null;
        }

        switch (order) {
            case 0:
            case 1:
                this.drawOrder = order;
                break;
            default:
                this.drawOrder = 0;
        }

        this.drawOrder = order;
        this.anchorFlags = flags;
        this.layoutContent();
    }

    /**
     * Codes arrive through GameScreen.mapKey: the game actions UP (1), DOWN (6) and FIRE (8), or
     * digits 2, 8 and 5 (50, 56, 53) kept as they are by its key map.
     */
    public void onKeyPressed(final int key) {
        switch (key) {
            case 1:
            case 50:
                this.selectPrevious();
                break;
            case 6:
            case 56:
                this.selectNext();
                break;
            case 8:
            case 53:
                if (this.listener != null) {
                    this.listener.onItemPressed(this, this.listId, this.selectedIndex);
                }
        }

    }

    public void onKeyReleased(final int key) {
    }

    public void update(final int elapsedMs) {
        super.update(elapsedMs);
        if (this.contentLayer != null) {
            this.contentLayer.update(elapsedMs);
        }

    }

    /**
     * Expects an item at selectedIndex. TOP wins over VCENTER and LEFT over HCENTER when both are
     * set; an item at (10, 40) sized 100 by 20 with VCENTER|LEFT gives anchor (10, 50).
     */
    protected void layoutContent() {
        if (this.content != null) {
            Widget selected = this.items[this.selectedIndex];
            Point anchor = new Point();
            if ((this.anchorFlags & 16) != 0) {
                anchor.y = selected.getY();
            } else if ((this.anchorFlags & 2) != 0) {
                anchor.y = selected.getY() + (selected.getHeight2() >> 1);
            } else {
                anchor.y = selected.getY() + selected.getHeight2();
            }

            if ((this.anchorFlags & 4) != 0) {
                anchor.x = selected.getX();
            } else if ((this.anchorFlags & 1) != 0) {
                anchor.x = selected.getX() + (selected.getWidth2() >> 1);
            } else {
                anchor.x = selected.getX() + selected.getWidth2();
            }

            this.content.setAbsolutePosition(anchor);
        }

    }

    protected void paintContent(final Graphics graphics) {
        if (this.content != null && this.visible) {
            // Order 0 paints the items, then the content on top; order 1 paints the content, then
            // leaves the switch so the items are painted over it. Any other order, or a list that
            // is not visible, skips the content.
            switch (this.drawOrder) {
                case 0:
                    super.paintContent(graphics);
                    this.content.paint(graphics);
                    return;
                case 1:
                    this.content.paint(graphics);
            }
        }

        super.paintContent(graphics);
    }

    /**
     * Dragging selects the item under the pointer without pressing it; positions outside all items
     * are ignored.
     */
    public void onDrag(final int x, final int y) {
        int index = this.indexAt(x, y);
        if (index >= 0) {
            this.setSelectedIndex(index);
        }

    }

    /**
     * Tapping the selected item presses it as FIRE would, tapping another item selects it, and a
     * tap outside gives -1, which setSelectedIndex ignores.
     */
    public void onPress(final int x, final int y) {
        int index = this.indexAt(x, y);
        if (this.selectedIndex == index) {
            this.onKeyPressed(8);
        } else {
            this.setSelectedIndex(index);
        }

    }

    public void onRelease(final int x, final int y) {
    }

    /**
     * Converts screen coordinates into the list's frame by subtracting its position, then returns
     * the first item whose bounds contain the point, or -1.
     */
    protected int indexAt(final int x, final int y) {
        int localX = x - this.position.x;
        int localY = y - this.position.y;

        for (byte i = 0; i < this.count; ++i) {
            if (this.items[i].contains(localX, localY)) {
                return i;
            }
        }

        return -1;
    }
}
