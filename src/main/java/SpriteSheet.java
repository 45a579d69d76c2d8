/*
 * Parses a sheet text into raw frame number lists and animation entry tables, numbered in the
 * order their lines appear. setFrames then turns each frame list into a BackgroundLayer over the
 * given cells. It must be called before getFrame or getFrameCount, whose array is null until then.
 */
import java.util.Vector;

/**
 * The frames and animations of a sheet file, one item a line ('#' starts a comment):
 * "frame cell ox oy [bx by bw bh]" and "anim loops frame,ms[,dx,dy] ...".
 */
public class SpriteSheet
{
    private final Vector frameLines = new Vector();
    private final Vector animations = new Vector();
    private final Vector animationLoops = new Vector();
    private BackgroundLayer[] frames;
    
    public SpriteSheet(final Vector lines) {
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            final int comment = line.indexOf('#');
            if (comment >= 0) {
                line = line.substring(0, comment);
            }
            // Lines are matched after the comment is cut and spaces are trimmed, so indented items
            // still count.
            line = line.trim();
            if (line.startsWith("frame")) {
                this.frameLines.addElement(Resources.parseInts(line));
            }
            else if (line.startsWith("anim")) {
                // Each entry is frame, ms, dx, dy; the loop count comes first.
                final Vector entries = new Vector();
                // A line with no numbers gets loops 0, which AnimatedSprite.update treats as
                // already ended.
                int loops = 0;
                // Tokens are split on single spaces from index 4, just past "anim"; the space
                // there yields an empty token that is skipped.
                int start = 4;
                boolean first = true;
                for (int k = 4; k <= line.length(); ++k) {
                    if (k == line.length() || line.charAt(k) == ' ') {
                        final int[] v = Resources.parseInts(line.substring(start, k));
                        start = k + 1;
                        if (v.length == 0) {
                            continue;
                        }
                        if (first) {
                            loops = v[0];
                            first = false;
                        }
                        else {
                            // Missing motion numbers default to 0: "anim -1 0,100 1,100,4,0" gives
                            // loops -1 and the entries {0,100,0,0} and {1,100,4,0}.
                            entries.addElement(new int[] { v[0], v[1], v.length > 2 ? v[2] : 0, v.length > 3 ? v[3] : 0 });
                        }
                    }
                }
                final int[][] animation = new int[entries.size()][];
                entries.copyInto(animation);
                this.animations.addElement(animation);
                this.animationLoops.addElement(new Integer(loops));
            }
        }
    }
    
    /**
     * Hands the sheet its image cells.
     */
    public void setFrames(final FrameData[] cells) {
        this.frames = new BackgroundLayer[this.frameLines.size()];
        for (int i = 0; i < this.frames.length; ++i) {
            final int[] v = (int[]) this.frameLines.elementAt(i);
            // v[0] picks the cell and v[1], v[2] are the offset; the box needs all four of v[3] to
            // v[6], otherwise the frame has no box.
            final int[] box = v.length >= 7 ? new int[] { v[3], v[4], v[5], v[6] } : null;
            this.frames[i] = new BackgroundLayer(cells[v[0]], v[1], v[2], box);
        }
    }
    
    public int getFrameCount() {
        return this.frames.length;
    }
    
    public BackgroundLayer getFrame(final int index) {
        return this.frames[index];
    }
    
    /**
     * The entries of an animation, each { frame, ms, dx, dy }.
     */
    public int[][] getAnimation(final int index) {
        return (int[][]) this.animations.elementAt(index);
    }
    
    public int getLoops(final int index) {
        return ((Integer) this.animationLoops.elementAt(index)).intValue();
    }
}
