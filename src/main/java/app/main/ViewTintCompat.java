/*
 * Passes straight through to the View background tint methods, so the list and mode are read and
 * set on the view itself rather than on its drawable.
 */
package app.main;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;

/**
 * Reads and sets a view's own background tint.
 */
public final class ViewTintCompat {
    private ViewTintCompat() {
    }

    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    /**
     * A null list removes the view's background tint.
     */
    public static void setBackgroundTintList(View view, ColorStateList tint) {
        view.setBackgroundTintList(tint);
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }
}
