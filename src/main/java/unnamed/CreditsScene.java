/*
 * Full-screen credits scene: an optional solid fill, an icon centred on screen and wrapped text
 * pinned to the bottom centre, with the icon moved up if the two overlap. Updates count down 3000
 * ms, after which the listener gets onItemPressed once with listId and index 0.
 */
package unnamed;

public final class CreditsScene extends WidgetGroup implements Updatable {

    private int timeRemaining;
    private final ItemListener listener;
    private final int listId;

    public CreditsScene(final ItemListener listener, final int listId, int backgroundColor, final String resourceDirectory, final String iconFile, final int textStringId) {
        super(3);
        this.timeRemaining = 3000;
        this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
        this.listener = listener;
        this.listId = listId;
        // A negative colour means no fill is added.
        if (backgroundColor >= 0) {
            FillWidget backgroundFill = new FillWidget(null);
            backgroundFill.setSize(this.size);
            backgroundFill.setColor(backgroundColor);
            this.add(backgroundFill);
        }

        BitmapFont font = BitmapFont.loadFont(new StringBuffer().append(resourceDirectory).append("font_credits.png").toString(), new StringBuffer().append(resourceDirectory).append("font_credits.dat").toString());
        ImageSprite icon = new ImageSprite(iconFile);
        // Shift binds looser than minus, so each axis gets (screen size - icon size) / 2, which
        // centres the icon.
        icon.setPosition(this.size.x - icon.getWidth2() >> 1, this.size.y - icon.getHeight2() >> 1);
        this.add(icon);
        WrappedText text = new WrappedText(font, AppMidlet.getString(textStringId), this.size.x * 9 / 10, null);
        // The offset is the text's bottom-centre, so the position below centres it on the screen's
        // bottom edge; it wraps at 90% of the width, 216 pixels on a 240-pixel screen.
        text.setOffset(text.getWidth2() >> 1, text.getHeight2());
        text.setAbsolutePosition(this.size.x >> 1, this.size.y);
        this.add(text);
        // Move the icon up when it overlaps the text.
        if (icon.getY() + icon.getHeight2() > text.getY()) {
            // An icon taller than the space above the text goes to the top; otherwise it is
            // centred in that space.
            if (icon.getHeight2() >= text.getY()) {
                icon.setPosition(icon.getX(), 0);
            } else {
                icon.setPosition(icon.getX(), text.getY() - icon.getHeight2() >> 1);
            }
        }

    }

    public final void update(final int elapsedMs) {
        this.timeRemaining -= elapsedMs;
        if (this.timeRemaining <= 0) {
            // Pushing the timer to Integer.MAX_VALUE makes the callback fire once, as that many
            // more milliseconds would have to pass to reach zero again.
            this.timeRemaining = Integer.MAX_VALUE;
            this.listener.onItemPressed(null, this.listId, 0);
        }

    }
}
