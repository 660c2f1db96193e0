/*
 * Inflates the single-station layout once and looks up its views into final fields, grouped as the
 * drawer root, its content include and the player include nested inside the content. Lookups run
 * only in the constructors, top-down: the binding builds Content from the layout_content view, and
 * Content builds Player from the layout_player view inside it, so each group searches only its own
 * subtree.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.teldalio.pulse.R;
import com.teldalio.pulse.ypylibs.view.EqualizerView;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * The view binding of the single-station screen: activity_single_radio_main, with its content
 * (layout_single_content) and player (layout_single_player) includes.
 */
public final class SingleRadioMainBinding implements ViewBinding {
    /**
     * The inflated root itself, so the layout's top view must be a DrawerLayout or the cast in the
     * constructor throws ClassCastException.
     */
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final Content layoutContent;

    private SingleRadioMainBinding(View root) {
        drawerLayout = (DrawerLayout) root;
        navigationView = root.findViewById(R.id.navigation_view);
        // findViewById returns null when an id is absent, so a missing layout_content view makes
        // Content's constructor throw NullPointerException.
        layoutContent = new Content(root.findViewById(R.id.layout_content));
    }

    @NonNull
    @Override
    public View getRoot() {
        // Returns the same view the binding was built from, the DrawerLayout.
        return drawerLayout;
    }

    public static SingleRadioMainBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the root without a parent and without
        // parent layout params; the view comes back detached.
        return new SingleRadioMainBinding(inflater.inflate(R.layout.activity_single_radio_main, null, false));
    }

    /**
     * Views of the content include, looked up under the layout_content view rather than the whole
     * screen.
     */
    public static final class Content {
        public final ImageView imgBackground;
        public final View backgroundOverlay;
        public final ViewGroup historyContainer;
        public final ViewGroup extraLayout;
        public final Player layoutPlayer;

        /**
         * Package-private, so only the binding creates it, passing the layout_content view.
         */
        Content(View root) {
            imgBackground = root.findViewById(R.id.img_background);
            backgroundOverlay = root.findViewById(R.id.background_overlay);
            historyContainer = root.findViewById(R.id.history_container);
            extraLayout = root.findViewById(R.id.extra_layout);
            // Same null rule: a missing layout_player view makes Player's constructor throw.
            layoutPlayer = new Player(root.findViewById(R.id.layout_player));
        }
    }

    /**
     * Views of the player include: cover, names, play button, volume controls, and the social, TV
     * and history buttons with their layouts.
     */
    public static final class Player {
        public final View playerBackground;
        public final ImageView imgCover;
        public final EqualizerView equalizerView;
        public final TextView tvRadioName;
        public final TextView tvRadioInfo;
        public final TextView tvSleepTimer;
        public final FloatingActionButton fbPlay;
        public final ContentLoadingProgressBar progressLoading;
        public final View imgVolumeDown;
        public final View imgVolumeUp;
        public final IndicatorSeekBar seekBarVolume;
        public final View layoutFacebook;
        public final View layoutTwitter;
        public final View layoutInstagram;
        public final View layoutWebsite;
        public final View layoutWhatsApp;
        public final View layoutTv;
        public final View layoutHistory;
        public final View btnFacebook;
        public final View btnTwitter;
        public final View btnInstagram;
        public final View btnWebsite;
        public final View btnWhatsApp;
        public final View btnShare;
        public final View btnTv;
        public final View btnHistory;

        Player(View root) {
            // The player include's root serves as its background view; every other field is looked
            // up beneath it and is null if its id is missing.
            playerBackground = root;
            imgCover = root.findViewById(R.id.img_cover);
            equalizerView = root.findViewById(R.id.equalizer_view);
            tvRadioName = root.findViewById(R.id.tv_radio_name);
            tvRadioInfo = root.findViewById(R.id.tv_radio_info);
            tvSleepTimer = root.findViewById(R.id.tv_sleep_timer);
            fbPlay = root.findViewById(R.id.fb_play);
            progressLoading = root.findViewById(R.id.progress_loading);
            imgVolumeDown = root.findViewById(R.id.img_volume_down);
            imgVolumeUp = root.findViewById(R.id.img_volume_up);
            seekBarVolume = root.findViewById(R.id.seek_bar_volume);
            layoutFacebook = root.findViewById(R.id.layout_facebook);
            layoutTwitter = root.findViewById(R.id.layout_twitter);
            layoutInstagram = root.findViewById(R.id.layout_instagram);
            layoutWebsite = root.findViewById(R.id.layout_website);
            layoutWhatsApp = root.findViewById(R.id.layout_whats_app);
            layoutTv = root.findViewById(R.id.layout_tv);
            layoutHistory = root.findViewById(R.id.layout_history);
            btnFacebook = root.findViewById(R.id.btn_facebook);
            btnTwitter = root.findViewById(R.id.btn_twitter);
            btnInstagram = root.findViewById(R.id.btn_instagram);
            btnWebsite = root.findViewById(R.id.btn_website);
            btnWhatsApp = root.findViewById(R.id.btn_whats_app);
            btnShare = root.findViewById(R.id.btn_share);
            btnTv = root.findViewById(R.id.btn_tv);
            btnHistory = root.findViewById(R.id.btn_history);
        }
    }
}
