/*
 * Saves and restores a BracketScreen's progress through the Persistable stream calls, reaching the
 * owner's mode, stage, four teams and two scores through BracketScreen's static accessors. What
 * each call does is chosen beforehand with setState. The save states write either the full record
 * or a short one whose mode is -2, and the load state reads the full record back. Reading a mode
 * of -2 aborts the load with an exception passed out through rethrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//------------------------------------------------------------------------------
//
// SAVESLOT
//
//------------------------------------------------------------------------------
final class SaveSlot
implements Persistable
{
    //--------------------------------------------------------------------------
    // Private constants
    //--------------------------------------------------------------------------
    private final byte STATE_SAVE_BRACKET = 0;
    /**
     * writeTo writes only in SAVE_BRACKET or SAVE_NO_BRACKET; readFrom reads only in LOAD. Other
     * states do nothing.
     */
    private final byte STATE_LOAD = 1;
    private final byte STATE_SAVE_NO_BRACKET = 2;
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private byte state;
    private final BracketScreen owner;
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    SaveSlot(BracketScreen owner)
    {
        this.owner = owner;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void writeTo(DataOutputStream p_output) throws IOException
    {
        // state is 0 until setState runs, so a new slot writes the full record. Full layout:
        // maxStage, mode and stage as bytes, four team records in index order, then two scores as
        // shorts, of which writeShort keeps the low 16 bits. readFrom must read them in this same
        // order.
        switch (state)
        {
            default:
                return;
                
            case STATE_SAVE_BRACKET:
                p_output.writeByte(BracketScreen.getMaxStage());
                p_output.writeByte(BracketScreen.getModeOf(owner));
                p_output.writeByte(BracketScreen.getStageOf(owner));
                for (byte i = 0; i < 4; ++i) BracketScreen.getTeamsOf(owner)[i].writeTo(p_output);
                p_output.writeShort(BracketScreen.getScoresOf(owner)[0]);
                p_output.writeShort(BracketScreen.getScoresOf(owner)[1]);
                break;
                
            case STATE_SAVE_NO_BRACKET:
                p_output.writeByte(BracketScreen.getMaxStage());
                // The short record is only maxStage and the -2 marker that readFrom checks for.
                p_output.writeByte(-2);
                break;
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void readFrom(DataInputStream p_input)
    {
        try
        {
            switch (state)
            {
                default:
                    break;
                    
                case STATE_LOAD:
                    // Fields are applied to the owner as they are read, so a load aborted at the
                    // -2 marker has already set maxStage and the mode.
                    BracketScreen.setMaxStage(p_input.readByte());
                    BracketScreen.setModeOf(owner, p_input.readByte());
                    // A mode of -2 marks a finished save.
                    if (BracketScreen.getModeOf((owner)) == -2) throw new Exception();
                    // Team objects are created before their records are read and sorted only after
                    // all four are in.
                    BracketScreen.initTeamsOf(owner);
                    
                    byte stage = p_input.readByte();
                    for (byte i = 0; i < 4; ++i) BracketScreen.getTeamsOf(owner)[i].readFrom(p_input);
                    BracketScreen.sortTeamsOf(owner);
                    
                    // Scores are read only for stages 6 to 8, after copyFinalistsOf. For other
                    // stages, the two shorts that writeTo stores stay unread at the end of the
                    // record.
                    switch (stage)
                    {
                        case 6:
                        case 7:
                        case 8:
                            BracketScreen.copyFinalistsOf(owner);

                            BracketScreen.getScoresOf(owner)[0] = p_input.readShort();
                            BracketScreen.getScoresOf(owner)[1] = p_input.readShort();
                            break;
                    }
                    
                    // The stage is set last, after teams, finalists and scores are in place.
                    BracketScreen.setStageOf(owner, stage);
                    break;
            }
        }
        catch (Throwable e)
        {
            // Any failure, including the -2 marker and stream errors, leaves this method as the
            // original Throwable.
            throw rethrow(e);
        }
        
    }

    //--------------------------------------------------------------------------
    // Package operations
    //--------------------------------------------------------------------------
    static byte setState(SaveSlot slot, byte state)
    {
        // Returns the stored value, so the call can be used inside an expression.
        return (slot.state = state);
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    // Passes any exception on unchanged, also checked ones.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at run time and the original Throwable is
        // thrown. The RuntimeException return type only lets callers write throw rethrow(e), so
        // the compiler sees that path end.
        throw (T) thrown;
    }

}
