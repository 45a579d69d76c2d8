/*
 * Reads the slot playing on channel 0. Yes to the sound question starts slot 0, the title stops
 * it, and screen 5 plays slot 1; after No, nothing plays.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicTest extends GameHarness
{
    @Test
    public void eachScreenPlaysItsTrackWhenSoundIsOnAndNoneWhenOff() throws Exception {
        this.start();
        this.until(1, 40);
        this.press(SOFT_LEFT);
        assertEquals(0, music());
        this.frames(40);
        this.press(FIRE);
        assertEquals(-1, music());
        this.frames(3);
        this.press(FIRE);
        assertEquals(5, ArcheryGame.screenState);
        assertEquals(1, music());
        // start() sets soundEnabled back to false before the second run.
        this.start();
        this.until(1, 40);
        this.press(SOFT_RIGHT);
        assertEquals(2, ArcheryGame.screenState);
        assertEquals(-1, music());
    }
}
