package text;

/** Small text helpers. */
public final class Strings {

    private Strings() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
