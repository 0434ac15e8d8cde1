package app.main;

import android.app.Activity;

/**
 * Gives a screen the app's status bar colour while it is shown.
 */
public final class ThemeHelper {

    public static void apply(Activity activity) {
        // setStatusBarColor needs API 21, which is the minimum here. The colour is read without a
        // theme.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.app_color));
    }

    /**
     * Nothing is held for a screen, so there is nothing to free.
     */
    public static void release(Activity activity) {
    }
}
