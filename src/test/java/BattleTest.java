/*
 * Plays ArcheryGame's battle through the GameHarness frame and key helpers and checks the outcomes
 * through the game's static fields and sprite lists. It covers waves walking down and shooting,
 * the guard, arrow damage per arrow type, ammunition and mode cycling, the defence bar running
 * out, and the boss fight with its score and following screens. Tests jump straight into a wave or
 * the boss by setting waveStep, waveIndex and similar statics between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class BattleTest extends GameHarness
{
    void toBattle(final boolean sound) {
        ArcheryGame.chapterUnlockCount = 3;
        this.toMainMenu(sound);
        this.play(2);
    }
    
    /**
     * The first actor drawn from the sheet, null for none.
     */
    AnimatedSprite actor(final SpriteSheet sheet) {
        // Compares sheets by identity and tolerates actorList being null.
        for (int i = 0; this.game.actorList != null && i < this.game.actorList.size(); ++i) {
            final AnimatedSprite actor = (AnimatedSprite) this.game.actorList.elementAt(i);
            if (actor.getSheet() == sheet) {
                return actor;
            }
        }
        return null;
    }
    
    /**
     * Shoots straight up once the bow is ready again.
     */
    void shoot() {
        // Waits at most 20 frames for the bow's ready animation 16; if it never comes, FIRE is
        // still pressed.
        for (int i = 0; i < 20 && this.game.bowSprite.getAnimation() != 16; ++i) {
            this.frame();
        }
        this.press(FIRE);
    }
    
    @Test
    public void wavesWalkDownAndShootAndFallToArrowsOrToTheGuard() throws Exception {
        this.start();
        this.toBattle(true);
        assertEquals(3, music());
        this.frame();
        final AnimatedSprite first = this.actor(this.game.enemySheetB);
        assertEquals(120, first.getX());
        this.frames(40);
        assertTrue(first.posY > 30);
        assertTrue(this.game.enemyArrowList.size() > 0);
        this.until(() -> ArcheryGame.lifeBarWidth < 65, 60);
        // The guard in the centre column destroys the enemy that walks into it.
        this.until(() -> this.actor(this.game.guardSheet) != null, 150);
        assertTrue(this.actor(this.game.enemySheetB) == null);
        this.until(() -> this.actor(this.game.enemySheetC) != null, 30);
        assertEquals(1, ArcheryGame.waveStep);
        this.shoot();
        this.until(() -> this.actor(this.game.hitSheet) != null, 30);
        assertTrue(this.actor(this.game.enemySheetC) == null);
        this.until(() -> ArcheryGame.waveStep == 2, 30);
    }
    
    @Test
    public void enemyATakesFivePlainArrowsOrTwoFireArrows() throws Exception {
        this.start();
        this.toBattle(false);
        // Jumping to step and index 2 brings an enemySheetA enemy within 10 frames.
        ArcheryGame.waveStep = 2;
        ArcheryGame.waveIndex = 2;
        this.frames(10);
        final AnimatedSprite enemy = this.actor(this.game.enemySheetA);
        for (int i = 0; i < 4; ++i) {
            this.shoot();
        }
        // Each plain arrow adds 1 to counter; at 4 the enemy is still there, and the fifth arrow
        // removes it.
        this.until(() -> enemy.counter == 4, 30);
        this.frames(10);
        assertTrue(this.actor(this.game.enemySheetA) == enemy);
        this.shoot();
        this.until(() -> this.actor(this.game.enemySheetA) == null, 30);
        this.until(() -> ArcheryGame.waveStep == 3, 30);
        ArcheryGame.waveStep = 2;
        ArcheryGame.waveIndex = 2;
        this.frame();
        final AnimatedSprite next = this.actor(this.game.enemySheetA);
        this.press('#');
        assertEquals(1, ArcheryGame.attackMode);
        this.shoot();
        // One fire arrow brings counter to 3 and a second removes the enemy, leaving fireAmmo at
        // 8.
        this.until(() -> next.counter == 3, 30);
        this.shoot();
        this.until(() -> this.actor(this.game.enemySheetA) == null, 30);
        assertEquals(8, ArcheryGame.fireAmmo);
    }
    
    @Test
    public void switchCyclesTheArrowTypesShieldMovesTheGuardAndSpreadFansOut() throws Exception {
        this.start();
        this.toBattle(false);
        this.frames(10);
        for (int mode = 1; mode <= 4; ++mode) {
            // Each '#' press moves to the next mode: 1, 2, 3, then back to 0.
            this.press('#');
            assertEquals(mode % 4, ArcheryGame.attackMode);
        }
        ArcheryGame.fireAmmo = 0;
        // With fireAmmo at 0, the press from mode 0 skips mode 1 and lands on 2.
        this.press('#');
        assertEquals(2, ArcheryGame.attackMode);
        // A shield shot that meets an enemy sends the guard on its steps, leaving the enemy.
        this.shoot();
        this.until(() -> this.game.guardSprite.getAnimation() == 4, 30);
        assertTrue(this.actor(this.game.enemySheetB) != null);
        this.until(() -> this.game.guardSprite.getAnimation() == 3, 30);
        assertEquals(160, this.game.guardSprite.getX());
        assertEquals(9, ArcheryGame.shieldAmmo);
        this.press('#');
        assertEquals(3, ArcheryGame.attackMode);
        this.shoot();
        this.frames(4);
        // The Hashtable serves as a set of projectile animations; five distinct values from 3 to 7
        // show that the shot fans out five ways.
        final Hashtable angles = new Hashtable();
        for (int i = 0; i < this.game.projectileList.size(); ++i) {
            angles.put(new Integer(((AnimatedSprite) this.game.projectileList.elementAt(i)).getAnimation()), "");
        }
        assertEquals(5, angles.size());
        for (int angle = 3; angle <= 7; ++angle) {
            assertTrue(angles.containsKey(new Integer(angle)));
        }
        assertEquals(9, ArcheryGame.spreadAmmo);
    }
    
    @Test
    public void whatGetsThroughShrinksTheDefenceBarAndAnEmptyBarLoses() throws Exception {
        this.start();
        this.toBattle(false);
        this.until(() -> ArcheryGame.lifeBarWidth < 65, 100);
        // Forcing the bar to 1 lets the next hit empty it, giving screen 24; SOFT_LEFT then
        // returns to battle screen 15 with the bar back at 65.
        ArcheryGame.lifeBarWidth = 1;
        this.until(() -> ArcheryGame.screenState == 24, 100);
        this.press(SOFT_LEFT);
        assertEquals(15, ArcheryGame.screenState);
        assertEquals(65, ArcheryGame.lifeBarWidth);
    }
    
    void toBoss() {
        // Step 13 and index 14 with loopCount 1 bring the boss in within two frames.
        ArcheryGame.loopCount = 1;
        ArcheryGame.waveStep = 13;
        ArcheryGame.waveIndex = 14;
        this.frames(2);
        assertTrue(this.actor(this.game.bossSheet) != null);
    }
    
    @Test
    public void theBossAttacksCostHealthAndTenHitsFellItForHealthTimesAHundred() throws Exception {
        this.start();
        this.toBattle(false);
        this.toBoss();
        int attacksEnded = 0;
        for (int i = 0; i < 3000 && ArcheryGame.screenState == 15; ++i) {
            final AnimatedSprite boss = this.actor(this.game.bossSheet);
            final int health = ((Integer) this.field("playerHealth")).intValue();
            final int before = boss == null ? -1 : boss.getAnimation();
            // Predicts the boss's x 11 frames ahead: animation 8 moves right 7 a frame and
            // animation 4 moves left 7. A boss at x 50 moving right gives 50 + 77 = 127, within 12
            // of 120, so FIRE is pressed if the bow is ready.
            final int speed = before == 8 ? 7 : before == 4 ? -7 : 0;
            if (boss != null && Math.abs(boss.getX() + speed * 11 - 120) < 12 && this.game.bowSprite.getAnimation() == 16) {
                this.press(FIRE);
            }
            else {
                this.frame();
            }
            // An attack animation (1, 3, 6, 7 or 9) that has just ended must have cost exactly one
            // health; this is counted only before the tenth hit and while the battle goes on.
            if (ArcheryGame.screenState == 15 && ArcheryGame.bossHits < 10 && (before == 1 || before == 3 || before == 6 || before == 7 || before == 9) && boss.getAnimation() != before) {
                ++attacksEnded;
                assertEquals(health - 1, ((Integer) this.field("playerHealth")).intValue());
            }
        }
        assertTrue(attacksEnded > 0);
        assertEquals(21, ArcheryGame.screenState);
        assertEquals(160, ArcheryGame.letterboxHeight);
        assertTrue(ArcheryGame.bossHits >= 10);
        // The final score is the health left times 100.
        final int score = ((Integer) this.field("playerHealth")).intValue() * 100;
        assertEquals(score, ((Integer) this.field("finalScore")).intValue());
        // The result, the victory card, the congratulations, then the high scores.
        this.frames(20);
        assertEquals(score, ArcheryGame.highScores[2]);
        this.press(SOFT_LEFT);
        assertEquals(45, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(36, ArcheryGame.screenState);
        this.press(SOFT_LEFT);
        assertEquals(7, ArcheryGame.screenState);
    }
    
    @Test
    public void noHealthLeftLosesTheBossFight() throws Exception {
        this.start();
        this.toBattle(false);
        this.toBoss();
        // playerHealth is private, so it is set through reflection; one frame at zero health gives
        // screen 24.
        final java.lang.reflect.Field health = ArcheryGame.class.getDeclaredField("playerHealth");
        health.setAccessible(true);
        health.setInt(this.game, 0);
        this.frame();
        assertEquals(24, ArcheryGame.screenState);
    }
}
