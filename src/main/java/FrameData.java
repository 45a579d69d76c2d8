/*
 * Names one rectangle of an Image, which BitmapFont and BackgroundLayer pass to drawRegion to draw
 * only that cell.
 */
import javax.microedition.lcdui.Image;

/**
 * One image cell: the Image and its region.
 */
public class FrameData
{
    public final Image image;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    
    public FrameData(final Image image, final int x, final int y, final int width, final int height) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
