package app.main;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

/**
 * Tints the button drawable of a check box or similar.
 */
public final class TintHelper {

    /**
     * A null tint clears the button's tint list.
     */
    public static void applyTint(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
