import javax.microedition.lcdui.Graphics;

/**
 * An arrow flying left across the runner's screen.
 */
public class Arrow
{
    public int x;
    
    public void update() {
        // Moves 12 pixels left each frame.
        this.x -= 12;
    }
    
    public void paint(final Graphics g) {
        g.setColor(0x5A3A1A);
        // A 24-pixel shaft on row 270, with its head at the left end, x.
        g.drawLine(this.x, 270, this.x + 24, 270);
        g.drawLine(this.x, 270, this.x + 5, 267);
        g.drawLine(this.x, 270, this.x + 5, 273);
    }
}
