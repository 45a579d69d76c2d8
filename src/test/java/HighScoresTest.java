/*
 * Stores scores with event 3, restarts, and checks that the high-score screen (7) shows them. Then
 * it checks that the reset question (25) keeps them on the right soft key and clears all three on
 * the left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest extends GameHarness
{
    @Test
    public void scoresSurviveARestartAndResetAsksBeforeClearingThem() throws Exception {
        this.start();
        ArcheryGame.highScores = new int[] { 1500, 230, 1900 };
        // Event 3 stores the scores, so restart() can read them back.
        this.game.handleEvent(3);
        this.restart();
        this.toMainMenu(false);
        this.select(3);
        assertEquals(7, ArcheryGame.screenState);
        assertArrayEquals(new int[] { 1500, 230, 1900 }, ArcheryGame.highScores);
        this.press(SOFT_RIGHT);
        // Options (row 2), then its row 1, opens the reset question.
        this.select(2);
        this.select(1);
        assertEquals(25, ArcheryGame.screenState);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
        assertEquals(1900, ArcheryGame.highScores[2]);
        this.select(2);
        this.select(1);
        // Yes clears every score and leads back to the high-score screen.
        this.press(SOFT_LEFT);
        assertEquals(7, ArcheryGame.screenState);
        assertArrayEquals(new int[3], ArcheryGame.highScores);
    }
}
