/*
 * Runs as a foreground service that watches music-stream volume broadcasts and turns volume
 * presses into media key events, mute toggles or volume restores, as chosen by PrefsStore
 * settings. It handles single and double presses, plus long presses reported through
 * MediaSessionManager on Android O and later. VolumeReceiver times each up or down change against
 * the "pdd" window. It either posts single-press work on repeatHandler or, on a double press, may
 * act at once through adjustVolume, which sends the key and puts back the volume the press
 * changed. Shared volatile flags such as ignoreNextChange and suppressKeys are raised by the
 * service's own volume changes and cleared by short delayed runnables, so those changes are not
 * read as new presses. Screen, unlock and headset broadcasts attach or detach the long-press
 * listener, restart the R.raw.silence player, or flip the "pps" flag that the ongoing notification
 * shows and toggles.
 */
package app.main;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;

/**
 * Returns no binder and START_STICKY, so it is used only through start commands. onCreate acquires
 * the receiver, handlers, listener and notification that onDestroy later releases.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VolumeService extends Service {

    /**
     * The same id goes to startForeground and to every later notify call, so each rebuild replaces
     * the ongoing notification instead of adding a second one.
     */
    private static final int FOREGROUND_ID = 42;
    /**
     * ACTION_STOP_SERVICE arrives through onStartCommand; ACTION_SERVICE_STOPPED is then sent
     * through BroadcastHub to report the stop.
     */
    private static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    private static final String ACTION_SERVICE_STOPPED = "ACTION_SERVICE_STOPPED";

    PrefsStore prefs;
    NotificationManager notificationManager;
    VolumeReceiver receiver;
    Context context;
    /**
     * Wall-clock times in milliseconds of the last up and last down change. Both start at 0, so
     * the first press in each direction falls in the single-press branch.
     */
    volatile long lastUpTime;
    volatile long lastDownTime;
    /**
     * Raised whenever the service changes the music volume itself, so the next VOLUME_CHANGED
     * broadcast is swallowed instead of timed as a press. Branches that make no volume change
     * clear it again.
     */
    volatile boolean ignoreNextChange = false;
    /**
     * Mark that the latest press in that direction was consumed as a double press; another press
     * inside the window then only cancels pending single-press work.
     */
    volatile boolean downDoublePressed = false;
    volatile boolean upDoublePressed = false;
    /**
     * Written by the mute-check task 600 ms after the last volume change. When true, the next
     * volume broadcast resets the press state instead of being timed.
     */
    volatile boolean volumeAtZero = false;
    /**
     * Set only by the mute action in adjustVolume; tells the receiver that "pvl" holds a level to
     * write back when unmuting.
     */
    volatile boolean muted = false;
    /**
     * Raised for 500 ms after each performed action. A call to adjustVolume that finds it raised
     * clears it and does nothing beyond the vibration.
     */
    volatile boolean suppressKeys = false;
    /**
     * Held true for 50 ms after a down single press is scheduled; an up press in that time skips
     * its own single-press action.
     */
    volatile boolean downSuppressed = false;
    /**
     * delayHandler runs the mute check kept in delayRunnable, and repeatHandler runs the deferred
     * single-press action kept in repeatRunnable. Keeping the runnables lets later presses and
     * onDestroy cancel them.
     */
    Handler delayHandler;
    Handler repeatHandler;
    Runnable repeatRunnable;
    Runnable delayRunnable;
    Vibrator vibrator;
    /**
     * Static flag set when a playing player is stopped on screen-on or unlock; the next screen-off
     * clears it and starts a fresh player.
     */
    static boolean resumePending;
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    /**
     * These three are assigned only on O and later; every use outside the listener sits behind an
     * SDK check or checkVolumeKeyPermission, which is false below O.
     */
    MediaSessionManager mediaSessionManager;
    VolumeKeyListener volumeKeyListener;
    Handler listenerHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new PrefsStore(this);
        context = this;

        repeatHandler = new Handler();
        delayHandler = new Handler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaSessionManager = getSystemService(MediaSessionManager.class);
            listenerHandler = new Handler();
            volumeKeyListener = new VolumeKeyListener();

            // The long-press listener is attached at creation only with the permission granted and
            // handling enabled for the current screen state; later screen broadcasts attach or
            // detach it.
            if (checkVolumeKeyPermission() && isVolumeHandlingActive(context)) {
                mediaSessionManager.setOnVolumeKeyLongPressListener(volumeKeyListener, listenerHandler);
            }
        }

        //Register receiver to monitor volume change
        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // This is the action broadcast by the notification's PendingIntent, so tapping the
        // notification reaches this receiver.
        intentFilter.addAction("ACTION_TOGGLE_SNOOZE");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        // An existing receiver instance is reused; onDestroy unregisters whatever is held here.
        if (receiver == null)
            receiver = new VolumeReceiver();
        registerReceiver(receiver, intentFilter);

        // Promotes the service with a notification built from the current "pps" value.
        startForeground(FOREGROUND_ID, buildNotification());

        // Re-issue notification after 250ms
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                try {
                    // Any failure is swallowed, leaving the notification from startForeground in
                    // place.
                    ensureNotificationManager().notify(FOREGROUND_ID, buildNotification());
                } catch (Exception ignored) {
                }
            }
        }, 250);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release runs whether or not the player was playing; stop runs only while it plays.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Pending single-press and mute-check runnables are removed so they do not run after
        // destruction.
        if (repeatHandler != null && repeatRunnable != null)
            repeatHandler.removeCallbacks(repeatRunnable);
        if (delayHandler != null && delayRunnable != null)
            delayHandler.removeCallbacks(delayRunnable);
        if (receiver != null)
            unregisterReceiver(receiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The listener is cleared only when the permission check passes, and a
            // SecurityException from the call is ignored.
            if (checkVolumeKeyPermission()) {
                try {
                    mediaSessionManager.setOnVolumeKeyLongPressListener(null, null);
                } catch (SecurityException ignored) {
                }
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            BroadcastHub.getInstance(this).sendBroadcast(new Intent(ACTION_SERVICE_STOPPED));
        } else {
            prefs.putBoolean("pps", false);
        }
        return START_STICKY;
    }

    @Override
    public synchronized ComponentName startForegroundServiceAsUser(Intent service, UserHandle user) {
        return null;
    }

    public class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            //Only monitor music volume changes while not snoozed
            if (intent.getAction() != null && intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0) == AudioManager.STREAM_MUSIC
                    && !prefs.getBoolean("pps")) {

                //Check if volume was set to 0
                if (delayHandler != null) {
                    // Each change cancels and reposts the check, so it runs 600 ms after the last
                    // change of a burst: changes at 0, 200 and 400 ms give one check at 1000 ms.
                    if (delayRunnable != null) {
                        delayHandler.removeCallbacks(delayRunnable);
                    }
                    delayRunnable = newMuteCheckTask();
                    delayHandler.postDelayed(delayRunnable, 600);
                }

                //Set volume back to normal then unmute if volume was set to 0
                if (volumeAtZero) {
                    // muted is true only after the mute action, so "pvl" is written back and the
                    // stream unmuted. When the stream reached 0 by other means, only the press
                    // state is reset.
                    if (muted) {
                        ensureAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("pvl"), 0);
                        ensureAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                        muted = false;
                    }
                    upDoublePressed = false;
                    downDoublePressed = false;
                    volumeAtZero = false;
                    // This broadcast is not timed as a press. The flag stays raised for 100 ms so
                    // a change caused by the restore above is swallowed too.
                    ignoreNextChange = true;

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ignoreNextChange = false;
                        }
                    }, 100);

                    return;
                }


                // Create an up or down window, and monitor double volume button press timing
                if (ignoreNextChange) {
                    // The flag swallows exactly one broadcast and is cleared here, so the next
                    // real change is timed again.
                    ignoreNextChange = false;
                } else {
                    // Presses are ignored when the settings switch handling off for the current
                    // screen state.
                    if (!isVolumeHandlingActive(context)) {
                        return;
                    }

                    // A missing extra reads as 0; if both are missing the values are equal and the
                    // last branch only clears ignoreNextChange.
                    final int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    final int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                    final long currentTime = System.currentTimeMillis();
                    // The window in milliseconds within which a second press in the same direction
                    // counts as a double press.
                    final int DOUBLE_CLICK_TIME_DELTA = prefs.getInt("pdd");

                    //Volume went up
                    if (volume > oldVolume) {
                        // A repeat up-press inside the double-press window while upDoublePressed
                        // is set was already consumed as a double press, so only the pending
                        // single-press action is cancelled. The "> 0" check treats a clock that
                        // moved backwards or an identical timestamp as no double press.
                        if (currentTime - lastUpTime < DOUBLE_CLICK_TIME_DELTA && currentTime - lastUpTime > 0 && upDoublePressed) {
                            // Press already handled as a double press
                            removeRepeatCallbacks();
                            upDoublePressed = true;
                            // No volume change is made on this path, so nothing is left to
                            // swallow.
                            ignoreNextChange = false;

                        } else if (currentTime - lastUpTime >= DOUBLE_CLICK_TIME_DELTA || currentTime - lastUpTime <= 0 || upDoublePressed) {
                            // Single press, run after the repeat delay
                            if (!downSuppressed && prefs.getBoolean("pvus")) {
                                // The downSuppressed check keeps an up change within 50 ms of a
                                // down single press from scheduling its own action.
                                upDoublePressed = false;

                                // With "pdd" at 400, a press 1000 ms after the last up press lands
                                // here and posts this action. A second press 300 ms later, with
                                // upDoublePressed false, takes the double-press branch and cancels
                                // it.
                                repeatRunnable = createAdjustRunnable(VolumeDirection.VOLUP, KeyCodes.toKeyCode(prefs.getInt("pvusa")), oldVolume);
                                // The runnable carries oldVolume, the level before this press, so
                                // adjustVolume can set the stream back there after acting.
                                repeatHandler.postDelayed(repeatRunnable, readRepeatDelay());
                            } else {
                                upDoublePressed = false;
                                ignoreNextChange = false;
                            }

                        } else {
                            // Double press
                            removeRepeatCallbacks();
                            // removeRepeatCallbacks cancels the first press's pending single
                            // action, so a double press yields only the double action.
                            upDoublePressed = true;
                            if (prefs.getBoolean("pvud")) {
                                // If the volume was 5 before the first press, this second press
                                // reports oldVolume 6, and isHandled makes adjustVolume restore 5.
                                adjustVolume(VolumeDirection.VOLUP, true, KeyCodes.toKeyCode(prefs.getInt("pvuda")), oldVolume);
                            } else {
                                ignoreNextChange = false;
                            }
                        }
                        // Updated on every up change, whatever branch ran, so timing always
                        // compares with the immediately preceding up press.
                        lastUpTime = currentTime;

                        //Volume went down
                    } else if (volume < oldVolume) {
                        // Mirrors the up branch, with downDoublePressed as the handled marker.
                        if (currentTime - lastDownTime < DOUBLE_CLICK_TIME_DELTA && currentTime - lastDownTime > 0 && downDoublePressed) {
                            // Press already handled as a double press
                            removeRepeatCallbacks();
                            downDoublePressed = true;
                            ignoreNextChange = false;

                        } else if (currentTime - lastDownTime >= DOUBLE_CLICK_TIME_DELTA || currentTime - lastDownTime <= 0 || downDoublePressed) {
                            // Single press, run after the repeat delay
                            if (prefs.getBoolean("pvds")) {
                                downDoublePressed = false;
                                // The up branch reads this flag for 50 ms and skips its
                                // single-press action meanwhile.
                                downSuppressed = true;

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        downSuppressed = false;
                                    }
                                }, 50);

                                // Down presses mirror the up case: a level of 5 drops to 4, and
                                // the single action later restores 4.
                                repeatRunnable = createAdjustRunnable(VolumeDirection.VOLDOWN, KeyCodes.toKeyCode(prefs.getInt("pvdsa")), oldVolume);
                                repeatHandler.postDelayed(repeatRunnable, readRepeatDelay());
                            } else {
                                downDoublePressed = false;
                                ignoreNextChange = false;
                            }

                        } else {
                            // Double press
                            removeRepeatCallbacks();
                            downDoublePressed = true;
                            if (prefs.getBoolean("pvdd")) {
                                // With 5 before the first down press, the second reports oldVolume
                                // 4, and isHandled makes adjustVolume restore 5.
                                adjustVolume(VolumeDirection.VOLDOWN, true, KeyCodes.toKeyCode(prefs.getInt("pvdda")), oldVolume);
                            } else {
                                ignoreNextChange = false;
                            }
                        }
                        lastDownTime = currentTime;

                    } else {
                        // Equal old and new values, including both extras missing, count as no
                        // press.
                        ignoreNextChange = false;
                    }
                }
            }

            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // With "phsd" set, a plug state of 1 clears "pps"; any other state, including a
                // missing extra read as -1, sets it. The notification is rebuilt to match.
                if (prefs.getBoolean("phsd")) {
                    if (intent.getIntExtra("state", -1) == 1) {
                        prefs.putBoolean("pps", false);
                    } else {
                        prefs.putBoolean("pps", true);
                    }
                    //Update notification
                    ensureNotificationManager().notify(FOREGROUND_ID, buildNotification());
                }
            }

            if (intent.getAction() != null && intent.getAction().equals("ACTION_TOGGLE_SNOOZE")) {
                // Flips "pps" and rebuilds the notification so its text and tap hint follow the
                // new state.
                prefs.putBoolean("pps", !prefs.getBoolean("pps"));
                ensureNotificationManager().notify(FOREGROUND_ID, buildNotification());
            }

            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                try {
                    // On unlock the long-press listener is detached unless "pson" is set.
                    if (checkVolumeKeyPermission() && !prefs.getBoolean("pson")) {
                        mediaSessionManager.setOnVolumeKeyLongPressListener(null, null);
                    }
                } catch (Exception ignored) {
                }

                try {
                    // A playing player is stopped, and resumePending records that the next
                    // screen-off should start a new one.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        resumePending = true;
                    }
                } catch (Exception ignored) {
                }
            }

            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // When the screen comes on locked with "plock" set, the listener and player are
                // left as they are.
                if (isKeyguardLocked(context) && prefs.getBoolean("plock")) {
                } else {
                    try {
                        // Otherwise the listener is detached while the keyguard is up or "pson" is
                        // clear, so it stays attached only for an unlocked screen with "pson" set.
                        if (checkVolumeKeyPermission() && isKeyguardLocked(context)) {
                            mediaSessionManager.setOnVolumeKeyLongPressListener(null, null);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        if (checkVolumeKeyPermission() && !prefs.getBoolean("pson")) {
                            mediaSessionManager.setOnVolumeKeyLongPressListener(null, null);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            resumePending = true;
                        }
                    } catch (Exception ignored) {
                    }

                }
            }

            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    // Screen-off reattaches the listener whenever the permission is granted,
                    // regardless of "psoff"; the listener itself checks isVolumeHandlingActive
                    // before acting.
                    if (checkVolumeKeyPermission()) {
                        mediaSessionManager.setOnVolumeKeyLongPressListener(volumeKeyListener, listenerHandler);
                    }
                } catch (Exception ignored) {
                }

                try {
                    // resumePending is cleared before the player is touched. If no player exists,
                    // the exception is swallowed and no new player is created.
                    if (resumePending) {
                        resumePending = false;
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(context, R.raw.silence);
                        mediaPlayer.start();
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    // Records whether the music stream volume has reached 0
    private Runnable newMuteCheckTask() {
        // Reads the live stream volume rather than the broadcast extra, so it sees the level after
        // the burst of changes has ended.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    volumeAtZero = ensureAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                } catch (Exception ignored) {
                }
            }
        };
    }

    //Remove the pending repeat callback
    private void removeRepeatCallbacks() {
        try {
            // Only the latest repeatRunnable is tracked, so this cancels at most the most recently
            // posted single-press action.
            repeatHandler.removeCallbacks(repeatRunnable);
        } catch (Exception ignored) {
        }
    }

    // Create repeat adjustVolume call
    private Runnable createAdjustRunnable(final VolumeDirection direction, final int keyCode, final int volume) {
        // Captures direction, key code and pre-press volume, so later presses that overwrite
        // repeatRunnable do not change what this action does.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    adjustVolume(direction, false, keyCode, volume);
                } catch (Exception ignored) {
                }
            }
        };
    }

    // Vibrate when volume is adjusted
    private void vibrate(int duration) {
            try {
                // The "pvs" value is passed as the duration in milliseconds to the deprecated
                // Vibrator.vibrate(long).
                ensureVibrator().vibrate(duration);
            } catch (Exception ignored) {
            }
        }

    //Adjust the actual volume
    @SuppressWarnings("deprecation")
    private void adjustVolume(VolumeDirection direction, boolean isHandled, int keyCode, int oldVolume) {
        int newVolume = oldVolume;

        if (prefs.getBoolean("pv")) {
            vibrate(prefs.getInt("pvs"));
        }

        // A call while suppressKeys is raised consumes it: the flag is cleared and no action runs.
        if (suppressKeys) {
            suppressKeys = false;
        } else {
            // On a handled double press, newVolume steps back against the direction, so the
            // restore undoes both presses instead of one.
            if (isHandled) {
                if (direction == VolumeDirection.VOLDOWN)
                    newVolume += 1;
                else
                    newVolume -= 1;
            }

            switch (keyCode) {
                //Mute
                case -3:
                    try {
                        // Above 0 the stream is muted and newVolume saved in "pvl" for the
                        // receiver to restore; at 0 it is unmuted instead.
                        if (ensureAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ensureAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                            } else {
                                ensureAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
                            }
                            muted = true;
                            // Clearing volumeAtZero after an unmute stops the receiver from
                            // restoring "pvl" again.
                            prefs.putInt("pvl", newVolume);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ensureAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                            } else {
                                ensureAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                            volumeAtZero = false;
                        }
                    } catch (Exception ignored) {
                    }
                    break;

                //Restore the previous volume
                case -2:
                    try {
                        // The restore is skipped when the stream is at 0, and ignoreNextChange is
                        // raised so the receiver skips the broadcast this change causes.
                        if (ensureAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                            ensureAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                            ignoreNextChange = true;
                        }
                    } catch (Exception ignored) {
                    }
                    break;

                //No action
                case -1:
                    // Nothing is performed; ignoreNextChange is cleared only when the player is
                    // not playing.
                    if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                        ignoreNextChange = false;
                    }
                    break;

                //Play/pause
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // When the silent player is running it is stopped before the key is sent;
                    // otherwise silence is started after the key and the volume is restored. The
                    // setStreamVolume call sets ignoreNextChange so that change is ignored.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                sendMediaKey(keyCode);
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {
                            sendMediaKey(keyCode);
                            ensureAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                            ignoreNextChange = true;
                        } catch (Exception ignored) {
                        }
                        try {
                            if (mediaPlayer != null)
                                mediaPlayer.release();
                            // Any previous player is released before a new one is created, so the
                            // service holds one player at a time.
                            mediaPlayer = MediaPlayer.create(context, R.raw.silence);
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                //Send the media key and restore the previous volume
                default:
                    // The player is stopped before the key is sent and is not recreated on this
                    // path.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    try {
                        sendMediaKey(keyCode);
                        ensureAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                        ignoreNextChange = true;
                    } catch (Exception ignored) {
                    }
            }

            // Close any open system dialogs
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception ignored) {
            }

            // Ignore further adjustments for 500ms
            suppressKeys = true;
            // Actions at 0 and 300 ms run only the first; the 300 ms call clears the flag, so a
            // third call at 400 ms acts again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    suppressKeys = false;
                }
            }, 500);
        }
    }

    //Simulate media button press
    private void sendMediaKey(int keyCode) {
        try {
            // A down event and its matching up event from changeAction are dispatched back to
            // back, so receivers see one full press of keyCode.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            ensureAudioManager().dispatchMediaKeyEvent(event);
            KeyEvent event2 = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
            ensureAudioManager().dispatchMediaKeyEvent(event2);
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public class VolumeKeyListener implements MediaSessionManager.OnVolumeKeyLongPressListener {

        @Override
        public void onVolumeKeyLongPress(KeyEvent event) {
            boolean audioStreamActive = ensureAudioManager().isMusicActive();
            int eventFlags = event.getFlags();

            // Only flags exactly equal to FLAG_FROM_SYSTEM or to FLAG_LONG_PRESS pass; any
            // combination of flags fails both comparisons and the event is dropped.
            boolean isLongPress = eventFlags == KeyEvent.FLAG_FROM_SYSTEM || eventFlags == KeyEvent.FLAG_LONG_PRESS;

            if (!isLongPress)
                return;

            // When "pps" is set, no music is active, or handling is off for the screen state, the
            // event goes back to the system. The listener is detached for the dispatch and
            // reattached afterwards.
            if ((prefs.getBoolean("pps") || !audioStreamActive) || !isVolumeHandlingActive(context)) {
                try {
                    // Pass the key event on to the system
                    mediaSessionManager.setOnVolumeKeyLongPressListener(null, null);
                    try {
                        mediaSessionManager.dispatchVolumeKeyEvent(event, ensureAudioManager().getUiSoundsStreamType(), false);
                    } catch (NoSuchMethodError ignored) { }
                    mediaSessionManager.setOnVolumeKeyLongPressListener(this, listenerHandler);
                } catch (SecurityException ignored) {}
                return;
            } else if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 1) {
                return;
            }

            int keyCode;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (prefs.getBoolean("pvul")) {
                        keyCode = KeyCodes.toKeyCode(prefs.getInt("pvula"));
                    } else {
                        return;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (prefs.getBoolean("pvdl")) {
                        keyCode = KeyCodes.toKeyCode(prefs.getInt("pvdla"));
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // The current stream volume is passed as oldVolume, so restoring branches set the
            // stream to the level it already has.
            adjustVolume(VolumeDirection.VOLUP, false, keyCode, ensureAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

        }
    }

    //Returns whether the keyguard is restricting input
    private static boolean isKeyguardLocked(Context context) {
        try {
            // Any exception, such as a null service causing a failed call, reads as not locked.
            return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            return false;
        }
    }

    //Returns whether the volume button handling should be active based on the current screen state
    private boolean isVolumeHandlingActive(final Context context) {

        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                for (Display display : displayManager.getDisplays()) {
                    switch (display.getState()) {
                        case Display.STATE_UNKNOWN:
                        case Display.STATE_VR:
                        case Display.STATE_ON_SUSPEND:
                            return false;
                        case Display.STATE_ON:
                            if (isKeyguardLocked(context))
                                return prefs.getBoolean("plock");
                            else
                                return prefs.getBoolean("pson");
                        case Display.STATE_OFF:
                        case Display.STATE_DOZE:
                        case Display.STATE_DOZE_SUSPEND:
                            return prefs.getBoolean("psoff");
                    }
                }
            }
        } catch (Exception ignored) {
            // The PowerManager check runs only when reading the displays throws, on M and later.
            // It applies the same three settings to the interactive and locked state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = context.getSystemService(PowerManager.class);
                boolean interactive = powerManager.isInteractive();
                boolean locked = isKeyguardLocked(context);

                if (interactive && !locked && prefs.getBoolean("pson") ||
                        interactive && locked && prefs.getBoolean("plock") ||
                        !interactive && prefs.getBoolean("psoff")) {
                    return true;
                }
            }
        }
        return false;
    }

    //Returns whether volume key (VOLUME_UP, VOLUME_DOWN) long-press handling is permitted
    @TargetApi(Build.VERSION_CODES.O)
    private boolean checkVolumeKeyPermission() {
        // Below O, or when the check throws, the result is false, so the receiver's listener calls
        // are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int permission = checkSelfPermission("android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER");
                return permission == PackageManager.PERMISSION_GRANTED;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    // Get repeat delay
    private int readRepeatDelay() {
        // With "pdw" set the single-press action waits the full "pdd" window, giving a second
        // press time to cancel it; otherwise it is posted with no delay.
        if (prefs.getBoolean("pdw")) {
            return prefs.getInt("pdd");
        } else {
            return 0;
        }
    }

    //Get (and instantiate if necessary) the AudioManager
    private AudioManager ensureAudioManager() {
        // The service is looked up once and cached, and later calls reuse the cached instance.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        return audioManager;
    }

    //Get (and instantiate if necessary) the NotificationManager
    private NotificationManager ensureNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    //Get (and instantiate if necessary) the Vibrator
    private Vibrator ensureVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    //Builds an updated Notification corresponding to the current snooze status
    private Notification buildNotification() {
        // Called at start, 250 ms later, and on every "pps" change; the channel and builder are
        // rebuilt on each call.
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Since android Oreo notification channel is needed.
            String CHANNEL_ID = "example.volumeskip.NOTIFICATION_ID";
            String CHANNEL_NAME = "Next Track";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            try {
                if (prefs.getBoolean("pnph")) {
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                } else {
                    channel.setImportance(NotificationManager.IMPORTANCE_MIN);
                }
            } catch (SecurityException e) {
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            }
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ensureNotificationManager().createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(this, CHANNEL_NAME);
            notificationBuilder.setChannelId(CHANNEL_ID);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        //Tapping the notification toggles the snooze status
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_TOGGLE_SNOOZE"), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setColor(getResources().getColor(R.color.white_a54));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(snoozePendingIntent);

        // Priority affects display below O; on O and later the channel importance set above
        // applies instead.
        try {
            if (prefs.getBoolean("pnph")) {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            } else {
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            }
        } catch (SecurityException e) {
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        }

        //Make notification text match the correct snooze status
        if (prefs.getBoolean("pps")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setContentText(getString(R.string.title_on) + " - " + getString(R.string.tap_to_enable));
                notificationBuilder.setContentTitle(getString(R.string.app_name));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setContentTitle(getString(R.string.title_on) + " - " + getString(R.string.tap_to_enable));
            } else {
                notificationBuilder.setContentTitle(getString(R.string.title_on));
                notificationBuilder.setContentText(getString(R.string.tap_to_enable));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setContentText(getString(R.string.title_off) + " - " + getString(R.string.tap_to_disable));
                notificationBuilder.setContentTitle(getString(R.string.app_name));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setContentTitle(getString(R.string.title_off) + " - " + getString(R.string.tap_to_disable));
            } else {
                notificationBuilder.setContentTitle(getString(R.string.title_off));
                notificationBuilder.setContentText(getString(R.string.tap_to_disable));
            }
        }
        return notificationBuilder.build();
    }
}
