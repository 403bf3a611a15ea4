/*
 * Draws a text label whose text slides horizontally, using offset added to the drawing x. Mode 0
 * moves the text leftwards in a loop, mode 1 moves it rightwards in a loop, mode 2 swings it
 * between startX and endX with a pause of pauseTime at each end, and mode 3 holds it at 0. Offsets
 * are recomputed from the total elapsed time times speed divided by 1000, not stepped frame by
 * frame, so rounding does not build up. setText and setSize rerun setMode so the limits follow the
 * new widths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingText extends TextLabel implements Updatable {

    /**
     * Pixels per 1000 units of the dt passed to update.
     */
    protected int speed = 40;
    protected int pauseTime = 600;
    protected int offset;
    protected int elapsed;
    protected int textWidth;
    protected byte phase;
    /**
     * The two-argument constructor does not call setMode. Mode 0 still works, because update
     * derives offset from elapsed.
     */
    protected byte mode = 0;
    protected int startX;
    protected int endX;

    public ScrollingText(BitmapFont font, String text, int scrollSpeed, byte scrollMode) {
        super(font, text);
        setSpeed(scrollSpeed);
        setMode(scrollMode);
    }

    public ScrollingText(BitmapFont font, String text) {
        super(font, text);
    }

    public void setSpeed(int value) {
        // Direction comes from the mode, so the sign of the value is dropped.
        speed = Math.abs(value);
        elapsed = 0;
    }

    public void setMode(byte scrollMode) {
        switch (scrollMode) {
            case 0:
                offset = -textWidth;
                break;
            case 1:
                offset = size.x;
                break;
            case 2:
                phase = 0;
                offset = size.x;
                // Example: width 50 and text 80 give startX −30 and endX 0, so both ends of the
                // text come into view. Text narrower than the box moves between left-aligned (0)
                // and right-aligned (size.x − textWidth).
                if (textWidth > size.x) {
                    startX = size.x - textWidth;
                    endX = 0;
                } else {
                    startX = 0;
                    endX = size.x - textWidth;
                }
                break;
            case 3:
                offset = 0;
                break;
            default:
                // An unknown mode changes nothing and keeps the current mode.
                return;
        }
        mode = scrollMode;
    }

    public void update(int dt) {
        switch (mode) {
            case 0:
                elapsed += dt;
                // Example: size.x 100, speed 40 and elapsed 1500 give offset 100 − 60 = 40. Once
                // the text passes −textWidth it restarts at the right edge.
                offset = size.x - ((elapsed * speed) / 1000);
                if (offset < -textWidth) {
                    offset = size.x;
                    elapsed = 0;
                }
                break;
            case 1:
                elapsed += dt;
                offset = -textWidth + ((elapsed * speed) / 1000);
                if (offset > size.x) {
                    elapsed = 0;
                    offset = -textWidth;
                }
                break;
            case 2:
                elapsed += dt;
                // Phase cycle: 0 moves from endX to startX, 3 pauses, 1 moves back to endX, and 2
                // pauses before phase 0 again. Phase 0 derives offset from endX, so the size.x set
                // by setMode is replaced on the next update.
                switch (phase) {
                    case 0:
                        offset = endX - ((elapsed * speed) / 1000);
                        if (offset <= startX) {
                            offset = startX;
                            elapsed = 0;
                            phase = 3;
                        }
                        break;
                    case 1:
                        offset = startX + ((elapsed * speed) / 1000);
                        if (offset >= endX) {
                            offset = endX;
                            elapsed = 0;
                            phase = 2;
                        }
                        break;
                    case 2:
                        if (elapsed >= pauseTime) {
                            elapsed = 0;
                            phase = 0;
                            break;
                        }
                        break;
                    case 3:
                        if (elapsed >= pauseTime) {
                            elapsed = 0;
                            phase = 1;
                            break;
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void setText(String newText, boolean layout) {
        super.setText(newText, false);
        // The width is measured after the text is stored, and setMode then recomputes the offset
        // and limits from it.
        textWidth = font.charsWidth(text);
        setMode(mode);
    }

    @Override
    protected void paintContent(Graphics g) {
        drawChars(g, text, scratchPoint.x + offset, scratchPoint.y);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setMode(mode);
    }

    public void setOffset(int value) {
        // In the moving phases the next update recomputes offset from elapsed, so this value holds
        // only in mode 3 or during a pause.
        offset = value;
        elapsed = 0;
    }
}
