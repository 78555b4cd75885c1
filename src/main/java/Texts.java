import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's texts, read from a resource of key=text lines.
 */
public final class Texts {

    private final Hashtable table = new Hashtable();

    Texts(final String p_resource) {
        try {
            final InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(p_resource), "UTF-8");
            final StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                // A line ends at \n or at the end of the stream, so a last line without newline is
                // kept.
                if (c == '\n' || c == -1) {
                    final String s = line.toString().trim();
                    final int eq = s.indexOf('=');
                    // Lines without '=' or starting with it are skipped; the first '=' splits,
                    // later ones belong to the text.
                    if (eq > 0) {
                        table.put(s.substring(0, eq), s.substring(eq + 1));
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (Exception ex) {
            GameCanvas.log("texts not read: " + ex);
        }
    }

    /**
     * The text for the key, or the key itself when the resource has none.
     */
    public String getString(final String p_key) {
        final String s = (String) table.get(p_key);
        return s == null ? p_key : s;
    }
}
