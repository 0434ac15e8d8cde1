package app.main;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A started shell program that runs one batch of commands within a time limit. */
public class ShellProcess extends Shell {
    private final long timeoutMs;
    private final Process process;

    public ShellProcess(long timeoutMs, String... command) throws IOException {
        this.timeoutMs = timeoutMs;
        // Output is dropped so a chatty command cannot fill the pipe and stall.
        process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
    }

    @Override
    public boolean run(List<String> cmds) {
        try {
            // Closing stdin after "exit" ends the shell even if a command is waiting for input.
            try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                for (String cmd : cmds)
                    in.write(cmd + "\n");
                in.write("exit\n");
            }
            // Polled: Process.waitFor(timeout) needs API 26 and minSdk is 21.
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                try {
                    // exitValue throws while the process still runs, which is how the loop knows
                    // it is not done. The loop checks every 20 ms until the deadline.
                    return process.exitValue() == 0;
                } catch (IllegalThreadStateException running) {
                    if (System.currentTimeMillis() >= end)
                        return false;
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            AppContext.logError(e);
            return false;
        } finally {
            // The process is always destroyed here, which kills a shell that outlived the timeout.
            // Each instance runs only one batch.
            process.destroy();
        }
    }
}
