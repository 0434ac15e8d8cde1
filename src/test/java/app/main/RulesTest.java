package app.main;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

public class RulesTest {

    @Test
    public void actionPositionsMapToWhatTheServiceSwitchesOn() {
        // Position 3 gives -3, 5 gives -2, and 6 and 7 give -1; only 0, 1, 2 and 4 map to media
        // key codes.
        int[] expected = {KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, -3, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, -2, -1, -1};
        for (int position = 0; position < expected.length; position++) {
            assertEquals("position " + position, expected[position], KeyCodes.toKeyCode(position));
        }
        // A position below the list also gives -1.
        assertEquals(-1, KeyCodes.toKeyCode(-1));
    }

    @Test
    public void pollDelayPositionsFollowTheListShown() {
        int[] delays = {200, 300, 400, 500, 600, 750, 1000};
        for (int position = 0; position < delays.length; position++) {
            assertEquals(delays[position], PollDelayMapper.positionToDelay(position));
            assertEquals(position, PollDelayMapper.delayToPosition(delays[position]));
        }
        // Delays missing from the list still map to a position: 0 to the first, 700 to position 5
        // (750 ms) and 5000 to the last.
        assertEquals(0, PollDelayMapper.delayToPosition(0));
        assertEquals(5, PollDelayMapper.delayToPosition(700));
        assertEquals(6, PollDelayMapper.delayToPosition(5000));
    }
}
