/*
 * Shows two player names, their two score labels and a grid of twelve animated boxes cloned from
 * one sprite, with box i in column i>>1 and row i&1. onResult writes both scores and sets the
 * animation sequence of one box. For even spin ids of 10 or more it also starts a shift: update
 * moves all boxes left at spinTimer's rate until box 0 is a full width off, then resetReels puts
 * them back and moves each sequence one column left. onAction switches a box to sequence 1 or 2 on
 * events 3 and 4. setState(0) ends a running shift at once.
 */
package unnamed;

import screens.GameMIDlet;

public final class SlotBoard extends ScrollScreen implements ActionListener {

    /**
     * reelRow is sized to five boxes wide, so boxes 10 and 11 sit in a sixth column just past it,
     * and one width of shift brings them into view.
     */
    private final AnimatedSprite[] reels = new AnimatedSprite[12];
    private final WrappedText leftLabel;
    private final WrappedText rightLabel;
    private final RateCounter spinTimer = new RateCounter();
    private boolean spinning;

    public SlotBoard(PlayerState homePlayer, PlayerState awayPlayer) {
        super(10);
        BitmapFont font = GameMIDlet.getFont(1);
        ActorGroup reelRow = new ActorGroup(12);
        add(reelRow);

        reels[0] = new AnimatedSprite("/board/box.dat", "/board/box");
        reels[0].setListener(this, 0);
        reelRow.add(reels[0]);
        // A negative rate of a quarter box width, so the shift moves left.
        spinTimer.setRate(-reels[0].getWidth2() >> 2);
        reelRow.setSize(reels[0].getWidth2() * 5, reels[0].getHeight2() << 1);
        reelRow.alignOffset(8);
        setSize(GameScreen.screenWidth, reelRow.getHeight2() + (font.getHeight() << 1));

        TextLabel header = new TextLabel(font, GameMIDlet.getString(47));
        // Subtraction binds tighter than >>, so this is (size.x − header width) / 2, which centres
        // the header.
        header.setPosition(size.x - header.getWidth2() >> 1, 0);
        add(header);

        // The score labels are sized to fit three digits.
        int labelWidth = font.stringWidth("999");
        int nameWidth = Math.max(
                font.stringWidth(homePlayer.getDescription()),
                font.stringWidth(awayPlayer.getDescription()));
        int rowWidth = reelRow.getWidth2() + labelWidth + nameWidth;
        // (screenWidth − rowWidth) >> 1 is the left edge of the centred block, and adding rowWidth
        // gives its right edge. Example: 240 and 200 give 20 + 200 = 220.
        int rowX = (GameScreen.screenWidth - rowWidth >> 1) + rowWidth;
        reelRow.setAbsolutePosition(rowX, header.getHeight2() * 3 >> 1);

        for (byte i = 1; i < 12; i++) {
            AnimatedSprite reel = new AnimatedSprite(reels[0]);
            // Example: i = 5 gives column 2, row 1.
            reel.setPosition((i >> 1) * reel.getWidth2(), (i & 1) == 0 ? 0 : reel.getHeight2());
            // onAction indexes reels with its first argument, which matches the index registered
            // here.
            reel.setListener(this, i);
            reels[i] = reel;
            reelRow.add(reel);
        }

        TextLabel homeName = new TextLabel(font, homePlayer.getDescription());
        homeName.alignOffset(40);
        add(homeName);
        TextLabel awayName = new TextLabel(font, awayPlayer.getDescription());
        awayName.alignOffset(8);
        add(awayName);

        String zeroText = "<ALN_H>0";
        leftLabel = new WrappedText(font, zeroText, labelWidth, null);
        leftLabel.alignOffset(40);
        add(leftLabel);
        rightLabel = new WrappedText(font, zeroText, labelWidth, null);
        rightLabel.alignOffset(8);
        add(rightLabel);

        int labelX = reelRow.getX();
        int labelY = reelRow.getY() + (reelRow.getHeight2() >> 1);
        leftLabel.setAbsolutePosition(labelX, labelY);
        rightLabel.setAbsolutePosition(labelX, labelY);
        int nameX = labelX - labelWidth;
        homeName.setAbsolutePosition(nameX, labelY);
        awayName.setAbsolutePosition(nameX, labelY);
    }

    public final void onAction(int reelIndex, int event) {
        switch (event) {
            case 3:
                reels[reelIndex].setSequence(1);
                return;
            case 4:
                reels[reelIndex].setSequence(2);
                return;
            default:
                return;
        }
    }

    public final void update(int dt) {
        super.update(dt);
        if (spinning) {
            int delta = spinTimer.consume(dt);
            // A frame that yields no movement skips the move and the end check.
            if (delta != 0) {
                for (byte i = 0; i < 12; i++) {
                    reels[i].translate(delta, 0);
                }
                // Example: with boxes 20 wide, the shift stops once box 0 reaches x ≤ −20.
                if (reels[0].getX() <= -reels[0].getWidth2()) {
                    resetReels();
                    spinning = false;
                }
            }
        }
    }

    public final void onResult(short[] scores, byte spinType, short spinId) {
        // Examples: spinId 7 targets box 7, spinId 12 targets box 10 and spinId 11 targets box 9.
        int index = spinId >= 10
                ? ((spinId & 1) == 0 ? 10 : 9)
                : spinId % 12;

        // Only even ids of 10 or more start the shift. Odd ones only change box 9.
        if (spinId >= 10 && (spinId & 1) == 0) {
            spinning = true;
        }

        // scores needs at least two entries.
        leftLabel.setText("<ALN_H>" + scores[0]);
        rightLabel.setText("<ALN_H>" + scores[1]);

        // Spin types 2 and 10 get sequence 3, and every other type gets sequence 4.
        switch (spinType) {
            default:
                reels[index].setSequence(4);
                return;
            case 2:
            case 10:
                reels[index].setSequence(3);
                return;
        }
    }

    private final void resetReels() {
        for (byte i = 0; i < 12; i++) {
            AnimatedSprite reel = reels[i];
            reel.setPosition((i >> 1) * reel.getWidth2(), (i & 1) == 0 ? 0 : reel.getHeight2());
            // Each box takes the sequence of the box one column to its right, so after snapping
            // back the grid looks as it did at the end of the shift. The last column is cleared to
            // sequence 0.
            if (i < 10) {
                reels[i].setSequence(reels[i + 2].getSequence());
            } else {
                reels[i].setSequence(0);
            }
        }
    }

    public final void setState(byte state) {
        super.setState(state);
        switch (state) {
            case 0:
                // Leaving a running shift half done would leave the boxes off their grid
                // positions, so they are snapped back here.
                if (spinning) {
                    spinning = false;
                    resetReels();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
