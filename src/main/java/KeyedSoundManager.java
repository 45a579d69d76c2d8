/*
 * Plays MIDI resources through MMAPI Players. A slot's Player is created, given its loop count and
 * realized on its first play, then reused. Each of the four channels remembers the Player it last
 * started, so that channel can be stopped.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * SoundManager over MMAPI: one Player per slot, made when the slot first plays. A sound that
 * cannot play leaves the game silent.
 */
public class KeyedSoundManager extends SoundManager
{
    private final int[] resourceIds;
    private final int[] loopCounts;
    final Player[] players;
    /**
     * A slot played on two channels shares one Player, so stopping either channel stops it.
     */
    final Player[] channels = new Player[4];
    private boolean enabled;
    
    public KeyedSoundManager(final BaseCanvas canvas, final int slots) {
        this.resourceIds = new int[slots];
        this.loopCounts = new int[slots];
        this.players = new Player[slots];
    }
    
    public void registerSound(final int slot, final int resourceId, final int loopCount, final int type) {
        this.resourceIds[slot] = resourceId;
        this.loopCounts[slot] = loopCount;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            for (int i = 0; i < this.channels.length; ++i) {
                this.stopChannel(i);
            }
        }
    }
    
    public void play(final int channel, final int slot) {
        // The channel is stopped even when sound is off, so calling play while disabled silences
        // it.
        this.stopChannel(channel);
        if (!this.enabled) {
            return;
        }
        try {
            if (this.players[slot] == null) {
                this.players[slot] = Manager.createPlayer(Resources.open(this.resourceIds[slot], ".mid"), "audio/midi");
                this.players[slot].setLoopCount(this.loopCounts[slot]);
                this.players[slot].realize();
            }
            // Rewinds a reused Player so it starts from the beginning.
            this.players[slot].setMediaTime(0);
            this.players[slot].start();
            this.channels[channel] = this.players[slot];
        }
        catch (final Exception e) {
            // On failure the channel stays empty, because it was cleared above and not reassigned.
            System.out.println("sound " + slot + ": " + e);
        }
    }
    
    public void stopChannel(final int channel) {
        if (this.channels[channel] != null) {
            try {
                this.channels[channel].stop();
            }
            catch (final MediaException e) {
            }
            this.channels[channel] = null;
        }
    }
}
