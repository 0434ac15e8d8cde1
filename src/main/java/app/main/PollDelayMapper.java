package app.main;

/**
 * Maps the double-press window list of the settings screen to milliseconds and back.
 */
public final class PollDelayMapper {
    static final int[] DELAYS = {200, 300, 400, 500, 600, 750, 1000};

    /**
     * Positions outside 0 to 6 throw.
     */
    public static int positionToDelay(int position) {
        return DELAYS[position];
    }

    /**
     * The first entry not below the delay; delays past the list give its last entry.
     */
    public static int delayToPosition(int delay) {
        // For example, 450 gives 3 (500 ms) and 2000 gives 6 (1000 ms).
        for (int i = 0; i < DELAYS.length; i++) {
            if (delay <= DELAYS[i]) {
                return i;
            }
        }
        return DELAYS.length - 1;
    }
}
