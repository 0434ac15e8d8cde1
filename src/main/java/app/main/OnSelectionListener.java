package app.main;

import com.flar2.volumeskip.dropdownview.DropDownView;

/**
 * Called when an item of a DropDownView is tapped.
 */
public interface OnSelectionListener {
    /**
     * position is the index of the tapped item in the drop-down's list.
     */
    void onSelectionChanged(DropDownView dropDownView, int position);
}
