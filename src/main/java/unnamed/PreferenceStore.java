package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalio.pulse.model.ThemeModel;

/**
 * The app's stored settings: the chosen theme (background image or gradient), the last fetch
 * time of the remote lists, the sleep timer and a few flags.
 */
public final class PreferenceStore {

    private static final String FILE_NAME = "pulse_settings";

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // apply() below writes in the background. Getters see the new value at once.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("app_running", running).apply();
    }

    public static boolean isNotificationDenied(Context context) {
        return prefs(context).getBoolean("notification_denied", false);
    }

    public static void setNotificationDenied(Context context, boolean denied) {
        prefs(context).edit().putBoolean("notification_denied", denied).apply();
    }

    public static long getLastFetchTime(Context context) {
        // 0 means never fetched.
        return prefs(context).getLong("last_fetch_time", 0);
    }

    public static void setLastFetchTime(Context context, long time) {
        prefs(context).edit().putLong("last_fetch_time", time).apply();
    }

    /**
     * The id of the chosen theme, 0 when none is chosen yet.
     */
    public static int getSelectedTheme(Context context) {
        return prefs(context).getInt("selected_theme", 0);
    }

    /**
     * Stores what setBackgroundImage reads: the image resolved against urlEndPoint (empty
     * without one) and the gradient.
     */
    public static void saveTheme(Context context, ThemeModel theme, String urlEndPoint) {
        // A null image is stored as "", which getBackgroundUrl also returns when nothing is
        // stored.
        String background = theme.getArtWork(urlEndPoint);
        // The keys here must match the getters below.
        prefs(context).edit()
                .putInt("selected_theme", (int) theme.getId())
                .putString("background_url", background != null ? background : "")
                .putString("gradient_start_color", theme.getGradStartColor())
                .putString("gradient_end_color", theme.getGradEndColor())
                .putInt("gradient_direction", theme.getGradOrientation())
                .apply();
    }

    public static String getBackgroundUrl(Context context) {
        return prefs(context).getString("background_url", "");
    }

    public static String getGradientStartColor(Context context) {
        return prefs(context).getString("gradient_start_color", "");
    }

    public static String getGradientEndColor(Context context) {
        return prefs(context).getString("gradient_end_color", "");
    }

    public static int getGradientDirection(Context context) {
        // 0 when nothing is stored, the same as left to right in toGradientOrientation.
        return prefs(context).getInt("gradient_direction", 0);
    }

    /**
     * 0 or less: the sleep timer is off.
     */
    public static int getSleepMinutes(Context context) {
        return prefs(context).getInt("sleep_minutes", 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_minutes", minutes).apply();
    }
}
