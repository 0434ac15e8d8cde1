package app.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Finds the tint that belongs to a resource and applies a TintInfo to a drawable.
 */
public class TintManager {
    private static final TintManager INSTANCE = new TintManager();

    public static TintManager get() {
        return INSTANCE;
    }

    /**
     * The colour state list of a colour resource; null for any other resource or an unknown id.
     */
    public ColorStateList getTintList(Context context, int resId) {
        try {
            Resources res = context.getResources();
            // Only colour resources are read. The list resolves against the context's theme, so
            // theme attributes inside it work.
            return "color".equals(res.getResourceTypeName(resId))
                    ? res.getColorStateList(resId, context.getTheme()) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Sets the list and mode that the info holds on the drawable, which picks the colour for its
     * own state; with neither set the tint is cleared. The state is the view's and is not needed.
     */
    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        // A set list may be null, which clears the drawable's tint.
        if (tint.hasTintList) {
            drawable.setTintList(tint.tintList);
        }
        if (tint.hasTintMode) {
            drawable.setTintMode(tint.tintMode);
        }
        // The tint is cleared only when neither is set, so a set mode alone keeps the drawable's
        // current list.
        if (!tint.hasTintList && !tint.hasTintMode) {
            drawable.setTintList(null);
        }
    }
}
