package app.main;

import com.flar2.volumeskip.checkablechipview.CheckableChipView;

/**
 * Called when a CheckableChipView's checked state changes, by a tap or by setChecked.
 */
public interface CheckedChangeListener {
    /**
     * isChecked is the state after the change.
     */
    void onCheckedChanged(CheckableChipView view, boolean isChecked);
}
