package text;

/** Joins the pieces of a text that arrives in chunks. */
public final class ChunkJoiner {

    private ChunkJoiner() {
    }

    /** first followed by next, built in builder (cleared first); a null piece adds nothing. */
    public static String join(String first, String next, StringBuilder builder) {
        builder.setLength(0);
        if (first != null) {
            builder.append(first);
        }
        if (next != null) {
            builder.append(next);
        }
        return builder.toString();
    }
}
