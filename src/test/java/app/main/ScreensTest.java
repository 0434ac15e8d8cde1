package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.flar2.volumeskip.dropdownview.DropDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the paid state set through StoreClient so it does not carry into other tests.
        StoreClient.setPaidForTest(false);
    }

    private Intent opened(Activity from, View clicked) {
        clicked.performClick();
        // A click may post work to the main looper. Idling runs that work before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static void clickPositive() {
        // Acts on the most recently shown dialog, so that dialog must already be up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 1 is the item list under the header. Clicking a row is what selects it and calls the
     * listener.
     */
    private static void choose(DropDownView dropDown, int position) {
        ((ViewGroup) dropDown.getChildAt(1)).getChildAt(position).performClick();
    }

    private <T extends Activity> T open(Class<T> screen, View card) {
        Intent intent = opened(main, card);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the screen from the intent the main screen produced, so any extras it set reach
        // the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void switchStartsAndStopsTheService() {
        // Drains the services started while opening the screen, so the next one read comes from
        // the switch click.
        while (shadowOf(main).getNextStartedService() != null) {
        }
        // The first click stops the running service. The second starts it again with a plain
        // intent that has no action.
        main.serviceSwitch.performClick();
        Intent stop = shadowOf(main).getNextStartedService();
        assertEquals("ACTION_STOP_SERVICE", stop.getAction());
        main.serviceSwitch.performClick();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(VolumeService.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());
    }

    @Test
    public void mainScreenOpensAgainWhileTheServiceIsNotRunning() {
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.serviceSwitch.isOn());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        open(SettingsActivity2.class, main.cardVolume);
        open(VolumeKeySettingsActivity.class, main.cardGesture);
        open(SkipModeActivity.class, main.cardMode);
        assertEquals(HelpActivity.class.getName(), opened(main, main.tipButton).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), opened(main, main.guideButton).getComponent().getClassName());
    }

    @Test
    public void licenceCheckIsRefused() throws InterruptedException {
        // Polls for up to 100 × 20 ms = 2 s, because checker is set off the main thread.
        for (int i = 0; i < 100 && main.checker == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.checker != null);
        assertNull(main.restoreTask);
        assertEquals(View.GONE, main.serviceHint.getVisibility());
    }

    @Test
    public void ratingLeadsToFeedbackOrStore() {
        main.rateButton.performClick();
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rating_bar)).setRating(3);
        // Two positive clicks: one for the rating dialog and one for the dialog after it. 3 stars
        // leads to feedback, 4 stars to the store.
        clickPositive();
        clickPositive();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        Activity mail = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(mail).getNextStartedActivity().getAction());
        assertTrue(mail.isFinishing());

        main.rateButton.performClick();
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rating_bar)).setRating(4);
        clickPositive();
        clickPositive();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id="));
    }

    @Test
    public void lockedSettingsUnlockOnlyWhenBought() {
        SettingsActivity2 settings = open(SettingsActivity2.class, main.cardVolume);
        // Runs once unpaid and once paid; only the paid round returns RESULT_OK.
        for (boolean paid : new boolean[]{false, true}) {
            StoreClient.setPaidForTest(paid);
            // A click on a locked chip must leave it unchecked and unsaved, and must show a dialog
            // instead.
            settings.dimChip.performClick();
            assertFalse(settings.dimChip.isChecked());
            assertFalse(prefs.getBoolean("pdw"));
            clickPositive();
            ShadowActivity.IntentForResult request;
            do { // skips the main screen's own request for this screen
                request = shadowOf(settings).getNextStartedActivityForResult();
            } while (request.requestCode != 122);
            ShadowActivity unlock = shadowOf(Robolectric.buildActivity(PermissionSetupActivity.class,
                    request.intent).setup().get());
            assertEquals(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, unlock.getResultCode());
            // Delivers the unlock result back to the settings screen, as the system would.
            shadowOf(settings).receiveResult(request.intent, unlock.getResultCode(), unlock.getResultIntent());
        }
        settings.dimChip.performClick();
        assertTrue(prefs.getBoolean("pdw"));

        // Position 6 of the delay list is 1000 ms. Reset must bring back 400 and the default chip
        // states.
        choose(settings.pollDelayDropDown, 6);
        assertEquals(1000, prefs.getInt("pdd"));
        settings.resetButton.performClick();
        assertEquals(400, prefs.getInt("pdd"));
        assertFalse(prefs.getBoolean("pdw"));
        assertTrue(prefs.getBoolean("pson"));
    }

    @Test
    public void keyScreensStoreTheirOwnKeys() {
        // Each screen writes its own keys. A drop-down choice is stored under its key with "a"
        // appended.
        String[][] keys = {{"pvus", "pvud"}, {"pvds", "pvdd"}};
        Class<?>[] screens = {VolumeKeySettingsActivity.class, SkipModeActivity.class};
        for (int i = 0; i < 2; i++) {
            // Opened with the extra "pgg" set, unlike the screen opened from the main card below,
            // which stays locked.
            Intent intent = new Intent(main, screens[i]).putExtra("pgg", true);
            // SkipModeActivity is cast to VolumeKeySettingsActivity here, so it must remain a
            // subclass of it.
            VolumeKeySettingsActivity screen = (VolumeKeySettingsActivity) Robolectric
                    .buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            screen.volumeUpChip.performClick();
            assertTrue(prefs.getBoolean(keys[i][0]));
            choose(screen.volumeDownDropDown, 4);
            assertEquals(4, prefs.getInt(keys[i][1] + "a"));
        }

        VolumeKeySettingsActivity locked = open(VolumeKeySettingsActivity.class, main.cardGesture);
        // A choice on the locked screen writes nothing and shows the locked text in the header.
        choose(locked.volumeUpDropDown, 3);
        assertFalse(prefs.contains("pvusa"));
        assertEquals(locked.getString(R.string.options_locked), locked.volumeUpDropDown.getFilterTextView().getText());
    }

    @Test
    public void longPressWithoutPermissionOpensHelp() {
        VolumeKeySettingsActivity screen = open(VolumeKeySettingsActivity.class, main.cardGesture);
        // Without the long-press permission the chip opens help instead of switching on, and pdrs
        // is set true.
        Intent help = opened(screen, screen.longPressChip);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertFalse(screen.longPressChip.isChecked());
        assertFalse(prefs.getBoolean("pvul"));
        assertTrue(prefs.getBoolean("pdrs"));
        assertEquals(HelpActivity.class.getName(),
                opened(screen, screen.permissionButton).getComponent().getClassName());
    }
}
