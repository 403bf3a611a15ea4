/*
 * Holds child widgets in a fixed-capacity array, packed in items[0..count) in paint order, so
 * later entries draw over earlier ones. add appends, insert appends and then moves the new entry,
 * removeAt closes the gap, and moveItem rotates a range by one slot. setFlip and setTransform pass
 * the mode to each child and then mirror or rotate that child's absolute position within the
 * group's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WidgetGroup extends Widget {

    protected final Widget[] items;
    protected short count;

    public int add(Widget widget) {
        // A full group stores nothing and returns −1.
        if (count < items.length) {
            items[count] = widget;
            return count++;
        }
        return -1;
    }

    public final int insert(Widget widget, int index) {
        int added = add(widget);
        // A failed add gives −1, so nothing moves and −1 is returned. An index past the end leaves
        // the widget appended. Example: count 3 and index 1 move the new entry from 3 to 1.
        int target = Math.min(added, index);
        if (target >= 0) moveItem(added, target);
        return target;
    }

    public Widget removeAt(int index) {
        try {
            Widget removed = items[index];
            if (removed != null) {
                // An index at or past count finds null and returns it unchanged. An index outside
                // the array, including a negative one, is caught and gives null.
                for (int i = index; i < count - 1; i++) items[i] = items[i + 1];
                items[--count] = null;
            }
            return removed;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public boolean moveItem(int from, int to) {
        // Negative indices are clamped to 0. Example: [A,B,C,D] with 0 → 2 becomes [B,C,A,D].
        int f = java.lang.Math.max(from, 0);
        int t = java.lang.Math.max(to, 0);
        
        if (f < count && t < count) {
            try {
                Widget moved = items[f];
                if (f < t) {
                    for (int i = f; i < t; i++) items[i] = items[i + 1];
                } else {
                    for (int i = f; i > t; i--) items[i] = items[i - 1];
                }
                items[t] = moved;
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public WidgetGroup(int capacity) {
        items = new Widget[capacity];
    }

    public Widget get(int index) {
        try {
            return items[index];
        } catch (ArrayIndexOutOfBoundsException unused) {
            return null;
        }
    }

    protected void paintContent(Graphics g) {
        for (int i = 0; i < count; i++) items[i].paint(g);
    }

    public int size() {
        return count;
    }

    public boolean setFlip(int flipMode) {
        super.setFlip(flipMode);
        
        // Bit 2 mirrors every child's x across the width, and bit 1 mirrors y across the height.
        // Each child receives only the bit being handled.
        if ((flipMode & 2) != 0) {
            for (int i = 0; i < count; i++) {
                Widget w = items[i];
                int oldX = w.getAbsoluteX();
                w.setFlip(flipMode & 2);
                w.setAbsolutePosition(size.x - oldX, w.getAbsoluteY());
            }
        }
        
        if ((flipMode & 1) != 0) {
            for (int i = 0; i < count; i++) {
                Widget w = items[i];
                int oldY = w.getAbsoluteY();
                w.setFlip(flipMode & 1);
                w.setAbsolutePosition(w.getAbsoluteX(), size.y - oldY);
            }
        }
        return true;
    }

    public boolean setTransform(int transformMode) {
        super.setTransform(transformMode);
        
        switch (transformMode) {
            // Case 4 gives (size.x − old.y, old.x). Example: size 100x60 and child (10,20) give
            // (80,10).
            case 4:
                for (int i = 0; i < count; i++) {
                    Widget w = items[i];
                    // The position is copied before the child's own transform runs, so the values
                    // used are those from before the transform.
                    Point old = new Point(w.getAbsolutePosition());
                    w.setTransform(transformMode);
                    w.setAbsolutePosition(size.y - old.y + (size.x - size.y), old.x);
                }
                break;
            case 8:
                for (int i = 0; i < count; i++) {
                    Widget w = items[i];
                    int oldX = w.getAbsoluteX();
                    int oldY = w.getAbsoluteY();
                    w.setTransform(transformMode);
                    // Case 8 reflects each child's position through the group's centre.
                    w.setAbsolutePosition(size.x - oldX, size.y - oldY);
                }
                break;
            case 16:
                for (int i = 0; i < count; i++) {
                    Widget w = items[i];
                    Point old = new Point(w.getAbsolutePosition());
                    w.setTransform(transformMode);
                    // Case 16 gives (old.y, size.y − old.x). Example: size 100x60 and child
                    // (10,20) give (20,50). Other modes move no children but still return true.
                    w.setAbsolutePosition(old.y, size.x - old.x + (size.y - size.x));
                }
                break;
        }
        return true;
    }
}
