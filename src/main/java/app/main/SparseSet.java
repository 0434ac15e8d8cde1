package app.main;

import android.util.LongSparseArray;

/**
 * Values keyed by long ids.
 */
public class SparseSet<V> extends LongSparseArray<V> {
}
