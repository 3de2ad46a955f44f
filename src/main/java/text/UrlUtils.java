package text;

public final class UrlUtils {

    private UrlUtils() {}

    /** A message with its number, e.g. ("fgcf ", 404) gives "fgcf 404". */
    public static String join(String prefix, int value) {
        return prefix + value;
    }

    /** The base address followed by the name, e.g. a ping named after its thread. */
    public static String buildUrl(String base, String name) {
        return base + name;
    }
}
