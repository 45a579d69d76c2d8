/*
 * Checks sprite sheets and animated sprites. The sheet helper parses sheet text into a SpriteSheet
 * and attaches two frames cut from one image. Each test then builds a sprite on that sheet, drives
 * it with update calls and reads back its frame, position, loop count and collision box. Every
 * test calls start on the harness before building a sheet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest extends GameHarness
{
    static SpriteSheet sheet(final String text) {
        final Vector lines = new Vector();
        // Splits the text at each newline, so the text must end with one, as SHEET does; otherwise
        // indexOf returns -1 and substring throws.
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            lines.addElement(text.substring(start, end));
        }
        final SpriteSheet sheet = new SpriteSheet(lines);
        final Image image = Image.createImage(40, 20);
        // The sheet text only describes frames, and the frames themselves come from this array, so
        // the frame count of 2 and frame 1's width of 30 asserted below come from here.
        sheet.setFrames(new FrameData[] { new FrameData(image, 0, 0, 10, 20), new FrameData(image, 10, 0, 30, 20) });
        return sheet;
    }
    
    /**
     * Read as the asserts read it: anim gives a loop count (-1 never ends) and then entries of
     * frame, duration and an optional move dx,dy that defaults to 0. Frame 0 carries a collision
     * box at offset -2,-18 sized 8 by 6, and frame 1 has none.
     */
    static final String SHEET = "# test sheet\n"
        + "frame 0 -5 -20 -2 -18 8 6   # with a box\n"
        + "frame 1 2 3\n"
        + "anim 2 0,50 1,50,3,-4\n"
        + "anim -1 1,100\n";
    
    @Test
    public void aSheetFileReadsIntoItsFramesAndAnimations() throws Exception {
        this.start();
        final SpriteSheet sheet = sheet(SHEET);
        assertEquals(2, sheet.getFrameCount());
        assertEquals(30, sheet.getFrame(1).width);
        assertEquals(2, sheet.getLoops(0));
        assertEquals(-1, sheet.getLoops(1));
        // Entry 1 holds frame 1, duration 50 and move 3,-4. Entry 0 gives no move, so its dx at
        // index 2 reads as 0.
        assertEquals(-4, sheet.getAnimation(0)[1][3]);
        assertEquals(0, sheet.getAnimation(0)[0][2]);
    }
    
    @Test
    public void anAnimationAdvancesOneEntryAnUpdateMovesAndEndsAfterItsLoops() throws Exception {
        this.start();
        final AnimatedSprite sprite = new AnimatedSprite(sheet(SHEET));
        sprite.setX(100);
        sprite.setY(100);
        sprite.setAnimation(0);
        assertEquals(2, sprite.getLoopCount());
        // Only 40 of entry 0's 50 has passed, so frame 0 stays.
        assertTrue(sprite.update(40));
        assertEquals(0, sprite.getFrameIndex());
        // Even 500 moves on by one entry only, and starting entry 1 applies its move: 100+3 and
        // 100-4.
        assertTrue(sprite.update(500));
        assertEquals(1, sprite.getFrameIndex());
        assertEquals(103, sprite.getX());
        assertEquals(96, sprite.getY());
        // Wrapping from the last entry back to entry 0 uses up one loop, taking the count from 2
        // to 1.
        assertTrue(sprite.update(50));
        assertEquals(0, sprite.getFrameIndex());
        assertEquals(1, sprite.getLoopCount());
        assertTrue(sprite.update(50));
        // Wrapping again would bring the count to 0, so the animation ends. From then on update
        // returns false, and the sprite stays on frame 1 at x 106 after moving twice.
        assertFalse(sprite.update(50));
        assertFalse(sprite.update(50));
        assertEquals(0, sprite.getLoopCount());
        assertEquals(1, sprite.getFrameIndex());
        assertEquals(106, sprite.getX());
        sprite.setAnimation(1);
        for (int i = 0; i < 10; ++i) {
            assertTrue(sprite.update(100));
        }
        // A loop count of -1 never runs out, so update keeps returning true.
        assertEquals(-1, sprite.getLoopCount());
    }
    
    @Test
    public void aFlippedSpriteMirrorsItsMotionAndBoxAndBoxesMeetOrMiss() throws Exception {
        this.start();
        final AnimatedSprite sprite = new AnimatedSprite(sheet(SHEET));
        sprite.setX(100);
        sprite.setY(100);
        sprite.setAnimation(0);
        final CollisionBox box = new CollisionBox();
        sprite.getCollisionBox(box);
        // Unflipped, the box sits at the sprite position plus the frame's offset: 100-2 = 98 and
        // 100-18 = 82.
        assertEquals(98, box.x);
        assertEquals(82, box.y);
        assertEquals(8, box.width);
        sprite.setFlip(2);
        sprite.getCollisionBox(box);
        // Flip 2 mirrors the box across the sprite's x: 100 - (-2) - 8 = 94.
        assertEquals(94, box.x);
        sprite.update(50);
        // Mirrored, entry 1's dx of 3 becomes -3, giving 100-3 = 97.
        assertEquals(97, sprite.getX());
        final CollisionBox other = new CollisionBox();
        other.x = 95;
        other.y = 80;
        other.width = 5;
        other.height = 5;
        sprite.setAnimation(0);
        sprite.getCollisionBox(box);
        // Restarted on frame 0, the box spans x 91..99 and y 82..88, which overlaps the other box
        // at 95..100 and 80..85.
        assertTrue(box.intersects(other));
        other.x = 99;
        // Starting at 99, the other box only touches the sprite box's right edge (91+8), and
        // touching does not count as meeting.
        assertFalse(box.intersects(other));
        // A frame with no box is empty and meets nothing.
        sprite.update(50);
        sprite.getCollisionBox(box);
        assertEquals(0, box.width);
        assertFalse(box.intersectsRect(0, 0, 240, 320));
    }
}
