package app.main;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A tint list and mode, each with a flag telling whether it was set.
 */
public class TintInfo {
    public ColorStateList tintList;
    /**
     * The has flags, not null checks, tell whether a value was set, so a null list can still count
     * as set.
     */
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;

    public void clear() {
        tintList = null;
        hasTintList = false;
        tintMode = null;
        hasTintMode = false;
    }
}
