/*
 * Toggles sound from the options screen (8) and checks that the music of the next screen follows.
 * With sound turned off, screen 5 plays nothing; once it is turned back on, it plays slot 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends GameHarness
{
    @Test
    public void soundOnOffTogglesAndTheMusicOfLaterScreensFollows() throws Exception {
        this.start();
        this.toMainMenu(true);
        this.select(2);
        assertEquals(8, ArcheryGame.screenState);
        // Row 0 of options flips soundEnabled; the run began with Yes, so the first flip turns it
        // off.
        this.select(0);
        assertFalse(ArcheryGame.soundEnabled);
        this.press(SOFT_RIGHT);
        this.frames(3);
        this.press(FIRE);
        assertEquals(5, ArcheryGame.screenState);
        assertEquals(-1, music());
        // Two backs lead from screen 5 to the menu.
        this.press(SOFT_RIGHT);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
        this.select(2);
        this.select(0);
        assertTrue(ArcheryGame.soundEnabled);
        this.press(SOFT_RIGHT);
        this.frames(3);
        this.press(FIRE);
        assertEquals(1, music());
    }
}
