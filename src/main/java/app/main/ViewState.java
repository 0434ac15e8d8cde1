/*
 * Groups four view lookups: per-view values, views by int id, a sparse set of views, and views by
 * string key.
 */
package app.main;

import android.util.SparseArray;
import android.view.View;

public class ViewState {

    public KeyValueMap<View, ViewValues> viewStates = new KeyValueMap<>();
    public SparseArray<View> viewsById = new SparseArray<>();
    public SparseSet<View> viewList = new SparseSet<>();
    public KeyValueMap<String, View> viewKeys = new KeyValueMap<>();

}
