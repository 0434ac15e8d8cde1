package com.flar2.volumeskip.checkablechipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.main.CheckedChangeListener;

/**
 * A labelled check box. Every change of the checked state, tapped or set in code, reaches the
 * CheckedChangeListener; a setChecked made from inside the listener changes the state without
 * calling it again (CompoundButton's own guard).
 */
public class CheckableChipView extends CheckBox {

    public CheckableChipView(Context context) {
        super(context);
    }

    public CheckableChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener so it receives this view rather than the bare CompoundButton; a null
     * listener clears the one set on the button.
     */
    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null
                : (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
