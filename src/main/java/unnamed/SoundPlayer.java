/*
 * Manages one shared audio Player, vibration, and the saved mute and vibration flags through
 * static state guarded by a single ThreadLock. load builds the track table, pairing each path with
 * a MIME type found from its extension, checks vibration support and reads the saved flags.
 * playTrack hands playback to a new MediaStarter thread, while release and stopPlayer tear down or
 * stop the current Player. The instance exists to be passed to AppMidlet's record calls, where
 * writeTo and readFrom store the two flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//------------------------------------------------------------------------------
//
// SOUNDPLAYER
//
//------------------------------------------------------------------------------
public final class SoundPlayer
    implements Persistable
{
    //--------------------------------------------------------------------------
    // Private constants
    //--------------------------------------------------------------------------
    private static final long MUTE_DELAY = 1000 / 2; // At most two changes per second.
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private static long lastCallTime;
    /**
     * All state is static, so every caller shares one player, one mute flag and one vibration
     * setting.
     */
    private static boolean muted;
    
    /**
     * load's vibrate(0) probe runs before loadSettings, so on the first load it still sees this
     * initial true.
     */
    private static boolean vibrationEnabled = true;
    
    /**
     * -1 means no track is set; release puts it back.
     */
    private static byte currentTrackId = -1;
    /**
     * Null until load runs; vibrate catches the resulting exception and returns false.
     */
    private static Display display;
    
    //--------------------------------------------------------------------------
    // Protected fields
    //--------------------------------------------------------------------------
    protected static Player player;
    /**
     * Row i holds track i's path and its MIME type, which is null for an unknown extension.
     */
    protected static String[][] trackTable;
    /**
     * The record location used by saveSettings and loadSettings; set by load.
     */
    protected static String settingsStore;
    protected static int settingsRecordId;
    
    //--------------------------------------------------------------------------
    // Public constants
    //--------------------------------------------------------------------------
    public static final String[] WAV_EXTS = new String[] { "wav" };
    public static final String[] AMR_EXTS = new String[] { "amr" };
    public static final String[] MP3_EXTS = new String[] { "mp3", "mp4" };
    public static final String[] MIDI_EXTS = new String[] { "mid", "midi" };
    /**
     * Computed once at class initialisation; a null protocol asks MMAPI for the types supported
     * over any protocol.
     */
    private static final String[] supportedTypes = Manager.getSupportedContentTypes(null); 
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private static final Hashtable mimeTypes = new Hashtable();
    
    private static SoundPlayer instance;
    
    /**
     * Stays true until load decides.
     */
    private static boolean vibrationSupported = true;
    
    private static final ThreadLock lock = new ThreadLock();
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    private SoundPlayer()
    {
        // Build the media type hashtable.
        int i = 0;
        // The constructor fills the static mimeTypes table; load creates the instance only when
        // none exists, so this runs once.
        for (; i < WAV_EXTS.length;  i++) mimeTypes.put(WAV_EXTS[i], "audio/x-wav");
        for (i = 0; i < AMR_EXTS.length;  i++) mimeTypes.put(AMR_EXTS[i], "audio/amr");
        for (i = 0; i < MP3_EXTS.length;  i++) mimeTypes.put(MP3_EXTS[i], "audio/mpeg");
        for (i = 0; i < MIDI_EXTS.length; i++) mimeTypes.put(MIDI_EXTS[i], "audio/midi");
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final boolean isVibrationSupported()
    {
        return vibrationSupported;
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final boolean vibrate(int duration)
    {
        // The if covers the whole try statement. With vibration enabled, the result is what
        // Display.vibrate returns, or false if the call throws.
        if (vibrationEnabled)
        try
        {
            return display.vibrate(duration);
        }
        catch (Exception e)
        {
            return false;
        }
        // With vibration switched off, none is attempted.
        return false;
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final void setVibrationEnabled(boolean enabled)
    {
        // A running vibration is stopped while vibrate still sees the old setting.
        if (!enabled) vibrate(0);
        vibrationEnabled = enabled;
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void load(String storeName, int recordId, String[] trackPaths)
    {
        // Must run before playback or settings calls, since it sets display, the track table and
        // the settings location. A repeat call keeps the first instance but replaces display and,
        // when paths are given, the track table.
        lock.acquire();
        
        if (instance == null) instance = new SoundPlayer();
        
        display = Display.getDisplay(AppMidlet.getInstance());
        
        // Check if we can vibrate.
        switch (AppMidlet.getPlatform())
        {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                vibrationSupported = true;
                break;
                
            default:
                // For platform codes not listed, a screen height of 240 or more counts as support.
                // Only smaller screens try vibrate(0), whose result also depends on
                // vibrationEnabled at that moment.
                vibrationSupported = (GameScreen.screenHeight >= 240 || vibrate(0));
                break;
        }
        
        // Null or empty trackPaths leave any earlier table in place.
        if ((trackPaths != null) && (trackPaths.length > 0))
        {
            trackTable = new String[trackPaths.length][2];
            for (int i = 0; i < trackTable.length; ++i)
            {
                trackTable[i][0] = trackPaths[i];
                
                // The MIME type is looked up by the file extension.
                final char[] chars = trackPaths[i].toCharArray();
                // The scan stops at the last dot; with no dot, k ends at -1 and the whole
                // lower-cased path becomes the lookup key. Example: "/sfx/Goal.WAV" gives "wav"
                // and audio/x-wav.
                int k = chars.length - 1;
                for (; (k >= 0) && (chars[k] != '.'); --k);
                final String extension = trackPaths[i].substring(k + 1).toLowerCase();
                trackTable[i][1] = (String)mimeTypes.get(extension);
            }
        }
        
        settingsStore = storeName;
        settingsRecordId = recordId;
        // Needs the store and record id set just above and the instance created at the top.
        loadSettings();
        
        lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Package operations
    //--------------------------------------------------------------------------
    static final void release(boolean acquireLock)
    {
        // acquireLock false is for callers that already hold lock, such as code running inside it.
        if (acquireLock) lock.acquire();

        if (player != null)
        {
            // Deallocate comes before close, each ignoring failures; afterwards there is no
            // player, and the track id is cleared.
            try { player.deallocate(); }
            catch (Exception e) { }
            try { player.close(); }
            catch (Exception e) { }
        
            player = null;
        }
        
        // Clean up.
        System.gc();
        currentTrackId = -1;
        
        if (acquireLock) lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void releaseAll()
    {
        release(true);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void stopPlayer(boolean acquireLock)
    {
        // Unlike release, this keeps the Player and currentTrackId and only stops playback.
        if (acquireLock) lock.acquire();

        if (player != null)
        {
            try { player.stop(); }
            catch (Exception e) { }
        }
            
        if (acquireLock) lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void playTrack(int trackId)
    {
        playTrack(trackId, 1);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void playTrack(int trackId, int loopCount)
    {
        // Use a MediaStarter, and make this call entirely async.
        Thread starter = new MediaStarter(trackId, loopCount);
        // Each call starts a new thread and returns at once; the yield gives that thread a chance
        // to run before the caller continues. Exceptions in the thread do not reach the caller.
        starter.setPriority(Thread.MAX_PRIORITY);
        starter.start();
        Thread.yield();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void setMuted(boolean mute)
    {
        lock.acquire();
        long now = System.currentTimeMillis();
        // lastCallTime starts at 0, so the first call passes. A call within MUTE_DELAY of the last
        // accepted one is dropped, not deferred: with calls at 1000 and 1300 ms, the second has no
        // effect.
        if (now - lastCallTime >= MUTE_DELAY)
        {
            lastCallTime = now;
            muted = mute;
            // stopPlayer(false) because the lock is already held here. Unmuting does not restart
            // any track.
            if (mute) stopPlayer(false);
        }
        lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final boolean isMuted()
    {
        return muted;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void saveSettings()
    {
        try
        {
            // Any exception is ignored, so a failed save leaves no trace.
            AppMidlet.saveRecord(settingsStore, settingsRecordId, instance);
        }
        catch (Exception e)
        {
        }
    }
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void loadSettings()
    {
        try
        {
            // Any exception is ignored, leaving the flags as they were before the failing read.
            AppMidlet.loadRecord(settingsStore, settingsRecordId, instance);
        }
        catch (Exception e)
        {
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void writeTo(DataOutputStream out) throws IOException
    {
        // Two booleans, muted then vibrationEnabled; readFrom reads them in the same order.
        out.writeBoolean(muted);
        out.writeBoolean(vibrationEnabled);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void readFrom(DataInputStream in)
    {
        try
        {
            // Writes straight into the static flags, bypassing setMuted's delay and without
            // stopping a playing track. Stream errors leave through rethrow.
            muted = in.readBoolean();
            vibrationEnabled = in.readBoolean();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final boolean isPlaying()
    {
        try {
            // Holding the lock keeps release(true) from clearing player between the null check and
            // getState. Any exception counts as not playing, and finally releases the lock on
            // every path.
            lock.acquire();
            return (player != null) && (player.getState() == Player.STARTED);
        }
        catch (Exception e) { return false; }
        finally { lock.release(); }
    }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static ThreadLock getLock() { return lock; }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static byte getTrackId()
    {
        return currentTrackId;
    }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static Display getDisplay()
    {
        return display;
    }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static byte setTrackId(byte id)
    {
        // Returns the stored id.
        return (currentTrackId = id);
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    // Passes any exception on unchanged, also checked ones.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Same erasure trick as in SaveSlot: the original Throwable passes out while callers still
        // write throw rethrow(e).
        throw (T) thrown;
    }
}
