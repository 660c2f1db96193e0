/*
 * Stub of androidx.databinding's DataBindingUtil (the databinding runtime is not served): only the
 * default binding component, which the app never sets.
 */
package androidx.databinding;

import androidx.annotation.Nullable;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    @Nullable
    public static Object getDefaultComponent() {
        // Always null, with no setDefaultComponent; the library returns whatever was set there.
        return null;
    }
}
