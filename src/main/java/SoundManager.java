/**
 * Plays registered sounds on channels.
 */
public abstract class SoundManager
{
    /**
     * Registers resource id in slot; loopCount -1 loops for ever, 1 plays once; type 0 is MIDI.
     */
    public abstract void registerSound(int slot, int resourceId, int loopCount, int type);
    
    public abstract void setEnabled(boolean enabled);
    
    /**
     * Starts the sound of a registered slot on channel.
     */
    public abstract void play(int channel, int slot);
    
    public abstract void stopChannel(int channel);
}
