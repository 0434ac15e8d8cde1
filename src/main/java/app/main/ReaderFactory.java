package app.main;

import java.io.IOException;

/**
 * createStream registers the given keys on the new stream before returning it.
 */
public final class ReaderFactory {
    public static Shell.StreamBuilder createStream(boolean parallel, String... keys) {
        StreamBase stream = new StreamImpl(parallel);
        stream.addKeys(keys);
        return stream;
    }

    public static Shell createLongStream(long size, String... keys) throws IOException {
        return new LongStreamImpl(size, keys);
    }
}
