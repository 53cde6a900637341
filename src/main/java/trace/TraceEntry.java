package trace;

/** One queued trace: its number and its data. */
public class TraceEntry {

    public final int nTrace;
    public final Object obTrace;

    public TraceEntry(int nTrace, Object obTrace) {
        this.nTrace = nTrace;
        this.obTrace = obTrace;
    }
}
