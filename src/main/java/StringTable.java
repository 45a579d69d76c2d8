import java.util.Vector;

/**
 * The strings of <id>.txt, one a line: get(n) is line n.
 */
public class StringTable
{
    private final Vector strings;
    
    public StringTable(final int id) {
        this.strings = Resources.readLines(id);
    }
    
    public String get(final int n) {
        // n counts from 0, and blank lines count too.
        return (String) this.strings.elementAt(n);
    }
}
