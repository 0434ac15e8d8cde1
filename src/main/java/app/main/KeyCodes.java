package app.main;

import android.view.KeyEvent;

/**
 * Turns a stored action position into what VolumeService.adjustVolume switches on.
 */
public final class KeyCodes {

    /**
     * Positions follow the action list: rewind, previous, next, mute (-3), play/pause, do nothing
     * (-2: the volume is set back) and change volume (-1: no action). Unknown positions give -1.
     */
    public static int toKeyCode(int position) {
        // Negative results are app markers, not key codes. The cases must follow the action list
        // order, so a stored 2 still means next track.
        switch (position) {
            case 0:
                return KeyEvent.KEYCODE_MEDIA_REWIND;
            case 1:
                return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            case 2:
                return KeyEvent.KEYCODE_MEDIA_NEXT;
            case 3:
                return -3;
            case 4:
                return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            case 5:
                return -2;
            default:
                return -1;
        }
    }
}
