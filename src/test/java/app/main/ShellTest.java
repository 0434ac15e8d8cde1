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
        assertTrue(ReaderFactory.createStream(false, "cd '" + dir + "'", "touch done").exec());
        assertTrue(new File(dir, "done").exists());
        assertFalse(ReaderFactory.createStream(false, "true", "false").exec());
        // too slow for the time limit
        assertFalse(ReaderFactory.createLongStream(300, "sh").run(Collections.singletonList("sleep 5")));
        try {
            ReaderFactory.createLongStream(1000, "/no/such/shell");
            fail();
        } catch (IOException expected) {
        }
    }
}
