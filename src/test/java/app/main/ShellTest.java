package app.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class ShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void execRunsCommandsInShAndReportsExitStatus() throws Exception {
        File dir = tmp.getRoot();
        // The directory is quoted so that a path with spaces stays one argument.
        assertTrue(ShellFactory.createJob(false, "cd '" + dir + "'", "touch done").exec());
        assertTrue(new File(dir, "done").exists());
        // A failing command makes exec return false even when an earlier command succeeded.
        assertFalse(ShellFactory.createJob(false, "true", "false").exec());
        // too slow for the time limit
        assertFalse(ShellFactory.createShell(300, "sh").run(Collections.singletonList("sleep 5")));
        try {
            // A shell that cannot be started throws IOException when it is created, before any
            // command runs.
            ShellFactory.createShell(1000, "/no/such/shell");
            fail();
        } catch (IOException expected) {
        }
    }
}
