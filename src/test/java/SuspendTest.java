/*
 * Checks that hideNotify stops the music, which music() reports as -1, and that showNotify
 * restarts the current screen's music: id 0 on the title and id 4 in the round that play(0)
 * starts. In a round, hiding also moves to the pause menu (state 12), which stays silent until the
 * left soft key resumes play (state 15).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SuspendTest extends GameHarness
{
    @Test
    public void aSuspendStopsTheMusicAndPausesPlayAndTheResumePlaysTheScreensMusic() throws Exception {
        this.start();
        this.until(1, 40);
        this.press(SOFT_LEFT);
        assertEquals(0, music());
        this.game.hideNotify();
        assertEquals(-1, music());
        this.game.showNotify();
        assertEquals(0, music());
        this.frames(40);
        this.press(FIRE);
        this.frames(3);
        this.play(0);
        assertEquals(4, music());
        this.game.hideNotify();
        assertEquals(12, ArcheryGame.screenState);
        assertEquals(-1, music());
        this.game.showNotify();
        // While paused, showing the game again leaves the music off.
        assertEquals(-1, music());
        this.press(SOFT_LEFT);
        assertEquals(15, ArcheryGame.screenState);
        assertEquals(4, music());
    }
}
