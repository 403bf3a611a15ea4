/*
 * Single full-screen canvas that runs the game: create builds the shared instance, records the
 * screen size and fills the key map, and showNotify starts the loop thread. Each frame advances
 * the screen transition and every Updatable layer, then paints the backdrop, the screens and the
 * three bottom slots. setTransition stages a new screen that applyPendingScreen later makes
 * current, pointing the static key, pointer and visibility handlers at it. paint and the key
 * callbacks share a frame lock, and key codes pass through mapKey before reaching the handler.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Set by hideNotify and cleared by showNotify; while true the run loop waits on this object's
     * monitor.
     */
    private boolean hidden;
    private boolean running;
    private volatile Thread thread;
    private int elapsedMs;
    /**
     * Update hook of currentScreen when it is Updatable; only applyPendingScreen assigns it.
     */
    private Updatable mainLayer;
    /**
     * The input receivers are static and are reset from the current screen by every
     * applyPendingScreen, so one installed through the setters lasts only until the next screen
     * swap.
     */
    private static KeyHandler keyHandler;
    private static PointerListener pointerHandler;
    private static VisibilityListener visibilityListener;
    private int backgroundColor = 0;
    private Widget backdrop;
    private Updatable backdropLayer;
    private byte transitionType;
    /**
     * 0 means idle, 1 means the outgoing side (and with type 1 also the incoming side) is
     * animating, 2 means the incoming side alone is animating after a type 2 hand-off.
     */
    private byte transitionState;
    private Widget currentScreen;
    private Widget pendingScreen;
    /**
     * fromTransition belongs to the shown screen and toTransition to the pending one; a side that
     * is not a StateListener counts as already finished.
     */
    private StateListener fromTransition;
    private StateListener toTransition;
    private Updatable pendingLayer;
    /**
     * Bottom-edge widgets, index 0 left, 1 centre, 2 right; slotLayers holds the same widgets when
     * they are Updatable so the run loop can update them.
     */
    private final Widget[] slots = new Widget[3];
    private final Updatable[] slotLayers = new Updatable[3];
    /**
     * Upper bound on the elapsed time one frame passes to updates.
     */
    private final int frameLimitMs;
    /**
     * Raw key code to game key code, filled by create and checked by mapKey before any game-action
     * translation.
     */
    private static final Hashtable keyMap = new Hashtable();
    private static GameScreen instance;
    /**
     * Screen size measured by create and updated by sizeChanged; scenes read these when they lay
     * themselves out.
     */
    public static int screenWidth;
    public static int halfWidth;
    public static int screenHeight;
    public static int halfHeight;
    private static final Rect clipRect = new Rect();
    private boolean busy;
    private boolean useKeyMapping = true;
    private final Graphics graphics;

    protected GameScreen(final int frameLimitMs) {
        super(false);
        this.setFullScreenMode(true);
        this.frameLimitMs = frameLimitMs;
        // Graphics of the off-screen buffer GameCanvas provides; create takes its clip size as the
        // screen size.
        this.graphics = this.getGraphics();
    }

    /**
     * Must run before any scene that reads screenWidth or screenHeight is built; each call
     * replaces the instance and adds entries to the shared keyMap.
     */
    public static final GameScreen create(final int frameLimitMs) {
        instance = new GameScreen(frameLimitMs);
        instance.setFullScreenMode(true);
        screenWidth = instance.graphics.getClipWidth();
        halfWidth = screenWidth >> 1;
        screenHeight = instance.graphics.getClipHeight();
        halfHeight = screenHeight >> 1;
        clipRect.setBounds(0, 0, screenWidth, screenHeight);
        // Code 0 maps to itself; hideNotify sends it as a synthetic release.
        keyMap.put(new Integer(0), new Integer(0));

        // Canvas.KEY_NUM0 to KEY_NUM9 (48 to 57), and KEY_STAR and KEY_POUND below, map to
        // themselves so mapKey returns them as digits instead of letting getGameAction translate
        // them; SelectableList relies on 50, 53 and 56 arriving unchanged.
        for (int key = 48; key <= 57; ++key) {
            keyMap.put(new Integer(key), new Integer(key));
        }

        // These three are the codes pointerPressed produces for taps on slots 0, 1 and 2; mapping
        // them to themselves lets them pass mapKey unchanged on the way through keyPressed.
        keyMap.put(new Integer(16711681), new Integer(16711681));
        keyMap.put(new Integer(16711684), new Integer(16711684));
        keyMap.put(new Integer(16711682), new Integer(16711682));
        keyMap.put(new Integer(42), new Integer(42));
        keyMap.put(new Integer(35), new Integer(35));
        // Device-specific key codes are translated to the game's own key codes.
        switch (AppMidlet.getPlatform()) {
            case 1:
                keyMap.put(new Integer(-6), new Integer(16711681));
                keyMap.put(new Integer(-7), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                break;
            case 2:
                keyMap.put(new Integer(-21), new Integer(16711681));
                keyMap.put(new Integer(21), new Integer(16711681));
                keyMap.put(new Integer(-23), new Integer(16711684));
                keyMap.put(new Integer(23), new Integer(16711684));
                keyMap.put(new Integer(-22), new Integer(16711682));
                keyMap.put(new Integer(22), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                break;
            case 3:
                keyMap.put(new Integer(-6), new Integer(16711681));
                keyMap.put(new Integer(-7), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                break;
            case 4:
                keyMap.put(new Integer(-6), new Integer(16711681));
                keyMap.put(new Integer(-202), new Integer(16711681));
                keyMap.put(new Integer(-7), new Integer(16711682));
                keyMap.put(new Integer(-203), new Integer(16711682));
                keyMap.put(new Integer(-16), new Integer(16711683));
                keyMap.put(new Integer(-204), new Integer(16711683));
                keyMap.put(new Integer(-11), new Integer(16711683));
                break;
            case 5:
                // Every code in this list maps to 0, so mapKey returns 0 for it rather than a game
                // action.
                byte[] bytes = new byte[]{-10, -12, -13, -14, -20, -21, -22, -23, -24, -25, -26, -27, -28, -34, -35, -36, -37};

                for (byte i = 0; i < bytes.length; ++i) {
                    keyMap.put(new Integer(bytes[i]), new Integer(0));
                }

                keyMap.put(new Integer(-6), new Integer(16711681));
                keyMap.put(new Integer(-7), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                keyMap.put(new Integer(-11), new Integer(16711686));
                break;
            case 6:
                keyMap.put(new Integer(-1), new Integer(16711681));
                keyMap.put(new Integer(105), new Integer(16711681));
                keyMap.put(new Integer(-4), new Integer(16711682));
                keyMap.put(new Integer(106), new Integer(16711682));
                keyMap.put(new Integer(-12), new Integer(16711683));
                keyMap.put(new Integer(-12345), new Integer(16711683));
                break;
            case 7:
                keyMap.put(new Integer(57345), new Integer(16711681));
                keyMap.put(new Integer(-57345), new Integer(16711681));
                keyMap.put(new Integer(57346), new Integer(16711682));
                keyMap.put(new Integer(-57346), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                keyMap.put(new Integer(27), new Integer(16711686));
                break;
            case 8:
                keyMap.put(new Integer(27), new Integer(16711686));
                keyMap.put(new Integer(8), new Integer(8));
                // Code 10 maps to 8, the value SelectableList handles as a press.
                keyMap.put(new Integer(10), new Integer(8));
                break;
            case 10:
                keyMap.put(new Integer(-7), new Integer(16711681));
                keyMap.put(new Integer(-6), new Integer(16711682));
                break;
            default:
                keyMap.put(new Integer(-6), new Integer(16711681));
                keyMap.put(new Integer(-7), new Integer(16711682));
                keyMap.put(new Integer(-8), new Integer(16711683));
                break;
        }

        return instance;
    }

    /**
     * Anchors a widget on the bottom edge: slot 0 by its bottom-left corner at the screen's
     * bottom-left, slot 1 by its bottom-centre at the bottom-centre, slot 2 by its bottom-right at
     * the bottom-right. sizeChanged passes each stored widget back through here to re-anchor it
     * after a resize.
     */
    public final void setSlot(final int slot, final Widget widget) {
        try {
            this.slots[slot] = widget;
            if (widget instanceof Updatable) {
                this.slotLayers[slot] = (Updatable) widget;
            } else {
                this.slotLayers[slot] = null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return;
        }

        // Null just clears the slot.
        if (widget != null) {
            Point size = widget.getSize();
            switch (slot) {
                case 0:
                    widget.setOffset(0, size.y);
                    widget.setAbsolutePosition(0, screenHeight);
                    break;
                case 1:
                    widget.setOffset(size.x >> 1, size.y);
                    widget.setAbsolutePosition(halfWidth, screenHeight);
                    break;
                case 2:
                    widget.setOffset(size.x, size.y);
                    widget.setAbsolutePosition(screenWidth, screenHeight);
            }
        }

    }

    /**
     * Stages widget as the next screen. Type 0 swaps at once, type 1 animates both screens
     * together, type 2 animates the shown screen out first and then the new one in. Any other type
     * only stores the pending screen and leaves the transition state as it was.
     */
    public final void setTransition(final Widget widget, final byte type) {
        if (widget instanceof StateListener) {
            this.toTransition = (StateListener) widget;
        } else {
            this.toTransition = null;
        }

        this.transitionType = type;
        this.pendingScreen = widget;
        if (widget instanceof Updatable) {
            this.pendingLayer = (Updatable) widget;
        }

        switch (type) {
            case 0:
                if (widget instanceof StateListener) {
                    this.fromTransition = (StateListener) widget;
                }

                this.applyPendingScreen();
                this.transitionState = 0;
                break;
            case 1:
                // Mode 1 starts the incoming side; the run loop counts it finished once getMode
                // returns 2.
                if (this.toTransition != null) {
                    this.toTransition.setMode((byte) 1);
                }
            // Type 1 falls through to here, so both animated types start the outgoing side with
            // mode 3, finished once getMode returns 0.
            case 2:
                if (this.fromTransition != null) {
                    this.fromTransition.setMode((byte) 3);
                }

                // State 1 makes keyPressed drop presses until the run loop ends the transition.
                this.transitionState = 1;
            default:
        }
    }

    /**
     * A negative colour leaves the frame unfilled when no backdrop is set.
     */
    public final void setBackgroundColor(final int color) {
        this.backgroundColor = color;
    }

    /**
     * Resolves a raw code: keyMap entry first, then the Canvas game action, then the raw code
     * itself when the action is 0. An unmapped up-arrow code becomes Canvas.UP (1), while 50 stays
     * 50 through its keyMap entry.
     */
    public static final int mapKey(final int keyCode) {
        Integer mapped = (Integer) keyMap.get(new Integer(keyCode));
        if (mapped != null) {
            return mapped;
        } else {
            try {
                int gameAction = instance.getGameAction(keyCode);
                return gameAction == 0 ? keyCode : gameAction;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Wakes the run loop parked on hidden and starts a loop thread if none is running.
     */
    protected final synchronized void showNotify() {
        this.hidden = false;
        this.notifyAll();
        this.startThread();
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }

    }

    protected final synchronized void hideNotify() {
        this.hidden = true;

        try {
            // A synthetic release of code 0 lets the key handler drop any held key; a failure
            // there is ignored so hiding goes on to stop the sound and notify the listener.
            this.keyReleased(0);
        } catch (Exception e) {
        }

        SoundPlayer.stopPlayer(false);
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }

    }

    /**
     * Draws one frame under the frame lock: backdrop or colour fill, the screens the transition
     * state calls for, then the slots on top.
     */
    public final void paint(final Graphics graphics) {
        this.lockFrame();
        try {
            // Resets Widget.scratchPoint, the point ImageSprite draws at, before the widget tree
            // is painted.
            Widget.scratchPoint.setPosition(0, 0);
            this.setFullScreenMode(true);
            graphics.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
            if (this.backdrop == null) {
                if (this.backgroundColor >= 0) {
                    graphics.setColor(this.backgroundColor);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
            } else {
                this.backdrop.paint(graphics);
            }

            switch (this.transitionState) {
                case 0:
                    if (this.currentScreen != null) {
                        this.currentScreen.paint(graphics);
                    }
                    break;
                case 1:
                    // In state 1, type 1 draws the new screen over the old one while both animate;
                    // type 2 draws only the outgoing screen.
                    switch (this.transitionType) {
                        case 1:
                            if (this.currentScreen != null) {
                                this.currentScreen.paint(graphics);
                            }

                            if (this.pendingScreen != null) {
                                this.pendingScreen.paint(graphics);
                            }
                            break;
                        case 2:
                            if (this.currentScreen != null) {
                                this.currentScreen.paint(graphics);
                            }
                    }
                    break;
                // State 2 keeps the old screen underneath while the new one animates in.
                case 2:
                    if (this.currentScreen != null) {
                        this.currentScreen.paint(graphics);
                    }

                    if (this.pendingScreen != null) {
                        this.pendingScreen.paint(graphics);
                    }
            }

            for (int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] != null) {
                    this.slots[i].paint(graphics);
                }
            }
        } finally {
            // Runs even if a widget throws, so key callbacks are not left waiting on the lock.
            this.unlockFrame();
        }
    }

    protected final void keyPressed(final int keyCode) {
        // Presses are dropped while any transition runs; in state 0 they reach keyHandler under
        // the frame lock, so a handler never runs in the middle of paint.
        switch (this.transitionState) {
            case 0:
                this.lockFrame();
                if (keyHandler != null) {
                    keyHandler.onKeyPressed(this.useKeyMapping ? mapKey(keyCode) : keyCode);
                }

                this.unlockFrame();
            default:
        }
    }

    protected final void pointerDragged(final int x, final int y) {
        if (pointerHandler != null) {
            pointerHandler.onDrag(x, y);
        }

    }

    protected final void pointerPressed(final int x, final int y) {
        // A tap on a slot widget becomes a key press instead of a pointer event, and going through
        // keyPressed it is also dropped during transitions; only taps outside every slot reach
        // pointerHandler.
        for (byte i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].contains(x, y)) {
                switch (i) {
                    case 0:
                        this.keyPressed(16711681);
                        return;
                    case 1:
                        this.keyPressed(16711684);
                        return;
                    case 2:
                        this.keyPressed(16711682);
                        return;
                    default:
                        break;
                }
            }
        }

        if (pointerHandler != null) {
            pointerHandler.onPress(x, y);
        }

    }

    protected final void pointerReleased(final int x, final int y) {
        if (pointerHandler != null) {
            pointerHandler.onRelease(x, y);
        }

    }

    /**
     * Unlike presses, releases are delivered in every transition state.
     */
    protected final void keyReleased(final int keyCode) {
        this.lockFrame();
        if (keyHandler != null) {
            keyHandler.onKeyReleased(this.useKeyMapping ? mapKey(keyCode) : keyCode);
        }

        this.unlockFrame();
    }

    /**
     * Frame loop: waits while hidden, measures the time since the last frame, advances the
     * transition and every layer, then repaints and blocks in serviceRepaints until the pending
     * paint is done.
     */
    public final void run() {
        Display.getDisplay(AppMidlet.getInstance()).setCurrent(this);
        this.elapsedMs = 0;
        long lastTime = System.currentTimeMillis();

        while (this.running) {
            synchronized (this) {
                while (this.hidden) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }

            // A thread that stopThread ended, parked or not, leaves here, so the one that
            // showNotify started is the only loop.
            if (this.thread != Thread.currentThread()) {
                break;
            }

            // Clamped to frameLimitMs so one stall does not jump animations: with a limit of 100,
            // a 350 ms gap counts as 100.
            this.elapsedMs = (int) (System.currentTimeMillis() - lastTime);
            if (this.elapsedMs > this.frameLimitMs) {
                this.elapsedMs = this.frameLimitMs;
            }

            // A frame with zero elapsed time skips updates but still repaints.
            if (this.elapsedMs > 0) {
                switch (this.transitionState) {
                    case 1:
                        switch (this.transitionType) {
                            case 1:
                                if (this.fromTransition != null) {
                                    this.fromTransition.update(this.elapsedMs);
                                }

                                if (this.toTransition != null) {
                                    this.toTransition.update(this.elapsedMs);
                                }

                                // Waits until each present side has finished: the outgoing back at
                                // mode 0 and the incoming at mode 2.
                                if (this.fromTransition != null && this.fromTransition.getMode() != 0 || this.toTransition != null && this.toTransition.getMode() != 2) {
                                    break;
                                }

                                // Modes are set to their end values before the swap;
                                // applyPendingScreen then turns toTransition into fromTransition
                                // for the next change.
                                this.transitionState = 0;
                                if (this.fromTransition != null) {
                                    this.fromTransition.setMode((byte) 0);
                                }

                                if (this.toTransition != null) {
                                    this.toTransition.setMode((byte) 2);
                                }

                                this.applyPendingScreen();
                                break;
                            case 2:
                                if (this.fromTransition != null) {
                                    this.fromTransition.update(this.elapsedMs);
                                }

                                if (this.fromTransition != null && this.fromTransition.getMode() != 0) {
                                    break;
                                }

                                // The outgoing screen is done, so the incoming one starts with
                                // mode 1 and state 2 updates only it.
                                this.transitionState = 2;
                                if (this.fromTransition != null) {
                                    this.fromTransition.setMode((byte) 0);
                                }

                                if (this.toTransition != null) {
                                    this.toTransition.setMode((byte) 1);
                                }
                        }
                        break;
                    case 2:
                        if (this.toTransition != null) {
                            this.toTransition.update(this.elapsedMs);
                        }

                        // A missing incoming listener finishes at once.
                        if (this.toTransition == null || this.toTransition.getMode() == 2) {
                            this.transitionState = 0;
                            if (this.toTransition != null) {
                                this.toTransition.setMode((byte) 2);
                            }

                            this.applyPendingScreen();
                        }
                        break;
                    default:
                        break;
                }

                // Each layer is read once, since a loading thread may swap the screens meanwhile.
                final Updatable backdrop = this.backdropLayer, main = this.mainLayer, pending = this.pendingLayer;
                if (backdrop != null) {
                    backdrop.update(this.elapsedMs);
                }

                if (main != null) {
                    main.update(this.elapsedMs);
                }

                if (pending != null) {
                    pending.update(this.elapsedMs);
                }

                // Slot widgets advance every frame after the screens.
                for (int i = 0; i < this.slotLayers.length; ++i) {
                    if (this.slotLayers[i] != null) {
                        this.slotLayers[i].update(this.elapsedMs);
                    }
                }
            }

            // Taken before painting, so paint time counts toward the next frame's elapsed time.
            lastTime = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
        }

    }

    /**
     * Makes the pending screen current. The old references are dropped and System.gc is requested
     * before the new ones are copied in; then the static key, pointer and visibility handlers
     * follow the new screen's interfaces, each set to null when the screen lacks it.
     */
    private final void applyPendingScreen() {
        this.currentScreen = null;
        this.fromTransition = null;
        this.mainLayer = null;
        System.gc();
        this.currentScreen = this.pendingScreen;
        this.fromTransition = this.toTransition;
        this.mainLayer = this.pendingLayer;
        this.pendingLayer = null;
        this.pendingScreen = null;
        this.toTransition = null;
        if (this.currentScreen instanceof KeyHandler) {
            keyHandler = (KeyHandler) this.currentScreen;
        } else {
            keyHandler = null;
        }

        if (this.currentScreen instanceof PointerListener) {
            pointerHandler = (PointerListener) this.currentScreen;
        } else {
            pointerHandler = null;
        }

        if (this.currentScreen instanceof VisibilityListener) {
            visibilityListener = (VisibilityListener) this.currentScreen;
        } else {
            visibilityListener = null;
        }

    }

    /**
     * The backdrop is painted under every screen in place of the colour fill, and is updated each
     * frame only when animated is true and it is Updatable.
     */
    public final void setBackdrop(final Widget widget, final boolean animated) {
        this.backdrop = widget;
        if (animated && widget instanceof Updatable) {
            this.backdropLayer = (Updatable) widget;
        } else {
            this.backdropLayer = null;
        }

    }

    public static final GameScreen getInstance() {
        return instance;
    }

    /**
     * Does nothing while a loop is running, so repeated showNotify calls start no extra threads.
     */
    public final synchronized void startThread() {
        if (!this.running) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    /**
     * The loop ends after its current frame. A thread parked while hidden stays parked until
     * showNotify, then ends without another frame. The frame lock is freed too: a key handler
     * that ends the MIDlet still holds it, and the host may call hideNotify, which takes it, on
     * that same thread.
     */
    public final void stopThread() {
        this.running = false;
        this.thread = null;
        this.unlockFrame();
    }

    /**
     * Simple mutex over the object monitor, shared by paint and key callbacks, and not reentrant.
     * Every lockFrame must be paired with unlockFrame, or stopThread must free it, or later frames
     * block forever.
     */
    private final synchronized void lockFrame() {
        while (this.busy) {
            try {
                this.wait();
            } catch (Exception e) {
            }
        }

        this.busy = true;
    }

    /**
     * notifyAll also wakes a run loop parked on hidden, which rechecks hidden and waits again.
     */
    private final synchronized void unlockFrame() {
        this.busy = false;
        this.notifyAll();
    }

    /**
     * Ignores non-positive sizes. Otherwise updates the shared screen size and clip, re-anchors
     * the three slots through setSlot and tells the visibility listener; other widgets keep their
     * layout unless that listener moves them.
     */
    protected final void sizeChanged(final int width, final int height) {
        if (width > 0 && height > 0) {
            super.sizeChanged(width, height);
            screenWidth = width;
            halfWidth = width >> 1;
            screenHeight = height;
            halfHeight = height >> 1;
            clipRect.setBounds(0, 0, width, height);

            for (int i = 0; i <= 2; ++i) {
                this.setSlot(i, this.slots[i]);
            }

            if (visibilityListener != null) {
                visibilityListener.onResize(width, height);
            }
        }

    }

    /**
     * During a transition this stays the old screen until the swap.
     */
    public final Widget getCurrentScreen() {
        return this.currentScreen;
    }

    /**
     * Lasts until the next applyPendingScreen resets the handler from the new screen.
     */
    public static final void setKeyHandler(final KeyHandler handler) {
        keyHandler = handler;
    }

    public static final void setPointerHandler(final PointerListener pointerListener) {
        pointerHandler = pointerListener;
    }

    public static final void setVisibilityListener(final VisibilityListener listener) {
        GameScreen.visibilityListener = listener;
    }
}
