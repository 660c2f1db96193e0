package unnamed;

import android.view.ViewGroup;

/**
 * A loading/empty state view over a container. YPYFragmentActivity.createStateView returns none
 * by default, so the activity falls back to hiding the container.
 */
public interface StateViewController {
    /**
     * Binds the controller to the container whose loading or empty state it shows.
     */
    void setContainer(ViewGroup container, boolean enableSwipe);

    void show(boolean show, ActionCallback callback);

    void release();
}
