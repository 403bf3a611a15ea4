package unnamed;

import screens.GameMIDlet;

public final class LaunchAction implements Command {

    private final byte kindA;
    private final byte kindB;
    private final int seed;
    private final byte kindC;
    private final PlayerState left;
    private final PlayerState right;

    public LaunchAction(byte kindA, byte kindB, int seed, byte kindC, PlayerState left, PlayerState right) {
        this.kindA = kindA;
        this.kindB = kindB;
        this.seed = seed;
        this.kindC = kindC;
        this.left = left;
        this.right = right;
    }

    /**
     * Sound and game resources are released before the match screen is built, so the new screen's
     * loads do not overlap with the old ones.
     */
    public final void execute() {
        SoundPlayer.releaseAll();
        GameMIDlet.releaseResources();
        GameMIDlet.setGameSession(new MatchScreen(kindA, kindB, seed, kindC, left, right));
        AppMidlet.runTick(8);
    }
}
