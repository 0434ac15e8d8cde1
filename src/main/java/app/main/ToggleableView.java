package app.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view with an on/off state. A tap flips the state and tells the listener; setOn does not.
 */
public abstract class ToggleableView extends View {

    private boolean on;
    private OnToggledListener listener;

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view takes taps even without a click listener, so performClick runs.
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    /** Sets the state without calling the listener. */
    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnToggledListener(OnToggledListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener sees the new state.
        // super.performClick then runs any click listener.
        setOn(!on);
        if (listener != null)
            listener.onToggled(this, on);
        return super.performClick();
    }
}
