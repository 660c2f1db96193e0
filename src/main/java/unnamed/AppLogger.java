/*
 * Passes debug messages, under the caller's tag, to Android's Log.d.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
