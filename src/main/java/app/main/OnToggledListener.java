package app.main;

/**
 * Called when a ToggleableView is flipped by a tap.
 */
public interface OnToggledListener {
    /**
     * isOn is the state after the flip, and setOn never calls this.
     */
    void onToggled(ToggleableView toggleableView, boolean isOn);
}
