/*
 * Builds a chalkboard scene from a fill, eight chalk images, top and bottom board strips and a
 * board image, then sizes it to GameScreen's static screen size, so that size must already be set.
 * setSize lays the strips along the edges, puts the board image in the bottom-left corner and
 * shows a random subset of chalks at random spots. getTopHeight and getPlayableHeight report the
 * band left between the strips.
 */
package unnamed;

public final class ChalkBoardScene extends WidgetGroup {

    private final ImageSprite[] chalks;
    private final FillWidget topBoard;
    private final FillWidget background;
    private final FillWidget bottomBoard;
    private final ImageSprite boardImage;

    public ChalkBoardScene() {
        super(13);
        this.background = new FillWidget(0x482F);
        this.add(this.background);
        this.chalks = new ImageSprite[8];

        for (byte i = 0; i < 8; ++i) {
            this.chalks[i] = new ImageSprite(new StringBuffer().append("/chalks/").append(i).append(".png").toString());
            this.add(this.chalks[i]);
        }

        ImageSprite part = new ImageSprite("/board_top.png");
        this.topBoard = new FillWidget(part);
        this.topBoard.setSize(0, part.getHeight2());
        this.add(this.topBoard);
        part = new ImageSprite("/board_bottom.png");
        this.bottomBoard = new FillWidget(part);
        this.bottomBoard.setSize(0, part.getHeight2());
        this.add(this.bottomBoard);
        this.boardImage = new ImageSprite("/board_img.png");
        this.add(this.boardImage);
        this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public final void setSize(final int width, final int height) {
        super.setSize(width, height);
        this.topBoard.setSize(width, this.topBoard.getHeight2());
        // The fill starts under the top strip and is the screen height less the bottom strip tall:
        // on a 320-pixel screen with a 30-pixel top and a 40-pixel bottom strip it covers y 30 to
        // 310.
        this.background.setSize(width, height - this.bottomBoard.getHeight2());
        this.background.setPosition(0, this.topBoard.getHeight2());
        this.bottomBoard.setSize(width - this.boardImage.getWidth2(), this.bottomBoard.getHeight2());
        this.bottomBoard.setPosition(this.boardImage.getWidth2(), height - this.bottomBoard.getHeight2());
        this.boardImage.setPosition(0, height - this.boardImage.getHeight2());

        byte count;
        for (count = 0; count < 8; ++count) {
            // All chalks are hidden first so each resize shows a fresh random set.
            this.chalks[count].setVisible(false);
        }

        // One chalk per 60 pixels of the longer side, at most all eight.
        count = (byte) Math.min(8, Math.max(width, height) / 60);

        for (byte i = 0; i < count; ++i) {
            int index;
            // Draws random indices until one hits a hidden chalk; count is at most eight, so a
            // hidden one is always left to find.
            for (index = MathUtil.nextInt(8); this.chalks[index].isVisible(); index = MathUtil.nextInt(8)) {
            }

            ImageSprite chalk = this.chalks[index];
            chalk.setVisible(true);
            // Both halves are negative, so a chalk can start partly past the top-left edge: a
            // 40-pixel-wide chalk gives halfWidth -20 and x = -10 plus a random value bounded by
            // width + 20.
            int halfWidth = -chalk.getWidth2() >> 1;
            int halfHeight = -chalk.getHeight2() >> 1;
            chalk.setPosition((halfWidth >> 1) + MathUtil.nextInt(width - halfWidth), (halfHeight >> 1) + MathUtil.nextInt(height - halfHeight));
        }

    }

    public final int getTopHeight() {
        return this.topBoard.getHeight2();
    }

    public final int getPlayableHeight() {
        // With the sizes above, the bottom strip sits at y 280, so this gives 280 - 30 = 250.
        return this.bottomBoard.getY() - this.topBoard.getHeight2();
    }
}
