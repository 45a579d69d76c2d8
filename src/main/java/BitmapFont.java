/*
 * Draws text from a table of image cells, one per character from space upward, and measures text
 * by summing cell widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font of image glyphs: glyph i is character 32 + i.
 */
public class BitmapFont
{
    private final FrameData[] glyphs;
    
    private BitmapFont(final FrameData[] glyphs) {
        this.glyphs = glyphs;
    }
    
    public static BitmapFont create(final FrameData[] glyphs) {
        return new BitmapFont(glyphs);
    }
    
    private FrameData glyph(final char c) {
        final int index = c - 32;
        // A character outside the table uses glyph 0: 'A' (65) is glyph 33, while a tab or a
        // character past the end draws as glyph 0.
        return index >= 0 && index < this.glyphs.length ? this.glyphs[index] : this.glyphs[0];
    }
    
    public int stringWidth(final String s) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            width += this.glyph(s.charAt(i)).width;
        }
        return width;
    }
    
    public int getHeight() {
        // Every glyph is taken to be as tall as glyph 0.
        return this.glyphs[0].height;
    }
    
    /**
     * Draws s with its top at y; the anchor's HCENTER or RIGHT places it about x.
     */
    public void drawString(final Graphics g, final String s, int x, final int y, final int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving: a 45-pixel string centred at x 120 starts at 98.
            x -= this.stringWidth(s) / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.stringWidth(s);
        }
        for (int i = 0; i < s.length(); ++i) {
            final FrameData glyph = this.glyph(s.charAt(i));
            g.drawRegion(glyph.image, glyph.x, glyph.y, glyph.width, glyph.height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            x += glyph.width;
        }
    }
}
