package app.main;

import android.graphics.PointF;

/**
 * Applies an animated point to a target object.
 */
public interface PointSetter<T> {
    /**
     * This receives the point to give the target, and the implementation decides how the target
     * uses it.
     */
    void set(T target, PointF point);
}
