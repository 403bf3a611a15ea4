/*
 * Runs the game's screen flow: initGame picks the memory class and main font, loads the string
 * table and requests screen 19, and advance builds the widget for each screen id, sets both
 * soft-key labels, chooses the background mode and sizes the widget before handing it to the
 * display. onItemPressed receives a list's id, which matches the screen numbers used in advance,
 * plus the chosen entry, and maps the pair to the next showScreen call. All shared state is
 * static: fonts, soft-key bars, the selection frame, the backdrop, the current match, the
 * tournament and a one-shot pending action. showTrophy, watchReplay and startMatch store that
 * action before requesting screen 21, which takes it and clears it.
 */
package screens;

import unnamed.PlayerState;
import unnamed.SoundToggleButton;
import unnamed.GameScreen;
import unnamed.SelectableList;
import unnamed.ChalkBoardScene;
import unnamed.CreditsScene;
import unnamed.CellPickScreen;
import unnamed.Widget;
import unnamed.SplashScreen;
import unnamed.ItemListener;
import unnamed.ScrollMenu;
import unnamed.CreditsScreen;
import unnamed.DialogScreen;
import unnamed.Command;
import unnamed.BracketScreen;
import unnamed.LaunchAction;
import unnamed.AppMidlet;
import unnamed.ShowTrophyAction;
import unnamed.WatchReplayAction;
import unnamed.SelectionFrame;
import unnamed.LoadResourcesAction;
import unnamed.LoadMatchAssetsAction;
import unnamed.SoundPlayer;
import unnamed.MathUtil;
import unnamed.LoadingScreen;
import unnamed.ChoiceMenu;
import unnamed.BitmapFont;
import unnamed.TextLabel;
import unnamed.MatchScreen;
import unnamed.SaveSlotScreen;
import unnamed.SaveState;
import unnamed.SoftKeyBar;

/**
 * Menus and dialogs in advance are built with this instance and the screen index as their id, so
 * the case labels in onItemPressed use the same numbers as the cases in advance.
 */
public final class GameMIDlet extends AppMidlet implements ItemListener {

    /**
     * attachSelectionFrame replaces this with a new instance on every call, and setSelectionFrame
     * replaces it too, so it only ever frames items of the list attached last.
     */
    private static SelectionFrame selectionFrame;      // frames the selected menu item
    /**
     * initGame fills only slot 0. advance, setSoftKey and the scroll screens also read slot 2
     * through getFont, which does no null check; getFonts exposes the array itself.
     */
    private static BitmapFont[] fonts = new BitmapFont[3];
    private static SoftKeyBar leftSoftKey;              // left soft-key bar
    private static SoftKeyBar rightSoftKey;              // right soft-key bar
    
    /**
     * Set through setBackdrop and may be null; whether it is null decides which sizing branch
     * advance takes.
     */
    private static ChalkBoardScene backdrop; 
    /**
     * Set through setGameSession and dropped by releaseGameSession. Screen 8 shows this object
     * directly and calls updateSoftKeys on it, so it must be set before that screen is requested.
     */
    private static MatchScreen gameSession;
    /**
     * Built either by tryLoadTournament with stage -1 or by the level menu with level 0, 1 or 2.
     * It is cleared when screen 5 is built.
     */
    private static BracketScreen tournament;
    /**
     * Decided once in initGame and stays false on platforms 1, 5 and 6, because the probe is
     * skipped there.
     */
    private static boolean lowMemory;

    private static Command pendingAction;// run by loading screen 21

    /** Midlet entry point. */
    public GameMIDlet() {
        super(-1, 80);
    }

    protected final void initGame() {
        // Platforms 1, 5 and 6 skip the memory probe, so lowMemory keeps its default false on
        // them.
        switch (getPlatform()) {
            case 1:
            case 5:
            case 6: {
                break;
            }
            default: {
                // totalMemory is in bytes; for example a heap of 800000 gives true, and one of
                // 1000000 gives false.
                lowMemory = Runtime.getRuntime().totalMemory() < 900000L;
                break;
            }
        }

        // Low-memory devices and screens up to 208 pixels high both get the smaller text font; for
        // example a 176x208 screen loads font_text even with plenty of memory. Both fonts get
        // spacing -1.
        if (isLowMemory() || GameScreen.screenHeight <= 208) {
            fonts[0] = BitmapFont.loadFont("/font_text.png", "/font_text.dat");
            fonts[0].setSpacing(-1);
        } else {
            fonts[0] = BitmapFont.loadFont("/font.png", "/font.dat");
            fonts[0].setSpacing(-1);
        }

        //ensure record store index exists
        try {
            // A failure here is swallowed so that startup still reaches the string table and the
            // first screen.
            this.ensureRecords("N", 3);
        } catch (Exception ex) {
        }

        // The table is loaded with 152 entries, so stringTable[151], which screen 26 reads, is its
        // last entry.
        loadStringTable(152, "/texts.dat");
        
        // Screen 19 is a loading screen that runs LoadResourcesAction on a plain-colour
        // background.
        showScreen(19);
    }

    protected final void destroyApp(boolean unconditional) {
        // The tournament is saved once more before it is dropped.
        if (tournament != null) {
            // Progress is written while the reference is still valid, and only after that is it
            // cleared and the platform shutdown run.
            tournament.saveProgress();
            tournament = null;
        }
        super.destroyApp(unconditional);
    }

    /**
     * Builds the widget for one screen id and returns the id unchanged. A soft-key text of -1
     * clears that bar through setSoftKey, while -2 skips the call, leaving whatever the screen
     * itself put there.
     */
    protected final int advance(int index) {
        GameMIDlet m = (GameMIDlet) instance;
        boolean useBackground = true;
        // For example, screen 8 leaves the right bar to gameSession.updateSoftKeys, and screens 22
        // and 23 leave both bars untouched.
        int leftSoftKeyText = -1, rightSoftKeyText = -1;
        // The default follows the memory class: 1 (plain colour) on low-memory devices and 0
        // (chalk-board backdrop) otherwise. Full-screen views below override it with 2.
        int backgroundMode;
        if (isLowMemory()) {
            backgroundMode = 1;
        } else {
            backgroundMode = 0;
        }

        Widget s = null;
        switch (index) {
            case 0:
            {//application startup screen
                DialogScreen ds = new DialogScreen(m, index, GameMIDlet.getFont(0),
                        null, 25, 26, 27, false);
                // onItemPressed case 0 mutes sound when entry 2 is chosen, so the preselection
                // follows the current sound state.
                if (!SoundPlayer.isMuted()) {
                    ds.setSelectedIndex(1);
                }
                attachSelectionFrame(ds);
                s = ds;
                leftSoftKeyText = 0;
                break;
            }
            case 1:
            {
                // The credit and splash screens (1 to 3) are full-screen: mode 2 clears the
                // backdrop, and useBackground false skips the resizing below.
                backgroundMode = 2;
                s = new CreditsScreen(m, index, (byte) 1, "/splash/", 22, (byte) 0);
                useBackground = false;
                break;
            }
            case 2:
            {
                backgroundMode = 2;
                s = new CreditsScene(m, index, 0, "/splash/", "/splash/mtv.png", 23);
                useBackground = false;
                break;
            }
            case 3:
                s = new SplashScreen(GameMIDlet.getFont(0));
                backgroundMode = 2;
                useBackground = false;
                break;
            case 4:
            {//game menu items
                // Six entries, which onItemPressed case 4 maps by position: 0 to screen 5, 1 to
                // 10, 2 to 23, 3 to 11, 4 to 15 and 5 to exit.
                s = createMenu(index, new int[]{2, 4, 45, 8, 6, 3});
                leftSoftKeyText = 0;
                rightSoftKeyText = 3;
                break;
            }
            case 5:
            {//game menu items
                // The previous match session and tournament are dropped before the menu is built,
                // so their memory can be reclaimed while the menu is created.
                releaseGameSession();
                tournament = null;
                System.gc();
                // Entries map to screens 24, the tournament loader (6 or 7), 25 and back to 4, in
                // that order.
                s = createMenu(index, new int[]{46, 48, 148, 1});
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                break;
            }
            case 6:
            {
                DialogScreen ds = new DialogScreen(m, index, GameMIDlet.getFont(0),
                        null, 52, 26, 27, false);
                // Entry 1 is preselected; in onItemPressed it leads to screen 9 with the
                // tournament just loaded, and entry 2 leads to the level menu.
                ds.setSelectedIndex(1);
                attachSelectionFrame(ds);
                s = ds;
                leftSoftKeyText = 0;
                break;
            }
            case 7:
            {//level selection menu
                int levelCount;
                // The visible level count follows the max stage: 0 gives 2 levels, 1 or 2 give 3,
                // and any other value gives 1.
                switch (BracketScreen.getMaxStage()) {
                    case 0:
                    {
                        levelCount = 2;
                        break;
                    }
                    case 1:
                    case 2:
                    {
                        levelCount = 3;
                        break;
                    }
                    default:
                    {
                        levelCount = 1;
                        break;
                    }
                }
                // One extra slot holds text 1 as the last entry. For example, max stage 1 gives
                // {49, 50, 51, 1}, so back sits at index 3, while max stage 0 gives {49, 50, 1}
                // with back at index 2, which onItemPressed remaps to 3.
                int[] levels = new int[levelCount + 1];
                for (byte i = 0; i < levelCount; i++) {
                    levels[i] = 49 + i;
                }
                levels[levelCount] = 1;
                s = createMenu(index, levels);
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                break;
            }
            case 8:
            {
                // The session is shown as is, not a new widget, and only its soft keys are
                // refreshed.
                s = gameSession;
                gameSession.updateSoftKeys();
                backgroundMode = 2;
                useBackground = false;
                rightSoftKeyText = -2;
                break;
            }
            case 9:
            {
                // The backdrop is only consulted when memory is not low, so on low-memory devices
                // it may be null here. In both cases tournament must be non-null.
                if (!isLowMemory()) {
                    backdrop.setSize(tournament.getSize());
                }

                // game view
                s = tournament;
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                useBackground = false;
                break;
            }
            case 10:
            {
                SoundToggleButton sb;
                // With vibration the list is {16, 18, 1}, so back sits at index 2; without it the
                // list is {16, 1} and back is index 1. onItemPressed case 10 depends on this
                // layout.
                if (SoundPlayer.isVibrationSupported()) {
                    sb = new SoundToggleButton(m, GameMIDlet.getFont(0), index, new int[]{16, 18, 1}, 2, 0, 15, 1, 17);
                } else {
                    sb = new SoundToggleButton(m, GameMIDlet.getFont(0), index, new int[]{16, 1}, 1, 0, 15, -1, -1);
                }
                s = sb;
                attachSelectionFrame(sb);
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                break;
            }
            case 11:
            {//ingame menu items
                s = createMenu(index, new int[]{9, 10, 11, 1});
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                break;
            }
            case 12:
            case 13:
            case 14:
                // screens 12, 13 and 14 show texts 12, 13 and 14
                s = new ScrollMenu(m, index, GameMIDlet.getFont(2), index, false, null);
                rightSoftKeyText = 1;
                break;
            case 15:
                // Unlike screens 12 to 14, this uses font 0 and a fixed text id 7.
                s = new ScrollMenu(m, index, getFont(0), 7, true);
                rightSoftKeyText = 1;
                break;
            case 16:
            {
                SoundToggleButton sb;
                if (SoundPlayer.isVibrationSupported()) {
                    // With vibration the entries are {21, 16, 18, 28, 30}, and indexes 0, 3 and 4
                    // matter in onItemPressed. Without vibration entry 18 is missing, so the
                    // dialogs move to indexes 2 and 3.
                    sb = new SoundToggleButton(m, GameMIDlet.getFont(0), index, new int[]{21, 16, 18, 28, 30}, 0, 1, 15, 2, 17);
                } else {
                    sb = new SoundToggleButton(m, GameMIDlet.getFont(0), index, new int[]{21, 16, 28, 30}, 0, 1, 15, -1, -1);
                }
                s = sb;
                attachSelectionFrame(sb);
                leftSoftKeyText = 0;
                rightSoftKeyText = 21;
                break;
            }
            case 17:
            {
                s = new DialogScreen(m, index, GameMIDlet.getFont(0),
                        null, 29, 26, 27, false);
                attachSelectionFrame((SelectableList) s);
                leftSoftKeyText = 0;
                break;
            }
            case 18:
            {
                // one of five random texts
                int textIndex = 31 + MathUtil.nextInt(5);
                s = new DialogScreen(m, index, GameMIDlet.getFont(0),
                        null, textIndex, 26, 27, false);
                attachSelectionFrame((SelectableList) s);
                leftSoftKeyText = 0;
                break;
            }
            case 19:
                // Screens 19, 20 and 21 are all loading screens with text 24 on the plain colour
                // background; they differ only in the action they run.
                s = new LoadingScreen(new LoadResourcesAction(this), GameMIDlet.getFont(0), 24);
                backgroundMode = 1;
                break;
            case 20:
                s = new LoadingScreen(new LoadMatchAssetsAction(this), GameMIDlet.getFont(0), 24);
                backgroundMode = 1;
                break;
            case 21:
                s = new LoadingScreen(pendingAction, GameMIDlet.getFont(0), 24);
                // pendingAction is cleared as soon as the loading screen holds the action, so a
                // second visit to screen 21 without a fresh show* call gets null.
                pendingAction = null;//use it only one time
                backgroundMode = 1;
                break;
            case 22:
            case 23:
            {
                // Both save-slot screens receive the current gameSession reference as it stands,
                // and they manage both soft keys themselves.
                s = new SaveSlotScreen(GameMIDlet.getFont(0), gameSession, index);
                leftSoftKeyText = -2;
                rightSoftKeyText = -2;
                break;
            }
            case 24:
            case 25:
            {
                // The bracket statics are reset before either cell-pick screen is built.
                BracketScreen.initStatics();

                s = new CellPickScreen(index);
                leftSoftKeyText = 0;
                rightSoftKeyText = 1;
                break;
            }
            case 26:
                s = new ScrollMenu(m, index, GameMIDlet.getFont(2), stringTable[151], false);
                backgroundMode = 1;
                rightSoftKeyText = 1;
                break;
            default:
                break;
        }

        // left soft key
        if (leftSoftKeyText != -2) {
            setSoftKey((byte) 0, leftSoftKeyText);
        }
        // right soft key
        if (rightSoftKeyText != -2) {
            setSoftKey((byte) 2, rightSoftKeyText);
        }
        // background handling
        applyBackground((byte) backgroundMode);

        // reposition the item
        if (useBackground) {
            if (backdrop == null) {
                if (s.getWidth2() > 0 && s.getHeight2() > 0) {
                    s.setSize(Math.min(GameScreen.screenWidth, s.getWidth2()), Math.min(GameScreen.screenHeight, s.getHeight2()));
                } else {
                    s.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
                }
            } else {
                backdrop.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
                backdrop.setPosition(0, 0);
                if (s.getWidth2() > 0 && s.getHeight2() > 0) {
                    s.setSize(Math.min(GameScreen.screenWidth, s.getWidth2()), Math.min(backdrop.getPlayableHeight(), s.getHeight2()));
                } else {
                    s.setSize(GameScreen.screenWidth, backdrop.getPlayableHeight());
                }
                // The shift has lower precedence than the subtraction, so this computes (screen -
                // widget) / 2; a 200-wide widget on a 240 screen sits at x 20.
                s.setPosition(GameScreen.screenWidth - s.getWidth2() >> 1, GameScreen.screenHeight - s.getHeight2() >> 1);
            }
        }
        
        // Transition style 0 is used for every screen.
        m.display.setTransition(s, (byte) 0);

        return index;
    }

    /** Sets the backdrop or a plain background colour. */
    private static final void applyBackground(byte mode) {
        GameMIDlet m = (GameMIDlet) instance;
        switch (mode) {
            case 0:
                m.display.setBackdrop(backdrop, true);
                break;
            case 2:
                m.display.setBackdrop(null, false);
                m.display.setBackgroundColor(-1);
                break;
            default:
                m.display.setBackdrop(null, false);
                m.display.setBackgroundColor(0x482F);
                break;
        }
    }

    private static final ChoiceMenu createMenu(int id, int[] options) {
        // Every menu gets font 0 and a fresh selection frame.
        ChoiceMenu s = new ChoiceMenu((GameMIDlet) instance, id, GameMIDlet.getFont(0), options);
        attachSelectionFrame(s);
        return s;
    }

    public static final boolean isLowMemory() {
        return lowMemory;
    }

    public static final void showTrophy() {
        pendingAction = null;
        // Screen 21 wraps this action in a loading screen and clears pendingAction, so each show*
        // call is good for one visit.
        pendingAction = new ShowTrophyAction();
        showScreen(21);
    }

    public static final void watchReplay(SaveState replay) {
        pendingAction = null;
        pendingAction = new WatchReplayAction(replay);
        showScreen(21);
    }

    public static final void startMatch(byte level, byte stage, int keeperAggression, byte matchType, PlayerState sideA, PlayerState sideB) {
        pendingAction = null;

        // The constructor takes the arguments in a different order from this method: match type
        // first, then level, keeper aggression, stage and the two sides.
        pendingAction = new LaunchAction(matchType, level, keeperAggression, stage, sideA, sideB);

        showScreen(21);
    }

    public static final void onMatchEnded(MatchScreen match) {
        // Match types 0 and 1 both report to the tournament, which must be non-null. Any other type
        // returns to the main menu.
        switch (match.getMatchType()) {
            case 0: {
                tournament.onMatchResult(match);
                break;
            }
            case 1: {
                tournament.onMatchResult(match);
                break;
            }
            default:
                showScreen(4);
                break;
        }
    }

    /** Implements the basic behaviour of the menu items. */
    public final void onItemPressed(SelectableList source, int itemId, int menuIndex) {
        // itemId is the id the list was built with, and menuIndex is the chosen entry. Cases 0, 1
        // and 2 chain the startup screens 1, 2 and 3.
        switch (itemId) {
            case 0:
            {
                // Choosing entry 2 on the startup dialog mutes the sound. The startup
                // dialog preselects entry 1 only when sound is not muted.
                SoundPlayer.setMuted(menuIndex == 2);
                showScreen(1);
                break;
            }
            case 1:
            {
                showScreen(2);
                break;
            }
            case 2:
            {
                showScreen(3);
                break;
            }
            case 4: {//main menu screen
                switch (menuIndex) {
                    case 0:
                        showScreen(5);
                        break;
                    case 1:
                        showScreen(10);
                        break;
                    case 2:
                        showScreen(23);
                        break;
                    case 3:
                        showScreen(11);
                        break;
                    case 4:
                        showScreen(15);
                        break;
                    case 5:
                    {//application exit
                        // Settings are written before forceDestroy, because shutdown does not
                        // return here.
                        SoundPlayer.saveSettings();
                        forceDestroy();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 5:
            {//game menu screen
                switch (menuIndex) {
                    case 0:
                        showScreen(24);
                        break;
                    case 1:
                        // When a tournament can be loaded with stage -1, dialog 6 is shown.
                        // Otherwise the level menu is opened directly.
                        if (tryLoadTournament()) {
                            showScreen(6);
                            break;
                        }
                        showScreen(7);
                        break;
                    case 2:
                        showScreen(25);
                        break;
                    case 3:
                        showScreen(4);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 6:
            {
                // Entries 1 and 2 match the preselection set when screen 6 is built; any other
                // index does nothing.
                switch (menuIndex) {
                    case 1:
                        showScreen(9);
                        break;
                    case 2:
                        showScreen(7);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 7:
            {//level selection screen
                try {
                    // This maps the index to the menu built in advance. With max stage 0, index 2
                    // (back) becomes 3. With a max stage outside 0 to 2, the menu is {49, 1}, so
                    // any index but 0 becomes 3. For max stage 1 or 2, indexes 0 to 3 are used as
                    // they are.
                    switch (BracketScreen.getMaxStage()) {//adaption to levels progress
                        default:
                        {
                            switch (menuIndex) {
                                case 0:
                                {
                                    break;
                                }
                                default:
                                    menuIndex = 3;
                                    break;
                            }
                            break;
                        }
                        case 0:
                        {
                            switch (menuIndex) {
                                case 0:
                                case 1:
                                {
                                    break;
                                }
                                default:
                                    menuIndex = 3;
                                    break;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                            break;
                    }
                    switch (menuIndex) {
                        case 0: {//level 1
                            tournament = new BracketScreen((byte) 0);
                            break;
                        }
                        case 1: {//level 2
                            tournament = new BracketScreen((byte) 1);
                            break;
                        }
                        case 2: {//level 3
                            tournament = new BracketScreen((byte) 2);
                            break;
                        }
                        case 3: {//back
                            // This returns early so that the showScreen(9) below is skipped when
                            // no tournament was chosen.
                            showScreen(5);
                            return;
                        }
                        default:
                            break;
                    }

                    // For an unmatched menuIndex, tournament keeps its previous value, which may
                    // be null.
                    showScreen(9);
                } catch (Exception ex) {
                    // Any failure while building the level's tournament shuts the application down.
                    forceDestroy();
                }

                break;
            }
            case 10:
            {
                // The back index is 2 with vibration and 1 without, matching the two lists built
                // in advance; only back saves settings and leaves.
                if (SoundPlayer.isVibrationSupported()) {
                    switch (menuIndex) {
                        case 2:
                            SoundPlayer.saveSettings();
                            showScreen(4);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 1:
                        SoundPlayer.saveSettings();
                        showScreen(4);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 11: {//in-game menu screen
                switch (menuIndex) {
                    case 0:
                        showScreen(12);
                        break;
                    case 1:
                        showScreen(13);
                        break;
                    case 2:
                        showScreen(14);
                        break;
                    case 3:
                        showScreen(4);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Each text screen reached from the in-game menu returns to it.
            case 12:
            case 13:
            case 14:
                showScreen(11);
                break;
            case 15:
                showScreen(4);
                break;
            case 16:
            {
                // Index 0 saves settings and resumes the match on screen 8; the dialog indexes are
                // shifted by one when vibration is absent.
                if (SoundPlayer.isVibrationSupported()) {
                    switch (menuIndex) {
                        case 0:
                            SoundPlayer.saveSettings();
                            showScreen(8);
                            break;
                        case 3:
                            showScreen(17);
                            break;
                        case 4:
                            showScreen(18);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        SoundPlayer.saveSettings();
                        showScreen(8);
                        break;
                    case 2:
                        showScreen(17);
                        break;
                    case 3:
                        showScreen(18);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 17:
            {
                // Entry 1 saves settings and goes to the main menu, and entry 2 returns to options
                // screen 16.
                switch (menuIndex) {
                    case 1:
                        SoundPlayer.saveSettings();
                        showScreen(4);
                        break;
                    case 2:
                        showScreen(16);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 18:
            {
                // Entry 1 saves settings and shuts the application down, and entry 2 returns to
                // screen 16.
                switch (menuIndex) {
                    case 1:
                        SoundPlayer.saveSettings();
                        forceDestroy();
                        break;
                    case 2:
                        showScreen(16);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    public static final ChalkBoardScene getBackdrop() {
        return backdrop;
    }

    /**
     * Moves the shared frame onto the newly selected entry of the list that reported it.
     */
    public final void onItemSelected(SelectableList source, int listId, int index) {
        frameItem(source.get(index));
    }

    public static final void frameItem(Widget item) {
        // This requires attachSelectionFrame (or setSelectionFrame) to have set selectionFrame
        // first.
        selectionFrame.layoutChildren(item);
    }

    /**
     * Gives the list its own new frame, attached with arguments 1 and 20, then re-applies the
     * current selection index. If any step throws, the application is shut down.
     */
    public static final void attachSelectionFrame(SelectableList list) {
        try {
            selectionFrame = new SelectionFrame();
            list.setContent(selectionFrame, (byte) 1, 20);
            list.setSelectedIndex(list.getSelectedIndex());
        } catch (Exception e) {
            forceDestroy();
        }
    }

    /** Shows text textId on the soft-key bar of slot 0 (left) or 2 (right). */
    public static final void setSoftKey(byte slot, int textId) {
        setSoftKey(slot, textId, 0);
    }

    /** Shows text textId on a soft-key bar after delay milliseconds. */
    public static final void setSoftKey(byte slot, int textId, int delay) {
        // A negative text id clears the bar, and in that case the delay argument is ignored and 0
        // is used.
        if (textId < 0) {
            setSoftKeyItem(slot, null, true, 0);
        } else {
            try {
                setSoftKeyItem(slot, new TextLabel(GameMIDlet.getFont(2), AppMidlet.getString(textId)), true, delay);
            } catch (Exception e) {
            }
        }
    }

    /** Shows a widget on a soft-key bar. */
    public static final void setSoftKeyItem(byte slot, Widget item, boolean slideIn, int delay) {
        switch (slot) {
            case 0:
                // Before the bars are registered, labels are silently dropped. Only slots 0 and 2
                // exist.
                if (leftSoftKey != null) {
                    leftSoftKey.start(item, delay, slideIn);
                }
                break;
            case 2:
                if (rightSoftKey != null) {
                    rightSoftKey.start(item, delay, slideIn);
                }
                break;
            default:
                break;
        }
    }

    public static final BitmapFont getFont(int i) {
        return fonts[i];
    }

    /**
     * Releases the session before dropping the reference, and runs System.gc even when there was
     * nothing to release.
     */
    public static final void releaseGameSession() {
        if (gameSession != null) {
            gameSession.release();
            gameSession = null;
        }
        System.gc();
    }

    /**
     * Stage -1 asks BracketScreen for the stored tournament; any exception returns false, and the
     * caller then opens the level menu.
     */
    private final boolean tryLoadTournament() {
        try {
            // The previous tournament is cleared before the new one is built, so a failed build
            // leaves tournament null.
            tournament = null;
            tournament = new BracketScreen((byte) -1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static BitmapFont[] getFonts() {
        return fonts;
    }

    /**
     * Each setter returns its argument, so a caller can store and use the value in one expression.
     */
    public static SelectionFrame setSelectionFrame(SelectionFrame selectionFrame) {
        GameMIDlet.selectionFrame = selectionFrame;
        return selectionFrame;
    }

    public static SoftKeyBar setLeftSoftKey(SoftKeyBar leftSoftKey) {
        GameMIDlet.leftSoftKey = leftSoftKey;
        return leftSoftKey;
    }

    public static SoftKeyBar setRightSoftKey(SoftKeyBar rightSoftKey) {
        GameMIDlet.rightSoftKey = rightSoftKey;
        return rightSoftKey;
    }

    public static ChalkBoardScene setBackdrop(ChalkBoardScene backdrop) {
        GameMIDlet.backdrop = backdrop;
        return backdrop;
    }

    public static SoftKeyBar getLeftSoftKey() {
        return leftSoftKey;
    }

    public static SoftKeyBar getRightSoftKey() {
        return rightSoftKey;
    }

    public static MatchScreen setGameSession(MatchScreen gameSession) {
        GameMIDlet.gameSession = gameSession;
        return gameSession;
    }

    public static byte getCurrentScreenId() {
        // currentScreenId is inherited from AppMidlet and is not written anywhere in this class.
        return currentScreenId;
    }
}
