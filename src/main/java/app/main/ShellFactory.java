package app.main;

import java.io.IOException;

/**
 * createJob adds the given commands to the new job before returning it.
 */
public final class ShellFactory {
    public static Shell.Job createJob(boolean root, String... commands) {
        JobBase job = new JobImpl(root);
        job.addCommands(commands);
        return job;
    }

    /**
     * The process starts at once. command is the program and its arguments, for example "su".
     */
    public static Shell createShell(long timeoutMs, String... command) throws IOException {
        return new ShellProcess(timeoutMs, command);
    }
}
