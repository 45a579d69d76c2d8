/*
 * Wraps a text greedily at single spaces using a BitmapFont's widths and records the widest line.
 * It draws the lines one font height apart, each aligned inside that widest width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Breaks a text at spaces into lines no wider than a width, and draws them as a block.
 */
public class TextRenderer
{
    private BitmapFont font;
    private final Vector lines = new Vector();
    private int textWidth;
    
    public TextRenderer(final BaseCanvas canvas) {
    }
    
    public void setText(final BitmapFont font, final String text, final int width) {
        this.font = font;
        this.lines.removeAllElements();
        this.textWidth = 0;
        String line = "";
        int start = 0;
        // Using <= runs one extra pass at the end so the last word is handled; an empty text
        // therefore gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            final String word = text.substring(start, end);
            final String joined = line.length() == 0 ? word : line + " " + word;
            // A word is never split, so a word wider than width on its own becomes its own line.
            // With width 50, two 30-pixel words and a 5-pixel space, the joined width is 65, which
            // exceeds 50, so the second word starts a new line.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                this.addLine(line);
                line = word;
            }
            else {
                line = joined;
            }
            start = end + 1;
        }
        this.addLine(line);
    }
    
    private void addLine(final String line) {
        this.lines.addElement(line);
        final int width = this.font.stringWidth(line);
        if (width > this.textWidth) {
            this.textWidth = width;
        }
    }
    
    public int getLineCount() {
        return this.lines.size();
    }
    
    public int getLineHeight() {
        return this.font.getHeight();
    }
    
    public int getTextWidth() {
        return this.textWidth;
    }
    
    /**
     * Draws the block with its top left at (x, y); HCENTER or RIGHT align each line inside the
     * block's width.
     */
    public void draw(final Graphics g, final int x, final int y, final int anchor) {
        for (int i = 0; i < this.lines.size(); ++i) {
            final String line = (String) this.lines.elementAt(i);
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                // Integer halving of the slack: a 40-pixel line in a 60-pixel block starts 10
                // pixels in.
                lineX += (this.textWidth - this.font.stringWidth(line)) / 2;
            }
            else if ((anchor & Graphics.RIGHT) != 0) {
                lineX += this.textWidth - this.font.stringWidth(line);
            }
            this.font.drawString(g, line, lineX, y + i * this.getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
