package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    private int savedFlags;

    @Before
    public void setUp() {
        // The flags are static and shared by every test, so they are saved here and restored after
        // each one.
        savedFlags = Shell.ShellFlags.flags;
        AppContext.contextRef = null; // an earlier test's application may still be held
    }

    @After
    public void restoreFlags() {
        Shell.ShellFlags.flags = savedFlags;
    }

    @Test
    public void getAppContextReturnsTheApplication() {
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getAppContext());
    }

    @Test
    public void logErrorLogsOnlyWithFlag4() {
        // 3 leaves the bit with value 4 clear, so nothing may be logged. 4 sets it, so exactly one
        // entry must appear.
        Shell.ShellFlags.flags = 3;
        AppContext.logError(new Exception("off"));
        assertEquals(0, ShadowLog.getLogsForTag("LIBSU").size());
        Shell.ShellFlags.flags = 4;
        AppContext.logError(new Exception("on"));
        assertEquals(1, ShadowLog.getLogsForTag("LIBSU").size());
    }
}
