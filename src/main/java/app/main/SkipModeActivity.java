package app.main;

/**
 * The volume-down key screen: the volume-up screen over the volume-down keys.
 */
public class SkipModeActivity extends VolumeKeySettingsActivity {
    {
        // This block runs after the parent constructor and replaces its keys, so the parent must
        // not read them before then.
        singlePressKey = "pvds";
        doublePressKey = "pvdd";
        longPressKey = "pvdl";
    }
}
