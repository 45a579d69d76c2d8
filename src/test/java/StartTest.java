/*
 * Walks a freshly launched 240 by 320 game from the splash (state 0) through the sound question
 * (state 1) to the title (state 2) and then the main menu (state 3). On the sound question the
 * left soft key turns sound on, and the main menu's range menuFirst to menuLast must come out as
 * 15 to 21.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness
{
    @Test
    public void splashThenSoundQuestionThenTitleThenMainMenu() throws Exception {
        this.game = launch(240, 320);
        assertEquals(0, ArcheryGame.screenState);
        this.until(1, 40);
        this.press(SOFT_LEFT);
        assertEquals(2, ArcheryGame.screenState);
        assertTrue(ArcheryGame.soundEnabled);
        // The title offers OK only once its animation has ended.
        this.press(FIRE);
        assertEquals(2, ArcheryGame.screenState);
        this.frames(30);
        this.press(FIRE);
        assertEquals(3, ArcheryGame.screenState);
        assertEquals(15, ArcheryGame.menuFirst);
        assertEquals(21, ArcheryGame.menuLast);
    }
}
