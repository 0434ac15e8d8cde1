/*
 * Settings screen for three volume-key actions, each shown as a checkable chip with a dropdown of
 * seven shared options. Chip states are stored in PrefsStore under singlePressKey, doublePressKey
 * and longPressKey, and each dropdown position is stored under that key plus "a". onCreate
 * restores these values and attaches listeners, and onResume calls updateChips to read them again.
 * While pggFlag is false, picking an option saves nothing and opens a permission dialog; its
 * positive button starts PermissionSetupActivity with request 122, and onActivityResult then sets
 * the flag.
 */
package app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flar2.volumeskip.checkablechipview.CheckableChipView;
import com.flar2.volumeskip.dropdownview.DropDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VolumeKeySettingsActivity extends BaseActivity {


  public ImageView backButton;
  public TextView titleText;
  /**
   * Platform short animation duration in milliseconds, used for every fade and slide on this
   * screen.
   */
  public int shortAnimTime;
  /**
   * 64dp converted to pixels; each row moves up by this much for every collapsed dropdown above
   * it. On a display with density 2.0 this is 128px.
   */
  public float translationOffset;
  /**
   * Read from the launching intent's "pgg" extra (default false) and later set by
   * onActivityResult. While it is false, dropdown selections open the permission dialog instead of
   * being saved.
   */
  public boolean pggFlag;
  /**
   * Weak reference to this activity, passed to the AppUtils helpers and to dialog creation;
   * onDestroy clears it.
   */
  public WeakReference<VolumeKeySettingsActivity> activityRef;
  public PrefsStore prefs;
  public RelativeLayout rootLayout;
  public CheckableChipView volumeUpChip;
  public CheckableChipView volumeDownChip;
  public CheckableChipView longPressChip;
  public DropDownView volumeUpDropDown;
  public DropDownView volumeDownDropDown;
  public DropDownView longPressDropDown;
  public Button permissionButton;
  /**
   * The one permission dialog kept at a time; showPermissionDialog dismisses any visible one
   * before creating a new one.
   */
  public AlertDialog dialog;
  /**
   * Keys of the single, double and long press options; each action position is stored under the
   * key plus "a". SkipModeActivity sets the volume-down keys.
   */
  public String singlePressKey = "pvus";
  public String doublePressKey = "pvud";
  public String longPressKey = "pvul";

  /**
   * Always false below API 26, whatever was granted.
   */
  public final boolean hasVolumeKeyPermission() {
    // The && short-circuits, so checkSelfPermission is never called below API 26.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkSelfPermission("android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER") == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Reads the stored states again into all three rows and recomputes the long-press row's offset.
   * It runs from onResume and 400 ms after the permission button is pressed.
   */
  public final void updateChips() {

    // Below API 26 the long-press row is removed from layout. On newer versions without the
    // permission, the chip shows a different label instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      longPressChip.setVisibility(View.GONE);
      longPressDropDown.setVisibility(View.GONE);
    } else if (!hasVolumeKeyPermission()) {
      longPressChip.setText(getString(2131623987));
    }

    volumeUpChip.setChecked(prefs.getBoolean(singlePressKey));

    if (volumeUpChip.isChecked()) {
      volumeUpDropDown.setVisibility(View.VISIBLE);
    } else {
      volumeUpDropDown.setVisibility(View.GONE);
    }

    // The position is restored only if one was saved; otherwise the dropdown keeps its current
    // selection.
    if (prefs.contains(singlePressKey + "a")) {
      volumeUpDropDown.setSelectingPosition(prefs.getInt(singlePressKey + "a"));
    }

    volumeDownChip.setChecked(prefs.getBoolean(doublePressKey));

    if (volumeDownChip.isChecked()) {
      volumeDownDropDown.setVisibility(View.VISIBLE);
    } else {
      volumeDownDropDown.setVisibility(View.GONE);
    }

    if (prefs.contains(doublePressKey + "a")) {
      volumeDownDropDown.setSelectingPosition(prefs.getInt(doublePressKey + "a"));
    }

    longPressChip.setChecked(prefs.getBoolean(longPressKey));

    if (longPressChip.isChecked()) {
      longPressDropDown.setVisibility(View.VISIBLE);
    } else {
      longPressDropDown.setVisibility(View.GONE);
    }

    if (prefs.contains(longPressKey + "a")) {
      longPressDropDown.setSelectingPosition(prefs.getInt(longPressKey + "a"));
    }

    // The long-press row moves up one offset for each unchecked chip above it. Both checked gives
    // 0, one checked gives -offset, and neither gives -2 × offset, for example -256px when the
    // offset is 128px.
    if (volumeUpChip.isChecked() && volumeDownChip.isChecked()) {
      longPressChip.setTranslationY(0);
      longPressDropDown.setTranslationY(0);
    } else if (!volumeUpChip.isChecked() && volumeDownChip.isChecked()) {
      longPressChip.setTranslationY(-translationOffset);
      longPressDropDown.setTranslationY(-translationOffset);
    } else if (volumeUpChip.isChecked() && !volumeDownChip.isChecked()) {
      longPressChip.setTranslationY(-translationOffset);
      longPressDropDown.setTranslationY(-translationOffset);
    } else if (!volumeUpChip.isChecked() && !volumeDownChip.isChecked()) {
      longPressChip.setTranslationY(-translationOffset - translationOffset);
      longPressDropDown.setTranslationY(-translationOffset - translationOffset);
    }

    //if R, hide
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      longPressChip.setVisibility(View.INVISIBLE);
      longPressDropDown.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Binds the views, loads prefs and the "pgg" extra, then restores each row's checked state,
   * offsets and saved position before attaching its listeners.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131361827);
    backButton = findViewById(R.id.back_button);
    titleText = findViewById(R.id.title_text);
    rootLayout = findViewById(R.id.root_layout);
    volumeUpChip = findViewById(R.id.volume_up_chip);
    volumeDownChip = findViewById(R.id.volume_down_chip);
    longPressChip = findViewById(R.id.long_press_chip);
    volumeUpDropDown = findViewById(R.id.volume_up_drop_down);
    volumeDownDropDown = findViewById(R.id.volume_down_drop_down);
    longPressDropDown = findViewById(R.id.long_press_drop_down);
    permissionButton = findViewById(R.id.permission_button);
    // Entry animation pair; onBackPressed applies the matching exit pair.
    overridePendingTransition(2130771980, 2130771981);

    ThemeHelper.apply(this);

    prefs = new PrefsStore(this);

    if (getIntent() != null) {
      pggFlag = getIntent().getBooleanExtra("pgg", false);
    }

    shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    // Worked value: 64dp becomes 64 × density pixels, so 192px at density 3.0.
    translationOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    titleText.setText(2131624086);
    rootLayout.setBackgroundColor(getResources().getColor(2131034140));
    getWindow().setNavigationBarColor(getResources().getColor(2131034162));
    activityRef = new WeakReference<>(this);
    // One seven-entry list shared by all three dropdowns. Saved positions are indexes 0 to 6 into
    // it, so reordering the list changes the meaning of saved values.
    final List<String> list = new ArrayList<>();
    list.add(getString(2131624086));
    list.add(getString(2131624034));
    list.add(getString(2131624048));
    list.add(getString(2131624071));
    list.add(getString(2131624043));
    list.add(getString(2131624032));
    list.add(getString(2131623991));

    volumeUpChip.setChecked(prefs.getBoolean(singlePressKey));

    // Sets the offsets directly without animation. When the single-press chip is unchecked, every
    // row below moves up by one offset.
    if (volumeUpChip.isChecked()) {
      volumeUpDropDown.setVisibility(View.VISIBLE);
      volumeDownChip.setTranslationY(0);
      volumeDownDropDown.setTranslationY(0);
      longPressChip.setTranslationY(0);
      longPressDropDown.setTranslationY(0);
    } else {
      volumeUpDropDown.setVisibility(View.GONE);
      volumeDownChip.setTranslationY(-translationOffset);
      volumeDownDropDown.setTranslationY(-translationOffset);
      longPressChip.setTranslationY(-translationOffset);
      longPressDropDown.setTranslationY(-translationOffset);
    }

    // Saves the new state and animates the rows: checking fades the dropdown in and slides the
    // lower rows back, and unchecking reverses this by one offset.
    volumeUpChip.setOnCheckedChangeListener(new CheckedChangeListener() {
      @Override

      public void onCheckedChanged(CheckableChipView checkableChipView,
                                   boolean isChecked) {

        if (isChecked) {
          prefs.putBoolean(singlePressKey, true);
          AppUtils.fadeIn(volumeUpDropDown, shortAnimTime);
          AppUtils.slideIn(volumeDownDropDown, shortAnimTime, translationOffset);
          AppUtils.slideIn(volumeDownChip, shortAnimTime, translationOffset);
          AppUtils.slideIn(longPressDropDown, shortAnimTime, translationOffset);
          AppUtils.slideIn(longPressChip, shortAnimTime, translationOffset);
        } else {
          prefs.putBoolean(singlePressKey, false);
          AppUtils.fadeOut(volumeUpDropDown, shortAnimTime);
          AppUtils.slideOut(volumeDownDropDown, shortAnimTime, translationOffset);
          AppUtils.slideOut(volumeDownChip, shortAnimTime, translationOffset);
          AppUtils.slideOut(longPressDropDown, shortAnimTime, translationOffset);
          AppUtils.slideOut(longPressChip, shortAnimTime, translationOffset);
        }
      }
    });

    volumeUpDropDown.setDropDownListItem(list);

    if (prefs.contains(singlePressKey + "a")) {
      volumeUpDropDown.setSelectingPosition(prefs.getInt(singlePressKey + "a"));
    }

    volumeUpDropDown.setOnSelectionListener(new OnSelectionListener() {
      @Override
      public void onSelectionChanged(DropDownView dropDownView, int position) {

        // Without the flag, the position is not saved. The dropdown is forced open with a fixed
        // filter text, and the dialog is shown; dismissing that dialog unchecks all three chips.
        if (!pggFlag) {

          showPermissionDialog();

          volumeUpDropDown.setExpanded(true);
          volumeUpDropDown.getFilterTextView().setText(getString(2131624046));
        } else {
          prefs.putInt(singlePressKey + "a", position);
        }
      }
    });

    volumeDownChip.setChecked(prefs.getBoolean(doublePressKey));

    // These offsets replace the long-press values set above, so until updateChips runs in onResume
    // they reflect only the double-press chip.
    if (volumeDownChip.isChecked()) {
      volumeDownDropDown.setVisibility(View.VISIBLE);
      longPressChip.setTranslationY(0);
      longPressDropDown.setTranslationY(0);
    } else {
      volumeDownDropDown.setVisibility(View.GONE);
      longPressChip.setTranslationY(-translationOffset);
      longPressDropDown.setTranslationY(-translationOffset);
    }

    // Same pattern as the single-press listener, but only the long-press row slides.
    volumeDownChip.setOnCheckedChangeListener(new CheckedChangeListener() {
      @Override

      public void onCheckedChanged(CheckableChipView checkableChipView,
                                   boolean isChecked) {

        if (isChecked) {
          prefs.putBoolean(doublePressKey, true);
          AppUtils.fadeIn(volumeDownDropDown, shortAnimTime);
          AppUtils.slideIn(longPressDropDown, shortAnimTime, translationOffset);
          AppUtils.slideIn(longPressChip, shortAnimTime, translationOffset);
        } else {
          prefs.putBoolean(doublePressKey, false);
          AppUtils.fadeOut(volumeDownDropDown, shortAnimTime);
          AppUtils.slideOut(longPressDropDown, shortAnimTime, translationOffset);
          AppUtils.slideOut(longPressChip, shortAnimTime, translationOffset);
        }
      }
    });

    volumeDownDropDown.setDropDownListItem(list);

    if (prefs.contains(doublePressKey + "a")) {
      volumeDownDropDown.setSelectingPosition(prefs.getInt(doublePressKey + "a"));
    }

    volumeDownDropDown.setOnSelectionListener(new OnSelectionListener() {
      @Override
      public void onSelectionChanged(DropDownView dropDownView, int position) {

        if (!pggFlag) {

          volumeDownDropDown.setExpanded(true);
          volumeDownDropDown.getFilterTextView().setText(getString(2131624046));
          showPermissionDialog();

        } else {
          prefs.putInt(doublePressKey + "a", position);
        }
      }
    });

    longPressChip.setChecked(prefs.getBoolean(longPressKey));

    if (longPressChip.isChecked()) {
      longPressDropDown.setVisibility(View.VISIBLE);
    } else {
      longPressDropDown.setVisibility(View.GONE);
    }

    longPressChip.setOnCheckedChangeListener(new CheckedChangeListener() {
      @Override

      public void onCheckedChanged(CheckableChipView checkableChipView,
                                   boolean isChecked) {

        // "pdrs" is set after a permission attempt. On the next toggle in either direction, a tip
        // is shown, the long-press option is saved as on, its dropdown fades in, and the marker is
        // cleared; the isChecked branch below still runs afterwards.
        if (prefs.getBoolean("pdrs")) {
          AppUtils.showPermissionTip(activityRef.get());
          prefs.putBoolean(longPressKey, true);
          AppUtils.fadeIn(longPressDropDown, shortAnimTime);
          prefs.putBoolean("pdrs", false);
        }

        if (isChecked) {
          // Without the permission, the chip is unchecked at once. The permission is then granted
          // through a root shell when root or adb is present and su is available; otherwise the
          // help screen opens. "pdrs" records the attempt.
          if (!hasVolumeKeyPermission()) {
            longPressChip.setChecked(false);
            if ((AppUtils.hasRoot() || AppUtils.hasAdb()) && Shell.isSuAvailable()) {
              Shell.command("pm grant com.example.volumeskip android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER").root().exec();
            } else {
              openHelpActivity();
            }
            prefs.putBoolean("pdrs", true);
          } else {
            prefs.putBoolean(longPressKey, true);
            AppUtils.fadeIn(longPressDropDown, shortAnimTime);
          }
        } else {
          prefs.putBoolean(longPressKey, false);
          AppUtils.fadeOut(longPressDropDown, shortAnimTime);
        }
      }
    });

    longPressDropDown.setDropDownListItem(list);

    if (prefs.contains(longPressKey + "a")) {
      longPressDropDown.setSelectingPosition(prefs.getInt(longPressKey + "a"));
    }

    longPressDropDown.setOnSelectionListener(new OnSelectionListener() {
      @Override
      public void onSelectionChanged(DropDownView dropDownView, int position) {

        if (!pggFlag) {
          longPressDropDown.setExpanded(true);
          longPressDropDown.getFilterTextView().setText(getString(2131624046));
          showPermissionDialog();
        } else {
          prefs.putInt(longPressKey + "a", position);
        }
      }
    });

    // Runs the permission helper, then refreshes the rows after 400 ms so they reflect any change
    // in the permission. The Handler is created in a click callback, so it posts to the main
    // thread.
    permissionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.requestPermissionHelp(activityRef.get());

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          public void run() {
            updateChips();
          }
        }, 400);

      }
    });
  }

  public final void openHelpActivity() {
    Intent intent = new Intent(this, HelpActivity.class);
    startActivity(intent);
  }


  /**
   * The positive button starts PermissionSetupActivity through this activity with request code
   * 122, which onActivityResult matches. The negative button has no listener, so it only closes
   * the dialog.
   */
  public final AlertDialog createPermissionDialog(final Context context) {
    AlertDialog.Builder builder =
      new AlertDialog.Builder(context, 2131689640).setTitle(2131624003)
        .setMessage(2131624004)
        .setPositiveButton(context.getString(2131624005), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startActivityForResult(new Intent(context, PermissionSetupActivity.class), 122);
          }
        })
        .setNegativeButton(context.getString(2131623982), null);
    return builder.create();
  }

  /**
   * The dismiss listener is attached after show and fires however the dialog closes, unchecking
   * all three chips. Any exception raised while unchecking is ignored.
   */
  public final void showPermissionDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    dialog = createPermissionDialog(activityRef.get());
    dialog.show();

    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        try {
          volumeUpChip.setChecked(false);
          volumeDownChip.setChecked(false);
          longPressChip.setChecked(false);
        } catch (Exception ex) {
        }
      }
    });
  }

  /**
   * Stores the flag, then marks the result RESULT_OK with the current intent, into which "pgg" is
   * put as true.
   */
  public final void setPggResult(boolean result) {
    pggFlag = result;
    Intent intent = getIntent();
    intent.putExtra("pgg", true);
    setResult(Activity.RESULT_OK, intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
        // The flag becomes the inverse of the returned extra, and a missing extra counts as true.
        // For example, a returned pgg=false makes pggFlag true, so later selections are saved. A
        // null data throws, the exception is swallowed, and the flag stays unchanged.
        setPggResult(!data.getBooleanExtra("pgg", true));
      }
    } catch (Exception ex) {
    }
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(2130771979, 2130771982);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the rows so changes made while the screen was in the background, such as a granted
    // permission, show up.
    updateChips();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissing here fires the dismiss listener, which unchecks all three chips.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the ThemeHelper.apply call in onCreate.
    ThemeHelper.release(this);

    if (activityRef != null) {
      activityRef.clear();
    }
  }
}
