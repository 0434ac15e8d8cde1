package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeServiceTest {
    private Context app;
    private AudioManager audio;
    private VolumeService service;
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

    /** Robolectric's shadow skips the real constructor, so the hidden long-press members fail there. */
    @Implements(MediaSessionManager.class)
    public static class ShadowLongPressSessionManager extends ShadowMediaSessionManager {
        /**
         * Keeps the registered listener and the last forwarded key event, so tests can call the
         * one and inspect the other.
         */
        MediaSessionManager.OnVolumeKeyLongPressListener listener;
        KeyEvent dispatched;

        @Implementation
        protected void setOnVolumeKeyLongPressListener(MediaSessionManager.OnVolumeKeyLongPressListener listener,
                Handler handler) {
            this.listener = listener;
        }

        @Implementation
        protected void dispatchVolumeKeyEvent(KeyEvent keyEvent, int stream, boolean musicOnly) {
            dispatched = keyEvent;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts from default settings so that preferences from earlier tests do not carry over.
        AppUtils.resetSettings(app);
        service = Robolectric.buildService(VolumeService.class).create().startCommand(0, 1).get();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at level 4, the level a double press must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    }

    /** The volume moves from one level to another, as the system reports a key press. */
    private void press(int from, int to, long waitMs) throws InterruptedException {
        // Advances both real time and the looper clock by waitMs, so the gap between presses shows
        // up in either one.
        Thread.sleep(waitMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, to, 0);
        // The extras match what the system sends with a volume change: stream, new level and
        // previous level.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", to)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", from));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int takeKey() {
        ShadowAudioManager shadow = shadowOf(audio);
        List<KeyEvent> events = shadow.getDispatchedMediaKeyEvents();
        // Only the first dispatched key counts, and 0 means none was sent. Clearing lets the next
        // call start empty.
        int key = events.isEmpty() ? 0 : events.get(0).getKeyCode();
        shadow.clearDispatchedMediaKeyEvents();
        return key;
    }

    /** A new service allowed to hold the long-press listener, with volume-up long press set to action. */
    private VolumeService startWithLongPress(int action) {
        // Granted before the service is created, which is when it registers the long-press
        // listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER");
        shadowOf(audio).setIsMusicActive(true);
        prefs.putBoolean("pvul", true);
        // The action is a drop-down position: 2 gives KEYCODE_MEDIA_NEXT, as the long-press test
        // below expects.
        prefs.putInt("pvula", action);
        return Robolectric.buildService(VolumeService.class).create().get();
    }

    /** A held volume-up key, as the system reports a long press. */
    private static KeyEvent holdVolumeUp() {
        long now = SystemClock.uptimeMillis();
        // Repeat count 1 with FLAG_LONG_PRESS, the form a held key takes.
        return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1, 0, 0, 0,
                KeyEvent.FLAG_LONG_PRESS);
    }

    @Test
    public void pressesRunTheirActionsUnlessSnoozed() throws Exception {
        press(4, 5, 0);
        // By default a single up press does nothing. A second press 20 ms later gives NEXT, and
        // the volume returns to 4.
        assertEquals("single press up is off by default", 0, takeKey());
        press(5, 6, 20);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, takeKey());
        assertEquals("volume set back", 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(6, 4, 20); // the system reports the service's own volume change

        // The 600 ms pause makes the following presses count as a new sequence.
        press(4, 3, 600);
        press(3, 2, 20);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, takeKey());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(2, 4, 20);

        // With single up press enabled, one press on its own sends REWIND.
        prefs.putBoolean("pvus", true);
        press(4, 5, 600);
        assertEquals(KeyEvent.KEYCODE_MEDIA_REWIND, takeKey());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(5, 4, 20);

        // pps snoozes the service: presses change the volume as usual and send no key.
        prefs.putBoolean("pps", true);
        press(4, 5, 600);
        press(5, 6, 20);
        assertEquals(0, takeKey());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void snoozeTogglesNotificationAndStopTellsMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        main.snoozeStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("pps"));
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals(app.getString(R.string.title_on), notification.extras.getString(Notification.EXTRA_TITLE));
        main.snoozeStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("pps"));
        notification = shadowOf(manager).getNotification(42);
        assertEquals(app.getString(R.string.tap_to_disable), notification.extras.getString(Notification.EXTRA_TEXT));

        // The switch is forced on so the stop can be seen turning it off on the main screen.
        main.serviceSwitch.setOn(true);
        service.onStartCommand(new Intent(app, VolumeService.class).setAction("ACTION_STOP_SERVICE"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(main.serviceSwitch.isOn());
    }

    @Test
    @Config(shadows = ShadowLongPressSessionManager.class)
    public void longPressRunsItsActionUnlessSnoozed() {
        VolumeService withPermission = startWithLongPress(2);
        ShadowLongPressSessionManager sessions = Shadow.extract(withPermission.mediaSessionManager);
        assertSame(withPermission.volumeKeyListener, sessions.listener);

        KeyEvent hold = holdVolumeUp();
        sessions.listener.onVolumeKeyLongPress(hold);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, takeKey());
        // The long press is consumed, so nothing is passed on to the sessions.
        assertNull(sessions.dispatched);

        prefs.putBoolean("pps", true);
        sessions.listener.onVolumeKeyLongPress(hold);
        assertEquals(0, takeKey());
        // While snoozed, the held key is passed on unchanged and the listener stays registered.
        assertSame(hold, sessions.dispatched);
        assertSame(withPermission.volumeKeyListener, sessions.listener);
    }

    @Test
    @Config(shadows = ShadowLongPressSessionManager.class)
    public void replacedSilentPlayersAreReleased() {
        service.onDestroy(); // one service at a time, as on a device
        // Gives the silence resource a 60 s duration so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.silence), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VolumeService withPermission = startWithLongPress(4);
        ShadowLongPressSessionManager sessions = Shadow.extract(withPermission.mediaSessionManager);
        KeyEvent hold = holdVolumeUp();

        // With action 4 a long press starts the silent player.
        sessions.listener.onVolumeKeyLongPress(hold);
        MediaPlayer first = withPermission.mediaPlayer;
        assertTrue(first.isPlaying());
        // Unlock, screen off and then 600 ms replace the player, and the old one must reach END.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MediaPlayer second = withPermission.mediaPlayer;
        assertTrue(second.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        sessions.listener.onVolumeKeyLongPress(hold); // stops the silence
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        sessions.listener.onVolumeKeyLongPress(hold); // starts it again
        assertTrue(withPermission.mediaPlayer.isPlaying());
        // Stopping and starting the silence again must also release the player it replaces.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }
}
