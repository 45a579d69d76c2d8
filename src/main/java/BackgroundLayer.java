import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame of a sheet: an image cell drawn at an offset from the sprite position, with an
 * optional collision box. Transform 2 mirrors the cell, its offset and its box.
 */
public class BackgroundLayer
{
    public int width;
    public int height;
    private final FrameData cell;
    private final int offsetX;
    private final int offsetY;
    private final int[] box;
    
    public BackgroundLayer(final FrameData cell, final int offsetX, final int offsetY, final int[] box) {
        this.cell = cell;
        this.width = cell.width;
        this.height = cell.height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.box = box;
    }
    
    public void draw(final Graphics g, final int x, final int y, final int transform) {
        if (transform == 2) {
            // The cell is mirrored about the sprite x. Offset 4 and width 10 at x 100 draw over
            // 104-114 plain but 86-96 here.
            g.drawRegion(this.cell.image, this.cell.x, this.cell.y, this.width, this.height, Sprite.TRANS_MIRROR, x - this.offsetX - this.width, y + this.offsetY, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawRegion(this.cell.image, this.cell.x, this.cell.y, this.width, this.height, Sprite.TRANS_NONE, x + this.offsetX, y + this.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * The transform is ignored, since a mirrored cell keeps its size.
     */
    public int getFrameWidth(final int transform) {
        return this.width;
    }
    
    public int getFrameHeight(final int transform) {
        return this.height;
    }
    
    /**
     * Sets box to this frame's box at (x, y); empty when the frame has none.
     */
    public void getBox(final CollisionBox box, final int x, final int y, final int transform) {
        if (this.box == null) {
            // A zero-size box at the sprite position, which meets nothing.
            box.x = x;
            box.y = y;
            box.width = 0;
            box.height = 0;
            return;
        }
        // The box is mirrored like the cell. Box x 2 and width 6 at x 100 span 102-108 plain and
        // 92-98 mirrored.
        box.x = transform == 2 ? x - this.box[0] - this.box[2] : x + this.box[0];
        box.y = y + this.box[1];
        box.width = this.box[2];
        box.height = this.box[3];
    }
}
