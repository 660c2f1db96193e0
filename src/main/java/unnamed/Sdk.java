/*
 * Static checks of SDK_INT against a version code, each true on that version and every later one;
 * the class is never instantiated.
 */
package unnamed;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public final class Sdk {

    private Sdk() {
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * PendingIntent.FLAG_IMMUTABLE exists from API 23 (M), the same cut used for the light status
     * bar and runtime permissions.
     */
    public static boolean supportsImmutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean requiresReceiverExportFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
