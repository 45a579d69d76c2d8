/*
 * Plays chapter 0, where one arrow is shot at a standing ram. angleTo simulates the flight to pick
 * an aim angle that hits or misses, and shoot turns the bow to it and fires. played counts each
 * frame stepped during play, so the expected score can be worked out. The tests cover the win
 * score and jingle, loss by timer or by a miss, retry, and that a win keeps the next chapter
 * unlocked after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RamTest extends GameHarness
{
    /**
     * Frames stepped since play began; the win test expects minigameScore to be (200 - played) *
     * 10, so every frame after play() must be counted here.
     */
    int played;
    
    void playFrame() {
        this.frame();
        ++this.played;
    }
    
    /**
     * The angle 2..8 whose arrow, flying from the bow, meets the ram standing at (x, y) before it
     * leaves the field; -1 for none. (Arrow: from (120, 245), ((angle - 5) * 2, -16) an entry, head
     * box (-3, -20, 6, 6); ram: 24 x 18 standing on its bottom centre.)
     */
    static int angleTo(final int x, final int y, final boolean hit) {
        // Angles are tried from 2 upwards, and the first whose outcome matches hit is returned.
        for (int angle = 2; angle <= 8; ++angle) {
            boolean meets = false;
            // Flight entries 1 to 16. For example, angle 5 at k = 1 puts the head box at (117,
            // 209), 6 wide and 6 high.
            for (int k = 1; k < 17; ++k) {
                final CollisionBox head = new CollisionBox();
                head.x = 120 + (angle - 5) * 2 * k - 3;
                head.y = 245 - 16 * k - 20;
                head.width = 6;
                head.height = 6;
                // The ram box is 24 x 18 standing on its bottom centre, so (x - 12, y - 18) is its
                // top left.
                meets |= head.intersectsRect(x - 12, y - 18, 24, 18);
            }
            if (meets == hit) {
                return angle;
            }
        }
        return -1;
    }
    
    /**
     * Aims at the ram while it stands at its first node, and shoots.
     */
    void shoot(final boolean hit) {
        this.playFrame();
        final int angle = angleTo(this.game.ramSprite.getX(), this.game.ramSprite.getY(), hit);
        // An angle of -1 would mean no angle gives the wanted outcome.
        assertTrue(angle >= 2);
        while (this.game.aimAngleIndex != angle) {
            // Each press steps a frame, so it counts toward played.
            this.press(this.game.aimAngleIndex < angle ? RIGHT : LEFT);
            ++this.played;
        }
        this.press(FIRE);
        ++this.played;
    }
    
    @Test
    public void aHitWinsWithTheTicksLeftTimesTenAndPlaysTheJingle() throws Exception {
        this.start();
        this.toMainMenu(true);
        this.play(0);
        assertEquals(4, music());
        this.shoot(true);
        for (int i = 0; i < 30 && ArcheryGame.screenState == 15; ++i) {
            this.playFrame();
        }
        assertEquals(23, ArcheryGame.screenState);
        // For example, a round that played 12 frames scores (200 - 12) * 10 = 1880.
        assertEquals((200 - this.played) * 10, ArcheryGame.minigameScore);
        assertEquals(5, music());
        this.frames(20);
        // Twenty more frames let the score be stored as slot 0 of the high scores.
        assertEquals(ArcheryGame.minigameScore, ArcheryGame.highScores[0]);
    }
    
    @Test
    public void theTimerOrAMissThatLeavesTheFieldEndsTheRoundAndRetryStartsAfresh() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.play(0);
        // After 200 frames the round still runs; the next frame ends it with screen 24.
        this.frames(200);
        assertEquals(15, ArcheryGame.screenState);
        this.frame();
        assertEquals(24, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(15, ArcheryGame.screenState);
        // Retry refills ramTimer to 200.
        assertEquals(200, this.field("ramTimer"));
        // played restarts so that the missed arrow can be shown to end the round within 30 frames.
        this.played = 0;
        this.shoot(false);
        for (int i = 0; i < 30 && ArcheryGame.screenState == 15; ++i) {
            this.playFrame();
        }
        assertEquals(24, ArcheryGame.screenState);
        assertTrue(this.played < 30);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
    }
    
    @Test
    public void aWinLeadsThroughTheVictoryCardToTheNextChapterWhichStaysUnlocked() throws Exception {
        this.start();
        this.toMainMenu(false);
        this.play(0);
        this.shoot(true);
        this.until(23, 30);
        // The left soft key is ignored right after the win; after 20 frames it opens the victory
        // card (45), and from there the next chapter's card.
        this.press(SOFT_LEFT);
        assertEquals(23, ArcheryGame.screenState);
        this.frames(20);
        this.press(SOFT_LEFT);
        assertEquals(45, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(38, ArcheryGame.screenState);
        assertEquals(1, ArcheryGame.chapter);
        assertEquals(2, ArcheryGame.chapterUnlockCount);
        // Event 3 saves, so the restart must read back two unlocked chapters.
        this.game.handleEvent(3);
        this.restart();
        assertEquals(2, ArcheryGame.chapterUnlockCount);
    }
}
