/*
 * Robolectric tests that drive three custom widgets (a labelled switch, a drop-down and a
 * checkable chip) and check when each one tells its listener about a change. Each listener writes
 * a short code into the shared calls list, and the test compares that list after each action.
 * Clicks should notify the listener, but setter calls should not. JUnit builds a new instance for
 * each test, so calls starts empty every time.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flar2.volumeskip.checkablechipview.CheckableChipView;
import com.flar2.volumeskip.dropdownview.DropDownView;
import com.flar2.volumeskip.toggle.widget.LabeledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each entry is a letter plus the reported value; for example "t" with false gives "tfalse".
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void switchTapFlipsAndTellsListenerButSetOnDoesNot() {
        LabeledSwitch sw = new LabeledSwitch(context);
        sw.setOnToggledListener((v, on) -> calls.add("t" + on));
        sw.setOn(true);
        assertTrue(sw.isOn());
        // The setter changed the state but left the list empty, so only a click notifies.
        assertEquals(0, calls.size());
        sw.performClick();
        assertFalse(sw.isOn());
        assertEquals(Arrays.asList("tfalse"), calls);
    }

    @Test
    public void dropDownHeaderToggleSelectAndSetPosition() {
        DropDownView dd = new DropDownView(context);
        dd.setDropDownListItem(Arrays.asList("a", "b", "c"));
        dd.setOnSelectionListener((v, pos) -> calls.add("s" + pos));
        // Child 1 is taken to be the item list, which starts collapsed.
        ViewGroup list = (ViewGroup) dd.getChildAt(1);
        assertEquals(View.GONE, list.getVisibility());
        dd.getFilterTextView().performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        dd.getFilterTextView().performClick();
        assertEquals(View.GONE, list.getVisibility());

        dd.setExpanded(true);
        // Item 2 holds "c", so the listener receives position 2 and logs "s2".
        list.getChildAt(2).performClick();
        assertEquals("c", dd.getFilterTextView().getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(Arrays.asList("s2"), calls);

        dd.setSelectingPosition(1);
        assertEquals("b", dd.getFilterTextView().getText().toString());
        // Selecting in code updates the text without a new listener call.
        assertEquals(1, calls.size());
    }

    @Test
    public void chipListenerOnChangeOnlyAndReentrantSetIsSafe() {
        CheckableChipView chip = new CheckableChipView(context);
        chip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                calls.add("c" + checked);
                if (calls.size() == 3)
                    view.setChecked(false); // undone from inside, as the locked screens do
            }
        });
        // The chip starts unchecked, so this is no change and is not reported.
        chip.setChecked(false);
        assertEquals(0, calls.size());
        chip.setChecked(true);
        assertEquals(Arrays.asList("ctrue"), calls);
        chip.setChecked(false);
        chip.setChecked(true);
        assertFalse(chip.isChecked());
        // The nested setChecked(false) leaves the chip unchecked but adds no fourth entry.
        assertEquals(Arrays.asList("ctrue", "cfalse", "ctrue"), calls);
    }
}
