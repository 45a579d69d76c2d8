/*
 * Finds files under /res/ by numeric id, caches decoded images by id, and reads text files as
 * UTF-8 lines. It also parses number lists from those lines. loadFrames combines an image and a
 * text with the same id into cells, and loadSheet builds a SpriteSheet from a text.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads resources by id (pack * 1024 + entry) from the files under /res/: images <id>.png, cell
 * lists and sheets <id>.txt.
 */
public class Resources
{
    private static Hashtable images = new Hashtable();
    
    public static InputStream open(final int id, final String extension) {
        final String name = "/res/" + id + extension;
        final InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null) {
            // A missing file becomes an unchecked exception, so getImage and readLines throw
            // instead of returning null.
            throw new IllegalArgumentException("missing resource " + name);
        }
        return in;
    }
    
    public static Image getImage(final int id) {
        final Integer key = new Integer(id);
        // Each id is decoded once until flush; later calls return the same Image.
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage(open(id, ".png"));
            }
            catch (final IOException e) {
                throw new IllegalArgumentException("bad image " + id);
            }
            images.put(key, image);
        }
        return image;
    }
    
    /**
     * The lines of <id>.txt, UTF-8.
     */
    public static Vector readLines(final int id) {
        final Vector lines = new Vector();
        try {
            final InputStream in = open(id, ".txt");
            final byte[] buffer = new byte[512];
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int count;
            // read returns -1 at the end of the stream, which ends the copy.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            final String text = new String(out.toByteArray(), "UTF-8");
            final StringBuffer line = new StringBuffer();
            for (int i = 0; i < text.length(); ++i) {
                final char c = text.charAt(i);
                // Splits on '\n' and drops every '\r', so both line-end styles give the same
                // lines; empty lines inside the text are kept.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                else if (c != '\r') {
                    line.append(c);
                }
            }
            // A last line without a newline is added only when it is not empty.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
        }
        catch (final IOException e) {
            throw new IllegalArgumentException("bad text " + id);
        }
        return lines;
    }
    
    /**
     * The numbers of a line, separated by spaces or commas.
     */
    public static int[] parseInts(final String line) {
        final Vector values = new Vector();
        int start = -1;
        // Looping up to length inclusive lets the position past the end close a number that ends
        // the line.
        for (int i = 0; i <= line.length(); ++i) {
            // A number is any run of digits and '-', and every other character separates numbers,
            // so both "12,-4 7" and "x12y-4 7" give {12, -4, 7}.
            final boolean digit = i < line.length() && (line.charAt(i) == '-' || Character.isDigit(line.charAt(i)));
            if (digit && start < 0) {
                start = i;
            }
            else if (!digit && start >= 0) {
                values.addElement(Integer.valueOf(line.substring(start, i)));
                start = -1;
            }
        }
        final int[] result = new int[values.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Integer) values.elementAt(i)).intValue();
        }
        return result;
    }
    
    /**
     * The image cells of <id>.png listed in <id>.txt, one "x y w h" a line.
     */
    public static FrameData[] loadFrames(final int id) {
        final Image image = getImage(id);
        final Vector lines = readLines(id);
        final Vector cells = new Vector();
        for (int i = 0; i < lines.size(); ++i) {
            final int[] v = parseInts((String) lines.elementAt(i));
            // Lines with other than four numbers are skipped, so headers or blank lines do not
            // shift the cell indices.
            if (v.length == 4) {
                cells.addElement(new FrameData(image, v[0], v[1], v[2], v[3]));
            }
        }
        final FrameData[] frames = new FrameData[cells.size()];
        cells.copyInto(frames);
        return frames;
    }
    
    public static SpriteSheet loadSheet(final int id) {
        return new SpriteSheet(readLines(id));
    }
    
    /**
     * Drops the cached images; what was handed out stays usable.
     */
    public static void flush() {
        images.clear();
    }
}
