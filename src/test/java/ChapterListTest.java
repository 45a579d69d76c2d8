/*
 * Drives the chapter list through the harness: both tests walk from the main menu to screen 4, and
 * one checks that Fire opens the chosen chapter's card (38), that a second Fire moves on to screen
 * 47 only after the card has had frames, and that the right soft key backs out one screen at a
 * time. The other checks that Up and Down move only among the chapters counted by
 * chapterUnlockCount.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChapterListTest extends GameHarness
{
    /**
     * The closing three frames wait out the selector, since MenuTest shows that keys pressed while
     * it plays are dropped.
     */
    void toChapterList() {
        this.toMainMenu(false);
        // Fire on row 0 opens screen 5, and its right soft key leads on to the list.
        this.press(FIRE);
        this.press(SOFT_RIGHT);
        assertEquals(4, ArcheryGame.screenState);
        this.frames(3);
    }
    
    @Test
    public void selectShowsTheCardThenTheControlsAndBackReturnsStepByStep() throws Exception {
        this.start();
        this.toChapterList();
        this.press(FIRE);
        assertEquals(38, ArcheryGame.screenState);
        assertEquals(0, ArcheryGame.chapter);
        // OK waits for the card's reveal.
        this.press(FIRE);
        assertEquals(38, ArcheryGame.screenState);
        // Ten frames let the reveal finish, so the next Fire reaches screen 47.
        this.frames(10);
        this.press(FIRE);
        assertEquals(47, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        assertEquals(38, ArcheryGame.screenState);
        this.frames(10);
        this.press(SOFT_RIGHT);
        assertEquals(4, ArcheryGame.screenState);
        this.frames(3);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
    }
    
    @Test
    public void selectionWrapsOverUnlockedChaptersOnly() throws Exception {
        this.start();
        // A fresh start counts one unlocked chapter, so with a single row both Down and Up stay on
        // row 0.
        assertEquals(1, ArcheryGame.chapterUnlockCount);
        this.toChapterList();
        this.press(DOWN);
        assertEquals(0, ArcheryGame.menuSelection);
        this.frames(3);
        this.press(UP);
        assertEquals(0, ArcheryGame.menuSelection);
        // With a second chapter unlocked by hand, Up from row 0 wraps to row 1 and Down from row 1
        // wraps back to 0.
        ArcheryGame.chapterUnlockCount = 2;
        this.frames(3);
        this.press(UP);
        assertEquals(1, ArcheryGame.menuSelection);
        this.frames(3);
        this.press(DOWN);
        assertEquals(0, ArcheryGame.menuSelection);
        this.frames(3);
        // Down from row 0 lands on row 1, so Fire opens chapter 1's card.
        this.press(DOWN);
        this.frames(3);
        this.press(FIRE);
        assertEquals(38, ArcheryGame.screenState);
        assertEquals(1, ArcheryGame.chapter);
    }
}
