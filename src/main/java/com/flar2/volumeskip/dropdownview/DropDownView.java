package com.flar2.volumeskip.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.main.OnSelectionListener;

/**
 * A header text over a list of items. Tapping the header opens or closes the list; tapping an
 * item puts it in the header, closes the list and tells the listener its position.
 */
public class DropDownView extends LinearLayout {

    private final TextView header;
    private final LinearLayout itemList;
    private final List<String> items = new ArrayList<>();
    private OnSelectionListener listener;

    public DropDownView(Context context) {
        this(context, null);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemList = new LinearLayout(context);
        itemList.setOrientation(VERTICAL);
        itemList.setVisibility(GONE);
        header = newRow();
        // Toggles on the list's current visibility, so a tap on an open list closes it and a tap
        // on a closed one opens it.
        header.setOnClickListener(v -> setExpanded(itemList.getVisibility() != VISIBLE));
        addView(header);
        addView(itemList);
    }

    private TextView newRow() {
        TextView row = new TextView(getContext());
        // 12dp in pixels, truncated toward zero; at density 2.0 this is 24px on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    public TextView getFilterTextView() {
        return header;
    }

    /**
     * Replaces the items and rebuilds every row. Each row's position is its index in list as
     * passed here.
     */
    public void setDropDownListItem(List<String> list) {
        items.clear();
        items.addAll(list);
        itemList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            TextView row = newRow();
            row.setText(list.get(i));
            row.setOnClickListener(v -> {
                // The header is updated and the list closed before the listener runs, so the
                // listener already sees the new header text.
                setSelectingPosition(position);
                collapse(false);
                if (listener != null)
                    listener.onSelectionChanged(this, position);
            });
            itemList.addView(row);
        }
    }

    /** Shows the item at position in the header without calling the listener. */
    public void setSelectingPosition(int position) {
        // position must be a valid index into the last list set; otherwise get throws
        // IndexOutOfBoundsException.
        header.setText(items.get(position));
    }

    public void setExpanded(boolean expanded) {
        itemList.setVisibility(expanded ? VISIBLE : GONE);
    }

    /** Closes the list; it closes at once, animate or not. */
    public void collapse(boolean animate) {
        setExpanded(false);
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }
}
