/*
 * Checks that Yes on the exit question (screen 11) clears running, moves the emulator off this
 * MIDlet, and saves the high scores so that a restart reads them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends GameHarness
{
    @Test
    public void yesSavesTheScoresAndClosesTheMidletAndTheNextStartReadsThem() throws Exception {
        this.start();
        this.toMainMenu(false);
        ArcheryGame.highScores[2] = 1700;
        // Up from row 0 wraps to the last row, which opens screen 11.
        this.press(UP);
        this.frames(3);
        this.press(FIRE);
        assertEquals(11, ArcheryGame.screenState);
        // The harness stopped the loop in launch, so running is set here to show that the left
        // soft key clears it.
        this.game.running = true;
        this.press(SOFT_LEFT);
        assertFalse(this.game.running);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == midlet);
        this.restart();
        // restart() zeroes the scores and the unlock count first, so these values can only come
        // from the saved record.
        assertEquals(1700, ArcheryGame.highScores[2]);
        assertEquals(1, ArcheryGame.chapterUnlockCount);
    }
}
