import javax.microedition.lcdui.Graphics;

/**
 * A sprite that plays the animations of a sheet: each entry shows one frame for its time and
 * moves the sprite by its motion when it is entered.
 */
public class AnimatedSprite
{
    /**
     * Coordinates are shorts; setX, setY and the motion in update all cut values to 16 bits.
     */
    public short posX;
    public short posY;
    public int counter;
    private SpriteSheet sheet;
    private int animation;
    private int[][] entries;
    private int entry;
    private int entryTime;
    private int loopsLeft;
    private int flip;
    
    public AnimatedSprite() {
    }
    
    public AnimatedSprite(final SpriteSheet sheet) {
        this.sheet = sheet;
    }
    
    public void setSheet(final SpriteSheet sheet) {
        this.sheet = sheet;
    }
    
    public SpriteSheet getSheet() {
        return this.sheet;
    }
    
    public void setX(final int x) {
        this.posX = (short) x;
    }
    
    public void setY(final int y) {
        this.posY = (short) y;
    }
    
    public int getX() {
        return this.posX;
    }
    
    public int getY() {
        return this.posY;
    }
    
    /**
     * Starts the animation from its first entry, even when it is the current one.
     */
    public void setAnimation(final int index) {
        this.animation = index;
        // The sheet must be set first. Starting does not apply the motion of entry 0.
        this.entries = this.sheet.getAnimation(index);
        this.entry = 0;
        this.entryTime = 0;
        // Loops come from the sheet. A negative count loops for ever, and 0 has ended before the
        // first update.
        this.loopsLeft = this.sheet.getLoops(index);
    }
    
    public int getAnimation() {
        return this.animation;
    }
    
    /**
     * Advances the animation by ms, one entry at most. Returns false once it has ended.
     */
    public boolean update(final int ms) {
        if (this.loopsLeft == 0) {
            return false;
        }
        this.entryTime += ms;
        // Column 1 is the entry's time in ms. The entry is left once that time is reached.
        if (this.entryTime < this.entries[this.entry][1]) {
            return true;
        }
        // Time past the entry's end is dropped, not carried over, so one call never skips an
        // entry.
        this.entryTime = 0;
        if (this.entry + 1 < this.entries.length) {
            ++this.entry;
        }
        else if (this.loopsLeft < 0 || --this.loopsLeft > 0) {
            this.entry = 0;
        }
        else {
            return false;
        }
        // Motion applies whenever an entry is entered, and that includes entry 0 on a wrap.
        final int[] entered = this.entries[this.entry];
        // Transform 2 mirrors the horizontal motion to match the mirrored frame.
        this.posX += (short) (this.flip == 2 ? -entered[2] : entered[2]);
        this.posY += (short) entered[3];
        return true;
    }
    
    /**
     * Plays still to come: 0 once ended, -1 for a looping animation.
     */
    public int getLoopCount() {
        return this.loopsLeft;
    }
    
    public int getFrameIndex() {
        return this.entry;
    }
    
    public void setFrameIndex(final int index) {
        // Jumps without applying motion and without checking the index.
        this.entry = index;
        this.entryTime = 0;
    }
    
    public int getFrameCount() {
        return this.entries.length;
    }
    
    public BackgroundLayer getCurrentFrame() {
        return this.sheet.getFrame(this.entries[this.entry][0]);
    }
    
    public int getFrameWidth(final int transform) {
        return this.getCurrentFrame().getFrameWidth(transform);
    }
    
    public int getFrameHeight(final int transform) {
        return this.getCurrentFrame().getFrameHeight(transform);
    }
    
    public void setFlip(final int transform) {
        this.flip = transform;
    }
    
    public void paint(final Graphics g) {
        this.getCurrentFrame().draw(g, this.posX, this.posY, this.flip);
    }
    
    /**
     * Sets box to the current frame's box at the sprite position; empty when it has none.
     */
    public void getCollisionBox(final CollisionBox box) {
        this.getCurrentFrame().getBox(box, this.posX, this.posY, this.flip);
    }
}
