package checks;

/** Null checks that throw NullPointerException. */
public final class Checks {

    private Checks() {
    }

    public static <T> T notNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T checkNotNull(T value) {
        return notNull("value == null", value);
    }

    public static <T> T checkWindow(T window) {
        return notNull("window == null", window);
    }
}
