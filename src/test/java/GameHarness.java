import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the phone does: ArcheryMIDlet in MicroEmulator's Headless runner, with the
 * frames stepped by hand (66 ms each) instead of by the loop thread.
 */
public class GameHarness
{
    /**
     * Negative key codes for the arrows, Fire and the two soft keys, passed straight to
     * keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Static, so that every test shares the one MIDlet that launch starts.
     */
    static ArcheryMIDlet midlet;
    static ArcheryGame launched;
    Graphics graphics;
    ArcheryGame game;
    
    /**
     * Starts the MIDlet once per JVM on a device of the given size and stops its loop, so that
     * the test steps the frames and paints them.
     */
    static ArcheryGame launch(final int width, final int height) throws Exception {
        if (launched == null) {
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "" + width, "" + height, "ArcheryMIDlet" });
            // Polls up to 500 times at 10 ms, about 5 s, for the MIDlet to show its ArcheryGame
            // canvas.
            for (int i = 0; i < 500 && !(MIDletBridge.getCurrentMIDlet() instanceof ArcheryMIDlet && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof ArcheryGame); ++i) {
                Thread.sleep(10);
            }
            midlet = (ArcheryMIDlet) MIDletBridge.getCurrentMIDlet();
            launched = (ArcheryGame) Display.getDisplay(midlet).getCurrent();
            // Clearing running ends the game loop. join waits for it, so that no other thread
            // steps the game.
            launched.running = false;
            launched.thread.join();
            // The emulator paints the current screen on its own thread: a blank form takes its
            // place, so that only the test paints the game.
            Display.getDisplay(midlet).setCurrent(new Form(""));
            Thread.sleep(200);
            // No splash wait, and a fixed seed, so that runs repeat.
            ArcheryGame.splashFrames = 0;
            ArcheryGame.random = new Random(7);
        }
        return launched;
    }
    
    /**
     * A fresh start: the statics of the last game and the saved record cleared, then a new game
     * started the way ArcheryMIDlet starts it (event 0), with a seeded random.
     */
    ArcheryGame start() throws Exception {
        // Sounds are stopped so that the last test's music does not show up in music().
        launch(240, 320).stopSounds();
        ArcheryGame.screenState = 0;
        ArcheryGame.splashFrames = 0;
        ArcheryGame.chapter = 0;
        ArcheryGame.menuSelection = 0;
        ArcheryGame.soundEnabled = false;
        ArcheryGame.pendingRedraw = false;
        ArcheryGame.minigameScore = 0;
        ArcheryGame.usedRandomMask = 0;
        ArcheryGame.usedRandomCount = 0;
        ArcheryGame.highScores = new int[3];
        try {
            // The exception thrown when no record exists yet is ignored, so that the first start
            // also works.
            RecordStore.deleteRecordStore("archery0");
        }
        catch (final RecordStoreException e) {
        }
        this.game = new ArcheryGame(midlet);
        this.game.handleEvent(0);
        // Reseeded after event 0, so that the tests see the same sequence however many numbers
        // event 0 drew.
        ArcheryGame.random = new Random(7);
        return this.game;
    }
    
    /**
     * The next start after leaving: what the game keeps in memory is forgotten, then a new game
     * reads the saved record (event 0).
     */
    void restart() {
        ArcheryGame.highScores = new int[3];
        // Zeroed, so that any count after event 0 comes from the saved record.
        ArcheryGame.chapterUnlockCount = 0;
        this.game = new ArcheryGame(midlet);
        this.game.handleEvent(0);
    }
    
    void frame() {
        if (this.graphics == null) {
            // An off-screen 240 x 320 image, made once and reused for every frame.
            this.graphics = Image.createImage(240, 320).getGraphics();
        }
        // 66 ms a frame, about 15 frames a second.
        this.game.step(66);
        this.game.paintScreen(this.graphics);
    }
    
    void frames(final int count) {
        for (int i = 0; i < count; ++i) {
            this.frame();
        }
    }
    
    /**
     * A key pressed for one frame, then released.
     */
    void press(final int keyCode) {
        // The release follows the frame, so that the frame sees the key held.
        this.game.keyPressed(keyCode);
        this.frame();
        this.game.keyReleased(keyCode);
    }
    
    /**
     * Steps frames until the screen shows, at most limit of them.
     */
    void until(final int screen, final int limit) {
        for (int i = 0; i < limit && ArcheryGame.screenState != screen; ++i) {
            this.frame();
        }
        // Asserted after the loop, so that a screen not reached within limit frames fails the
        // test.
        org.junit.Assert.assertEquals(screen, ArcheryGame.screenState);
    }
    
    /**
     * Steps frames until the condition holds, at most limit of them.
     */
    void until(final java.util.function.BooleanSupplier condition, final int limit) {
        for (int i = 0; i < limit && !condition.getAsBoolean(); ++i) {
            this.frame();
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }
    
    /**
     * The slot whose music plays on channel 0, -1 for none.
     */
    static int music() throws Exception {
        // soundManager is a private static field, hence reflection and get(null).
        final java.lang.reflect.Field field = ArcheryGame.class.getDeclaredField("soundManager");
        field.setAccessible(true);
        final KeyedSoundManager sound = (KeyedSoundManager) field.get(null);
        final javax.microedition.media.Player player = sound.channels[0];
        // Only a STARTED player counts. A stopped or missing one gives -1.
        for (int slot = 0; player != null && player.getState() == javax.microedition.media.Player.STARTED && slot < sound.players.length; ++slot) {
            if (sound.players[slot] == player) {
                return slot;
            }
        }
        return -1;
    }
    
    /**
     * In a menu: down to the row, then Select, waiting out the selector each time.
     */
    void select(final int row) {
        for (int i = 0; i < row; ++i) {
            // Three frames before each key wait out the selector, which drops keys while it plays.
            this.frames(3);
            this.press(DOWN);
        }
        this.frames(3);
        this.press(SOFT_LEFT);
    }
    
    /**
     * From the main menu through the story, the chapter list, the card and the controls into
     * play of the chapter on that row.
     */
    void play(final int row) {
        this.press(FIRE);
        this.press(SOFT_RIGHT);
        for (int i = 0; i < row; ++i) {
            this.frames(3);
            this.press(DOWN);
        }
        this.frames(3);
        this.press(FIRE);
        // Twenty frames let the card finish its reveal. Then Fire goes to the controls and Fire
        // again into play (screen 15).
        this.frames(20);
        this.press(FIRE);
        this.press(FIRE);
        org.junit.Assert.assertEquals(15, ArcheryGame.screenState);
        org.junit.Assert.assertEquals(row, ArcheryGame.chapter);
    }
    
    /**
     * A private field of the game.
     */
    Object field(final String name) throws Exception {
        final java.lang.reflect.Field field = ArcheryGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this.game);
    }
    
    /**
     * From the start to the main menu: splash, sound question (Yes or No), title.
     */
    void toMainMenu(final boolean sound) {
        this.until(1, 40);
        // The left soft key answers Yes, the right one No.
        this.press(sound ? SOFT_LEFT : SOFT_RIGHT);
        this.frames(40);
        this.press(FIRE);
        // The menu must show within one frame of Fire.
        this.until(3, 1);
        this.frames(3);
    }
}
