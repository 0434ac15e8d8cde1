/*
 * Reads the system's ANDROID_ID setting, the per-device identifier Android exposes through
 * Settings.Secure.
 */
package app.main;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device.
 */
public final class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
