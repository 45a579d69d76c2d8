/*
 * For three main menu rows, selects each one and checks the screen state and title text id it
 * opens. It then scrolls the text one step down and back, and returns to the main menu with the
 * right soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextScreensTest extends GameHarness
{
    @Test
    public void helpAboutAndCreditsShowTheirTitleAndScrollTheirText() throws Exception {
        this.start();
        this.toMainMenu(false);
        // The three arrays line up by index: the row, the screen state it opens and the textId of
        // its title.
        final int[] rows = { 1, 4, 5 };
        final int[] screens = { 43, 10, 9 };
        final int[] titles = { 16, 19, 20 };
        for (int i = 0; i < rows.length; ++i) {
            this.select(rows[i]);
            assertEquals(screens[i], ArcheryGame.screenState);
            assertEquals(titles[i], ArcheryGame.textId);
            // Waits out the 10-tick lock on keys carried over from the menu before scrolling.
            this.frames(10);
            this.press(DOWN);
            assertEquals(1, ArcheryGame.scrollOffset);
            this.press(UP);
            // The second UP checks that the offset does not go below 0.
            this.press(UP);
            assertEquals(0, ArcheryGame.scrollOffset);
            // Returning to state 3 lets the next select start from the main menu.
            this.press(SOFT_RIGHT);
            assertEquals(3, ArcheryGame.screenState);
        }
    }
}
