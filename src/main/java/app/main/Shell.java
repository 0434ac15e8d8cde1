package app.main;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** A shell process (`sh` or root `su`) that runs a batch of commands; also the entry to build one. */
public abstract class Shell {
    static final long TIMEOUT_MS = 10000;

    /** Global shell flags; bit 4 turns on internal error logging. */
    public static class ShellFlags {
        /**
         * This field is neither synchronized nor volatile, so set it before any shell runs.
         */
        public static int flags;

        public static int getFlags() {
            return flags;
        }
    }

    /** Commands to run in a shell; exec runs them and reports success. */
    public interface Job {
        Job root();

        boolean exec();
    }

    /** Writes the commands to this shell, ends it, and returns true when it exits with status 0. */
    public abstract boolean run(List<String> cmds);

    /**
     * True only when su starts and its shell reports uid 0, since grep -q makes the exit status
     * the answer. Waits up to TIMEOUT_MS.
     */
    public static boolean isSuAvailable() {
        try {
            return ShellFactory.createShell(TIMEOUT_MS, "su")
                    .run(Collections.singletonList("id | grep -q uid=0"));
        } catch (IOException e) {
            AppContext.logError(e);
            return false;
        }
    }

    /**
     * Builds a non-root job. Call root() on it to run the commands through su.
     */
    public static Job command(String... cmds) {
        return ShellFactory.createJob(false, cmds);
    }
}
