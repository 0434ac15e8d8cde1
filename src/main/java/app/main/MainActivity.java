/*
 * Main screen that starts and stops VolumeService from a switch and shows the configured
 * volume-button actions as text rows. refreshState is the central redraw: it runs on every resume
 * and after every license or sub-screen result. It reads stored flags from a PrefsStore to set the
 * switch, hint icons, status rows and tip card offsets. At creation a license check starts on a
 * background thread, and once licensed a RestoreTask passes its result to setServiceOn, which
 * calls refreshState again. Service start and stop broadcasts update the switch live, and a
 * delayed runnable fades the switch while the service stays off.
 */
package app.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flar2.volumeskip.toggle.widget.LabeledSwitch;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Shows and controls whether VolumeService runs. It is set from the real service state in
     * refreshState and from the status broadcasts, and its toggle listener starts or stops the
     * service.
     */
    public LabeledSwitch serviceSwitch;
    public TextView volumeUpStatus, volumeDownStatus, volumeLongStatus, altUpStatus, altDownStatus, altLongStatus, snoozeStatus, tipCardOne, tipCardTwo, serviceHint;
    public RelativeLayout cardVolume, cardGesture, cardMode;
    public ImageView iconVolumeUp, iconVolumeDown, iconLongPress, tipButton, shareButton, rateButton, guideButton, restoreHintIcon, settingsHintIcon, errorHintIcon;

    /**
     * Holds only the most recently shown dialog, because every show method overwrites it. onPause,
     * shareApp and the rate button dismiss whatever it currently holds.
     */
    public AlertDialog dialog;

    /**
     * Wrapper used for all app flags and action codes. sharedPrefs below is kept only to register
     * this activity as a preference change listener between onResume and onPause.
     */
    public PrefsStore settings;
    public SharedPreferences sharedPrefs;
    /**
     * Built on a background thread in loadLicense and released by RestoreTask when that task
     * finishes or is cancelled.
     */
    public LicenseChecker checker;
    public AsyncTask restoreTask;
    /**
     * Weak handle to this activity used by callbacks and helpers. It is cleared in onDestroy, so
     * late callbacks get null and rely on their NullPointerException catches.
     */
    public WeakReference<MainActivity> contextRef;

    public Handler handler;

    /**
     * Fades the service switch out. refreshState schedules it 3500 ms ahead when the service is
     * off, and any path that turns the service on removes it first.
     */
    public Runnable hideRunnable;
    /**
     * Set true the first time refreshState schedules the fade and reset only in onCreate within
     * this class, so the fade is scheduled at most once per activity instance.
     */
    public boolean hintScheduled;

    /**
     * Keeps the switch in line with service lifecycle broadcasts. Both actions also cancel a
     * pending fade so a switch that was just changed stays visible.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction()!=null) {
                if (intent.getAction().equals("ACTION_SERVICE_STARTED")) {
                    serviceSwitch.setOn(true);
                    if(handler!=null){
                        handler.removeCallbacks(hideRunnable);
                    }
                }
            }
            if(intent.getAction()!=null) {
                if (intent.getAction().equals("ACTION_SERVICE_STOPPED")) {
                    serviceSwitch.setOn(false);
                    if(handler!=null){
                        handler.removeCallbacks(hideRunnable);
                    }
                }
            }
        }
    };

    /**
     * Turns a license result into service state. It shows a progress indicator, checks the license
     * on a worker thread, then hands the boolean to setServiceOn on the main thread.
     */
    public class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            AppUtils.showProgress(contextRef.get());
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // The license check is called with a string resource that identifies the app. Whatever
            // boolean it returns decides whether setServiceOn shows or hides the service hint.
            return checker.checkLicense(getString(R.string.stock_app));
        }

        @Override
        public void onPostExecute(Boolean result) {
            setServiceOn(result);
            // The checker is released on both completion and cancellation, so each RestoreTask run
            // frees it exactly once, whichever way it ends.
            checker.release();
        }

        @Override
        public void onCancelled() {
            checker.release();
        }
    }

    /**
     * Asks the user to confirm before restoring purchases. Any exception thrown by the restore
     * call is swallowed, so a failed restore leaves the screen unchanged.
     */
    public final void showRestoreDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(R.string.restore_license_title);
        builder.setMessage(R.string.restore_license_message);
        builder.setPositiveButton(context.getString(R.string.continue_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    AppUtils.restorePurchases(contextRef.get());
                } catch (Exception ignored) {
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Explains how to exempt the app from system restrictions and offers a "don't show again"
     * checkbox. The positive button opens the first entry in AppUtils.settingsIntents that the
     * package manager can resolve.
     */
    public final void showSettingsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.settings_hint_title);
        builder.setMessage(R.string.settings_hint_text);
        builder.setPositiveButton(getString(R.string.disable_autorestrict_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    for (Intent intent : AppUtils.settingsIntents) {
                        // MATCH_DEFAULT_ONLY limits the match to activities that can receive an
                        // implicit launch, and the break stops after the first usable screen.
                        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        final LinearLayout layout = new LinearLayout(contextRef.get());
        layout.setOrientation(LinearLayout.VERTICAL);
        final CheckBox checkBox = new CheckBox(contextRef.get());
        checkBox.setChecked(false);
        checkBox.setText(R.string.dont_show_again);
        checkBox.setTextColor(getResources().getColor(android.R.color.white));
        TintHelper.applyTint(checkBox, ColorStateList.valueOf(Color.parseColor("")));
        layout.addView(checkBox);
        // Converts 16 dp to pixels for the device density. For example, at density 2.0 this gives
        // 32.0, rounded to 32 px on each side.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        layout.setPadding(Math.round(px), Math.round(px), Math.round(px), Math.round(px));
        builder.setView(layout);
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
        // The checkbox is read only on dismiss, so it applies whether the user pressed a button or
        // cancelled. When checked, the hint icon is hidden and a flag is stored so showHints skips
        // this hint from then on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    settingsHintIcon.setVisibility(View.INVISIBLE);
                    settings.putBoolean("", true);
                }
            }
        });
    }

    /**
     * Rebuilds the whole screen from the actual service state and stored settings. onResume and
     * setServiceOn call it, so any change made in a sub-screen appears after returning.
     */
    public final void refreshState() {

        boolean serviceSwitchOn = AppUtils.isServiceRunning(VolumeService.class, contextRef.get());

        serviceSwitch.setOn(serviceSwitchOn);

        // Schedules the switch fade only while the service is off and only once. removeCallbacks
        // before postDelayed keeps a second copy from being queued.
        if(!serviceSwitch.isOn() && !hintScheduled) {
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 3500);
                hintScheduled = true;
            }
        }

        // The tip button pulses until the stored flag exists. The tip button's click handler
        // writes a boolean flag and clears the animation.
        if (!settings.contains("")) {
            Animation tipAnimation = AnimationUtils.loadAnimation(this, R.anim.tip_icon_animation);
            tipButton.setAnimation(tipAnimation);
        }
        // First-run branch: when the flag is absent, it resets settings, starts the service and
        // marks the switch on. It then stores the flag so later calls take the else branch
        // instead.
        if (!settings.contains("")) {
            AppUtils.resetSettings(contextRef.get());
            Intent intent = new Intent(contextRef.get(), VolumeService.class);
            // From Android O onward, a service started from the app must be started as a
            // foreground service, so startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
            serviceSwitch.setOn(true);
            settings.putBoolean("", false);

        } else {
            // Show hint to enable only if service is not enabled
            if (!serviceSwitchOn && !settings.getBoolean("puds")) {
                showHints();
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (settings.getBoolean("") || settings.getBoolean(""))) {
            checkSelfPermission("android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER");
        }

        if (settings.getBoolean("")) {
            snoozeStatus.setVisibility(View.VISIBLE);
        } else {
            snoozeStatus.setVisibility(View.GONE);
        }

        // Each row shows the action assigned to one button gesture. Up rows are hidden entirely
        // when disabled, while down and long-press rows keep their space with empty text.
        if (settings.getBoolean("")) {
            volumeUpStatus.setVisibility(View.VISIBLE);
            volumeUpStatus.setText(buildStatusText(settings.getInt(""), true, false));
        } else {
            volumeUpStatus.setVisibility(View.GONE);
        }
        if (settings.getBoolean("")) {
            volumeDownStatus.setText(buildStatusText(settings.getInt(""), false, false));
        } else {
            volumeDownStatus.setText("");
        }
        if (settings.getBoolean("")) {
            volumeLongStatus.setText(buildStatusText(settings.getInt(""), false, true));
        } else {
            volumeLongStatus.setText("");
        }


        if (settings.getBoolean("")) {
            altUpStatus.setVisibility(View.VISIBLE);
            altUpStatus.setText(buildStatusText(settings.getInt(""), true, false));
        } else {
            altUpStatus.setVisibility(View.GONE);
        }
        if (settings.getBoolean("")) {
            altDownStatus.setText(buildStatusText(settings.getInt(""), false, false));
        } else {
            altDownStatus.setText("");
        }
        if (settings.getBoolean("")) {
            altLongStatus.setText(buildStatusText(settings.getInt(""), false, true));
        } else {
            altLongStatus.setText("");
        }

        // When all three flags are false, the tip card shifts down 56 pixels (setTranslationY
        // takes pixels). Otherwise it returns to its laid-out position.
        if (!settings.getBoolean("") && !settings.getBoolean("") && !settings.getBoolean("")) {
            tipCardOne.setTranslationY(56);
        } else {
            tipCardOne.setTranslationY(0);
        }

        if (!settings.getBoolean("") && !settings.getBoolean("") && !settings.getBoolean("")) {
            tipCardTwo.setTranslationY(56);
        } else {
            tipCardTwo.setTranslationY(0);
        }
    }

    /**
     * Applies a license or sub-screen result. On false it also resets the stored settings before
     * redrawing, so the status rows show the reset values.
     */
    public final void setServiceOn(boolean on) {
        if (on) {
            serviceHint.setVisibility(View.VISIBLE);
        } else {
            serviceHint.setVisibility(View.GONE);
            AppUtils.resetSettings(contextRef.get());
        }
        refreshState();
    }

    /**
     * Combines a fixed base string with this device's identifier into the key handed to
     * LicenseChecker. contextRef must still be set when it runs.
     */
    public final String buildKey() {
        String base = "";
        String deviceId = DeviceInfo.getDeviceId(contextRef.get());

        return AppUtils.computeKey(base, deviceId);
    }

    /**
     * Builds "action: result" text for a status row. longPress is checked after increase, so it
     * wins when both are true. For example, status 2 with increase true gives the increase label,
     * ": ", then the lowercased skip label. Any status outside 0 to 6, such as -1 or 7, falls to
     * the not-assigned text.
     */
    public final String buildStatusText(int status, boolean increase, boolean longPress) {
        String action = getString(R.string.volume_decrease);
        String statusText;
        if (increase) {
            action = getString(R.string.volume_increase);
        }
        if (longPress) {
            action = getString(R.string.volume_longpress);
        }
        switch (status) {
            case 0:
                statusText = action + ": " + getString(R.string.media_rewind).toLowerCase();
                break;
            case 1:
                statusText = action + ": " + getString(R.string.media_restart).toLowerCase();
                break;
            case 2:
                statusText = action + ": " + getString(R.string.media_skip).toLowerCase();
                break;
            case 3:
                statusText = action + ": " + getString(R.string.swap_action).toLowerCase();
                break;
            case 4:
                statusText = action + ": " + getString(R.string.media_playback).toLowerCase();
                break;
            case 5:
                statusText = action + ": " + getString(R.string.do_nothing).toLowerCase();
                break;
            case 6:
                statusText = action + ": " + getString(R.string.default_action).toLowerCase();
                break;
            default:
                statusText = action + ": " + getString(R.string.not_assigned).toLowerCase();
        }
        return statusText;
    }

    public final void showRatingDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setView(R.layout.dialog_rating);
        builder.setPositiveButton(context.getString(R.string.continue_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The rating bar lives in the dialog's inflated layout, so it is looked up
                    // through the dialog field. A rating below 4 (for example 3.5) leads to the
                    // feedback dialog, and 4 or more leads to the store dialog.
                    RatingBar ratingBar = MainActivity.this.dialog.findViewById(R.id.rating_bar);
                    if (ratingBar.getRating() < 4f) {
                        showFeedbackDialog(context);
                    } else {
                        showStoreDialog(context);
                    }
                    // Dismisses the rating dialog itself. The store or feedback dialog shown just
                    // before is now the one held in the dialog field.
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public final void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setMessage(R.string.feedback_message);
        builder.setPositiveButton(context.getString(R.string.continue_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                    context.startActivity(feedbackIntent);
                } catch (Exception ignored) {
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no_thanks), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the app's store page through a VIEW intent. Any failure to start an activity is
     * swallowed and the dialog just closes.
     */
    public final void showStoreDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setMessage(R.string.play_store_message);
        builder.setPositiveButton(context.getString(R.string.continue_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.example.trackbuttons")));
                } catch (Exception ignored) {
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no_thanks), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Dismisses any current dialog before launching the system share chooser with a plain-text
     * message about the app.
     */
    public final void shareApp() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_main));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Use your volume buttons to skip tracks while listening to music\n" +
                "\n" +
                "Available on Google Play: https://play.google.com/store/apps/details?id=com.example.trackbuttons");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_dialog_title)));
    }

    public final void showNoticeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(R.string.important_title);
        builder.setMessage(R.string.important_message);
        builder.setPositiveButton(context.getString(R.string.continue_button), null);
        dialog = builder.create();
        dialog.show();
    }

    public final void showErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.error_message);
        builder.setPositiveButton(context.getString(R.string.continue_button), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Counts how often hints were due and reveals the hint icons that apply. Both icons start
     * invisible from onCreate.
     */
    public final void showHints() {
        // Increments a stored counter on each call. A user without the full version sees the
        // restore icon once the count exceeds 4, that is, from the fifth call onward.
        settings.putInt("", settings.getInt("") + 1);
        if (!AppUtils.isFullVersion(contextRef.get()) && settings.getInt("") > 4) {
            restoreHintIcon.setVisibility(View.VISIBLE);
            final Animation restoreHintAnimation = AnimationUtils.loadAnimation(this, R.anim.status_icon_animation);
            // The pulse starts after 700 ms, and the settings icon below starts after 1100 ms, so
            // the two icons animate in turn. The catch covers a view gone by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        restoreHintIcon.startAnimation(restoreHintAnimation);
                    } catch (NullPointerException ignored) {}
                }
            }, 700);
            restoreHintIcon.setColorFilter(getResources().getColor(android.R.color.holo_red_light));
            restoreHintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRestoreDialog(contextRef.get());
                    restoreHintIcon.setVisibility(View.INVISIBLE);
                }
            });
        }
        // Shows the settings hint only while the user has not chosen "don't show again", and only
        // if some settings screen from AppUtils.settingsIntents resolves. The break stops after
        // the first match, so the icon is set up once.
        if (!settings.getBoolean("")) {
            for (Intent intent : AppUtils.settingsIntents) {
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    settingsHintIcon.setVisibility(View.VISIBLE);
                    final Animation settingsHintAnimation = AnimationUtils.loadAnimation(this, R.anim.status_icon_animation);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                settingsHintIcon.startAnimation(settingsHintAnimation);
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }, 1100);
                    settingsHintIcon.setColorFilter(getResources().getColor(android.R.color.holo_red_light));
                    settingsHintIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHintIcon.setVisibility(View.INVISIBLE);
                            showSettingsDialog();
                        }
                    });
                    break;
                }
            }
        }

    }

    /**
     * Opens a sub-screen for a result, passing whether the service hint is visible.
     * onActivityResult reads the returned boolean back under MainActivityRequestCode.
     */
    public final void startActivityOf(Class c){
        Intent intent = new Intent(MainActivity.this, c);
        intent.putExtra("", serviceHint.getVisibility() == View.VISIBLE);
        startActivityForResult(intent, MainActivityRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent throws inside the try and is swallowed, so the service state is left
        // as it was.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 122 returns an inverted flag that defaults to true, so an absent extra
            // means the service goes off. Sub-screens use MainActivityRequestCode, where an absent
            // extra also means off.
            if (requestCode == 122 && resultCode == RESULT_OK) {
                setServiceOn(!data.getBooleanExtra("", true));
            } else if (requestCode == MainActivityRequestCode && resultCode == RESULT_OK) {
                setServiceOn(data.getBooleanExtra("", false));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        serviceSwitch = findViewById(R.id.service_switch);
        volumeUpStatus = findViewById(R.id.volume_up_status);
        volumeDownStatus = findViewById(R.id.volume_down_status);
        volumeLongStatus = findViewById(R.id.volume_long_status);
        altUpStatus = findViewById(R.id.alt_up_status);
        altDownStatus = findViewById(R.id.alt_down_status);
        altLongStatus = findViewById(R.id.alt_long_status);
        snoozeStatus = findViewById(R.id.snooze_status);
        tipCardOne = findViewById(R.id.tip_card_one);
        tipCardTwo = findViewById(R.id.tip_card_two);
        serviceHint = findViewById(R.id.service_hint);
        cardVolume = findViewById(R.id.card_volume);
        cardGesture = findViewById(R.id.card_gesture);
        cardMode = findViewById(R.id.card_mode);
        tipButton = findViewById(R.id.tip_button);
        shareButton = findViewById(R.id.share_button);
        rateButton = findViewById(R.id.rate_button);
        guideButton = findViewById(R.id.guide_button);
        restoreHintIcon = findViewById(R.id.restore_hint_icon);
        settingsHintIcon = findViewById(R.id.settings_hint_icon);
        errorHintIcon = findViewById(R.id.error_hint_icon);
        // Applies the shared theme. onDestroy pairs this with ThemeHelper.release.
        ThemeHelper.apply(this);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_color));
        // The weak reference is created before anything that calls contextRef.get(), including
        // loadLicense and the receiver registration below.
        contextRef = new WeakReference<>(this);

        settings = new PrefsStore(getApplicationContext());
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Both hint icons start hidden, and only showHints makes them visible.
        settingsHintIcon.setVisibility(View.INVISIBLE);
        restoreHintIcon.setVisibility(View.INVISIBLE);

        // Starts the license check in the background. Its result arrives later through RestoreTask
        // and setServiceOn.
        loadLicense();

        IntentFilter intentFilter = new IntentFilter("ACTION_SERVICE_STARTED");
        intentFilter.addAction("ACTION_SERVICE_STOPPED");

        // Registered through BroadcastHub for the two service status actions. onDestroy
        // unregisters the same receiver.
        BroadcastHub.getInstance(contextRef.get()).register(statusReceiver, intentFilter);

        hideRunnable = new Runnable() {
            public void run() {
                try {
                    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.delayed_animate_alpha_fade_out);
                    serviceSwitch.startAnimation(fadeOutAnimation);
                } catch (NullPointerException ignored) {
                }
            }
        };
        handler = new Handler();
        hintScheduled = false;

        // Turning on cancels the pending fade, starts the service and clears "puds". Turning off
        // sends the service an ACTION_STOP_SERVICE intent through the same start call, then sets
        // "puds" so refreshState stops offering hints.
        serviceSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onToggled(ToggleableView toggleableView, boolean b) {
                Intent intent = new Intent(contextRef.get(), VolumeService.class);
                if (b) {
                    if (handler != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    settings.putBoolean("puds", false);
                    // Shows the snooze row only when its flag is set. Turning off always hides it.
                    if (settings.getBoolean("")) {
                        snoozeStatus.setVisibility(View.VISIBLE);
                    } else {
                        snoozeStatus.setVisibility(View.GONE);
                    }
                } else {
                    intent.setAction("ACTION_STOP_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    settings.putBoolean("puds", true);
                    snoozeStatus.setVisibility(View.GONE);
                }
            }
        });

        cardVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(SettingsActivity2.class);
            }
        });

        cardGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(VolumeKeySettingsActivity.class);
            }
        });

        cardMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(SkipModeActivity.class);
            }
        });

        // Stores the tip-seen flag and stops the pulse before opening help, so refreshState does
        // not restart the animation.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.putBoolean("", true);
                tipButton.clearAnimation();
                startActivityOf(HelpActivity.class);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showRatingDialog(contextRef.get());
            }
        });


        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(HelpActivity.class);
            }
        });

        // Opening the error dialog records "phic", which stops the error icon from pulsing on
        // later launches.
        errorHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorDialog(contextRef.get());
                settings.putBoolean("phic", true);
            }
        });

        // The error icon pulses only while its condition flag is set and the user has not yet
        // opened the error dialog.
        if (settings.getBoolean("") && !settings.getBoolean("phic")) {
            Animation errorHintAnimation = AnimationUtils.loadAnimation(this, R.anim.status_icon_animation);
            errorHintIcon.setAnimation(errorHintAnimation);
        }

        snoozeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as a global broadcast, not through BroadcastHub, so whatever receives it
                // must listen for ACTION_TOGGLE_SNOOZE itself.
                sendBroadcast(new Intent("ACTION_TOGGLE_SNOOZE"));
            }
        });


        try {
            if (AppUtils.shouldShowNotice()) {
                showNoticeDialog(contextRef.get());
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // contextRef.get() runs here before contextRef.clear() below; reversing these calls would
        // pass null to BroadcastHub.
        BroadcastHub.getInstance(contextRef.get()).unregister(statusReceiver);
        ThemeHelper.release(this);
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (contextRef != null) {
            contextRef.clear();
        }
    }

    /**
     * The listener is unregistered, the open dialog closed and the restore task cancelled so none
     * of them outlive the visible activity. The cancelled task still releases its checker through
     * onCancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sharedPrefs != null) {
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        // Registers the listener and then redraws, so changes made while paused or in another
        // screen show up.
        super.onResume();
        if (sharedPrefs != null) {
            sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        }
        refreshState();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("")) {
            if (serviceSwitch.isOn() && settings.getBoolean("")) {
                snoozeStatus.setVisibility(View.VISIBLE);
            } else {
                snoozeStatus.setVisibility(View.GONE);
            }
        }
    }

    // Hidden framework method, stubbed out here.
    public synchronized ComponentName startForegroundServiceAsUser(Intent intent, UserHandle user) {
        return null;
    }

    /**
     * Request code for sub-screens opened by startActivityOf. It is kept apart from 122, which
     * onActivityResult handles with the inverted default.
     */
    static final int MainActivityRequestCode = 123;
    public final void loadLicense() {
        // Building the checker runs on AsyncTask's shared background executor. The
        // NullPointerException catch covers the activity being destroyed first, when
        // contextRef.get() returns null.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    checker = new LicenseChecker(contextRef.get(), buildKey(), new LicenseChecker.LicenseCallback() {
                        @Override
                        public void onLicensed() {
                            // Only a licensed result starts RestoreTask. The task is kept in
                            // restoreTask so onPause can cancel it.
                            restoreTask = new RestoreTask().execute();
                        }

                        @Override
                        public void onResult(String message, LicenseResult result) {
                        }

                        @Override
                        public void onError(int errorCode, Throwable ex) {
                        }

                        @Override
                        public void onFinished() {
                        }

                    });
                } catch (NullPointerException ignored) {
                }
            }
        });
    }
}
