/*
 * Static helpers that each answer one question about the device or the app. They read system
 * services or the default locale on every call and keep no state except a fixed list of host
 * package names.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers about the device and the app: connectivity, permission results, version,
 * layout direction, keyboard.
 */
public final class NetworkUtils {

    // The car and assistant hosts that may browse the radios.
    private static final List<String> TRUSTED_PACKAGES = Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.carassistant",
            "com.google.android.googlequicksearchbox");

    private NetworkUtils() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * False for an empty result (a cancelled request).
     */
    public static boolean isAllGranted(int[] grantResults) {
        // A null or empty array counts as a refusal, so a cancelled dialog never reads as granted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name, not null, when the package can't be looked up.
            return "";
        }
    }

    public static boolean isTrustedPackage(Context context, String packageName) {
        // An exact match against the list; any other name, including null, is not trusted.
        return TRUSTED_PACKAGES.contains(packageName);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view has no window token, so nothing is hidden.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An angle in degrees, as a theme's gradient direction gives it: 0 = left to right, 90 =
     * bottom to top, and so on counter-clockwise in steps of 45.
     */
    public static GradientDrawable.Orientation toGradientOrientation(int angle) {
        // Normalizes any int into 0..359 before matching: -90 gives (-90 + 360) % 360 = 270, which
        // is TOP_BOTTOM, and 405 gives 45, which is BL_TR.
        switch (((angle % 360) + 360) % 360) {
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
            // 0 and any angle that is not a multiple of 45, such as 30, fall back to left to
            // right.
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
