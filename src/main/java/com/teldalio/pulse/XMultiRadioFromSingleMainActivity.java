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
import unnamed.MainActivityBinding;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.SearchViewListener;
import unnamed.SettingManager;
import unnamed.StreamMetadata;
import unnamed.TabPagerAdapter;
import unnamed.ViewUtils;

public class XMultiRadioFromSingleMainActivity extends XRadioFragmentActivity<MainActivityBinding> implements
		View.OnClickListener {
	private final ArrayList<Fragment> fragments = new ArrayList<>();

	private ConfigureModel configureModel;
	private FragmentLiveTV liveTvFragment;
	private FragmentVideo videoFragment;
	private FragmentPlaylist playlistFragment;
	private FragmentMusic musicFragment;
	private YPYBottomSheetBehavior<View> bottomSheet;
	public String urlEndPoint;
	public String apiKey;
	private int peekHeight;
	private int viewPagerIndex = 0;
	private FragmentDragDrop dragDropFragment;
	private boolean initialized;
	private UIConfigModel uiConfigModel;
	private Menu optionsMenu;
	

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
	protected MainActivityBinding createBinding() {
		return MainActivityBinding.inflate(getLayoutInflater());
	}

	// Let the tab fragments handle back first.
	@Override
	public boolean dispatchBackToFragments() {
		try {
			// The first tab fragment that handles back ends dispatch; fragments that are not
			// YPYFragments are skipped.
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof YPYFragment) {
						YPYFragment baseFragment = (YPYFragment) fragment;
						if (baseFragment.handleBack()) {
							return true;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchBackToFragments();
	}

	@Override
	public void onPlaylistSelected(PlaylistModel model) {
		// Selecting a playlist switches to the search container and hides the search action so a
		// search cannot start over the playlist view.
		setSearchMode(true);
		setSearchMenuItemVisible(false);
		super.onPlaylistSelected(model);
	}

	private void setSearchMenuItemVisible(boolean visible) {
		if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null) {
			optionsMenu.findItem(R.id.action_search).setVisible(visible);
		}
	}

	public void bindClickListeners() {
		((MainActivityBinding) viewBinding).miniPlayer.btnPlay.setOnClickListener(this);
		((MainActivityBinding) viewBinding).miniPlayer.btnPrev.setOnClickListener(this);
		((MainActivityBinding) viewBinding).miniPlayer.btnNext.setOnClickListener(this);
	}

	@Override
	public void onExitApplication() {
		// The running flag is cleared first; an active player is stopped by action, otherwise the
		// playback manager is released directly.
		SettingManager.setAppRunning(this, false);
		clearPendingState();
		if (hasActivePlayer()) {
			sendPlayerAction(".action.ACTION_STOP");
		} else {
			PlaybackManager.getInstance().release();
		}
		super.onExitApplication();
	}

	@Override
	public void setupViewStyles() {
		super.setupViewStyles();
		try {
			((MainActivityBinding) viewBinding).miniPlayer.tvName.setGravity(Gravity.END);
			((MainActivityBinding) viewBinding).miniPlayer.tvInfo.setGravity(Gravity.END);
			((MainActivityBinding) viewBinding).miniPlayer.btnPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
			((MainActivityBinding) viewBinding).miniPlayer.btnNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlaybackProgress(int audioSessionId, long currentPosition, boolean isPlaying,
	        boolean playbackStarted) {
		super.onPlaybackProgress(audioSessionId, currentPosition, isPlaying, playbackStarted);

		if (musicFragment != null) {
			musicFragment.onProgressChanged(currentPosition, isPlaying, playbackStarted);
		}

		// The progress callback may arrive off the main thread, so the drag-drop update is posted
		// to the UI thread.
		runOnUiThread(
		        () -> onDragDropProgress(currentPosition, isPlaying, playbackStarted));
	}

	public void setAppBarExpanded(boolean expanded) {
		((MainActivityBinding) viewBinding).appBar.setExpanded(expanded);
	}

	@Override
	public void initializeScreen() {
		super.initializeScreen();

		SettingManager.setAppRunning(this, true);
		// The saved tab index must be read before setupTabs, which marks that tab as first and
		// selects it.
		if (savedState != null) {
			viewPagerIndex = savedState.getInt("view_pager_index", 0);
		}
		clearPendingState();

		loadConfiguration();

		// The behavior has to be set before the tabs are built, since it governs how the app bar
		// scrolls with the pager.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((MainActivityBinding) viewBinding).appBar.getLayoutParams();
		params.setBehavior(new FixAppBarLayoutBehavior());

		setOptionEnabled(true);

		dragDropFragment = (FragmentDragDrop) getSupportFragmentManager()
		        .findFragmentById(R.id.fragment_drag_drop);
		findViewById(R.id.img_touch).setOnTouchListener(
				(v, event) -> consumeImageTouch(v, event));
		bindClickListeners();

		((MainActivityBinding) viewBinding).tabLayout.setTabTextColors(
				getResources().getColor(R.color.tab_text_normal_color),
				getResources().getColor(R.color.tab_text_focus_color));

		((MainActivityBinding) viewBinding).tabLayout.setTabRippleColor(null);

		// Remove elevation on tab layout
		ViewUtils.setElevation(((MainActivityBinding) viewBinding).tabLayout, 0f);

		((MainActivityBinding) viewBinding).viewPager.setPagingEnabled(true);

		setupTabs();

		setupLayout();

		applyBackgroundMode();

		finishSetup();

		// A restored search fragment stack brings back search mode and the title of the top
		// fragment.
		if (fragmentStack != null && fragmentStack.size() > 0) {
			setSearchMode(true);
			YPYFragment yfragment = (YPYFragment) fragmentStack.get(fragmentStack.size() - 1);
			if (!TextUtils.isEmpty(yfragment.getScreenName())) {
				setScreenTitle(yfragment.getScreenName());
			}
		}
	}

	private void setupViewPager() {
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,
				((MainActivityBinding) viewBinding).viewPager);
		((MainActivityBinding) viewBinding).viewPager.setAdapter(adapter);
		((MainActivityBinding) viewBinding).viewPager.setOffscreenPageLimit(fragments.size());

		// More than four tabs switch to scrollable, centered tabs; up to four fill the width in
		// fixed mode.
		if (fragments.size() > 4) {
			((MainActivityBinding) viewBinding).tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
			((MainActivityBinding) viewBinding).tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		} else {
			((MainActivityBinding) viewBinding).tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			((MainActivityBinding) viewBinding).tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}

		((MainActivityBinding) viewBinding).viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
				((MainActivityBinding) viewBinding).tabLayout) {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});

		((MainActivityBinding) viewBinding).tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				hideKeyboard();
				int position = tab.getPosition();
				((MainActivityBinding) viewBinding).appBar.setExpanded(true);
				((MainActivityBinding) viewBinding).viewPager.setCurrentItem(position);
				// Assumes every tab fragment is a YPYFragment, which holds for the four types
				// added in setupTabs.
				YPYFragment fragment = (YPYFragment) fragments.get(position);
				fragment.onSelected();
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

		((MainActivityBinding) viewBinding).viewPager.setCurrentItem(viewPagerIndex);
	}

	private void loadConfiguration() {
		configureModel = dataManager.getConfigureModel();
		uiConfigModel = dataManager.getUiConfigModel();

		setupActionBar();

		setupHomeButton(0, true);
		setScreenTitleRes(R.string.title_home_screen);

		urlEndPoint = (configureModel != null)
				? configureModel.getUrlEndPoint()
				: null;

		apiKey = (configureModel != null)
				? configureModel.getApiKey()
				: null;
	}

	private void setupTabs() {
		int uiLiveTv = (uiConfigModel != null) ? uiConfigModel.getUiLiveTV() : 0;
		int uiVideo = (uiConfigModel != null) ? uiConfigModel.getUiVideo() : 0;
		int uiPlaylist = (uiConfigModel != null) ? uiConfigModel.getUiPlaylist() : 0;
		int uiMusic = (uiConfigModel != null) ? uiConfigModel.getUiMusic() : 0;

		boolean onlineApp = (configureModel != null)
				? configureModel.isOnlineApp()
				: false;

		// Live TV tab
		if (uiLiveTv > 0) {
			((MainActivityBinding) viewBinding).tabLayout.addTab(
					((MainActivityBinding) viewBinding).tabLayout.newTab().setText(
							R.string.title_tab_live_tv));

			Bundle args = new Bundle();
			args.putInt("type", 10);
			args.putBoolean("is_tab", true);
			args.putBoolean("read_cache", true);
			args.putBoolean("allow_refresh", onlineApp);
			args.putBoolean("allow_more", onlineApp);
			args.putBoolean("cache_when_no_data", true);

			liveTvFragment = (FragmentLiveTV) getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), FragmentLiveTV.class.getName());
			liveTvFragment.setArguments(args);
			fragments.add(liveTvFragment);
		}

		// Playlist tab
		if (uiPlaylist > 0) {
			((MainActivityBinding) viewBinding).tabLayout.addTab(
					((MainActivityBinding) viewBinding).tabLayout.newTab().setText(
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
			fragments.add(playlistFragment);
		}

		// Music tab
		if (uiMusic > 0) {
			((MainActivityBinding) viewBinding).tabLayout.addTab(((MainActivityBinding) viewBinding).tabLayout.newTab().setText(R.string.title_tab_musics));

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
			fragments.add(musicFragment);
		}

		// Video tab
		if (uiVideo > 0) {
			((MainActivityBinding) viewBinding).tabLayout.addTab(((MainActivityBinding) viewBinding).tabLayout.newTab().setText(R.string.title_tab_videos));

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
			fragments.add(videoFragment);
		}

		// Indexes the tabs actually added, so a saved index past the last tab, or a build with
		// every tab turned off, throws here; the order above (live TV, playlist, music, video)
		// fixes each tab's position.
		YPYFragment defaultFragment = (YPYFragment) fragments.get(viewPagerIndex);
		defaultFragment.setFirstTab(true);
		setupViewPager();
	}

	private void applyBackgroundMode() {
		try {
			UIConfigModel configModel = dataManager.getUiConfigModel();
			int bgMode = configModel != null ? configModel.getBgMode() : 0;

			if (bgMode == 1) {
				((MainActivityBinding) viewBinding).layoutContainer.setBackgroundColor(Color.TRANSPARENT);
				((MainActivityBinding) viewBinding).viewPager.setBackgroundColor(Color.TRANSPARENT);
				((MainActivityBinding) viewBinding).tabLayout
				        .setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
				if (overlayView != null) {
					overlayView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restorePlaybackState() {
		setupBottomSheet();
		if (savedState != null) {
			boolean isPlaying = hasActivePlayer();
			setBottomSheetVisible(isPlaying);

			if (isPlaying) {
				boolean playerIsPlaying = PlaybackManager.getInstance().isPlaying();
				boolean playerIsLoading = PlaybackManager.getInstance().isLoading();
				setLoadingState(playerIsLoading);
				updatePlayPauseIcon(playerIsPlaying);

				refreshMiniPlayerInfo(true);

				StreamMetadata.Info currentTrack = PlaybackManager.getInstance().getCurrentInfo();
				String artWork = (currentTrack != null) ? currentTrack.artworkUrl : null;
				updateArtwork(artWork);
			}
		}
	}

	private void setupBottomSheet() {
		findViewById(R.id.img_fake_touch).setOnTouchListener(
				(v, event) -> consumeFakeTouch(v, event));
		peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
		((MainActivityBinding) viewBinding).miniPlayer.layoutCollapsed.setOnClickListener(
				v -> onMiniPlayerClick(v));

		bottomSheet = (YPYBottomSheetBehavior<View>) BottomSheetBehavior
		        .from(((MainActivityBinding) viewBinding).miniPlayer.getRoot());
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

					((MainActivityBinding) viewBinding).miniPlayer.layoutCollapsed.setVisibility(View.VISIBLE);
					((MainActivityBinding) viewBinding).miniPlayer.layoutExpanded.setVisibility(View.VISIBLE);
					((MainActivityBinding) viewBinding).miniPlayer.layoutCollapsed.setAlpha(1.0f - slideOffset);
					((MainActivityBinding) viewBinding).miniPlayer.layoutExpanded.setAlpha(slideOffset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				try {
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						XMultiRadioFromSingleMainActivity.this
						        .setAppBarExpanded(false);
						setCollapsedViewsVisible(true);
						// Dragging is turned off while expanded, so only the back key or a STOP
						// action collapses the sheet.
						setBottomSheetDraggable(false);
					} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						handledAppBar = false;
						XMultiRadioFromSingleMainActivity.this
						        .setAppBarExpanded(true);
						setBottomSheetDraggable(true);
						setCollapsedViewsVisible(false);
						// A sheet collapsed after playback ended is hidden here, since
						// setBottomSheetVisible(false) is ignored while the sheet is expanded.
						if (!hasActivePlayer()) {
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

	private void setCollapsedViewsVisible(boolean expanded) {
		((MainActivityBinding) viewBinding).miniPlayer.layoutCollapsed.setVisibility(expanded ? View.GONE : View.VISIBLE);
		((MainActivityBinding) viewBinding).miniPlayer.layoutExpanded.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSearchMode(boolean isSearchMode) {
		((MainActivityBinding) viewBinding).layoutContainer.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
		((MainActivityBinding) viewBinding).tabLayout.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
		((MainActivityBinding) viewBinding).viewPager.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);

		if (isSearchMode) {
			((MainActivityBinding) viewBinding).appBar.setExpanded(true);
		} else {
			setScreenTitleRes(R.string.title_home_screen);
		}
	}

	@Override
	public void onDisconnected() {
		super.onDisconnected();
		if (hasActivePlayer()) {
			// The flag marks that playback was cut by the network, so reconnecting resumes it once
			// and clears it.
			connectionLost = true;
			sendPlayerAction(".action.ACTION_CONNECTION_LOST");
		}
	}

	@Override
	public void onReconnected() {
		super.onReconnected();
		if (hasActivePlayer()) {
			// Toggling playback is sent only if this activity recorded the loss, so a reconnect
			// without a prior drop does not pause a running stream.
			if (connectionLost) {
				connectionLost = false;
				sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
			}
		}
	}

	public void updatePlayPauseIcon(boolean isPlaying) {
		int stateIcon = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
		((MainActivityBinding) viewBinding).miniPlayer.btnPlay.setImageResource(stateIcon);

		if (dragDropFragment != null) {
			dragDropFragment.updatePlayState(isPlaying);
		}
	}

	public void setLoadingState(boolean isLoading) {
		((MainActivityBinding) viewBinding).miniPlayer.btnPlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		((MainActivityBinding) viewBinding).miniPlayer.btnPrev.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		((MainActivityBinding) viewBinding).miniPlayer.btnNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		((MainActivityBinding) viewBinding).miniPlayer.progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	private void setBottomSheetVisible(boolean isVisible) {
		// A sheet the user has expanded is never hidden by this call; only a request to show it
		// passes while expanded.
		if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isVisible == false) {
			return;
		}

		((MainActivityBinding) viewBinding).miniPlayer.getRoot().setVisibility(isVisible ? View.VISIBLE : View.GONE);
		((MainActivityBinding) viewBinding).viewPager.setPadding(0, 0, 0, isVisible ? peekHeight : 0);
		((MainActivityBinding) viewBinding).layoutContainer.setPadding(0, 0, 0, isVisible ? peekHeight : 0);

		if (!isVisible) {
			// Hiding also collapses the sheet, so it comes back collapsed the next time it is
			// shown.
			bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
	}

	@Override
	public void onPlayerAction(String action, long progressValue) {
		// These checks are independent ifs, so LOADING, DIMINISH_LOADING, RESET_INFO and COMPLETE
		// each run and then also reach the if/else chain below; CONNECTION_LOST opens that chain.
		if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
			RadioModel radio = (RadioModel) PlaybackManager.getInstance().getCurrentRadio();
			setLoadingState(true);
			refreshMiniPlayerInfo(true);
			if (dragDropFragment != null) {
				dragDropFragment.showLoading(true);
				dragDropFragment.updateInfo(false);
				dragDropFragment.showArtwork(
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
				dragDropFragment.showArtwork(null);
			}
		}

		if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
			updatePlayPauseIcon(false);
			((MainActivityBinding) viewBinding).miniPlayer.tvInfo
			        .setText(R.string.info_radio_ended_title);

			if (dragDropFragment != null) {
				dragDropFragment.onStreamEnded();
				dragDropFragment.showArtwork(null);
			}
		}

		if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
			updatePlayPauseIcon(false);
			((MainActivityBinding) viewBinding).miniPlayer.tvInfo
			        .setText(
					R.string.info_connection_lost);
			if (dragDropFragment != null) {
				dragDropFragment.onStreamEnded();
				dragDropFragment.showArtwork(null);
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
			updatePlayPauseIcon(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
			updatePlayPauseIcon(true);
		} else if (action.equalsIgnoreCase(".action.ACTION_STOP")
		        || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
			updatePlayPauseIcon(false);
			if (dragDropFragment != null) {
				// A sleep time of 0 clears the sleep timer shown in the drag-drop view when
				// playback stops or fails.
				dragDropFragment.updateSleepTime(0);
				dragDropFragment.updatePlayState(false);
			}
			if (action.equalsIgnoreCase(".action.ACTION_STOP")) {
				// Hide first, then collapse: hiding is skipped while expanded, and collapsing then
				// lets the collapsed callback hide the sheet once no player is active.
				setBottomSheetVisible(false);
				collapseBottomSheetIfExpanded();
			} else {
				showToast((NetworkUtils.isOnline(this)) ?
				        R.string.info_play_error :
				        R.string.info_connect_to_play);
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
			refreshMiniPlayerInfo(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
			if (dragDropFragment != null) {
				dragDropFragment.updateSleepTime(progressValue);
			}
		}
	}

	@Override
	public void updateArtwork(String btArwork) {
		try {
			// An empty artwork URL falls back to the current radio's artwork; this assumes a
			// current radio exists, and any exception is caught below.
			if (TextUtils.isEmpty(btArwork)) {
				RadioModel radio = (RadioModel) PlaybackManager.getInstance().getCurrentRadio();
				btArwork = radio.getArtWork(urlEndPoint);
			}

			if (!TextUtils.isEmpty(btArwork)) {
				GlideImageLoader.displayImage(this,
				        ((MainActivityBinding) viewBinding).miniPlayer.imgSong, btArwork, R.drawable.ic_rect_img_default);
			} else {
				((MainActivityBinding) viewBinding).miniPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
			}

			if (dragDropFragment != null) {
				dragDropFragment.showArtwork(btArwork);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayRadio(RadioModel radio, ArrayList<RadioModel> list) {
		// Offline, a prepared player is stopped so it does not keep a broken stream, unless the
		// loss is already recorded; both paths show the same toast and nothing plays.
		if (!NetworkUtils.isOnline(this)) {
			if (connectionLost) {
				showToast(R.string.info_connect_to_play);
			} else {
				if (PlaybackManager.getInstance().isPrepared()) {
					sendPlayerAction(".action.ACTION_STOP");
				}
				showToast(R.string.info_connect_to_play);
			}
			return;
		}

		runPlayAction(() -> {
			playRadioFromList(radio, list);
		});
	}

	private void refreshMiniPlayerInfo(boolean instantPlay) {
		RadioModel playingRadio = (RadioModel) PlaybackManager.getInstance().getCurrentRadio();
		updateMiniPlayerInfo(playingRadio, instantPlay);
	}

	private void updateMiniPlayerInfo(RadioModel radio, boolean instantPlay) {
		if (radio == null)
			return;

		try {
			setBottomSheetVisible(true);

			{
				String name = radio.getName();
				((MainActivityBinding) viewBinding).miniPlayer.tvName.setText(Html.fromHtml(name));
			}

			{
				String artistInfo = radio.getArtistInfo();

				artistInfo = (TextUtils.isEmpty(artistInfo))
						? getString(R.string.title_unknown)
						: artistInfo;

				((MainActivityBinding) viewBinding).miniPlayer.tvInfo.setText(artistInfo);
				((MainActivityBinding) viewBinding).miniPlayer.tvInfo.setSelected(true);
			}

			{
				String artWork = radio.getArtWork(urlEndPoint);

				if (!TextUtils.isEmpty(artWork)) {
					GlideImageLoader.displayImage(this,
					        ((MainActivityBinding) viewBinding).miniPlayer.imgSong, artWork, R.drawable.ic_rect_img_default);
				} else {
					((MainActivityBinding) viewBinding).miniPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
				}
			}

			{
				if (dragDropFragment != null) {
					dragDropFragment.updateInfo(instantPlay);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void applyToolbarStyle() {
		updateBackground(((MainActivityBinding) viewBinding).layoutBackground);

		// Set background gradient
		int startColor = resolveColor(SettingManager.getStartColor(this));
		int endColor = resolveColor(SettingManager.getEndColor(this));

		// Both colors 0 is treated as no gradient set, and the collapsed mini player keeps its
		// existing background.
		if (!(startColor == 0 && endColor == 0)) {
			GradientDrawable gradientDrawable = createGradientDrawable(startColor, 0, endColor);
			((MainActivityBinding) viewBinding).miniPlayer.layoutCollapsed
				.setBackground(gradientDrawable);
		}
		if (dragDropFragment != null) {
			dragDropFragment.applyTheme();
		}
	}

	@Override
	public boolean onNavigateBack() {
		boolean result = super.onNavigateBack();
		// Back order: base class and fragments first, then an expanded sheet is collapsed, then
		// search is left, and only then is playback stopped and the activity finished; the method
		// always reports the key as handled.
		if (!collapseBottomSheetIfExpanded() && !result) {
			if (handleSearchBack()) {
				// With search fragments still stacked, the screen stays in search mode.
				if (fragmentStack != null && fragmentStack.size() > 0) {
					return true;
				} else {
					setSearchMenuItemVisible(true);
					setSearchMode(false);
				}
			} else {
				if (hasActivePlayer()) {
					sendPlayerAction(".action.ACTION_STOP");
				}
				finish();
			}
		}
		return true;
	}

	private void playRadioFromList(RadioModel radio, ArrayList<RadioModel> list1) {
		playRadio(radio, list1);

	}

	private void playRadio(RadioModel radioModel, ArrayList<RadioModel> list) {
		RadioModel currentPlayingRadio = (RadioModel) PlaybackManager.getInstance().getCurrentRadio();
		// Only a new or different radio goes on; tapping the one already current returns here and
		// starts nothing, so playback is never restarted from the list.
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
			dragDropFragment.showArtwork(artWork);
		}

		// With a null or empty list the mini player still shows the tapped radio, but
		// setCurrentRadio is not called and no play action is sent.
		if (list != null && list.size() > 0) {
			ArrayList<RadioModel> radios = PlaybackManager.getInstance().getRadioList();
			if (radios == null || !dataManager.isSameList(radios, list)) {
				// The list is cloned before the player keeps it, so later changes to the caller's
				// list do not change the player's queue; an equal list is left in place.
				list = (ArrayList<RadioModel>) list.clone();
				PlaybackManager.getInstance().setRadioList(list);
			}

			updatePlayButton(radioModel);
		}
	}

	private void updatePlayButton(RadioModel radioModel) {
		try {
			((MainActivityBinding) viewBinding).miniPlayer.btnPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			boolean isDifferentRadio = PlaybackManager.getInstance().setCurrentRadio(radioModel);

			// setCurrentRadio reports whether the radio changed, and ACTION_PLAY is sent only
			// then, so the same radio is not started twice.
			if (isDifferentRadio) {
				sendPlayerAction(".action.ACTION_PLAY");
			}
		} catch (Exception e) {
			e.printStackTrace();

			((MainActivityBinding) viewBinding).miniPlayer.btnPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			// Any failure while switching radio stops the player, so the play icon reset above
			// matches a stopped state.
			sendPlayerAction(".action.ACTION_STOP");
		}
	}

	@Override
	public void onClick(View v) {
		// While a recorded connection loss lasts and the device is offline, all mini player
		// buttons are blocked.
		if (connectionLost && NetworkUtils.isOnline(this) == false) {
			showToast(R.string.info_connect_to_play);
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
			optionsMenu = menu;

			setupSearchView(menu,
					R.id.action_search,
					new SearchViewListener() {
						@Override
						public void onClose() {

						}

						@Override
						public void onOpen() {
							HashMap<String, Object> map = getSearchScreenInfo();
							// The hint follows the current tab, using the same name as the search
							// screen.
							String nameScreen = (String) map.get("name_screen");
							searchView.setQueryHint(nameScreen);
						}

						@Override
						public void onSubmit(String query) {
							if (!TextUtils.isEmpty(query)) {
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

	private void performSearch(String query) {
		if (TextUtils.isEmpty(query))
			return;

		hideKeyboard();

		Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(
				"TAG_FRAGMENT_SEARCH");
		// A search fragment already shown just reruns the query rather than adding another one.
		if (prevFragment != null) {
			YPYFragment yfragment = (YPYFragment) prevFragment;
			yfragment.startSearch(query);
		} else {
			HashMap<String, Object> map = getSearchScreenInfo();
			String nameScreen = (String) map.get("name_screen");

			boolean onlineApp = (configureModel != null)
					? configureModel.isOnlineApp()
					: false;
			setScreenTitle(nameScreen);

			setSearchMode(true);

			Bundle arguments = new Bundle();
			arguments.putInt("type", ((Integer) map.get("type")).intValue());
			arguments.putBoolean("allow_more", onlineApp);
			arguments.putString("search_data", query);
			// Search results skip the cache and turn off refresh; loading more still depends on
			// the app being online.
			arguments.putBoolean("read_cache", false);
			arguments.putBoolean("allow_refresh", false);
			arguments.putString("name_screen", nameScreen);
			showFragment("TAG_FRAGMENT_SEARCH", R.id.container,
					(String) map.get("name_fragment"), 0,
					arguments);
		}
	}

	private HashMap<String, Object> getSearchScreenInfo() {
		int indexCurrent = ((MainActivityBinding) viewBinding).viewPager
				.getCurrentItem();
		int indexLiveTvFragment = (liveTvFragment != null)
				? fragments.indexOf(liveTvFragment)
				: -1;
		int indexVideoFragment = (videoFragment != null)
				? fragments.indexOf(videoFragment)
				: -1;
		int indexPlaylistFragment = (playlistFragment != null)
				? fragments.indexOf(playlistFragment)
				: -1;
		int indexMusicFragment = (musicFragment != null)
				? fragments.indexOf(musicFragment)
				: -1;

		HashMap<String, Object> map = new HashMap<>();

		// The current pager index is matched against each tab's index, -1 for tabs never added; an
		// index that matches none falls back to radio search.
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

	private void expandBottomSheet() {
		if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

			if (dragDropFragment != null) {
				dragDropFragment.onExpanded();
			}
			setBottomSheetDraggable(false);
		}
	}

	private void onDragDropProgress(long progress, boolean playing, boolean update) {
		if (dragDropFragment != null) {
			dragDropFragment.updateProgress(progress, playing, update);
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
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys go to the drag-drop view only while the sheet is expanded, otherwise to
			// the system.
			if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				if (dragDropFragment != null) {
					dragDropFragment.volumeUp();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				if (dragDropFragment != null) {
					dragDropFragment.volumeDown();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			if (NetworkUtils.isOnline(this) && hasActivePlayer()) {
				sendPlayerAction(".action.ACTION_NEXT");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if (NetworkUtils.isOnline(this) && hasActivePlayer()) {
				sendPlayerAction(".action.ACTION_PREVIOUS");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			// PAUSE only acts while playing and PLAY only when prepared and not playing, so
			// sending a toggle never reverses the requested state.
			if (NetworkUtils.isOnline(this) && hasActivePlayer() && PlaybackManager.getInstance().isPlaying()) {
				sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (NetworkUtils.isOnline(this) && hasActivePlayer() && PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
				sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (NetworkUtils.isOnline(this) && hasActivePlayer()) {
				sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the selected tab so initializeScreen can restore it.
		if (viewBinding != null) {
			outState.putInt("view_pager_index",
					((MainActivityBinding) viewBinding).viewPager.getCurrentItem());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// restorePlaybackState runs once, on the first focus gain rather than in
			// initializeScreen, so the bottom sheet behavior is only created after the layout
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
