/*
 * Pauses a round of chapter 0. Screen 12 stops the music, and resuming keeps ramTimer and restarts
 * slot 4. Row 1 of the pause menu toggles sound, and quitting goes through screen 46 before
 * reaching the menu with ramSprite cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameHarness
{
    @Test
    public void pauseResumesTheSameRoundTogglesSoundAndAsksBeforeQuitting() throws Exception {
        this.start();
        this.toMainMenu(true);
        this.play(0);
        this.frames(20);
        this.press(SOFT_RIGHT);
        assertEquals(12, ArcheryGame.screenState);
        assertEquals(-1, music());
        // The twenty paused frames must not change ramTimer, so the value read here must match
        // after resuming.
        final Object timer = this.field("ramTimer");
        this.frames(20);
        this.press(SOFT_LEFT);
        assertEquals(15, ArcheryGame.screenState);
        assertEquals(timer, this.field("ramTimer"));
        assertEquals(4, music());
        // Pause again, then row 1 with the left soft key turns sound off.
        this.press(SOFT_RIGHT);
        this.frames(3);
        this.press(DOWN);
        this.frames(3);
        this.press(SOFT_LEFT);
        assertFalse(ArcheryGame.soundEnabled);
        // The right soft key opens the quit question; its right soft key returns to pause and its
        // left quits.
        this.press(SOFT_RIGHT);
        assertEquals(46, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        assertEquals(12, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        this.press(SOFT_LEFT);
        assertEquals(3, ArcheryGame.screenState);
        assertTrue(this.game.ramSprite == null);
    }
}
