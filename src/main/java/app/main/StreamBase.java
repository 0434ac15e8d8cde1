package app.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects commands and runs them in `sh`, or in `su` once root() is called. */
public abstract class StreamBase implements Shell.StreamBuilder {
    private final List<String> cmds = new ArrayList<>();
    private boolean root;

    protected StreamBase(boolean root) {
        this.root = root;
    }

    public void addKeys(String... keys) {
        Collections.addAll(cmds, keys);
    }

    @Override
    public Shell.StreamBuilder root() {
        root = true;
        return this;
    }

    @Override
    public boolean exec() {
        try {
            return ReaderFactory.createLongStream(Shell.TIMEOUT_MS, root ? "su" : "sh").run(cmds);
        } catch (IOException e) {
            AppContext.logError(e);
            return false;
        }
    }
}
