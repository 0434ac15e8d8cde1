// Stand-in for the licence server (not reachable here): every check is refused.
package app.main;

import android.content.Context;

/**
 * Stand-in for the licence server, which cannot be reached here. It always refuses: the check
 * started by the constructor reports NOT_LICENSED and never calls onLicensed.
 */
public class LicenseChecker {

    /**
     * What the check reports to its caller.
     */
    public interface LicenseCallback {
        void onLicensed();

        void onResult(String message, LicenseResult result);

        void onError(int errorCode, Throwable ex);

        void onFinished();
    }

    public LicenseChecker(Context context, String key, LicenseCallback callback) {
        callback.onResult("Not licensed", LicenseResult.NOT_LICENSED);
        callback.onFinished();
    }

    public boolean checkLicense(String appName) {
        return false;
    }

    public void release() {
    }
}
