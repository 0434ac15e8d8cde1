/*
 * Static helpers used across the app: checking whether a service runs, writing default options,
 * purchase checks shown as toasts, height, fade and slide animations on views, and probes for su
 * binaries and the ADB setting. All the animations go through the view's own ViewPropertyAnimator,
 * so they share one update listener and its end actions. The fade and slide helpers set the
 * listener to null so that a height update left by expand or collapse stops running.
 */
package app.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;

/**
 * Helpers shared by the screens and the service.
 */
public final class AppUtils {

    /**
     * Screens where the user can keep the system from stopping the service to save battery.
     */
    public static final Intent[] settingsIntents = {
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    };

    /**
     * Walks the running services the system reports and returns true at the first one whose class
     * name equals serviceClass's name, false when none match.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the default options. Free users can switch the actions on and off but not choose
     * them: volume up double press skips to the next track, volume down double press goes back.
     */
    public static void resetSettings(Context context) {
        PrefsStore prefs = new PrefsStore(context);
        // Each key in the first list is set true and each in the second false, so calling this
        // overwrites any choice the user made.
        for (String key : new String[]{"pson", "psoff", "plock", "pvud", "pvdd"}) {
            prefs.putBoolean(key, true);
        }
        for (String key : new String[]{"phsd", "pv", "pab", "pdw", "pvus", "pvul", "pvds", "pvdl"}) {
            prefs.putBoolean(key, false);
        }
        prefs.putInt("pvs", 50);
        // 400 ms is entry 2 of PollDelayMapper.DELAYS, so the window list shows that entry.
        prefs.putInt("pdd", 400);
        // These action positions go through KeyCodes.toKeyCode, where 2 gives KEYCODE_MEDIA_NEXT
        // and 1 gives KEYCODE_MEDIA_PREVIOUS.
        prefs.putInt("pvuda", 2);
        prefs.putInt("pvdda", 1);
    }

    /**
     * The base followed by the device id, with no separator between them.
     */
    public static String computeKey(String base, String deviceId) {
        return base + deviceId;
    }

    public static boolean isFullVersion(Context context) {
        return StoreClient.isPurchased(context);
    }

    /**
     * Shows a long toast saying whether StoreClient reports the purchase; nothing is bought or
     * changed here.
     */
    public static void restorePurchases(Context context) {
        Toast.makeText(context, isFullVersion(context) ? R.string.purchase_found
                : R.string.purchase_not_found, Toast.LENGTH_LONG).show();
    }

    public static void showProgress(Context context) {
        Toast.makeText(context, R.string.checking, Toast.LENGTH_SHORT).show();
    }

    /**
     * From Android 11 the system no longer hands volume key long presses to apps.
     */
    public static boolean shouldShowNotice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static void expand(final View view, int duration) {
        // Measures at the parent's exact width with unbounded height, to learn the height the
        // content wants before the view is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        final int target = view.getMeasuredHeight();
        // Starting at zero height makes the view grow from nothing once it becomes visible.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        // The update listener stays on this view's animator until it is replaced.
        view.animate().setDuration(duration).setUpdateListener(animation -> {
            // Height follows the fraction: a target of 200 at fraction 0.25 gives 50. At the end
            // it becomes WRAP_CONTENT, so later content changes can resize the view.
            view.getLayoutParams().height = animation.getAnimatedFraction() == 1f
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (target * animation.getAnimatedFraction());
            view.requestLayout();
        }).start();
    }

    public static void collapse(final View view, int duration) {
        // Starts from the height measured in the last layout, so the view should already have been
        // laid out.
        final int start = view.getMeasuredHeight();
        view.animate().setDuration(duration).setUpdateListener(animation -> {
            // Shrinks linearly: a start of 200 at fraction 0.75 gives 50.
            view.getLayoutParams().height = (int) (start * (1f - animation.getAnimatedFraction()));
            view.requestLayout();
        }).withEndAction(() -> {
            view.setVisibility(View.GONE);
            // Restoring WRAP_CONTENT after hiding lets a later expand or plain show size the view
            // to its content again.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }).start();
    }

    public static void fadeIn(View view, int duration) {
        // Alpha is reset to 0 first so the fade always runs from transparent, even if the view was
        // partly visible.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setUpdateListener(null).start();
    }

    public static void fadeOut(final View view, int duration) {
        // The view is set to GONE only after the fade ends, so it gives up its space at that
        // point.
        view.animate().alpha(0f).setDuration(duration).setUpdateListener(null)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /**
     * translationYBy is relative: slideIn then slideOut with the same offset returns to the start,
     * and repeated calls add up.
     */
    public static void slideIn(View view, int duration, float offset) {
        view.animate().translationYBy(offset).setDuration(duration).setUpdateListener(null).start();
    }

    public static void slideOut(View view, int duration, float offset) {
        view.animate().translationYBy(-offset).setDuration(duration).setUpdateListener(null).start();
    }

    public static void showPermissionTip(Context context) {
        Toast.makeText(context, R.string.permission_tip, Toast.LENGTH_LONG).show();
    }

    public static boolean hasRoot() {
        // Only checks whether a file named su exists in these directories; it does not run it.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAdb() {
        // Reads through the application context from AppContext rather than a passed context; a
        // missing setting counts as 0, that is, off.
        return Settings.Global.getInt(AppContext.getAppContext().getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static void requestPermissionHelp(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }
}
