/*
 * Holds reflective handles to ContextWrapper's base-context field and ActivityThread's
 * currentApplication method. It uses the method to get the application Context and caches it in a
 * weak reference. It also tests log-level bits from Shell.ShellFlags before logging internal
 * errors.
 */
package app.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AppContext {
    public static Field contextWrapperBaseContextField;
    public static Method mCurrentApplicationMethod;

    static {
        // Both lookups run once when the class loads; if any step throws, the error is ignored and
        // the remaining handles stay null.
        try {
            contextWrapperBaseContextField = ContextWrapper.class.getDeclaredField("mBase");
            contextWrapperBaseContextField.setAccessible(true);
            mCurrentApplicationMethod = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
        } catch (Exception e) { /* ignore */ }
    }

    public static WeakReference<Context> contextRef;

    /**
     * Fetches the application again only when no reference exists or the old one was cleared. A
     * failed invoke stores an empty reference, so the method then returns null.
     */
    public static Context getAppContext() {
        if (contextRef == null || contextRef.get() == null) {
            ThreadUtils.runOnMain(() -> {
                try {
                    contextRef = new WeakReference<>((Context) mCurrentApplicationMethod.invoke(null));
                } catch (Exception e) {
                    contextRef = new WeakReference<>(null);
                }
            });
        }
        return contextRef.get();
    }

    public static boolean isLogLevelEnabled(int logLevel) {
        return hasFlags(Shell.ShellFlags.getFlags(), logLevel);
    }

    /**
     * True only when every bit of flags is also set in value: value 6 with flags 4 gives true, but
     * with flags 1 gives false.
     */
    public static boolean hasFlags(int value, int flags) {
        return (value & flags) == flags;
    }

    public static void logError(Throwable throwable) {
        if (isLogLevelEnabled(4))
            Log.d("LIBSU", "Internal Error", throwable);
    }

}
