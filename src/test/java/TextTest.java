/*
 * Checks that TextRenderer wraps a string to a given width and that draw aligns each line by the
 * anchor. The columns helper scans a drawn band for its leftmost and rightmost lit pixels. The
 * test uses it to compare the second line's left edge under left, centre and right anchors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest extends GameHarness
{
    /**
     * The leftmost and rightmost drawn columns of the rows y .. y + height.
     */
    static int[] columns(final Image image, final int y, final int height) {
        // Assumes a 240-wide image. Any pixel whose RGB, with alpha masked off, is not black
        // counts as drawn, and if nothing is drawn the result stays {240, -1}.
        final int[] pixels = new int[240 * height];
        image.getRGB(pixels, 0, 240, 0, y, 240, height);
        int left = 240;
        int right = -1;
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xFFFFFF) != 0) {
                left = Math.min(left, i % 240);
                right = Math.max(right, i % 240);
            }
        }
        return new int[] { left, right };
    }
    
    @Test
    public void textWrapsAtTheWidthAndEachLineAlignsByTheAnchor() throws Exception {
        this.start();
        final BitmapFont font = BitmapFont.create(Resources.loadFrames(1028));
        final TextRenderer text = new TextRenderer(this.game);
        final String words = "aim the bow and shoot the ram before the time runs out";
        text.setText(font, words, 100);
        assertTrue(text.getLineCount() > 2);
        // The reported width stays within the 100 asked for.
        assertTrue(text.getTextWidth() <= 100);
        text.setText(font, words, 1000);
        assertEquals(1, text.getLineCount());
        // With room to spare the whole string fits on one line, and the reported width is exactly
        // the string's width.
        assertEquals(font.stringWidth(words), text.getTextWidth());
        // "aim aim aim" over "aim": centred, the short line sits in the middle of the block.
        final int h = font.getHeight();
        text.setText(font, "aim aim aim aim", font.stringWidth("aim aim aim"));
        assertEquals(2, text.getLineCount());
        final int[] anchors = { Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT };
        // The first line is the widest, so it starts at x 20 under every anchor: x is the block's
        // left edge, and only the short line moves. For example, a 60-wide block and an 18-wide
        // "aim" put the short line at 20, 41 and 62.
        final int[] expectedLeft = { 20, 20 + (text.getTextWidth() - font.stringWidth("aim")) / 2, 20 + text.getTextWidth() - font.stringWidth("aim") };
        for (int i = 0; i < anchors.length; ++i) {
            final Image image = Image.createImage(240, 320);
            final Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            text.draw(g, 20, 50, anchors[i]);
            // The delta of 1 allows a pixel either way, since the centred case halves with integer
            // division.
            assertEquals(20, columns(image, 50, h)[0], 1);
            assertEquals(expectedLeft[i], columns(image, 50 + h, h)[0], 1);
        }
    }
}
