/*
 * Inflates the splash layout and keeps only its root view; no child views are exposed.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.teldalio.pulse.R;

/**
 * The view binding of the splash screen's layout, activity_splash.
 */
public final class ActivitySplashBinding implements ViewBinding {
    private final View rootView;

    private ActivitySplashBinding(View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must put
        // getRoot() on screen.
        return new ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false));
    }
}
