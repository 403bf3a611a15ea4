/*
 * Runs as a command that starts a match. It first releases every sound and the current game
 * session. It then builds a new MatchScreen from the six values captured at construction, installs
 * it as the session and asks AppMidlet to show screen 8.
 */
package unnamed;

import screens.GameMIDlet;

public final class LaunchAction implements Command {

    private final byte matchType;
    private final byte level;
    private final int keeperAggression;
    private final byte stage;
    private final PlayerState left;
    private final PlayerState right;

    public LaunchAction(byte matchType, byte level, int keeperAggression, byte stage, PlayerState left, PlayerState right) {
        this.matchType = matchType;
        this.level = level;
        this.keeperAggression = keeperAggression;
        this.stage = stage;
        this.left = left;
        this.right = right;
    }

    public final void execute() {
        // The old session is released before the new MatchScreen is built and set, so the new one
        // never exists next to it.
        SoundPlayer.releaseAll();
        GameMIDlet.releaseGameSession();
        GameMIDlet.setGameSession(new MatchScreen(matchType, level, keeperAggression, stage, left, right));
        AppMidlet.showScreen(8);
    }
}
