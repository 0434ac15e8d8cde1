/*
 * Holds a command list and runs it in a freshly started shell each time exec is called, so a job
 * can be run again.
 */
package app.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects commands and runs them in `sh`, or in `su` once root() is called. */
public abstract class JobBase implements Shell.Job {
    private final List<String> cmds = new ArrayList<>();
    private boolean root;

    protected JobBase(boolean root) {
        this.root = root;
    }

    public void addCommands(String... commands) {
        Collections.addAll(cmds, commands);
    }

    @Override
    public Shell.Job root() {
        root = true;
        return this;
    }

    @Override
    public boolean exec() {
        try {
            // Starting the process throws IOException when the program, such as su, cannot be run;
            // that is logged and counts as failure.
            return ShellFactory.createShell(Shell.TIMEOUT_MS, root ? "su" : "sh").run(cmds);
        } catch (IOException e) {
            AppContext.logError(e);
            return false;
        }
    }
}
