/*
 * Walks the main menu. Up from row 0 wraps to row 6 and Down wraps back. Rows 1 to 5 open screens
 * 43, 8, 7, 10 and 9, and the right soft key on each returns to the menu with the selection reset
 * to 0. Row 6 opens screen 11, and Fire on row 0 opens screen 5. The second test shows that
 * presses made while the selector plays are ignored.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends GameHarness
{
    @Test
    public void upAndDownWrapAndEachRowOpensItsScreenAndBackReturns() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.press(UP);
        assertEquals(6, ArcheryGame.menuSelection);
        this.frames(3);
        this.press(DOWN);
        assertEquals(0, ArcheryGame.menuSelection);
        // Rows Help .. Credits open their screens; Back returns to the menu.
        final int[] screens = { 43, 8, 7, 10, 9 };
        for (int row = 1; row <= 5; ++row) {
            this.frames(3);
            this.press(DOWN);
            assertEquals(row, ArcheryGame.menuSelection);
            this.frames(3);
            this.press(SOFT_LEFT);
            assertEquals(screens[row - 1], ArcheryGame.screenState);
            // Two frames before Back are enough here; the selector delay applies to the menu.
            this.frames(2);
            this.press(SOFT_RIGHT);
            assertEquals(3, ArcheryGame.screenState);
            // Back resets the selection, so the loop steps down again to the row it was on before
            // moving on.
            assertEquals(0, ArcheryGame.menuSelection);
            for (int i = 0; i < row; ++i) {
                this.frames(3);
                this.press(DOWN);
            }
        }
        // From row 5, one more Down reaches row 6.
        this.frames(3);
        this.press(DOWN);
        this.frames(3);
        this.press(SOFT_LEFT);
        assertEquals(11, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
        this.frames(3);
        this.press(FIRE);
        assertEquals(5, ArcheryGame.screenState);
    }
    
    @Test
    public void keysAreIgnoredWhileTheSelectorPlays() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.press(DOWN);
        // No frames pass between the presses, so the second lands while the selector still plays
        // and is dropped.
        this.press(DOWN);
        assertEquals(1, ArcheryGame.menuSelection);
    }
}
