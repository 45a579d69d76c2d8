/*
 * Plays chapter 1, a run with left and right prompts that ends with the archer aiming at a target.
 * toRunner unlocks and starts the chapter, and runToTheTarget answers each prompt until the
 * archer's animation is 10. The tests cover scoring and pace for right, wrong and late answers,
 * the win with its high score and the unlock of chapter 2, the loss on falling behind the pursuer
 * and its retry, and a miss at the target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunnerTest extends GameHarness
{
    void toRunner(final boolean sound) {
        // Two unlocked chapters let row 1 be chosen in the list.
        ArcheryGame.chapterUnlockCount = 2;
        this.toMainMenu(sound);
        this.play(1);
    }
    
    /**
     * Answers every prompt with its key until the archer stands aiming at the target.
     */
    void runToTheTarget() {
        // A left prompt shows as leftHitCount 4 with hitEffect animation 0, and a right one as
        // rightHitCount 6 with animation 1. Each is answered with its key, and otherwise a plain
        // frame passes, for at most 1500 steps.
        for (int i = 0; i < 1500 && this.game.archer.getAnimation() != 10; ++i) {
            if (this.game.leftHitCount == 4 && this.game.hitEffect.getAnimation() == 0) {
                this.press(LEFT);
            }
            else if (this.game.rightHitCount == 6 && this.game.hitEffect.getAnimation() == 1) {
                this.press(RIGHT);
            }
            else {
                this.frame();
            }
            // Answered prompts must keep the run on screen 15 the whole way.
            assertEquals(15, ArcheryGame.screenState);
        }
        assertEquals(10, this.game.archer.getAnimation());
    }
    
    @Test
    public void answeredPromptsKeepThePaceAndAHitOnTheTargetWins() throws Exception {
        this.start();
        this.toRunner(true);
        assertEquals(2, music());
        final int layer = this.game.layer1X0;
        this.runToTheTarget();
        // The layer offset changed, so the background scrolled.
        assertTrue(this.game.layer1X0 != layer);
        // Each answered prompt adds 10, as the next test shows, and the run stands still at the
        // target.
        assertTrue(this.game.score >= 100);
        assertEquals(0, this.game.score % 10);
        assertEquals(0, this.game.scrollSpeed);
        // Up raises arrowSelector to 2 and shows animation 11; Down brings it back to 1, and that
        // shot wins (19).
        this.press(UP);
        assertEquals(2, this.game.arrowSelector);
        assertEquals(11, this.game.archer.getAnimation());
        this.press(DOWN);
        assertEquals(1, this.game.arrowSelector);
        this.press(FIRE);
        this.until(19, 60);
        assertEquals(5, music());
        this.frames(20);
        assertEquals(this.game.score, ArcheryGame.highScores[1]);
        // Progress: the victory card, then chapter 3's card, unlocked for good.
        this.press(SOFT_LEFT);
        assertEquals(45, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(38, ArcheryGame.screenState);
        assertEquals(2, ArcheryGame.chapter);
        // Event 3 saves, so the restart must read three unlocked chapters.
        this.game.handleEvent(3);
        this.restart();
        assertEquals(3, ArcheryGame.chapterUnlockCount);
    }
    
    @Test
    public void aPromptScoresWhenAnsweredAndSlowsThePaceWhenWrongOrLate() throws Exception {
        this.start();
        this.toRunner(false);
        this.until(() -> this.game.leftHitCount == 4 || this.game.rightHitCount == 6, 100);
        final boolean left = this.game.leftHitCount == 4;
        // The opposite key is a wrong answer: hitEffect shows 4 or 5, aimLevel falls from 3 to 2
        // and no points are scored.
        this.press(left ? RIGHT : LEFT);
        assertEquals(left ? 4 : 5, this.game.hitEffect.getAnimation());
        assertEquals(2, this.game.aimLevel);
        assertEquals(0, this.game.score);
        // Unanswered, the prompt expires after 10 frames and the pace drops again.
        this.until(() -> this.game.leftHitCount == 0 && this.game.rightHitCount == 0, 100);
        assertEquals(1, this.game.aimLevel);
        this.until(() -> this.game.leftHitCount == 4 || this.game.rightHitCount == 6, 100);
        // The right key scores 10, lifts aimLevel back to 2 and sets scrollSpeed to 30.
        this.press(this.game.leftHitCount == 4 ? LEFT : RIGHT);
        assertEquals(10, this.game.score);
        assertEquals(2, this.game.aimLevel);
        assertEquals(30, this.game.scrollSpeed);
    }
    
    @Test
    public void fallingBehindThePursuerLosesAndRetryRunsAfresh() throws Exception {
        this.start();
        this.toRunner(false);
        this.until(20, 2000);
        // The run is lost once pursuerPosition is more than 100 ahead of scrollDistance, both
        // divided by 100.
        assertTrue(this.game.pursuerPosition / 100 - this.game.scrollDistance / 100 > 100);
        this.press(SOFT_LEFT);
        assertEquals(15, ArcheryGame.screenState);
        // Retry resets distance to 0, the pursuer to 50 and aimLevel to 3.
        assertEquals(0, this.game.scrollDistance / 100);
        assertEquals(50, this.game.pursuerPosition / 100);
        assertEquals(3, this.game.aimLevel);
        // With no keys pressed the run is lost again, and the right soft key returns to the menu.
        this.until(20, 2000);
        this.press(SOFT_RIGHT);
        assertEquals(3, ArcheryGame.screenState);
    }
    
    @Test
    public void aMissThenTheEndOfTheAimingWindowLoses() throws Exception {
        this.start();
        this.toRunner(false);
        this.runToTheTarget();
        // Firing with arrowSelector at 2 shows animation 6, and the round is lost (20) once aiming
        // ends, with hitPending still set.
        this.press(UP);
        this.press(FIRE);
        assertEquals(6, this.game.archer.getAnimation());
        this.until(20, 80);
        assertTrue(ArcheryGame.hitPending);
    }
}
