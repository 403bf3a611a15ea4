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
    private static final long INTERRUPT_DELAY = 1000 / 2; // At most two changes per second.
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private static long lastCallTime;
    /**
     * All state is static, so every caller shares one player, one interruption flag and one sound
     * setting.
     */
    private static boolean interrupted;
    
    private static boolean soundEnabled = true;
    
    private static byte currentPlayerId = -1;
    private static Display display;
    
    //--------------------------------------------------------------------------
    // Protected fields
    //--------------------------------------------------------------------------
    protected static Player player;
    protected static String[][] trackTable;
    protected static String currentName;
    protected static int currentLoops;
    
    //--------------------------------------------------------------------------
    // Public constants
    //--------------------------------------------------------------------------
    public static final String[] WAV_EXTS = new String[] { "wav" };
    public static final String[] AMR_EXTS = new String[] { "amr" };
    public static final String[] MP3_EXTS = new String[] { "mp3", "mp4" };
    public static final String[] MIDI_EXTS = new String[] { "mid", "midi" };
    /**
     * The supported types are queried once, at class initialisation.
     */
    private static final String[] supportedTypes = Manager.getSupportedContentTypes(null); 
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private static final Hashtable mimeTypes = new Hashtable();
    
    private static SoundPlayer instance;
    
    private static boolean vibrationSupported = true;
    
    private static final ThreadLock lock = new ThreadLock();
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    private SoundPlayer()
    {
        // Build the media type hashtable.
        int i = 0;
        // The keys are lowercase; load lowercases each extension before the lookup.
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
    public static final boolean vibrate(int timeout)
    {
        if (soundEnabled)
        try
        {
            // Before load has set the display, the call fails and is reported as false.
            return display.vibrate(timeout);
        }
        catch (Exception e)
        {
            return false;
        }
        // With sound disabled, no vibration is attempted.
        return false;
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final void setSoundEnabled(boolean p_isEnabled)
    {
        // A running vibration is stopped while vibrate still sees the old setting.
        if (!p_isEnabled) vibrate(0);
        soundEnabled = p_isEnabled;
    }
    
    //--------------------------------------------------------------------------
    // Public accessor operations
    //--------------------------------------------------------------------------
    public static final boolean isSoundEnabled()
    {
        return soundEnabled;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void load(String p_sound, int p_loopCount, String[] p_uriSet)
    {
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
                // Platforms 2, 3, 5, 6 and 7 are assumed to vibrate. Elsewhere a screen at least
                // 240 px tall counts as supported; otherwise a zero-length vibrate serves as the
                // probe.
                vibrationSupported = (GameScreen.screenHeight >= 240 || vibrate(0));
                break;
        }
        
        // A null or empty set keeps the previous track table.
        if ((p_uriSet != null) && (p_uriSet.length > 0))
        {
            trackTable = new String[p_uriSet.length][2];
            for (int i = 0; i < trackTable.length; ++i)
            {
                trackTable[i][0] = p_uriSet[i];
                
                // The MIME type is looked up by the file extension.
                final char[] chars = p_uriSet[i].toCharArray();
                int k = chars.length - 1;
                // This scans back to the last dot. With no dot, k ends at -1 and the whole name
                // becomes the extension; an unknown extension stores a null MIME type.
                for (; (k >= 0) && (chars[k] != '.'); --k);
                final String byUri = p_uriSet[i].substring(k + 1).toLowerCase();
                trackTable[i][1] = (String)mimeTypes.get(byUri);
            }
        }
        
        currentName = p_sound;
        currentLoops = p_loopCount;
        // The stored record is reloaded while the lock is still held.
        stopTrack();
        
        lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private static final void release(boolean acquireLock)
    {
        // Callers that already hold the lock pass false.
        if (acquireLock) lock.acquire();

        if (player != null)
        {
            // Separate try blocks let close run even when deallocate fails.
            try { player.deallocate(); }
            catch (Exception e) { }
            try { player.close(); }
            catch (Exception e) { }
        
            player = null;
        }
        
        // Clean up.
        System.gc();
        // -1 marks that no player is active.
        currentPlayerId = -1;
        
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
    public static final void vibrateAsync(int timeout)
    {
        startVibration(timeout, 1);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void startVibration(int id, int loopCount)
    {
        // Use a MediaStarter, and make this call entirely async.
        Thread starter = new MediaStarter(id, loopCount);
        starter.setPriority(Thread.MAX_PRIORITY);
        starter.start();
        // Yielding gives the maximum-priority starter thread a chance to run at once.
        Thread.yield();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void setInterrupted(boolean interval)
    {
        lock.acquire();
        long now = System.currentTimeMillis();
        // Calls within 500 ms of the last accepted one are dropped, not queued, so a quick on-off
        // pair can leave the first value set.
        if (now - lastCallTime >= INTERRUPT_DELAY)
        {
            lastCallTime = now;
            interrupted = interval;
            // false is passed because this method already holds the lock.
            if (interval) stopPlayer(false);
        }
        lock.release();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final boolean isInterrupted()
    {
        return interrupted;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void playTrack()
    {
        try
        {
            // saveRecord persists this instance through writeTo. Any failure is ignored.
            AppMidlet.saveRecord(currentName, currentLoops, instance);
        }
        catch (Exception e)
        {
        }
    }
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final void stopTrack()
    {
        try
        {
            AppMidlet.loadRecord(currentName, currentLoops, instance);
        }
        catch (Exception e)
        {
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void writeTo(DataOutputStream p_output) throws IOException
    {
        // This field order must match readFrom.
        p_output.writeBoolean(interrupted);
        p_output.writeBoolean(soundEnabled);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void readFrom(DataInputStream p_input)
    {
        try
        {
            interrupted = p_input.readBoolean();
            soundEnabled = p_input.readBoolean();
        }
        catch (Throwable e)
        {
            // The exception is rethrown unchanged, because readFrom declares no checked exception.
            throw rethrow(e);
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final boolean isPlaying()
    {
        try {
            lock.acquire();
            // The finally block releases the lock on every path, including the return.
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
    static boolean wasInterrupted()
    {
        return interrupted;
    }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static byte getPlayerId()
    {
        return currentPlayerId;
    }
    
    //--------------------------------------------------------------------------
    // Package accessor operations
    //--------------------------------------------------------------------------
    static void releaseResources(boolean acquireLock)
    {
        release(acquireLock);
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
    static byte setPlayerId(byte id)
    {
        return (currentPlayerId = id);
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    // Passes any exception on unchanged, also checked ones.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked after erasure, so checked exceptions pass through without being
        // wrapped.
        throw (T) thrown;
    }
}
