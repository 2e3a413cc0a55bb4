// Stand-in for the ad SDK's error log: it logs through android.util.Log.
package modules.vendor.android.services.common.logging;

import android.util.Log;

public final class LogUtil {

    public static void logError(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
