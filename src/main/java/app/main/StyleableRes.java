package app.main;

/**
 * Attribute arrays for obtainStyledAttributes, with the index of each attribute.
 */
public final class StyleableRes {
    /** Framework attrs, in ascending id order as obtainStyledAttributes requires. */
    public static final int[] ViewBackgroundHelper = {
            android.R.attr.background,
            android.R.attr.backgroundTint,
            android.R.attr.backgroundTintMode,
    };
    /**
     * These are indexes into ViewBackgroundHelper and must match its order.
     */
    public static final int ViewBackgroundHelper_android_background = 0;
    public static final int ViewBackgroundHelper_backgroundTint = 1;
    public static final int ViewBackgroundHelper_backgroundTintMode = 2;

    private StyleableRes() {
    }
}
