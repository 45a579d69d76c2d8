/**
 * A rectangle; an empty one (width or height 0) meets nothing.
 */
public class CollisionBox
{
    public int x;
    public int y;
    public int width;
    public int height;
    
    public boolean intersects(final CollisionBox other) {
        return this.intersectsRect(other.x, other.y, other.width, other.height);
    }
    
    public boolean intersectsRect(final int x, final int y, final int w, final int h) {
        // An empty box meets nothing, even when it lies inside the other.
        if (this.width <= 0 || this.height <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        // Edges are exclusive. Boxes at x 0 with width 10 and at x 10 touch but do not meet.
        return this.x < x + w && x < this.x + this.width && this.y < y + h && y < this.y + this.height;
    }
    
    /**
     * A new array with the old boxes (none for null) followed by count new ones.
     */
    public static CollisionBox[] extend(final CollisionBox[] boxes, final int count) {
        final int old = boxes == null ? 0 : boxes.length;
        final CollisionBox[] result = new CollisionBox[old + count];
        for (int i = 0; i < old; ++i) {
            // The old boxes are shared, not copied. A count of 0 gives an array of the same
            // length.
            result[i] = boxes[i];
        }
        for (int i = old; i < result.length; ++i) {
            result[i] = new CollisionBox();
        }
        return result;
    }
}
