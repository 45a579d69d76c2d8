/*
 * Tests the key handling of BaseCanvas. A small canvas counts the ticks that see the left soft key
 * held in two back-to-back polls. This shows that a held key reads as pressed in the tick of the
 * press, then again only after the repeat interval, and after that every repeat delay. A second
 * test checks that a digit key and '#' reach the running game as their codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class KeysTest extends GameHarness
{
    /**
     * A canvas whose tick polls twice, as ArcheryGame's does, and counts the ticks that see the
     * left soft key in both polls.
     */
    static class Counter extends BaseCanvas
    {
        int seen;
        int ticks;
        
        Counter() {
            super(midlet);
        }
        
        public void tick() {
            ++this.ticks;
            this.pollInput();
            // The left soft key is read as code 27 here.
            final boolean first = this.isKeyHeld((byte) 27);
            this.pollInput();
            // A tick counts only when both polls agree, so a press must stay visible for the whole
            // tick and not for one poll alone.
            if (first && this.isKeyHeld((byte) 27)) {
                ++this.seen;
            }
        }
        
        public void paintScreen(final Graphics g) {
        }
    }
    
    @Test
    public void aPressIsSeenInItsTickAndRepeatsAfterTheIntervalThenEveryDelay() throws Exception {
        launch(240, 320);
        final Counter canvas = new Counter();
        canvas.setRepeatInterval(1000);
        canvas.setRepeatDelay(100);
        // The key is pressed once and held; the loop below only steps frames.
        canvas.keyPressed(SOFT_LEFT);
        // 10 ms frames: the press, nothing more for 1 s, then a repeat every 100 ms.
        for (int ms = 10; ms <= 1500; ms += 10) {
            final int before = canvas.seen;
            canvas.step(10);
            if (canvas.seen > before) {
                // A new sighting is allowed in the first frame, or at 1000 ms and later on a whole
                // multiple of the 100 ms delay.
                assertTrue(ms == 10 || ms >= 1000 && ms % 100 == 0);
            }
        }
        // One for the press at 10 ms, plus repeats at 1000, 1100, 1200, 1300, 1400 and 1500 ms:
        // seven in all.
        assertEquals(1 + 6, canvas.seen);
        canvas.keyReleased(SOFT_LEFT);
        // After release, two long steps must add nothing.
        canvas.step(1000);
        canvas.step(1000);
        assertEquals(7, canvas.seen);
    }
    
    @Test
    public void numberKeysAndTheSwitchKeyGiveTheirCodes() throws Exception {
        this.start();
        this.game.keyPressed('2');
        this.game.pollInput();
        // '2' reads as code 18.
        assertTrue(this.game.isKeyHeld((byte) 18));
        this.game.keyPressed('#');
        this.game.pollInput();
        assertTrue(this.game.isSwitchKeyPressed());
    }
}
