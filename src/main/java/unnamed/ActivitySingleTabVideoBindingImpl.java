package unnamed;

import android.view.View;

import com.teldalio.pulse.R;

/**
 * The concrete binding of activity_single_tab_video: finds its views by id, as the data-binding
 * compiler's generated class would.
 */
public class ActivitySingleTabVideoBindingImpl extends ActivitySingleTabVideoBinding {

    public ActivitySingleTabVideoBindingImpl(Object bindingComponent, View root) {
        // The views must follow the order of the superclass constructor's parameters. Each view
        // must also be of the type that parameter expects, or the assignment fails at runtime.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.app_bar_layout),
                root.findViewById(R.id.container),
                root.findViewById(R.id.image_view),
                root.findViewById(R.id.top_layout),
                root.findViewById(R.id.bottom_layout),
                PlayerBar.bind(root.findViewById(R.id.player_bar)),
                root.findViewById(R.id.tab_layout),
                root.findViewById(R.id.view_pager));
    }
}
