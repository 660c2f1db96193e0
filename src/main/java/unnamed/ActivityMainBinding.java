/*
 * Holds the views of the main layout for an activity. inflate builds the tree without a parent,
 * and the constructor finds the drawer's navigation view. It also wraps the included content
 * layout in Content, which binds the player bar through PlayerBar.bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.teldalio.pulse.R;
import com.teldalio.pulse.ypylibs.view.YPYViewPager;

/**
 * The view binding of the multi-station screen: activity_main (drawer and navigation view) with
 * its content include (content_main).
 */
public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final Content content;

    private ActivityMainBinding(View root) {
        // The layout's root must be a DrawerLayout, or this cast throws ClassCastException. An id
        // missing from the layout leaves its field null, because findViewById returns null.
        drawerLayout = (DrawerLayout) root;
        navigationView = root.findViewById(R.id.navigation_view);
        content = new Content(root.findViewById(R.id.content));
    }

    @NonNull
    @Override
    public View getRoot() {
        return drawerLayout;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflated root itself is returned
        // unattached, and the caller must attach getRoot().
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public static final class Content {
        public final AppBarLayout appBar;
        public final TabLayout tabLayout;
        public final YPYViewPager viewPager;
        public final FrameLayout container;
        public final RelativeLayout imgBackground;
        public final PlayerBar playerBar;

        /**
         * Lookups run against the include's root, so these ids must lie inside that included
         * layout.
         */
        Content(View root) {
            appBar = root.findViewById(R.id.app_bar);
            tabLayout = root.findViewById(R.id.tab_layout);
            viewPager = root.findViewById(R.id.view_pager);
            container = root.findViewById(R.id.container);
            imgBackground = root.findViewById(R.id.img_background);
            playerBar = PlayerBar.bind(root.findViewById(R.id.player_bar));
        }
    }
}
