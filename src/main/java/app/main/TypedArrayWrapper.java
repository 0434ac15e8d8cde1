/*
 * Wraps the TypedArray from obtainStyledAttributes and passes each read straight through. Index
 * arguments are positions in the attrs array given to obtain, such as the StyleableRes constants.
 * The caller must call recycle once when done, and no read may follow it.
 */
package app.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Thin wrapper over the styled attributes of a view.
 */
public class TypedArrayWrapper {
    private final TypedArray array;

    private TypedArrayWrapper(TypedArray array) {
        this.array = array;
    }

    public static TypedArrayWrapper obtain(Context context, AttributeSet set, int[] attrs,
            int defStyleAttr, int defStyleRes) {
        return new TypedArrayWrapper(
                context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public boolean hasValue(int index) {
        return array.hasValue(index);
    }

    /**
     * Returns defValue when the attribute at that index is unset or is not a resource reference.
     */
    public int getResourceId(int index, int defValue) {
        return array.getResourceId(index, defValue);
    }

    public ColorStateList getColorStateList(int index) {
        return array.getColorStateList(index);
    }

    public int getInt(int index, int defValue) {
        return array.getInt(index, defValue);
    }

    public void recycle() {
        array.recycle();
    }
}
