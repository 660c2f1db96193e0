/*
 * Tells whether every listed permission is already granted to the app.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // A null or empty array asks for nothing, so the result is true; a single missing grant
        // makes it false at once.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
