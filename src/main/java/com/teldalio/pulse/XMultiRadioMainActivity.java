/*
 * Runs the app's main screen: a tab pager whose content fragments are chosen by UI config flags, a
 * bottom-sheet player bar that expands into a drag-drop player fragment, and an overlay container
 * for search, genre and playlist lists. Player state comes in through onPlayerAction broadcasts
 * and goes out as sendPlayerAction commands, while the PlayerManager singleton holds the current
 * model and playlist. setupContent fixes the setup order: config, drawer, control listeners, tabs,
 * extra views, background, receiver. The bottom sheet is only built on the first window focus
 * through initPlayerState, so code that touches bottomSheet depends on that having run. Search
 * mode swaps the pager for the overlay container, and back presses unwind the drawer, the sheet,
 * the fragment stack and then search mode.
 */
package com.teldalio.pulse;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.UserMessagingPlatform;
import com.teldalio.pulse.fragment.FragmentDragDrop;
import com.teldalio.pulse.fragment.FragmentFavorite;
import com.teldalio.pulse.fragment.FragmentGenre;
import com.teldalio.pulse.fragment.FragmentHistory;
import com.teldalio.pulse.fragment.FragmentLiveTV;
import com.teldalio.pulse.fragment.FragmentMusic;
import com.teldalio.pulse.fragment.FragmentPlaylist;
import com.teldalio.pulse.fragment.FragmentRadio;
import com.teldalio.pulse.fragment.FragmentTheme;
import com.teldalio.pulse.fragment.FragmentTopRadio;
import com.teldalio.pulse.fragment.FragmentVideo;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.GenreModel;
import com.teldalio.pulse.model.PlaylistModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.ypylibs.fragment.YPYFragment;
import com.teldalio.pulse.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ActivityMainBinding;
import com.teldalio.pulse.R;
import unnamed.NetworkUtils;
import unnamed.SearchListener;
import unnamed.PlayerManager;
import unnamed.PreferenceStore;
import unnamed.StreamPlayer;
import unnamed.TabFragmentAdapter;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

/**
 * Handles clicks for the three mini-player buttons through onClick and receives drawer menu
 * selections through onNavigationItemSelected.
 */
public class XMultiRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding>
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tab fragments in tab order. Each tab is added in the same step as its fragment, so list
     * index, tab position and pager page stay aligned, and the top-chart fragment is always at
     * index 0.
     */
    private final ArrayList<Fragment> fragments2 = new ArrayList<>();

    /**
     * Direct references to optional tabs so broadcasts, searches and favorite changes can reach
     * them; each stays null when uiConfig disables that tab, and every use checks for null.
     */
    private FragmentLiveTV liveTvFragment;
    private FragmentVideo videoFragment;
    private FragmentPlaylist playlistFragment;
    private FragmentHistory historyFragment;
    private FragmentFavorite favoriteFragment;
    private FragmentTopRadio topRadioFragment;
    private FragmentMusic musicFragment;

    /**
     * Both are loaded in initConfig and may be null; every reader falls back to a default (0
     * flags, offline) when they are.
     */
    private ConfigureModel configureModel;
    private UIConfigModel uiConfig;
    /**
     * Created in setupBottomSheet on first window focus; methods that read its state assume that
     * has already happened.
     */
    private YPYBottomSheetBehavior<View> bottomSheet;
    /**
     * The full player fragment, looked up by id in setupContent; every caller null-checks it.
     */
    private FragmentDragDrop dragDropFragment;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Menu icon shown when not in search mode; updateHomeIndicator swaps it with the inherited
     * homeIndicator when a back arrow is needed.
     */
    private Drawable defaultHomeIcon;
    /**
     * Restored from the "view_pager_index" saved-state key; used both to mark the selected tab
     * fragment and as the pager's first page.
     */
    private int initialTabIndex = 0;
    /**
     * Collapsed height of the player bar, also used as bottom padding on the pager and container
     * so their content is not covered while the bar is shown.
     */
    private int peekHeight;
    /**
     * Set in onCreateOptionsMenu; null until the menu exists, which is why setSearchMenuVisible
     * checks it.
     */
    private Menu optionsMenu;
    /**
     * Guards initPlayerState so the bottom sheet is built only once, on the first window focus.
     */
    private boolean focusInitialized;

    /**
     * Passed to getArtWork to resolve artwork for the bar and the drag-drop fragment; null when
     * there is no config.
     */
    public String urlEndPoint;
    public String apiKey;

    /**
     * Does nothing when already expanded. Dragging is turned off while expanded, and the collapse
     * callback turns it back on.
     */
    private void expandBottomSheet() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.onPanelExpanded();
            }
            setBottomSheetDraggable(false);
        }
    }

    /**
     * Picks the search target from the visible page. A disabled tab's index is -1, which never
     * equals a page index, so any page other than live TV, video, playlist or music falls back to
     * radio search. Example: tabs [top, history, live TV] give liveTvIndex 2; page 2 yields type
     * 11 and the live TV fragment, while page 0 yields type 8 and FragmentRadio.
     */
    private HashMap<String, Object> getSearchParams() {
        int currentPage = binding.content.viewPager.getCurrentItem();
        int liveTvIndex = liveTvFragment != null ? fragments2.indexOf(liveTvFragment) : -1;
        int videoIndex = videoFragment != null ? fragments2.indexOf(videoFragment) : -1;
        int playlistIndex = playlistFragment != null ? fragments2.indexOf(playlistFragment) : -1;
        int musicIndex = musicFragment != null ? fragments2.indexOf(musicFragment) : -1;

        HashMap<String, Object> result = new HashMap<>();
        if (currentPage == liveTvIndex) {
            result.put("name_screen", getString(R.string.title_search_live_tv));
            result.put("name_fragment", FragmentLiveTV.class.getName());
            result.put("type", 11);
        } else if (currentPage == videoIndex) {
            result.put("name_screen", getString(R.string.title_search_video));
            result.put("name_fragment", FragmentVideo.class.getName());
            result.put("type", 16);
        } else if (currentPage == playlistIndex) {
            result.put("name_screen", getString(R.string.title_search_playlist));
            result.put("name_fragment", FragmentPlaylist.class.getName());
            result.put("type", 17);
        } else if (currentPage == musicIndex) {
            result.put("name_screen", getString(R.string.title_search_music));
            result.put("name_fragment", FragmentMusic.class.getName());
            result.put("type", 20);
        } else {
            result.put("name_screen", getString(R.string.title_search_radio));
            result.put("name_fragment", FragmentRadio.class.getName());
            result.put("type", 8);
        }
        return result;
    }

    /**
     * An empty query is ignored. If a search fragment is already showing, it is given the new
     * query instead of another one being stacked.
     */
    private void startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        collapseSearchView();
        YPYFragment existingFragment = (YPYFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH");
        if (existingFragment != null) {
            existingFragment.startSearch(query);
            return;
        }

        HashMap<String, Object> params = getSearchParams();
        String screenName = (String) params.get("name_screen");
        // Paging beyond the first results is only allowed for an online app.
        boolean allowMore = configureModel != null && configureModel.isOnlineApp();
        // Title and search mode are set before the fragment is added so the overlay container is
        // visible when it arrives.
        setActionBarTitle(screenName);
        setSearchMode(true);

        Bundle args = new Bundle();
        args.putInt("type", (Integer) params.get("type"));
        args.putBoolean("allow_more", allowMore);
        args.putString("search_data", query);
        // Search results are always fetched fresh, with pull-to-refresh off.
        args.putBoolean("read_cache", false);
        args.putBoolean("allow_refresh", false);
        args.putString("name_screen", screenName);
        addFragment("TAG_FRAGMENT_SEARCH", R.id.container, (String) params.get("name_fragment"), 0, args);
    }

    /**
     * Runs on the UI thread through notifyFavoriteChanged; reloads the favorites tab and updates
     * the full player's favorite state.
     */
    private void onFavoriteChanged(long radioId, boolean isMusicFile, boolean isFavorite) {
        if (favoriteFragment != null) {
            favoriteFragment.refreshData();
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateFavorite(radioId, isMusicFile, isFavorite);
        }
    }

    private void onPlayerBarClick(View view) {
        expandBottomSheet();
    }

    // Swallows touches so they do not reach the views underneath.
    private static boolean consumeImgTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Same as consumeImgTouch, attached to img_fake_touch in setupBottomSheet.
     */
    private static boolean consumeFakeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * The indirection lets runPlayAction receive a Runnable that plays later.
     */
    private void playRadioDeferred(RadioModel radio, ArrayList<RadioModel> radioList) {
        playRadioWithList(radio, radioList);
    }

    /**
     * Priority: an expanded search view is closed first. Next, if the activity's fragments list is
     * empty and the drawer is closed, the drawer opens. Anything else is treated as a back press.
     */
    private void onToolbarNavigationClick(View view) {
        if (searchView != null && !searchView.isIconified()) {
            collapseSearchView();
            return;
        }

        if (fragments != null && fragments.size() == 0 && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.openDrawer(GravityCompat.START);
            return;
        }

        handleBackPress();
    }

    /**
     * Requesting the radio that is already current (by equals) is a no-op. The bar and artwork
     * update first, but playback only starts when radioList is non-null and non-empty, so a call
     * with an empty list changes the display without playing.
     */
    private void playRadioWithList(RadioModel radio, ArrayList<RadioModel> radioList) {
        RadioModel currentRadio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
        if (currentRadio != null && currentRadio.equals(radio)) {
            return;
        }

        updateNowPlayingInfo(radio, true);
        String coverArt = radio != null ? radio.getArtWork(urlEndPoint) : null;
        if (dragDropFragment != null) {
            dragDropFragment.updateArtwork(coverArt);
        }

        if (radioList != null && radioList.size() > 0) {
            ArrayList<RadioModel> oldList = PlayerManager.getInstance().getPlaylist();
            // The player's list is replaced only when dataManager.sameItems reports a difference.
            // The new list is a shallow copy, so later changes to the caller's list do not alter
            // the player's.
            if (oldList == null || !dataManager.sameItems(oldList, radioList)) {
                ArrayList<RadioModel> newList = (ArrayList<RadioModel>) radioList.clone();
                PlayerManager.getInstance().setPlaylist(newList);
            }
            updatePlayButton(radio);
        }
    }

    /**
     * Must run before setupTabsAndFragments, which reads configureModel and uiConfig.
     */
    private void initConfig() {
        configureModel = dataManager.getConfigure();
        uiConfig = dataManager.getUiConfig();
        removeActionBarElevation();
        setupToolbar(Color.TRANSPARENT);
        setActionBarTitleRes(R.string.title_home_screen);

        urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Needs defaultHomeIcon, which setupContent loads before calling initConfig; it
            // unlocks the drawer and shows the menu icon.
            updateHomeIndicator(false);
        }
    }

    /**
     * Player UI is restored only when the activity is being recreated (savedState non-null). On a
     * fresh start the sheet stays hidden, as setupBottomSheet leaves it.
     */
    private void initPlayerState() {
        setupBottomSheet();
        if (savedState != null) {
            // The bar is shown only when a player is active; otherwise it stays hidden.
            boolean isActive = isPlayerActive();
            setBottomSheetVisible(isActive);
            if (isActive) {
                boolean playing = PlayerManager.getInstance().isPlaying();
                // The loading flag decides whether the progress indicator replaces the control
                // buttons; see setLoadingState.
                setLoadingState(PlayerManager.getInstance().isPreparing());
                updatePlayPauseIcon(playing);
                refreshNowPlaying(true);
                StreamPlayer.TrackInfo trackInfo = PlayerManager.getInstance().getTrackInfo();
                loadArtwork(trackInfo != null ? trackInfo.artworkUrl : null);
            }
        }
    }

    /**
     * Only bgMode 1 changes anything: the container, pager and loading view become transparent and
     * the tab strip gets the overlay color. Any failure is only logged.
     */
    private void applyBackgroundMode() {
        try {
            UIConfigModel config = dataManager.getUiConfig();
            int bgMode = config != null ? config.getBgMode() : 0;
            if (bgMode == 1) {
                binding.content.container.setBackgroundColor(Color.TRANSPARENT);
                binding.content.viewPager.setBackgroundColor(Color.TRANSPARENT);
                binding.content.tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
                if (loadingContainer != null) {
                    loadingContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast requires the player bar root to carry a YPYBottomSheetBehavior in the layout, or it
     * throws. The sheet starts collapsed at peekHeight and then hidden.
     */
    private void setupBottomSheet() {
        findViewById(R.id.img_fake_touch).setOnTouchListener((view, event) -> consumeFakeTouch(view, event));
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);

        binding.content.playerBar.layoutSmallControl.setOnClickListener(view -> onPlayerBarClick(view));

        bottomSheet = (YPYBottomSheetBehavior<View>) BottomSheetBehavior.from(binding.content.playerBar.getRoot());
        bottomSheet.setPeekHeight(peekHeight);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // lastOffset holds the previous slide offset; handled makes the app bar collapse only
            // once per upward drag and is reset when the sheet collapses.
            float lastOffset;
            boolean handled;

            @Override
            public void onSlide(View view, float offset) {
                try {
                    // Triggers only on a rising offset after a positive one. Example: 0.1 then 0.2
                    // collapses the app bar, while 0.5 then 0.4 (dragging down) does not.
                    if (lastOffset > 0 && offset > lastOffset && !handled) {
                        setAppBarExpanded(false);
                        handled = true;
                    }

                    lastOffset = offset;
                    // Both layers are made visible during a slide so they can crossfade.
                    binding.content.playerBar.layoutSmallControl.setVisibility(View.VISIBLE);
                    binding.content.playerBar.layoutDragDrop.setVisibility(View.VISIBLE);
                    // Offset 0 is collapsed and 1 is expanded; at 0.25 the mini controls have
                    // alpha 0.75 and the full player 0.25.
                    binding.content.playerBar.layoutSmallControl.setAlpha(1 - offset);
                    binding.content.playerBar.layoutDragDrop.setAlpha(offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(View view, int state) {
                try {
                    // While expanded the mini controls are gone and dragging is locked until the
                    // sheet collapses again.
                    if (state == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);
                        setMiniPlayerHidden(true);
                        setBottomSheetDraggable(false);
                    } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                        handled = false;
                        setAppBarExpanded(true);
                        setBottomSheetDraggable(true);
                        setMiniPlayerHidden(false);
                        // A collapse with no active player hides the whole bar.
                        if (!isPlayerActive()) {
                            setBottomSheetVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setBottomSheetVisible(false);
    }

    /**
     * The toggle is synced here and again in onPostCreate. Because the drawer indicator is
     * disabled at the end, the toolbar shows the home-as-up icon from updateHomeIndicator, and its
     * clicks go to onToolbarNavigationClick.
     */
    private void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(view -> onToolbarNavigationClick(view));

        // Header view 0 shows the app version name in the format_version string.
        TextView versionText = binding.navigationView.getHeaderView(0).findViewById(R.id.tv_version);
        versionText.setText(String.format(getString(R.string.format_version), NetworkUtils.getVersionName(this)));

        Menu menu = binding.navigationView.getMenu();
        menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://www.facebook.com/exampleradio/"));
        menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty("https://www.instagram.com/exampleradio/"));
        menu.findItem(R.id.action_visit_website).setVisible(!TextUtils.isEmpty("https://radio.example"));
        menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty("https://twitter.com/exampleradio"));
        menu.findItem(R.id.action_whats_app).setVisible(!TextUtils.isEmpty(""));
        menu.findItem(R.id.action_donation).setVisible(!TextUtils.isEmpty("https://radio.example/submit-station/"));
        // The ads consent item appears only when the consent SDK reports an available form.
        boolean canRequestAds = UserMessagingPlatform.getConsentInformation(this).isConsentFormAvailable();
        menu.findItem(R.id.action_setting_ads).setVisible(canRequestAds);

        binding.navigationView.setNavigationItemSelectedListener(this);
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * The offscreen limit equals the tab count, so every tab fragment is kept alive and references
     * such as historyFragment stay usable for refreshes. Example: 5 tabs give a centered,
     * scrollable strip, and 4 or fewer give fixed, filling tabs.
     */
    private void setupViewPager() {
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments2, binding.content.viewPager);
        binding.content.viewPager.setAdapter(pagerAdapter);
        binding.content.viewPager.setOffscreenPageLimit(fragments2.size());

        if (fragments2.size() > 4) {
            binding.content.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            binding.content.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            binding.content.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            binding.content.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Keeps the tab indicator in step with swipes; the override only delegates to the parent.
        binding.content.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.content.tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // On selection the search view closes, the app bar expands, the pager moves, and the
        // fragment at the same index is told it is selected, which relies on tabs and fragments2
        // staying aligned.
        binding.content.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                collapseSearchView();
                int position = tab.getPosition();
                binding.content.appBar.setExpanded(true);
                binding.content.viewPager.setCurrentItem(position);
                YPYFragment fragmentItem = (YPYFragment) fragments2.get(position);
                fragmentItem.onFragmentSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Shows the restored page, or page 0 on a fresh start.
        binding.content.viewPager.setCurrentItem(initialTabIndex);
    }

    /**
     * Each flag above 0 adds one tab and its fragment in a fixed order: top chart (always),
     * discover, history, live TV, playlists, music, videos, favorites, themes. With no uiConfig
     * only the top chart is added. Example: genre and favorite flags at 1 give [top, discover,
     * favorite], with favoriteFragment at index 2. The fragment at initialTabIndex is then marked
     * selected before the pager is built.
     */
    private void setupTabsAndFragments() {
        int showLiveTv = uiConfig != null ? uiConfig.getUiLiveTV() : 0;
        int showVideo = uiConfig != null ? uiConfig.getUiVideo() : 0;
        int showPlaylist = uiConfig != null ? uiConfig.getUiPlaylist() : 0;
        int showHistory = uiConfig != null ? uiConfig.getUiHistory() : 0;
        int showTheme = uiConfig != null ? uiConfig.getUiTheme() : 0;
        int showGenre = uiConfig != null ? uiConfig.getUiGenre() : 0;
        int showMusic = uiConfig != null ? uiConfig.getUiMusic() : 0;
        int showFavorite = uiConfig != null ? uiConfig.getUiFavorite() : 0;
        boolean onlineApp = configureModel != null && configureModel.isOnlineApp();

        binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_top_chart));
        // Online tabs read from cache and may page and refresh only when the app is online;
        // cache_when_no_data is set on all of them.
        Bundle topArgs = new Bundle();
        topArgs.putInt("type", 2);
        topArgs.putBoolean("is_tab", true);
        topArgs.putBoolean("read_cache", true);
        topArgs.putBoolean("allow_more", onlineApp);
        topArgs.putBoolean("allow_refresh", onlineApp);
        topArgs.putBoolean("cache_when_no_data", true);
        // Fragments come from the FragmentFactory and receive their arguments before the pager
        // adapter sees them.
        topRadioFragment = (FragmentTopRadio) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FragmentTopRadio.class.getName());
        topRadioFragment.setArguments(topArgs);
        fragments2.add(topRadioFragment);

        if (showGenre > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_discover));
            Bundle discoverArgs = new Bundle();
            discoverArgs.putInt("type", 3);
            discoverArgs.putBoolean("is_tab", true);
            discoverArgs.putBoolean("read_cache", true);
            discoverArgs.putBoolean("allow_refresh", onlineApp);
            discoverArgs.putBoolean("cache_when_no_data", true);

            Fragment genreFragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentGenre.class.getName());
            genreFragment.setArguments(discoverArgs);
            fragments2.add(genreFragment);
        }

        if (showHistory > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_history));
            Bundle recentArgs = new Bundle();
            recentArgs.putInt("type", 13);
            recentArgs.putBoolean("is_tab", true);
            // History and favorites use local data only, with refresh and the no-data view turned
            // off.
            recentArgs.putBoolean("offline_data", true);
            recentArgs.putBoolean("allow_refresh", false);
            recentArgs.putBoolean("allow_show_no_data", false);
            historyFragment = (FragmentHistory) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentHistory.class.getName());
            historyFragment.setArguments(recentArgs);
            fragments2.add(historyFragment);
        }

        if (showLiveTv > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_live_tv));
            Bundle liveTvArgs = new Bundle();
            liveTvArgs.putInt("type", 10);
            liveTvArgs.putBoolean("is_tab", true);
            liveTvArgs.putBoolean("read_cache", true);
            liveTvArgs.putBoolean("allow_refresh", onlineApp);
            liveTvArgs.putBoolean("allow_more", onlineApp);
            liveTvArgs.putBoolean("cache_when_no_data", true);
            liveTvFragment = (FragmentLiveTV) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentLiveTV.class.getName());
            liveTvFragment.setArguments(liveTvArgs);
            fragments2.add(liveTvFragment);
        }

        if (showPlaylist > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_playlists));
            Bundle playlistArgs = new Bundle();
            playlistArgs.putInt("type", 14);
            playlistArgs.putBoolean("is_tab", true);
            playlistArgs.putBoolean("read_cache", true);
            playlistArgs.putBoolean("allow_refresh", onlineApp);
            playlistArgs.putBoolean("allow_more", onlineApp);
            playlistArgs.putBoolean("cache_when_no_data", true);

            playlistFragment = (FragmentPlaylist) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentPlaylist.class.getName());
            playlistFragment.setArguments(playlistArgs);
            fragments2.add(playlistFragment);
        }

        if (showMusic > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_musics));
            Bundle musicArgs = new Bundle();
            musicArgs.putInt("type", 19);
            musicArgs.putBoolean("is_tab", true);
            musicArgs.putBoolean("read_cache", true);
            musicArgs.putBoolean("allow_refresh", onlineApp);
            musicArgs.putBoolean("allow_more", onlineApp);
            musicArgs.putBoolean("cache_when_no_data", true);
            musicFragment = (FragmentMusic) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentMusic.class.getName());
            musicFragment.setArguments(musicArgs);
            fragments2.add(musicFragment);
        }

        if (showVideo > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_videos));
            Bundle videoArgs = new Bundle();
            videoArgs.putInt("type", 15);
            videoArgs.putBoolean("is_tab", true);
            videoArgs.putBoolean("read_cache", true);
            videoArgs.putBoolean("allow_refresh", onlineApp);
            videoArgs.putBoolean("allow_more", onlineApp);
            videoArgs.putBoolean("cache_when_no_data", true);
            videoFragment = (FragmentVideo) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentVideo.class.getName());
            videoFragment.setArguments(videoArgs);
            fragments2.add(videoFragment);
        }

        if (showFavorite > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_favorite));
            Bundle favoriteArgs = new Bundle();
            favoriteArgs.putInt("type", 5);
            favoriteArgs.putBoolean("is_tab", true);
            favoriteArgs.putBoolean("offline_data", true);
            favoriteArgs.putBoolean("allow_refresh", false);
            favoriteArgs.putBoolean("allow_show_no_data", false);
            favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentFavorite.class.getName());
            favoriteFragment.setArguments(favoriteArgs);
            fragments2.add(favoriteFragment);
        }

        if (showTheme > 0) {
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_themes));
            Bundle themeArgs = new Bundle();
            themeArgs.putInt("type", 4);
            themeArgs.putBoolean("is_tab", true);
            // Themes allow paging whether or not the app is online.
            themeArgs.putBoolean("allow_more", true);
            themeArgs.putBoolean("read_cache", true);
            themeArgs.putBoolean("cache_when_no_data", true);
            Fragment themeFragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentTheme.class.getName());
            themeFragment.setArguments(themeArgs);
            fragments2.add(themeFragment);
        }

        ((YPYFragment) fragments2.get(initialTabIndex)).setSelectedTab(true);
        setupViewPager();
    }

    /**
     * Hidden shows only the full player; shown makes the full player INVISIBLE, which keeps its
     * layout space, and shows the mini controls.
     */
    private void setMiniPlayerHidden(boolean hidden) {
        binding.content.playerBar.layoutSmallControl.setVisibility(hidden ? View.GONE : View.VISIBLE);
        binding.content.playerBar.layoutDragDrop.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Safe to call before the options menu is created; it does nothing then.
     */
    private void setSearchMenuVisible(boolean visible) {
        if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
        }
    }

    /**
     * Refuses to hide while the sheet is expanded. Showing it adds peekHeight bottom padding to
     * the pager and container; hiding removes the padding and collapses the sheet.
     */
    private void setBottomSheetVisible(boolean visible) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) {
            return;
        }

        binding.content.playerBar.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.content.viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        binding.content.container.setPadding(0, 0, 0, visible ? peekHeight : 0);
        if (!visible) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The icon is reset to play; the pause icon appears only once an ACTION_PLAY broadcast reaches
     * onPlayerAction. PLAY is sent only if selectModel reports a selection, and on any exception a
     * STOP is sent instead.
     */
    private void updatePlayButton(RadioModel radio) {
        try {
            binding.content.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            boolean selected = PlayerManager.getInstance().selectModel(radio);
            if (selected) {
                sendPlayerAction(".action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            binding.content.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            sendPlayerAction(".action.ACTION_STOP");
        }
    }

    /**
     * A null radio is ignored. The bar is shown, the name is rendered as HTML, an empty artist
     * falls back to title_unknown, and setSelected(true) lets the artist text marquee.
     */
    private void updateNowPlayingInfo(RadioModel radio, boolean newStation) {
        if (radio == null) {
            return;
        }

        try {
            setBottomSheetVisible(true);
            binding.content.playerBar.tvRadioName.setText(Html.fromHtml(radio.getName()));

            String artistInfo = radio.getArtistInfo();
            if (TextUtils.isEmpty(artistInfo)) {
                artistInfo = getString(R.string.title_unknown);
            }
            binding.content.playerBar.tvRadioArtist.setText(artistInfo);
            binding.content.playerBar.tvRadioArtist.setSelected(true);

            String artwork = radio.getArtWork(urlEndPoint);
            if (!TextUtils.isEmpty(artwork)) {
                // An empty artwork URL shows the default rectangle image instead of loading.
                GlideImageLoader.displayImage(this, binding.content.playerBar.imgSmallArt, artwork, R.drawable.ic_rect_img_default);
            } else {
                binding.content.playerBar.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
            }

            if (dragDropFragment != null) {
                dragDropFragment.updateInfo(newStation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current model from PlayerManager, so a null model leaves the bar unchanged.
     */
    private void refreshNowPlaying(boolean newStation) {
        RadioModel radio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
        updateNowPlayingInfo(radio, newStation);
    }

    /**
     * Returns true only when it actually closed the drawer; handleBackPress relies on this.
     */
    public boolean closeDrawer() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it collapsed the sheet. Dragging is set false here, and the collapse
     * callback sets it true again once the sheet reaches the collapsed state.
     */
    public boolean collapseBottomSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setBottomSheetDraggable(false);
            return true;
        }
        return false;
    }

    public void setBottomSheetDraggable(boolean draggable) {
        bottomSheet.setAllowDragging(draggable);
    }

    @Override
    protected ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Back is offered to every tab fragment in tab order, and the first one that consumes it wins.
     * On an exception, or when none consumes it, the result comes from super.
     */
    @Override
    public boolean isBackHandledByFragment() {
        try {
            if (fragments2 != null && fragments2.size() > 0) {
                for (Fragment fragment : fragments2) {
                    if (fragment instanceof YPYFragment) {
                        YPYFragment currentFragment = (YPYFragment) fragment;
                        if (currentFragment.consumeBackPress()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.isBackHandledByFragment();
    }

    /**
     * Shows the genre's stations as a type-7 FragmentRadio list in the overlay, with cat_id set to
     * the genre id. It uses addFragment when the stack has no first tag, and addFragmentByTag with
     * that tag otherwise.
     */
    public void openGenre(GenreModel genre) {
        boolean onlineApp = configureModel != null && configureModel.isOnlineApp();
        setActionBarTitle(genre.getName());
        setSearchMode(true);
        setSearchMenuVisible(false);

        Bundle args = new Bundle();
        args.putInt("type", 7);
        args.putBoolean("allow_more", onlineApp);
        args.putBoolean("allow_refresh", onlineApp);
        args.putBoolean("read_cache", false);
        args.putString("name_screen", genre.getName());
        args.putLong("cat_id", genre.getId());

        String firstFragmentTag = getFirstFragmentTag();
        if (TextUtils.isEmpty(firstFragmentTag)) {
            addFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
                    FragmentRadio.class.getName(), 0, args);
        } else {
            addFragmentByTag("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
                    FragmentRadio.class.getName(), firstFragmentTag, args);
        }
    }

    /**
     * Switches to overlay mode and hides search before super adds the playlist fragment.
     */
    @Override
    public void openPlaylist(PlaylistModel playlist) {
        setSearchMode(true);
        setSearchMenuVisible(false);
        super.openPlaylist(playlist);
    }

    /**
     * Marks the app as not running and clears the sleep timer. An active player is stopped through
     * a STOP action; otherwise the manager is released directly.
     */
    @Override
    public void onBeforeExit() {
        PreferenceStore.setAppRunning(this, false);
        clearSleepTimer();
        if (isPlayerActive()) {
            sendPlayerAction(".action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }
        super.onBeforeExit();
    }

    /**
     * Showing the back arrow locks the drawer closed; otherwise the drawer is unlocked and the
     * menu icon returns.
     */
    public void updateHomeIndicator(boolean showBack) {
        binding.drawerLayout.setDrawerLockMode(
                showBack ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(showBack ? homeIndicator : defaultHomeIcon);
        }
    }

    /**
     * Right-aligns the bar's text and reloads the skip icons after the RTL change handled in
     * super.
     */
    @Override
    public void onRtlChanged() {
        super.onRtlChanged();
        try {
            binding.content.playerBar.tvRadioName.setGravity(Gravity.END);
            binding.content.playerBar.tvRadioArtist.setGravity(Gravity.END);
            binding.content.playerBar.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            binding.content.playerBar.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three buttons share onClick, which branches on the view id.
     */
    public void setControlListeners() {
        binding.content.playerBar.btnSmallPlay.setOnClickListener(this);
        binding.content.playerBar.btnSmallPrev.setOnClickListener(this);
        binding.content.playerBar.btnSmallNext.setOnClickListener(this);
    }

    /**
     * Top-chart and music tabs are updated on the calling thread; favorites and the full player go
     * through runOnUiThread.
     */
    @Override
    public void notifyFavoriteChanged(int type, long radioId, boolean isMusicFile, boolean isFavorite) {
        super.notifyFavoriteChanged(type, radioId, isMusicFile, isFavorite);

        if (topRadioFragment != null) {
            topRadioFragment.updateFavorite(radioId, isMusicFile, isFavorite);
        }

        if (musicFragment != null) {
            musicFragment.updateFavorite(radioId, isMusicFile, isFavorite);
        }

        runOnUiThread(() -> onFavoriteChanged(radioId, isMusicFile, isFavorite));
    }

    /**
     * Order matters: initialTabIndex is read before tabs are built, defaultHomeIcon is loaded
     * before initConfig uses it, and dragDropFragment is found before the tabs and the player
     * receiver are set up.
     */
    @Override
    public void setupContent() {
        super.setupContent();
        PreferenceStore.setAppRunning(this, true);

        if (savedState != null) {
            initialTabIndex = savedState.getInt("view_pager_index", 0);
        }

        defaultHomeIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        clearSleepTimer();
        initConfig();
        setupNavigationDrawer();
        setControlListeners();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) binding.content.appBar.getLayoutParams();
        // Replaces the app bar's coordinator behavior with FixAppBarLayoutBehavior.
        layoutParams.setBehavior(new FixAppBarLayoutBehavior());
        setExitOnBack(true);

        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        findViewById(R.id.img_touch).setOnTouchListener((view, event) -> consumeImgTouch(view, event));

        binding.content.tabLayout.setTabTextColors(
                getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));
        // A null ripple color removes the touch ripple from tabs.
        binding.content.tabLayout.setTabRippleColor(null);
        ViewCompat.setElevation(binding.content.tabLayout, 0f);

        binding.content.viewPager.setPagingEnabled(true);

        setupTabsAndFragments();
        setupExtraViews();
        applyBackgroundMode();
        registerPlayerReceiver();

        // When the activity's fragments list is non-empty after setup, the screen opens in overlay
        // mode, titled with the top fragment's screen name when it has one.
        if (fragments != null && fragments.size() > 0) {
            setSearchMode(true);
            YPYFragment currentFragment = (YPYFragment) fragments.get(fragments.size() - 1);
            if (!TextUtils.isEmpty(currentFragment.getScreenName())) {
                setActionBarTitle(currentFragment.getScreenName());
            }
        }
    }

    @Override
    public void onDisconnected() {
        // Pairs with onReconnected through connectionLost. A hide while playing sets the flag and sends
        // CONNECTION_LOST, and the next show sends a single TOGGLE_PLAYBACK and clears it.
        super.onDisconnected();
        if (isPlayerActive()) {
            connectionLost = true;
            sendPlayerAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    @Override
    public void onReconnected() {
        super.onReconnected();
        // The toggle is sent only if a matching onDisconnected set connectionLost, so repeated shows
        // cannot toggle twice.
        if (isPlayerActive() && connectionLost) {
            connectionLost = false;
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    public void setAppBarExpanded(boolean expanded) {
        binding.content.appBar.setExpanded(expanded);
    }

    /**
     * The LOADING, DIMINISH_LOADING, RESET_INFO and COMPLETE checks are independent. The chain
     * after them ends in a branch for anything that is neither STOP nor ERROR. Example: COMPLETE
     * runs its own block, then falls into that branch and matches none of the info actions there.
     */
    @Override
    public void onPlayerAction(String action, long value) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            RadioModel radio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
            // Loading swaps the controls for the spinner and redraws the bar as a new station.
            setLoadingState(true);
            refreshNowPlaying(true);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(true);
                dragDropFragment.updateInfo(false);
                dragDropFragment.updateArtwork(radio != null ? radio.getArtWork(urlEndPoint) : null);
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoadingState(false);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
                dragDropFragment.onLoadingFinished();
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateInfo(false);
                dragDropFragment.updateArtwork(null);
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            updatePlayPauseIcon(false);
            binding.content.playerBar.tvRadioArtist.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateArtwork(null);
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            updatePlayPauseIcon(false);
            binding.content.playerBar.tvRadioArtist.setText(R.string.info_connection_lost);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateArtwork(null);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            updatePlayPauseIcon(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            updatePlayPauseIcon(true);
        } else if (!action.equalsIgnoreCase(".action.ACTION_STOP") && !action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // These only refresh data: now-playing text, the sleep countdown, or the history tab.
            if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
                refreshNowPlaying(false);
            } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
                if (dragDropFragment != null) {
                    dragDropFragment.updateSleepTime(value);
                }
            } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_HISTORY")) {
                if (historyFragment != null) {
                    historyFragment.refreshData();
                }
            }
        } else {
            // STOP and ERROR both reset the play icon, the sleep time and the play state. STOP
            // also hides and collapses the bar, while ERROR shows a toast chosen by connectivity.
            updatePlayPauseIcon(false);
            if (dragDropFragment != null) {
                dragDropFragment.updateSleepTime(0L);
                dragDropFragment.updatePlayState(false);
            }
            if (action.equalsIgnoreCase(".action.ACTION_STOP")) {
                setBottomSheetVisible(false);
                collapseBottomSheet();
            } else {
                showToastResId(NetworkUtils.isOnline(this) ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        }
    }

    /**
     * Search mode shows the container and hides the tabs and pager. Leaving it restores the home
     * title; entering it expands the app bar.
     */
    public void setSearchMode(boolean searchMode) {
        binding.content.container.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        binding.content.tabLayout.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        binding.content.viewPager.setVisibility(!searchMode ? View.VISIBLE : View.GONE);
        updateHomeIndicator(searchMode);

        if (searchMode) {
            binding.content.appBar.setExpanded(true);
        } else {
            setActionBarTitleRes(R.string.title_home_screen);
        }
    }

    /**
     * An empty coverArt falls back to the current model's artwork. Failures are only logged.
     */
    @Override
    public void loadArtwork(String coverArt) {
        try {
            if (TextUtils.isEmpty(coverArt)) {
                RadioModel radio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
                coverArt = radio.getArtWork(urlEndPoint);
            }

            if (!TextUtils.isEmpty(coverArt)) {
                GlideImageLoader.displayImage(this, binding.content.playerBar.imgSmallArt, coverArt, R.drawable.ic_rect_img_default);
            } else {
                binding.content.playerBar.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
            }

            if (dragDropFragment != null) {
                dragDropFragment.updateArtwork(coverArt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the buttons' space so the bar does not shift, while the spinner is removed
     * with GONE when not loading.
     */
    public void setLoadingState(boolean loading) {
        binding.content.playerBar.btnSmallPlay.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        binding.content.playerBar.btnSmallPrev.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        binding.content.playerBar.btnSmallNext.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        binding.content.playerBar.progressLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Also forwards the state to the full player so both controls agree.
     */
    public void updatePlayPauseIcon(boolean playing) {
        int icon = playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        binding.content.playerBar.btnSmallPlay.setImageResource(icon);

        if (dragDropFragment != null) {
            dragDropFragment.updatePlayState(playing);
        }
    }

    /**
     * If a permission request was started, the radio and list are saved and
     * onRequestPermissionsResult retries. Offline requests only show a toast, stopping a prepared
     * player first unless connectionLost is set.
     */
    @Override
    public void onRadioPlayRequested(RadioModel radio, ArrayList<RadioModel> radioList) {
        if (requestPermissionIfNeeded()) {
            this.radioList = radioList;
            currentRadio = radio;
            return;
        }

        if (!NetworkUtils.isOnline(this)) {
            // When offline with connectionLost set, only a toast is shown. Otherwise a prepared player
            // is stopped before the toast.
            if (connectionLost) {
                showToastResId(R.string.info_connect_to_play);
                return;
            }

            if (PlayerManager.getInstance().isPrepared()) {
                sendPlayerAction(".action.ACTION_STOP");
            }

            showToastResId(R.string.info_connect_to_play);
            return;
        }

        runPlayAction(() -> playRadioDeferred(radio, radioList));
    }

    @Override
    public void onClick(View view) {
        // The offline check only blocks these buttons when connectionLost is set.
        if (connectionLost && !NetworkUtils.isOnline(this)) {
            showToastResId(R.string.info_connect_to_play);
            return;
        }

        // Next, previous and play map directly to player actions; play always toggles.
        int id = view.getId();
        if (id == R.id.btn_small_next) {
            sendPlayerAction(".action.ACTION_NEXT");
        } else if (id == R.id.btn_small_prev) {
            sendPlayerAction(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_small_play) {
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Keeps the drawer toggle in step with configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns false if inflation or search setup throws. Expanding the search view sets its hint
     * to the current tab's search screen name from getSearchParams.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;
            setupSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onQueryChange(String query) {
                }

                @Override
                public void onQuerySubmit(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        // Puts the submitted text back in the field without submitting again, then
                        // starts the search.
                        searchView.setQuery(query, false);
                        startSearch(query);
                    }
                }

                @Override
                public void onExpand() {
                    HashMap<String, Object> params = getSearchParams();
                    String screenName = (String) params.get("name_screen");
                    searchView.setQueryHint(screenName);
                }

                @Override
                public void onClose() {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Volume keys are consumed and sent to the full player only while the sheet is expanded. Media
     * keys need a connection and an active player. PAUSE and PLAY both send TOGGLE, so the
     * isPlaying and isPrepared checks stop them from toggling the wrong way; unhandled keys go to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.increaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.decreaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (NetworkUtils.isOnline(this) && isPlayerActive()) {
                sendPlayerAction(".action.ACTION_NEXT");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (NetworkUtils.isOnline(this) && isPlayerActive()) {
                sendPlayerAction(".action.ACTION_PREVIOUS");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (NetworkUtils.isOnline(this) && isPlayerActive() && PlayerManager.getInstance().isPlaying()) {
                sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtils.isOnline(this) && isPlayerActive() && PlayerManager.getInstance().isPrepared()
                    && !PlayerManager.getInstance().isPlaying()) {
                sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtils.isOnline(this) && isPlayerActive()) {
                sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before the item is handled, whatever it is.
        closeDrawer();
        return handleNavigationItem(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle's icon after restored state is applied.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled here.
        if (requestCode != 101) {
            return;
        }

        // Playback is retried either way; a denial shows a toast and records the notification
        // denial first.
        if (NetworkUtils.isAllGranted(grantResults)) {
            onRadioPlayRequested(currentRadio, radioList);
            return;
        }

        showToastResId(R.string.info_noti_permission_denied);
        PreferenceStore.setNotificationDenied(this, true);
        onRadioPlayRequested(currentRadio, radioList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager page that setupContent reads back as initialTabIndex.
        if (binding != null && binding.content.viewPager.getCurrentItem() >= 0) {
            outState.putInt("view_pager_index", binding.content.viewPager.getCurrentItem());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Runs initPlayerState once; later focus changes do nothing here.
            if (!focusInitialized) {
                focusInitialized = true;
                initPlayerState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        setBackgroundImage(binding.content.imgBackground);

        int gradientStart = parseColor(PreferenceStore.getGradientStartColor(this));
        int gradientEnd = parseColor(PreferenceStore.getGradientEndColor(this));
        // The gradient is applied to the mini controls only when either parsed color is non-zero.
        if (gradientStart != 0 || gradientEnd != 0) {
            GradientDrawable gradient = createGradientDrawable(gradientStart, 0, gradientEnd);
            binding.content.playerBar.layoutSmallControl.setBackground(gradient);
        }

        if (dragDropFragment != null) {
            dragDropFragment.updateBackground();
        }
    }

    /**
     * super runs first every time. Then the drawer is closed, or else an expanded sheet collapsed,
     * and either counts as handled. Otherwise one overlay fragment is popped; emptying the stack
     * restores the search menu and leaves search mode. False is returned only when nothing was
     * handled.
     */
    @Override
    public boolean handleBackPress() {
        boolean consumed = super.handleBackPress();
        if (closeDrawer() || collapseBottomSheet() || consumed) {
            return true;
        }

        if (popFragment()) {
            if (fragments != null && fragments.size() > 0) {
                return true;
            }
            setSearchMenuVisible(true);
            setSearchMode(false);
            return true;
        }

        return false;
    }
}
