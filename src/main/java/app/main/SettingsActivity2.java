/*
 * Drives a settings screen whose chips, volume slider and poll-delay drop-down read and write keys
 * in a PrefsStore. A change is saved only while pggEnabled is true. Otherwise the control is set
 * back to its stored value and a confirmation dialog appears, whose positive button starts
 * PermissionSetupActivity for request 122. The result of that activity then sets pggEnabled.
 * onCreate wires the listeners once, and updateViews copies stored values into the views on every
 * onResume. The dialog is dismissed on pause and resume and is rebuilt fresh each time it is
 * shown.
 */
package app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flar2.volumeskip.checkablechipview.CheckableChipView;
import com.flar2.volumeskip.dropdownview.DropDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity2 extends BaseActivity {

    public CheckableChipView powerOnChip, powerOffChip, dimChip, volumeChip, autoBoostChip,
            lockChip, hideDialogChip;
    public ImageView backButton;
    public LinearLayout volumeExtraLayout;
    public TextView percentView, titleView;
    public SeekBar volumeSeekBar;
    public Button resetButton;
    public DropDownView pollDelayDropDown;

    /**
     * Gate for every chip and drop-down change: false makes those handlers restore the stored
     * value and prompt instead of saving. It starts from the launching intent's "pgg" extra,
     * defaulting to false.
     */
    public boolean pggEnabled;

    /**
     * At most one dialog is kept here: showConfirmDialog dismisses any showing one before
     * replacing it.
     */
    public AlertDialog dialog;

    /**
     * Created in onCreate; the static getPrefs returns this field, so it is null if read before
     * onCreate runs.
     */
    public PrefsStore prefs;

    /**
     * The platform's short animation duration, used as the length of the volume panel's expand and
     * collapse.
     */
    public int shortAnimTime;

    /**
     * Dialog building and reset go through this reference; onDestroy clears it, after which get()
     * yields null.
     */
    public WeakReference<SettingsActivity2> activityRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        powerOnChip = findViewById(R.id.power_on_chip);
        powerOffChip = findViewById(R.id.power_off_chip);
        dimChip = findViewById(R.id.dim_chip);
        volumeChip = findViewById(R.id.volume_chip);
        autoBoostChip = findViewById(R.id.auto_boost_chip);
        lockChip = findViewById(R.id.lock_chip);
        hideDialogChip = findViewById(R.id.hide_dialog_chip);
        backButton = findViewById(R.id.back_button);
        volumeExtraLayout = findViewById(R.id.volume_extra_layout);
        percentView = findViewById(R.id.percent_view);
        titleView = findViewById(R.id.title_view);
        volumeSeekBar = findViewById(R.id.volume_seek_bar);
        resetButton = findViewById(R.id.reset_button);
        pollDelayDropDown = findViewById(R.id.poll_delay_drop_down);
        // Entry animation; onBackPressed plays the reverse pair on exit.
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out_anim);

        activityRef = new WeakReference<>(this);
        // Paired with ThemeHelper.release in onDestroy.
        ThemeHelper.apply(this);

        prefs = new PrefsStore(this);

        // Without a launching intent, pggEnabled keeps its default false.
        if (getIntent() != null) {
            pggEnabled = getIntent().getBooleanExtra("pgg", false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView.setText(R.string.settings);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.settings_bg));

        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Every chip below follows one pattern: if not enabled, put the chip back to its stored
        // value and prompt; otherwise save the new state under the chip's own key.
        autoBoostChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    autoBoostChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("pab"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("pab", checked);
            }
        });
        volumeChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    volumeChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("pv"));
                    promptConfirm(SettingsActivity2.this);
                } else {
                    PrefsStore prefs = getPrefs(SettingsActivity2.this);
                    if (checked) {
                        prefs.putBoolean("pv", true);
                        // Only the volume chip also animates volumeExtraLayout, showing it while
                        // "pv" is true and hiding it otherwise.
                        AppUtils.expand(volumeExtraLayout, shortAnimTime);
                    } else {
                        prefs.putBoolean("pv", false);
                        AppUtils.collapse(volumeExtraLayout, shortAnimTime);
                    }
                }
            }
        });
        dimChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    dimChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("pdw"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("pdw", checked);
            }
        });
        powerOffChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    powerOffChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("psoff"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("psoff",checked);
            }
        });
        lockChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    lockChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("plock"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("plock", checked);
            }
        });
        powerOnChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    powerOnChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("pson"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("pson", checked);
            }
        });
        hideDialogChip.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableChipView view, boolean checked) {
                if (!pggEnabled) {
                    hideDialogChip.setChecked(getPrefs(SettingsActivity2.this).getBoolean("phsd"));
                    promptConfirm(SettingsActivity2.this);
                } else getPrefs(SettingsActivity2.this).putBoolean("phsd", checked);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset runs whether or not the gate is open; only the follow-up refresh is gated.
                AppUtils.resetSettings(activityRef.get());

                if (!pggEnabled) return;
                // Views re-read preferences 400 ms later through updateViews; when the gate is
                // closed nothing is refreshed here, and the views next sync on onResume.
                new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshFromResume(SettingsActivity2.this);
                            }
                        },
                        400L
                );
            }
        });

        // Row positions in this list are the positions the selection listener passes to
        // PollDelayMapper.positionToDelay, so reordering rows changes which delay a row saves.
        List<String> list = new ArrayList<>();
        list.add("200" + getString(R.string.ms));
        list.add("300" + getString(R.string.ms));
        list.add("400" + getString(R.string.ms));
        list.add("500" + getString(R.string.ms));
        list.add("600" + getString(R.string.ms));
        list.add("750" + getString(R.string.ms));
        list.add("1000" + getString(R.string.ms));
        pollDelayDropDown.setDropDownListItem(list);
    }

    public final void showConfirmDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // A new dialog is built on each call, so it uses the activity's current context.
        dialog = buildConfirmDialog(activityRef.get());
        dialog.show();
    }

    public final AlertDialog buildConfirmDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.unlock_title);
        builder.setMessage(R.string.unlock_note);
        builder.setPositiveButton(context.getString(R.string.unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, PermissionSetupActivity.class);
                // Request code 122 is what onActivityResult matches to update the gate.
                startActivityForResult(intent, 122);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A null data intent throws inside the try and is swallowed, leaving pggEnabled
            // unchanged. Since the extra defaults to true, a missing "pgg" extra yields false.
            if (requestCode == 122 && resultCode == RESULT_OK)
                setPggResult(!data.getBooleanExtra("pgg", true));
        } catch (Exception ignored) {}
    }

    /**
     * Stores the gate and returns this activity's own launching intent as its result with
     * RESULT_OK; the "pgg" extra written back is true whatever the argument is.
     */
    public final void setPggResult(boolean enabled) {
        pggEnabled = enabled;
        Intent intent = getIntent();
        intent.putExtra("pgg", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here stops the dialog outliving the visible activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what ThemeHelper.apply set up in onCreate.
        ThemeHelper.release(this);
        if (activityRef != null)
            activityRef.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncing on each resume picks up changes made while the activity was hidden, such as a
        // reset or a returned unlock result.
        updateViews();

        // A dialog left over from before the pause is closed once the views are fresh.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Copies every stored preference into its view and reattaches the slider and drop-down
     * listeners. It runs on each resume and after a gated reset.
     */
    public final void updateViews() {
        powerOnChip.setChecked(prefs.getBoolean("pson"));
        powerOffChip.setChecked(prefs.getBoolean("psoff"));
        lockChip.setChecked(prefs.getBoolean("plock"));
        volumeChip.setChecked(prefs.getBoolean("pv"));
        autoBoostChip.setChecked(prefs.getBoolean("pab"));
        dimChip.setChecked(prefs.getBoolean("pdw"));
        hideDialogChip.setChecked(prefs.getBoolean("phsd"));
        // Visibility is set directly here without animation, unlike the chip handler's expand and
        // collapse.
        volumeExtraLayout.setVisibility(volumeChip.isChecked() ? View.VISIBLE : View.GONE);
        // The slider listener is attached after setProgress, so this initial positioning does not
        // write "pvs" back.
        int volRangeValue = prefs.getInt("pvs");
        percentView.setText(volRangeValue + "%");
        volumeSeekBar.setProgress(volRangeValue);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentView.setText(progress + "%");
                // Unlike the chips and drop-down, slider changes are saved without checking
                // pggEnabled.
                getPrefs(SettingsActivity2.this).putInt("pvs", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A selected position is restored only when "pdd" has been stored; the label below is
        // built either way.
        if (prefs.contains("pdd"))
            pollDelayDropDown.setSelectingPosition(PollDelayMapper.delayToPosition(prefs.getInt("pdd")));
        // The label reads "<poll_delay_prefix> <pdd><ms>", for example prefix + " " + 400 + ms.
        String prefix = getString(R.string.poll_delay_prefix) + " ";
        prefix = prefix + prefs.getInt("pdd")
                + getString(R.string.ms);

        pollDelayDropDown.getFilterTextView().setText(prefix);

        pollDelayDropDown.setOnSelectionListener(new OnSelectionListener() {
            @Override
            public void onSelectionChanged(DropDownView dropDown, int position) {
                if (!pggEnabled) {
                    // With the gate closed, the drop-down is folded and its label restored to the
                    // saved delay, so the new pick is discarded.
                    pollDelayDropDown.collapse(true);
                    String prefix = getString(R.string.poll_delay_prefix) + " ";
                    prefix = prefix + getPrefs(SettingsActivity2.this).getInt("pdd")
                            + getString(R.string.ms);
                    pollDelayDropDown.getFilterTextView().setText(prefix);

                    promptConfirm(SettingsActivity2.this);
                } else {
                    // The position is mapped to a delay before saving, and the label is then
                    // rebuilt from what was actually stored.
                    getPrefs(SettingsActivity2.this).putInt("pdd",
                            PollDelayMapper.positionToDelay(position));
                    String prefix = getString(R.string.poll_delay_prefix) + " ";
                    prefix = prefix + getPrefs(SettingsActivity2.this).getInt("pdd")
                            + getString(R.string.ms);
                    pollDelayDropDown.getFilterTextView().setText(prefix);

                }
            }
        });
    }

    /**
     * Static accessors like this let the anonymous listeners reach the outer instance's fields
     * through a passed activity.
     */
    public static PrefsStore getPrefs(SettingsActivity2 activity) {
        return activity.prefs;
    }

    public static boolean isPggEnabled(SettingsActivity2 activity) {
        return activity.pggEnabled;
    }

    /**
     * Every gated handler ends up here to show the confirmation dialog.
     */
    public static void promptConfirm(SettingsActivity2 activity) {
        activity.showConfirmDialog();
    }

    public static int getShortAnimTime(SettingsActivity2 activity) {
        return activity.shortAnimTime;
    }

    public static WeakReference getActivityRef(SettingsActivity2 activity) {
        return activity.activityRef;
    }

    public static void refreshFromResume(SettingsActivity2 activity) {
        activity.updateViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit animation mirrors the slide_up entry set in onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }
}
