package androidx.fragment.app;

/**
 * Values helper used by the logging service (the name is the one the file calls; nothing here
 * belongs to androidx.fragment).
 */
public final class Q_2 {

    private Q_2() {
    }

    /** The values 1..count. */
    public static int[] c(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
