/*
 * Lets a host accept a listener that receives system-window insets as a Rect.
 */
package app.main;

import android.graphics.Rect;

public interface FitSystemWindowsHost {

    void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener);

    interface OnFitSystemWindowsListener {
        void onFitSystemWindows(Rect insets);
    }
}
