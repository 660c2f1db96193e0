/*
 * Data-binding class for the single-tab video activity layout. It holds final references to eight
 * views of that layout: app bar, frame, image, top and bottom layouts, player bar, tab layout and
 * view pager. A static block pairs the layout id with the constructor of the Impl subclass. Both
 * inflate overloads end in inflateInternal, and its result is cast to this type.
 */
package unnamed;

import com.teldalio.pulse.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.teldalio.pulse.ypylibs.view.YPYViewPager;

public abstract class ActivitySingleTabVideoBinding extends ViewDataBinding {

    public final AppBarLayout appBarLayout;

    public final FrameLayout frameLayout;

    public final ImageView imageView;

    public final RelativeLayout bottomLayout;

    public final PlayerBar playerBar;

    public final TabLayout tabLayout;

    public final RelativeLayout topLayout;

    public final YPYViewPager viewPager;

    static {
        // Runs once when the class loads. It passes the layout id together with a constructor
        // reference, so the layout is paired with its Impl binding before any inflate call.
        register(R.layout.activity_single_tab_video, ActivitySingleTabVideoBindingImpl::new);
    }

    /**
     * The parameter order puts topLayout before bottomLayout, which differs from the field
     * declaration order, so callers must pass the views in this order.
     */
    protected ActivitySingleTabVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBarLayout, FrameLayout frameLayout, ImageView imageView,
            RelativeLayout topLayout,
            RelativeLayout bottomLayout, PlayerBar playerBar, TabLayout tabLayout,
            YPYViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.playerBar = playerBar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ActivitySingleTabVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // Takes the default binding component from DataBindingUtil and hands it to the overload
        // below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySingleTabVideoBinding inflate(@NonNull LayoutInflater inflater,
            Object component) {
        // Inflates with a null parent and attachToParent false, so the caller must attach the
        // binding's root view itself.
        return ((ActivitySingleTabVideoBinding) inflateInternal(inflater, R.layout.activity_single_tab_video, null, false, component));
    }
}
