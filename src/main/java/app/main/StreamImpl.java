package app.main;

/** The command builder ReaderFactory hands out; the flag makes it run as root. */
public class StreamImpl extends StreamBase {
    public StreamImpl(boolean root) {
        super(root);
    }
}
