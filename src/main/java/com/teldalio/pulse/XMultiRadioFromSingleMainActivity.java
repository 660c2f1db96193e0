/*
 * Runs the home screen: a tab strip whose live TV, playlist, music and video tabs are enabled from
 * the UI config, a search mode that swaps the tabs for a fragment container, and a mini-player
 * bottom sheet that expands into a drag-drop player fragment. setupContent loads the config,
 * builds the tabs and restores the saved tab index. The bottom sheet is only built on the first
 * window focus. Player events come in through onPlayerAction and update both the mini-player bar
 * and the drag-drop fragment. User actions go out as action strings through sendPlayerAction, and
 * urlEndPoint is shared by every call that resolves artwork.
 */
package com.teldalio.pulse;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.teldalio.pulse.fragment.FragmentDragDrop;
import com.teldalio.pulse.fragment.FragmentLiveTV;
import com.teldalio.pulse.fragment.FragmentMusic;
import com.teldalio.pulse.fragment.FragmentPlaylist;
import com.teldalio.pulse.fragment.FragmentRadio;
import com.teldalio.pulse.fragment.FragmentVideo;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.PlaylistModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.ypylibs.fragment.YPYFragment;
import com.teldalio.pulse.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import com.teldalio.pulse.R;
import unnamed.ActivitySingleTabVideoBinding;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.SearchListener;
import unnamed.PreferenceStore;
import unnamed.StreamPlayer;
import unnamed.TabFragmentAdapter;
import androidx.core.view.ViewCompat;

public class XMultiRadioFromSingleMainActivity extends XRadioFragmentActivity<ActivitySingleTabVideoBinding> implements
		View.OnClickListener {
	/**
	 * Tab fragments in tab order, so a fragment's index here equals its tab position and pager
	 * page. Tab selection and getSearchScreenInfo rely on this. It is separate from the inherited
	 * fragments stack checked in setupContent and handleBackPress.
	 */
	private final ArrayList<Fragment> fragments2 = new ArrayList<>();

	private ConfigureModel configureModel;
	/**
	 * Each tab fragment reference stays null when its tab is disabled; getSearchScreenInfo maps a
	 * null reference to index -1.
	 */
	private FragmentLiveTV liveTvFragment;
	private FragmentVideo videoFragment;
	private FragmentPlaylist playlistFragment;
	private FragmentMusic musicFragment;
	/**
	 * Null until restorePlaybackState runs from onWindowFocusChanged, so every getState call on it
	 * assumes that first focus has already happened.
	 */
	private YPYBottomSheetBehavior<View> bottomSheet;
	/**
	 * Passed to getArtWork to resolve artwork addresses; it is null when no configure model was
	 * loaded.
	 */
	public String urlEndPoint;
	public String apiKey;
	/**
	 * Collapsed height of the sheet, also used as the bottom padding added to the pager and frame
	 * while the sheet is shown.
	 */
	private int peekHeight;
	/**
	 * Tab to open at start, read from saved state in setupContent before setupTabs uses it, and
	 * written back in onSaveInstanceState.
	 */
	private int viewPagerIndex = 0;
	private FragmentDragDrop dragDropFragment;
	private boolean initialized;
	private UIConfigModel uiConfigModel;
	/**
	 * Null until onCreateOptionsMenu runs, which is why setSearchMenuItemVisible checks it.
	 */
	private Menu optionsMenu;
	

	/**
	 * Returns true only when the sheet was expanded and has now been collapsed, which lets
	 * handleBackPress and the stop action use one back press just to close the full player.
	 * Dragging is locked again here.
	 */
	public boolean collapseBottomSheetIfExpanded() {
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
	protected ActivitySingleTabVideoBinding createBinding() {
		return ActivitySingleTabVideoBinding.inflate(getLayoutInflater());
	}

	// Let the tab fragments handle back first.
	@Override
	public boolean isBackHandledByFragment() {
		try {
			if (fragments2 != null && fragments2.size() > 0) {
				for (Fragment fragment : fragments2) {
					if (fragment instanceof YPYFragment) {
						YPYFragment baseFragment = (YPYFragment) fragment;
						// The first fragment that consumes the back press stops the loop; an
						// exception from any fragment is printed and control falls through to the
						// superclass check.
						if (baseFragment.consumeBackPress()) {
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
	 * Opening a playlist shows the fragment container in place of the tabs and hides the search
	 * item. handleBackPress restores both once the pushed stack is empty again.
	 */
	@Override
	public void openPlaylist(PlaylistModel model) {
		setSearchMode(true);
		setSearchMenuItemVisible(false);
		super.openPlaylist(model);
	}

	private void setSearchMenuItemVisible(boolean visible) {
		// Guards against the menu not being created yet or lacking the search item.
		if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null) {
			optionsMenu.findItem(R.id.action_search).setVisible(visible);
		}
	}

	/**
	 * Each of the three small player buttons is routed to onClick, which picks the action by view
	 * id.
	 */
	public void bindClickListeners() {
		binding.playerBar.btnSmallPlay.setOnClickListener(this);
		binding.playerBar.btnSmallPrev.setOnClickListener(this);
		binding.playerBar.btnSmallNext.setOnClickListener(this);
	}

	@Override
	public void onBeforeExit() {
		// Marks the app as not running and clears the sleep timer. An active player is stopped
		// through an action so the service side handles it; otherwise the player singleton is
		// released directly.
		PreferenceStore.setAppRunning(this, false);
		clearSleepTimer();
		if (isPlayerActive()) {
			sendPlayerAction(".action.ACTION_STOP");
		} else {
			PlayerManager.getInstance().release();
		}
		super.onBeforeExit();
	}

	@Override
	public void onRtlChanged() {
		// Under right-to-left layout the station texts align to END and the previous and next
		// icons are reloaded.
		super.onRtlChanged();
		try {
			binding.playerBar.tvRadioName.setGravity(Gravity.END);
			binding.playerBar.tvRadioArtist.setGravity(Gravity.END);
			binding.playerBar.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
			binding.playerBar.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyFavoriteChanged(int type, long id, boolean isMusicFile,
	        boolean isFavorite) {
		super.notifyFavoriteChanged(type, id, isMusicFile, isFavorite);

		// The music tab gets the update directly when it exists. The drag-drop fragment is updated
		// separately, on the UI thread.
		if (musicFragment != null) {
			musicFragment.updateFavorite(id, isMusicFile, isFavorite);
		}

		// The change may be reported off the main thread, so the drag-drop update is posted
		// to the UI thread.
		runOnUiThread(
		        () -> updateDragDropFavorite(id, isMusicFile, isFavorite));
	}

	public void setAppBarExpanded(boolean expanded) {
		binding.appBarLayout.setExpanded(expanded);
	}

	@Override
	public void setupContent() {
		super.setupContent();

		// Order matters here: loadConfiguration must run before setupTabs because tab choice and
		// tab arguments read its models, and viewPagerIndex must be restored before setupTabs
		// picks the default tab.
		PreferenceStore.setAppRunning(this, true);
		if (savedState != null) {
			// Defaults to the first tab when the key was never saved.
			viewPagerIndex = savedState.getInt("view_pager_index", 0);
		}
		clearSleepTimer();

		loadConfiguration();

		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) binding.appBarLayout.getLayoutParams();
		params.setBehavior(new FixAppBarLayoutBehavior());

		setExitOnBack(true);

		// The drag-drop player fragment comes from the layout; it may be null, so every use below
		// checks it.
		dragDropFragment = (FragmentDragDrop) getSupportFragmentManager()
		        .findFragmentById(R.id.fragment_drag_drop);
		// The touch layer swallows every event so touches do not pass to views beneath it.
		findViewById(R.id.img_touch).setOnTouchListener(
				(v, event) -> consumeImageTouch(v, event));
		bindClickListeners();

		// First color is for unselected tabs, second for the selected tab.
		binding.tabLayout.setTabTextColors(
				getResources().getColor(R.color.tab_text_normal_color),
				getResources().getColor(R.color.tab_text_focus_color));

		binding.tabLayout.setTabRippleColor(null);

		// Remove elevation on tab layout
		ViewCompat.setElevation(binding.tabLayout, 0f);

		binding.viewPager.setPagingEnabled(true);

		setupTabs();

		setupExtraViews();

		applyBackgroundMode();

		registerPlayerReceiver();

		// When the inherited fragments stack already holds fragments at this point, the screen
		// starts in search mode and takes its title from the topmost fragment, if that fragment
		// has a screen name.
		if (fragments != null && fragments.size() > 0) {
			setSearchMode(true);
			YPYFragment topFragment = (YPYFragment) fragments.get(fragments.size() - 1);
			if (!TextUtils.isEmpty(topFragment.getScreenName())) {
				setActionBarTitle(topFragment.getScreenName());
			}
		}
	}

	/**
	 * The offscreen limit equals the tab count, so every tab fragment stays alive while paging.
	 * More than four tabs switch the strip to scrollable and centered; up to four fill the width
	 * in fixed mode.
	 */
	private void setupViewPager() {
		TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments2,
				binding.viewPager);
		binding.viewPager.setAdapter(adapter);
		binding.viewPager.setOffscreenPageLimit(fragments2.size());

		if (fragments2.size() > 4) {
			binding.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
			binding.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		} else {
			binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}

		// Moves the tab indicator along with pager swipes; the override only delegates to the
		// superclass.
		binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
				binding.tabLayout) {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});

		// Selecting a tab closes the search view, re-expands the app bar, moves the pager and
		// tells the fragment it was selected. The cast and index are valid because tabs and
		// fragments2 entries were added in the same order.
		binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				collapseSearchView();
				int position = tab.getPosition();
				binding.appBarLayout.setExpanded(true);
				binding.viewPager.setCurrentItem(position);
				YPYFragment fragment = (YPYFragment) fragments2.get(position);
				fragment.onFragmentSelected();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Do nothing
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Do nothing
			}
		});

		// The restored page is applied only after both listeners are attached.
		binding.viewPager.setCurrentItem(viewPagerIndex);
	}

	/**
	 * Reads both config models from dataManager, resets the toolbar and home title, and copies the
	 * endpoint and key. A missing configure model leaves both of them null.
	 */
	private void loadConfiguration() {
		configureModel = dataManager.getConfigure();
		uiConfigModel = dataManager.getUiConfig();

		removeActionBarElevation();

		setupToolbarDefault(0, true);
		setActionBarTitleRes(R.string.title_home_screen);

		urlEndPoint = (configureModel != null)
				? configureModel.getUrlEndPoint()
				: null;

		apiKey = (configureModel != null)
				? configureModel.getApiKey()
				: null;
	}

	/**
	 * Each tab is enabled when its UI config value is above zero, and a missing UI config disables
	 * all of them. Insertion order fixes tab positions: with live TV off and the other three on,
	 * playlists are at 0, music at 1 and video at 2. Refresh and load-more in each tab are allowed
	 * only for an online app.
	 */
	private void setupTabs() {
		int uiLiveTv = (uiConfigModel != null) ? uiConfigModel.getUiLiveTV() : 0;
		int uiVideo = (uiConfigModel != null) ? uiConfigModel.getUiVideo() : 0;
		int uiPlaylist = (uiConfigModel != null) ? uiConfigModel.getUiPlaylist() : 0;
		int uiMusic = (uiConfigModel != null) ? uiConfigModel.getUiMusic() : 0;

		// A missing configure model is treated as an offline app, which turns off refresh and
		// load-more in every tab.
		boolean onlineApp = (configureModel != null)
				? configureModel.isOnlineApp()
				: false;

		// Live TV tab
		if (uiLiveTv > 0) {
			binding.tabLayout.addTab(
					binding.tabLayout.newTab().setText(
							R.string.title_tab_live_tv));

			// Arguments read by the tab fragment; getSearchScreenInfo gives the same screen a
			// different type value for searching.
			Bundle args = new Bundle();
			args.putInt("type", 10);
			args.putBoolean("is_tab", true);
			args.putBoolean("read_cache", true);
			args.putBoolean("allow_refresh", onlineApp);
			args.putBoolean("allow_more", onlineApp);
			args.putBoolean("cache_when_no_data", true);

			// Fragments are built through the manager's FragmentFactory, and each one's arguments
			// are set before it is handed to the adapter.
			liveTvFragment = (FragmentLiveTV) getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), FragmentLiveTV.class.getName());
			liveTvFragment.setArguments(args);
			fragments2.add(liveTvFragment);
		}

		// Playlist tab
		if (uiPlaylist > 0) {
			binding.tabLayout.addTab(
					binding.tabLayout.newTab().setText(
							R.string.title_tab_playlists));

			Bundle args = new Bundle();
			args.putInt("type", 14);
			args.putBoolean("is_tab", true);
			args.putBoolean("read_cache", true);
			args.putBoolean("allow_refresh", onlineApp);
			args.putBoolean("allow_more", onlineApp);
			args.putBoolean("cache_when_no_data", true);

			playlistFragment = (FragmentPlaylist) getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), FragmentPlaylist.class.getName());
			playlistFragment.setArguments(args);
			fragments2.add(playlistFragment);
		}

		// Music tab
		if (uiMusic > 0) {
			binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_musics));

			Bundle args = new Bundle();
			args.putInt("type", 19);
			args.putBoolean("is_tab", true);
			args.putBoolean("read_cache", true);
			args.putBoolean("allow_refresh", onlineApp);
			args.putBoolean("allow_more", onlineApp);
			args.putBoolean("cache_when_no_data", true);

			musicFragment = (FragmentMusic) getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), FragmentMusic.class.getName());
			musicFragment.setArguments(args);
			fragments2.add(musicFragment);
		}

		// Video tab
		if (uiVideo > 0) {
			binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_videos));

			Bundle args = new Bundle();
			args.putInt("type", 15);
			args.putBoolean("is_tab", true);
			args.putBoolean("read_cache", true);
			args.putBoolean("allow_refresh", onlineApp);
			args.putBoolean("allow_more", onlineApp);
			args.putBoolean("cache_when_no_data", true);

			videoFragment = (FragmentVideo) getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), FragmentVideo.class.getName());
			videoFragment.setArguments(args);
			fragments2.add(videoFragment);
		}

		// Needs at least one enabled tab and a saved index below the tab count; otherwise get
		// throws IndexOutOfBoundsException before the pager is set up.
		YPYFragment defaultFragment = (YPYFragment) fragments2.get(viewPagerIndex);
		defaultFragment.setSelectedTab(true);
		setupViewPager();
	}

	/**
	 * Only background mode 1 changes anything. It makes the frame, pager and loading container
	 * transparent so what lies behind them shows through, and gives the tab strip an overlay
	 * color. Any failure is printed and leaves the views as they were.
	 */
	private void applyBackgroundMode() {
		try {
			UIConfigModel configModel = dataManager.getUiConfig();
			int bgMode = configModel != null ? configModel.getBgMode() : 0;

			if (bgMode == 1) {
				binding.frameLayout.setBackgroundColor(Color.TRANSPARENT);
				binding.viewPager.setBackgroundColor(Color.TRANSPARENT);
				binding.tabLayout
				        .setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
				if (loadingContainer != null) {
					loadingContainer.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always builds the sheet, which starts hidden. Only when there is saved state does it rebuild
	 * the mini-player from the player singleton, showing the sheet only if the player is active.
	 */
	private void restorePlaybackState() {
		setupBottomSheet();
		if (savedState != null) {
			boolean isActive = isPlayerActive();
			setBottomSheetVisible(isActive);

			if (isActive) {
				boolean playerIsPlaying = PlayerManager.getInstance().isPlaying();
				boolean playerIsLoading = PlayerManager.getInstance().isPreparing();
				setLoadingState(playerIsLoading);
				updatePlayPauseIcon(playerIsPlaying);

				refreshMiniPlayerInfo(true);

				// A null track info leaves artWork null, and loadArtwork then falls back to the
				// current model's artwork.
				StreamPlayer.TrackInfo currentTrack = PlayerManager.getInstance().getTrackInfo();
				String artWork = (currentTrack != null) ? currentTrack.artworkUrl : null;
				loadArtwork(artWork);
			}
		}
	}

	/**
	 * Builds the sheet behavior from the player bar. The cast needs the layout to declare the
	 * custom behavior class, or it throws ClassCastException. The callback cross-fades the two
	 * player layouts, manages the app bar and locks dragging while expanded.
	 */
	private void setupBottomSheet() {
		findViewById(R.id.img_fake_touch).setOnTouchListener(
				(v, event) -> consumeFakeTouch(v, event));
		peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
		binding.playerBar.layoutSmallControl.setOnClickListener(
				v -> onMiniPlayerClick(v));

		bottomSheet = (YPYBottomSheetBehavior<View>) BottomSheetBehavior
		        .from(binding.playerBar.getRoot());
		// The peek height comes from the same dimension used as content padding in
		// setBottomSheetVisible.
		bottomSheet.setPeekHeight(peekHeight);
		bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

		bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			private boolean handledAppBar = false;
			private float lastSlideOffset = 0f;

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
				try {
					// Collapse the app bar once the sheet starts moving up
					if (lastSlideOffset > 0f && slideOffset > lastSlideOffset
					        && !handledAppBar) {
						XMultiRadioFromSingleMainActivity.this
						        .setAppBarExpanded(false);
						handledAppBar = true;
					}
					lastSlideOffset = slideOffset;

					binding.playerBar.layoutSmallControl.setVisibility(View.VISIBLE);
					binding.playerBar.layoutDragDrop.setVisibility(View.VISIBLE);
					// Cross-fade driven by the slide offset: at 0.25 the mini controls have alpha
					// 0.75 and the drag-drop layout 0.25.
					binding.playerBar.layoutSmallControl.setAlpha(1.0f - slideOffset);
					binding.playerBar.layoutDragDrop.setAlpha(slideOffset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				try {
					// While expanded, dragging is locked, so the sheet is closed through
					// collapseBottomSheetIfExpanded rather than by a swipe.
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						XMultiRadioFromSingleMainActivity.this
						        .setAppBarExpanded(false);
						setMiniPlayerHidden(true);
						setBottomSheetDraggable(false);
					} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						handledAppBar = false;
						XMultiRadioFromSingleMainActivity.this
						        .setAppBarExpanded(true);
						setBottomSheetDraggable(true);
						setMiniPlayerHidden(false);
						// Collapsing with no active player also removes the sheet; this completes
						// the stop path in onPlayerAction.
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
	 * When hidden, the mini controls are GONE and the drag-drop layout is visible. When shown, the
	 * drag-drop layout becomes INVISIBLE, which still takes its layout space.
	 */
	private void setMiniPlayerHidden(boolean hidden) {
		binding.playerBar.layoutSmallControl.setVisibility(hidden ? View.GONE : View.VISIBLE);
		binding.playerBar.layoutDragDrop.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Search mode shows the fragment container and hides the tabs and pager, expanding the app
	 * bar. Leaving it restores the tabs and resets the home title.
	 */
	public void setSearchMode(boolean isSearchMode) {
		binding.frameLayout.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
		binding.tabLayout.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
		binding.viewPager.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);

		if (isSearchMode) {
			binding.appBarLayout.setExpanded(true);
		} else {
			setActionBarTitleRes(R.string.title_home_screen);
		}
	}

	/**
	 * Marks the lost connection only when something is playing, so onReconnected resumes only what
	 * the disconnect interrupted.
	 */
	@Override
	public void onDisconnected() {
		super.onDisconnected();
		if (isPlayerActive()) {
			connectionLost = true;
			sendPlayerAction(".action.ACTION_CONNECTION_LOST");
		}
	}

	@Override
	public void onReconnected() {
		super.onReconnected();
		if (isPlayerActive()) {
			// The flag is cleared before toggling, so a repeated reconnect does not toggle
			// playback a second time.
			if (connectionLost) {
				connectionLost = false;
				sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
			}
		}
	}

	/**
	 * The mini-player icon and the drag-drop fragment's play state are always kept in step.
	 */
	public void updatePlayPauseIcon(boolean isPlaying) {
		int stateIcon = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
		binding.playerBar.btnSmallPlay.setImageResource(stateIcon);

		if (dragDropFragment != null) {
			dragDropFragment.updatePlayState(isPlaying);
		}
	}

	/**
	 * INVISIBLE keeps the buttons' space while loading, so the bar does not shift when they
	 * return.
	 */
	public void setLoadingState(boolean isLoading) {
		binding.playerBar.btnSmallPlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		binding.playerBar.btnSmallPrev.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		binding.playerBar.btnSmallNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		binding.playerBar.progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hiding is ignored while the sheet is expanded, so the full player stays on screen; the stop
	 * path collapses it first. Showing adds peekHeight as bottom padding so content is not covered
	 * by the bar.
	 */
	private void setBottomSheetVisible(boolean isVisible) {
		if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isVisible == false) {
			return;
		}

		binding.playerBar.getRoot().setVisibility(isVisible ? View.VISIBLE : View.GONE);
		binding.viewPager.setPadding(0, 0, 0, isVisible ? peekHeight : 0);
		binding.frameLayout.setPadding(0, 0, 0, isVisible ? peekHeight : 0);

		// Hiding also collapses the sheet, so the next time it is shown it starts at the peek
		// height.
		if (!isVisible) {
			bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
	}

	@Override
	public void onPlayerAction(String action, long progressValue) {
		// Actions are compared ignoring case. The first four checks are independent, while
		// connection lost through sleep mode form one else-if chain.
		if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
			// A loading station refreshes the mini-player as a new station and shows the loading
			// state in both views, with artwork resolved through urlEndPoint.
			RadioModel radio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
			setLoadingState(true);
			refreshMiniPlayerInfo(true);
			if (dragDropFragment != null) {
				dragDropFragment.showLoading(true);
				dragDropFragment.updateInfo(false);
				dragDropFragment.updateArtwork(
						(radio != null) ? radio.getArtWork(urlEndPoint) : null);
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

		// Completion shows the ended message in the artist line and clears the drag-drop artwork.
		if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
			updatePlayPauseIcon(false);
			binding.playerBar.tvRadioArtist
			        .setText(R.string.info_radio_ended_title);

			if (dragDropFragment != null) {
				dragDropFragment.onPlaybackEnded();
				dragDropFragment.updateArtwork(null);
			}
		}

		if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
			updatePlayPauseIcon(false);
			binding.playerBar.tvRadioArtist
			        .setText(
					R.string.info_connection_lost);
			if (dragDropFragment != null) {
				dragDropFragment.onPlaybackEnded();
				dragDropFragment.updateArtwork(null);
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
			updatePlayPauseIcon(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
			updatePlayPauseIcon(true);
		} else if (action.equalsIgnoreCase(".action.ACTION_STOP")
		        || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
			updatePlayPauseIcon(false);
			if (dragDropFragment != null) {
				dragDropFragment.updateSleepTime(0);
				dragDropFragment.updatePlayState(false);
			}
			// On stop with the sheet expanded, setBottomSheetVisible returns early, then
			// collapseBottomSheetIfExpanded collapses it, and the collapsed callback hides the
			// sheet because the player is no longer active.
			if (action.equalsIgnoreCase(".action.ACTION_STOP")) {
				setBottomSheetVisible(false);
				collapseBottomSheetIfExpanded();
			} else {
				// The error toast depends on connectivity: a play error when online, a request to
				// connect when offline.
				showToastResId((NetworkUtils.isOnline(this)) ?
				        R.string.info_play_error :
				        R.string.info_connect_to_play);
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
			refreshMiniPlayerInfo(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
			if (dragDropFragment != null) {
				// progressValue is used only by this action.
				dragDropFragment.updateSleepTime(progressValue);
			}
		}
	}

	/**
	 * An empty artwork falls back to the current radio's artwork. With no current model the
	 * dereference throws, and the catch leaves the views unchanged.
	 */
	@Override
	public void loadArtwork(String artwork) {
		try {
			if (TextUtils.isEmpty(artwork)) {
				RadioModel radio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
				artwork = radio.getArtWork(urlEndPoint);
			}

			if (!TextUtils.isEmpty(artwork)) {
				GlideImageLoader.displayImage(this,
				        binding.playerBar.imgSmallArt, artwork, R.drawable.ic_rect_img_default);
			} else {
				binding.playerBar.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
			}

			if (dragDropFragment != null) {
				dragDropFragment.updateArtwork(artwork);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRadioPlayRequested(RadioModel radio, ArrayList<RadioModel> list) {
		// Offline requests never start playback. If the connection was not already flagged as
		// lost, a prepared player is stopped; the connect toast is shown in both cases.
		if (!NetworkUtils.isOnline(this)) {
			if (connectionLost) {
				showToastResId(R.string.info_connect_to_play);
			} else {
				if (PlayerManager.getInstance().isPrepared()) {
					sendPlayerAction(".action.ACTION_STOP");
				}
				showToastResId(R.string.info_connect_to_play);
			}
			return;
		}

		// The actual switch runs through runPlayAction, which receives it as a deferred action.
		runPlayAction(() -> {
			playRadioFromList(radio, list);
		});
	}

	/**
	 * Reads whatever model the player singleton holds now, so it reflects the playing station
	 * rather than a tapped one.
	 */
	private void refreshMiniPlayerInfo(boolean newStation) {
		RadioModel playingRadio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
		updateMiniPlayerInfo(playingRadio, newStation);
	}

	/**
	 * A null radio leaves the bar untouched. Otherwise showing the info also makes the sheet
	 * visible, the name is rendered as HTML, and an empty artist line becomes the unknown title.
	 */
	private void updateMiniPlayerInfo(RadioModel radio, boolean newStation) {
		if (radio == null)
			return;

		try {
			setBottomSheetVisible(true);

			{
				String name = radio.getName();
				binding.playerBar.tvRadioName.setText(Html.fromHtml(name));
			}

			{
				String artistInfo = radio.getArtistInfo();

				artistInfo = (TextUtils.isEmpty(artistInfo))
						? getString(R.string.title_unknown)
						: artistInfo;

				binding.playerBar.tvRadioArtist.setText(artistInfo);
				// Selecting the TextView lets a marquee-ellipsized artist line scroll.
				binding.playerBar.tvRadioArtist.setSelected(true);
			}

			{
				String artWork = radio.getArtWork(urlEndPoint);

				if (!TextUtils.isEmpty(artWork)) {
					GlideImageLoader.displayImage(this,
					        binding.playerBar.imgSmallArt, artWork, R.drawable.ic_rect_img_default);
				} else {
					binding.playerBar.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
				}
			}

			{
				if (dragDropFragment != null) {
					dragDropFragment.updateInfo(newStation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initViews() {
		// The gradient replaces the mini-player background only when at least one of the two
		// colors parses to something other than 0.
		setBackgroundImage(binding.topLayout);

		// Set background gradient
		int startColor = parseColor(PreferenceStore.getGradientStartColor(this));
		int endColor = parseColor(PreferenceStore.getGradientEndColor(this));

		if (!(startColor == 0 && endColor == 0)) {
			GradientDrawable gradientDrawable = createGradientDrawable(startColor, 0, endColor);
			binding.playerBar.layoutSmallControl
				.setBackground(gradientDrawable);
		}
		if (dragDropFragment != null) {
			dragDropFragment.updateBackground();
		}
	}

	@Override
	public boolean handleBackPress() {
		// Back is handled in this order: superclass, then collapsing an expanded sheet, then
		// popping the pushed fragment stack. With nothing to pop, an active player is stopped and
		// the activity finishes.
		boolean result = super.handleBackPress();
		if (!result && !collapseBottomSheetIfExpanded()) {
			if (popFragment()) {
				// If fragments remain after the pop, search mode stays. Emptying the stack
				// restores the tabs and the search item. Every path returns true.
				if (fragments != null && fragments.size() > 0) {
					return true;
				} else {
					setSearchMenuItemVisible(true);
					setSearchMode(false);
				}
			} else {
				if (isPlayerActive()) {
					sendPlayerAction(".action.ACTION_STOP");
				}
				finish();
			}
		}
		return true;
	}

	private void playRadioFromList(RadioModel radio, ArrayList<RadioModel> list) {
		playRadio(radio, list);

	}

	/**
	 * Tapping the radio that is already current does nothing. A different radio, or none playing,
	 * updates the mini-player at once, before playback starts.
	 */
	private void playRadio(RadioModel radioModel, ArrayList<RadioModel> list) {
		RadioModel currentPlayingRadio = (RadioModel) PlayerManager.getInstance().getCurrentModel();
		boolean radioChanged = (currentPlayingRadio == null ||
		        (currentPlayingRadio != null
		                && !currentPlayingRadio.equals(radioModel)));

		if (!radioChanged) {
			return;
		}

		/* Update bottom sheet immediately on item tap */
		updateMiniPlayerInfo(radioModel, true);

		String artWork = (radioModel != null)
				? radioModel.getArtWork(urlEndPoint)
				: null;

		if (dragDropFragment != null) {
			dragDropFragment.updateArtwork(artWork);
		}

		// With a null or empty list the mini player still shows the tapped radio, but
		// selectModel is not called and no play action is sent.
		if (list != null && list.size() > 0) {
			ArrayList<RadioModel> radios = PlayerManager.getInstance().getPlaylist();
			// The player's playlist is replaced only when sameItems reports a difference. The
			// stored copy is a separate ArrayList, so later changes to the caller's list do not
			// alter it.
			if (radios == null || !dataManager.sameItems(radios, list)) {
				list = (ArrayList<RadioModel>) list.clone();
				PlayerManager.getInstance().setPlaylist(list);
			}

			updatePlayButton(radioModel);
		}
	}

	private void updatePlayButton(RadioModel radioModel) {
		try {
			// The icon is reset to play until the player reports ACTION_PLAY. If selecting the
			// model throws, playback is stopped instead.
			binding.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			boolean isDifferentRadio = PlayerManager.getInstance().selectModel(radioModel);

			// selectModel reports whether the radio changed, and ACTION_PLAY is sent only
			// then, so the same radio is not started twice.
			if (isDifferentRadio) {
				sendPlayerAction(".action.ACTION_PLAY");
			}
		} catch (Exception e) {
			e.printStackTrace();

			binding.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			sendPlayerAction(".action.ACTION_STOP");
		}
	}

	@Override
	public void onClick(View v) {
		// Button presses are blocked only while a disconnect was flagged and the device is still
		// offline.
		if (connectionLost && NetworkUtils.isOnline(this) == false) {
			showToastResId(R.string.info_connect_to_play);
			return;
		}

		int id = v.getId();
		if (id == R.id.btn_small_next) {
			sendPlayerAction(".action.ACTION_NEXT");
		} else if (id == R.id.btn_small_prev) {
			sendPlayerAction(".action.ACTION_PREVIOUS");
		} else if (id == R.id.btn_small_play) {
			sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_main, menu);
			// Kept so openPlaylist and handleBackPress can toggle the search item later.
			optionsMenu = menu;

			setupSearchView(menu,
					R.id.action_search,
					new SearchListener() {
						@Override
						public void onClose() {

						}

						@Override
						public void onExpand() {
							// The query hint follows the current tab, for example the music search
							// title when the pager is on the music tab.
							HashMap<String, Object> map = getSearchScreenInfo();
							String nameScreen = (String) map.get("name_screen");
							searchView.setQueryHint(nameScreen);
						}

						@Override
						public void onQuerySubmit(String query) {
							if (!TextUtils.isEmpty(query)) {
								// The query is written back without resubmitting, then
								// performSearch runs it; empty queries are ignored.
								searchView.setQuery(query, false);
								performSearch(query);
							}
						}

						@Override
						public void onQueryChange(String query) {

						}
					});

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An existing search fragment, found by tag, is reused with the new query. Otherwise a new one
	 * is built for the current tab with caching and refresh off, and load-more only for online
	 * apps.
	 */
	private void performSearch(String query) {
		if (TextUtils.isEmpty(query))
			return;

		collapseSearchView();

		Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(
				"TAG_FRAGMENT_SEARCH");
		if (prevFragment != null) {
			YPYFragment yfragment = (YPYFragment) prevFragment;
			yfragment.startSearch(query);
		} else {
			HashMap<String, Object> map = getSearchScreenInfo();
			String nameScreen = (String) map.get("name_screen");

			boolean onlineApp = (configureModel != null)
					? configureModel.isOnlineApp()
					: false;
			setActionBarTitle(nameScreen);

			setSearchMode(true);

			Bundle arguments = new Bundle();
			// The type value comes from getSearchScreenInfo and is always boxed as an Integer
			// there, so the unboxing cast holds.
			arguments.putInt("type", ((Integer) map.get("type")).intValue());
			arguments.putBoolean("allow_more", onlineApp);
			arguments.putString("search_data", query);
			arguments.putBoolean("read_cache", false);
			arguments.putBoolean("allow_refresh", false);
			arguments.putString("name_screen", nameScreen);
			addFragment("TAG_FRAGMENT_SEARCH", R.id.container,
					(String) map.get("name_fragment"), 0,
					arguments);
		}
	}

	/**
	 * Compares the current page with each tab's index in the order live TV, video, playlist,
	 * music. Disabled tabs give -1, which never matches a page. With tabs [playlist, music] and
	 * page 1, music matches and type 20 is returned. With no match, radio search is the fallback.
	 */
	private HashMap<String, Object> getSearchScreenInfo() {
		int indexCurrent = binding.viewPager
				.getCurrentItem();
		int indexLiveTvFragment = (liveTvFragment != null)
				? fragments2.indexOf(liveTvFragment)
				: -1;
		int indexVideoFragment = (videoFragment != null)
				? fragments2.indexOf(videoFragment)
				: -1;
		int indexPlaylistFragment = (playlistFragment != null)
				? fragments2.indexOf(playlistFragment)
				: -1;
		int indexMusicFragment = (musicFragment != null)
				? fragments2.indexOf(musicFragment)
				: -1;

		HashMap<String, Object> map = new HashMap<>();

		if (indexCurrent == indexLiveTvFragment) {
			map.put("name_screen", getString(
					R.string.title_search_live_tv));
			map.put("name_fragment", FragmentLiveTV.class.getName());

			map.put("type", 11);
		} else if (indexCurrent == indexVideoFragment) {
			map.put("name_screen", getString(
					R.string.title_search_video));
			map.put("name_fragment", FragmentVideo.class.getName());

			map.put("type", 16);
		} else if (indexCurrent == indexPlaylistFragment) {
			map.put("name_screen", getString(
					R.string.title_search_playlist));
			map.put("name_fragment", FragmentPlaylist.class.getName());

			map.put("type", 17);
		} else if (indexCurrent == indexMusicFragment) {
			map.put("name_screen", getString(
					R.string.title_search_music));
			map.put("name_fragment", FragmentMusic.class.getName());

			map.put("type", 20);
		} else {
			map.put("name_screen", getString(
					R.string.title_search_radio));
			map.put("name_fragment", FragmentRadio.class.getName());

			map.put("type", 8);
		}
		return map;
	}

	private void onMiniPlayerClick(View v) {
		expandBottomSheet();
	}

	/**
	 * Expanding notifies the drag-drop fragment and locks dragging, the same state the expanded
	 * callback sets; an already expanded sheet is left alone.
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
	 * Called through runOnUiThread from notifyFavoriteChanged, and ignored when there is no
	 * drag-drop fragment.
	 */
	private void updateDragDropFavorite(long id, boolean isMusicFile, boolean isFavorite) {
		if (dragDropFragment != null) {
			dragDropFragment.updateFavorite(id, isMusicFile, isFavorite);
		}
	}

	private static boolean consumeImageTouch(View v, MotionEvent event) {
		// Swallow the touch so it does not reach the views below
		return true;
	}

	private static boolean consumeFakeTouch(View v, MotionEvent event) {
		// Swallow the touch so it does not reach the views below
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed and sent to the drag-drop fragment only while the sheet is
		// expanded; otherwise the system handles them.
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
			// Media keys act only when online with an active player. Pause toggles only while
			// playing, play only when prepared and not playing; any other case falls through to
			// the superclass.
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
			if (NetworkUtils.isOnline(this) && isPlayerActive() && PlayerManager.getInstance().isPrepared() && !PlayerManager.getInstance().isPlaying()) {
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the selected tab so setupContent can restore it.
		if (binding != null) {
			outState.putInt("view_pager_index",
					binding.viewPager.getCurrentItem());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// restorePlaybackState runs once, on the first focus gain rather than in
			// setupContent, so the bottom sheet behavior is only created after the layout
			// exists; bottomSheet stays null until then and the methods that call getState on it
			// depend on this having run.
			if (!initialized) {
				initialized = true;
				restorePlaybackState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
