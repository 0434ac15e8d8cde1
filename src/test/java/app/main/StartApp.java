package app.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the launcher screen in Robolectric, prints what it shows,
 * then starts VolumeService and prints its notification. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent the package declares, so the screen printed is the app's actual
        // entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("== " + launch.getComponent().getClassName() + " ==");
        print(main.getWindow().getDecorView());
        // Opening the main screen requests the service start; this reads that request.
        Intent started = shadowOf(main).getNextStartedService();
        System.out.println("== started: " + started.getComponent().getClassName() + " ==");
        // Robolectric does not run a started service by itself, so it is built and started here
        // with start id 1.
        Robolectric.buildService(VolumeService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void print(View view) {
        // A hidden view and everything under it are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped. The switch draws its label rather than holding text, so
        // its state is printed instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof com.flar2.volumeskip.toggle.widget.LabeledSwitch) {
            System.out.println("  Switch: " + (((ToggleableView) view).isOn() ? "ON" : "OFF"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
