/*
 * Drives the story screen (state 5), which FIRE opens from the main menu. One test pages through
 * it with the soft keys and checks where they lead to the chapter list (state 4). The other
 * scrolls its text with UP and DOWN and checks that scrollOffset stays between 0 and
 * scrollTotalSteps minus scrollVisibleSteps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends GameHarness
{
    @Test
    public void nextGoesThroughTheThreePagesAndSkipJumpsToTheChapterList() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.press(FIRE);
        assertEquals(5, ArcheryGame.screenState);
        this.frames(2);
        // Two Next presses turn from page 1 to page 3.
        this.press(SOFT_LEFT);
        this.press(SOFT_LEFT);
        // Page 3 has no Skip: only Next leaves it.
        this.press(SOFT_RIGHT);
        assertEquals(5, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(4, ArcheryGame.screenState);
        // Leaving the chapter list returns to a screen where FIRE, after three frames, opens the
        // story again on a page that offers Skip.
        this.press(SOFT_RIGHT);
        this.frames(3);
        this.press(FIRE);
        assertEquals(5, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        assertEquals(4, ArcheryGame.screenState);
    }
    
    @Test
    public void theTextScrollsLineByLineWithinItsLimits() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.press(FIRE);
        // Keys carried over from the last screen are ignored for 10 ticks.
        this.press(DOWN);
        assertEquals(0, ArcheryGame.scrollOffset);
        this.frames(10);
        this.press(UP);
        // Already at the top, UP leaves the offset at 0.
        assertEquals(0, ArcheryGame.scrollOffset);
        final int top = ArcheryGame.scrollPixel;
        this.press(DOWN);
        assertEquals(1, ArcheryGame.scrollOffset);
        // A larger offset draws the text higher, so scrollPixel falls.
        assertTrue(ArcheryGame.scrollPixel < top);
        for (int i = 0; i < 30; ++i) {
            this.press(DOWN);
        }
        assertTrue(ArcheryGame.scrollTotalSteps > ArcheryGame.scrollVisibleSteps);
        // Thirty presses overshoot, so the offset stops at total minus visible steps, and one UP
        // then takes it back by one.
        assertEquals(ArcheryGame.scrollTotalSteps - ArcheryGame.scrollVisibleSteps, ArcheryGame.scrollOffset);
        this.press(UP);
        assertEquals(ArcheryGame.scrollTotalSteps - ArcheryGame.scrollVisibleSteps - 1, ArcheryGame.scrollOffset);
    }
}
