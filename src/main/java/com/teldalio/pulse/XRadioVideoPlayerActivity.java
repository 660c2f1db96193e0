/*
 * Plays one entry at a time from a list of videos passed in by intent or restored from saved
 * state, with overlay controls, a seek bar and a list of the entries below the player.
 * setupContent checks the list and index, wires the listeners and the list view, then hands the
 * current entry to playModel. The player's prepared, error and completion callbacks set the shared
 * prepared flag and the play button icon, and completion moves on to the next entry. Three
 * Handlers run the timed work: hiding the controls, polling progress every second for non-live
 * media, and releasing the orientation lock after a rotation. The portrait flag records the
 * requested layout, so back press leaves landscape before it closes the screen.
 */
package com.teldalio.pulse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.model.VideoModel;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import unnamed.ActivityVideoPlayerBinding;
import unnamed.LinkUtils;
import com.teldalio.pulse.R;
import unnamed.AppLogger;
import unnamed.NetworkUtils;
import com.warkiz.widget.OnSeekChangeListener;
import unnamed.VideoAdapter;

public class XRadioVideoPlayerActivity extends XRadioFragmentActivity<ActivityVideoPlayerBinding> implements View.OnClickListener {

    /**
     * Entry last accepted by playModel; used to retry playback, to detect live streams and to open
     * the info link.
     */
    private VideoModel currentVideo;
    /**
     * Position in videoList of the playing entry; skipVideo moves it and wraps it at both ends.
     */
    private int currentIndex;
    /**
     * Column width for the grid list, computed in setupGridLayout; it must be set before the
     * adapter is built, which is why setupRecyclerView calls setupGridLayout first.
     */
    private int itemWidth;
    /**
     * prepared is true from onVideoPrepared until an error, a completion or the next playModel
     * call; it gates seeking, progress polling and tap-to-show controls.
     */
    private boolean portrait = true, prepared;
    /**
     * resumeNeeded marks playback paused by onPause or by the user; userPaused stops
     * onActivityResumed from restarting a video the user paused.
     */
    private boolean resumeNeeded, userPaused;
    /**
     * Endpoint prefix for video links that are not absolute, read from the configure model in
     * setupRecyclerView.
     */
    private String baseUrl;

    /**
     * Each of the three handlers is cleared before it posts again, so each holds at most one
     * pending task.
     */
    private final Handler hideHandler = new Handler();
    private final Handler progressHandler = new Handler();
    private final Handler orientationHandler = new Handler();
    private ArrayList<VideoModel> videoList;

    private void scheduleHideControls() {
        // Clearing first makes repeated taps restart the 1.5 s countdown instead of stacking hide
        // tasks.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(() -> hideControls(), 1500);
    }

    private void scheduleOrientationReset() {
        try {
            // Removing the pending unlock makes the 3 s delay count from the latest rotation.
            orientationHandler.removeCallbacksAndMessages(null);
            orientationHandler.postDelayed(() -> unlockOrientation(), 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLiveStream() {
        String type = currentVideo != null ? currentVideo.getType() : null;
        // A null entry or empty type counts as not live; the match ignores case, so "LIVE" also
        // qualifies.
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("live");
    }

    private void updateProgress() {
        try {
            // Once prepared turns false this method stops rescheduling, which ends the one-second
            // polling loop.
            if (prepared) {
                long current = binding.videoView.getCurrentPosition();
                binding.tvCurrentTime.setText(formatDuration(current));
                long duration = binding.videoView.getDuration();
                binding.tvDuration.setText(formatDuration(duration));
                // The guard avoids dividing by zero while the duration is still unknown.
                if (duration > 0) {
                    // Progress is a percentage of elapsed time: position 30000 ms of 120000 ms
                    // gives 25.
                    binding.seekBar.setProgress((int) (((float) current / duration) * 100f));
                }
                scheduleProgressUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏控制条
     */
    private void hideControls() {
        setControlsVisible(false);
    }

    /**
     * 旋转后延时解锁
     */
    private void unlockOrientation() {
        // SENSOR lets the screen follow the device again after a forced portrait or landscape
        // request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void onVideoPrepared() {
        // Hiding the loading view also shows the controls, and scheduleHideControls below hides
        // them again after 1.5 s.
        setLoadingVisible(false); // 隐藏加载条
        setInfoVisible(false);
        prepared = true;
        binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_pause_outline)));
        binding.videoView.start();
        binding.videoView.setScaleType(ScaleType.FIT_XY);
        scheduleHideControls();
        scheduleProgressUpdate();
    }

    private boolean onVideoError(Exception e) {
        setLoadingVisible(false);
        binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_play_outline)));
        // With prepared false, pressing play calls playModel again, so the play button works as a
        // retry.
        prepared = false;
        showToastResId(R.string.info_play_video_error);
        setInfoVisible(true);
        return false;
    }

    private void onVideoCompleted() {
        binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_play_outline)));
        prepared = false;
        hideHandler.removeCallbacksAndMessages(null);
        // Progress is forced to full and the controls shown before skipVideo starts the next
        // entry, wrapping from the last to the first.
        binding.seekBar.setProgress(100);
        setControlsVisible(true);
        skipVideo(1); // 播放下一集
    }

    private void applyOrientationLayout(Configuration newConfig) {
        // A null configuration, or an orientation that is neither landscape nor portrait, leaves
        // the layout unchanged.
        if (newConfig != null) {
            try {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.btnExpand.setText(Html.fromHtml(getString(R.string.icon_exit_full_screen)));
                    // Landscape gives both the container and the video view the full screen;
                    // portrait gives them the fixed video_height_portrait_mode height.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    binding.videoContainer.setLayoutParams(rlp);
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    binding.videoView.setLayoutParams(videoParams);
                    portrait = false;
                    removeFakeBg();
                    // A rotation requested by btnExpand or handleBackPress is released to the
                    // sensor 3 s later.
                    scheduleOrientationReset();
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    binding.btnExpand.setText(Html.fromHtml(getString(R.string.icon_full_screen)));
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.video_height_portrait_mode));
                    binding.videoContainer.setLayoutParams(rlp);
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.video_height_portrait_mode));
                    binding.videoView.setLayoutParams(videoParams);
                    portrait = true;
                    removeFakeBg();
                    scheduleOrientationReset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindClickListeners() {
        binding.btnBack.setOnClickListener(this);
        binding.btnPlay.setOnClickListener(this);
        binding.btnExpand.setOnClickListener(this);
        binding.imgFake.setOnClickListener(this);
        binding.btnNext.setOnClickListener(this);
        binding.btnPrev.setOnClickListener(this);
        binding.btnInfo.setOnClickListener(this);
    }

    private void applyBackground() {
        try {
            UIConfigModel config = dataManager.getUiConfig();
            // Background mode 1 makes the root and the loading container transparent; any other
            // value, or no UI config, keeps the layout's own backgrounds.
            int bgMode = config != null ? config.getBgMode() : 0;
            if (bgMode == 1) {
                binding.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                if (loadingContainer != null) {
                    loadingContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFakeBg() {
        // Acts only when the loading container has children; it empties it and then calls
        // initViews again.
        if (loadingContainer != null && loadingContainer.getChildCount() > 0) {
            loadingContainer.removeAllViews();
            initViews();
        }
    }

    @Override
    protected ActivityVideoPlayerBinding createBinding() {
        return ActivityVideoPlayerBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onBeforeCreate() {
        super.onBeforeCreate();
        // The Android Window API requires requestFeature to run before content is added, so this
        // belongs in the pre-create hook.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setupContent() {
        super.setupContent();

        Intent intent = getIntent();
        if (intent != null) {
            videoList = intent.getParcelableArrayListExtra("list_model");
            // A missing index extra defaults to -1, which fails the range check below.
            currentIndex = intent.getIntExtra("currentIndex", -1);
        }
        // Saved state overrides the intent so a recreated screen keeps the entry the user had
        // reached.
        if (savedState != null && savedState.containsKey("list_model")) {
            videoList = savedState.getParcelableArrayList("list_model");
            currentIndex = savedState.getInt("currentIndex");
        }
        int size = videoList != null ? videoList.size() : 0;
        // An empty list or an out-of-range index shows an error and leaves through
        // handleBackPress.
        if (size == 0 || currentIndex < 0 || currentIndex >= size) {
            showToastResId(R.string.info_play_video_error);
            handleBackPress();
            return;
        }

        applyBackground();
        bindClickListeners();

        binding.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // 停止拖动，更新播放器当前位置
                try {
                    // Seeking is ignored until the player has prepared.
                    if (prepared) {
                        long duration = binding.videoView.getDuration();
                        if (duration > 0) {
                            // Maps the bar's percentage back to milliseconds: progress 40 of a
                            // 90000 ms video seeks to 36000 ms.
                            int position = (int) (indicatorSeekBar.getProgress() * duration / 100f);
                            binding.videoView.seekTo(position);
                        } else {
                            // With no known duration the bar cannot map to a position, so it goes
                            // back to zero.
                            binding.seekBar.setProgress(0); // 重置进度条
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        setupPlayerListeners();

        setupRecyclerView();

        // Playback starts only after the listeners and the adapter are in place, so the prepared
        // callback finds them ready.
        playModel(videoList.get(currentIndex));

        // Applies the layout for the starting orientation, since onConfigurationChanged runs only
        // on later changes.
        applyOrientationLayout(getResources().getConfiguration());
    }

    private void setupRecyclerView() {
        UIConfigModel config = dataManager.getUiConfig();
        ConfigureModel configureModel = dataManager.getConfigure();
        baseUrl = configureModel != null ? configureModel.getUrlEndPoint() : null;
        // With no UI config, layout mode 2 is used.
        int uiDetailGroup = config != null ? config.getUiDetailGroup() : 2;
        setupGridLayout(uiDetailGroup); // 设置布局模式
        VideoAdapter adapter = new VideoAdapter(this,
                videoList, baseUrl, itemWidth, uiDetailGroup);
        adapter.setDetailMode(true);
        // A tapped entry goes straight to playModel.
        adapter.setOnItemClickListener(model -> {
            playModel(model);
        });
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * 播放前一个、下一集视频
     *
     * @param offset 偏移数
     */
    public void skipVideo(int offset) {
        try {
            int size = videoList != null ? videoList.size() : 0;
            // An empty or null list leaves the index unchanged and plays nothing.
            if (size > 0) {
                currentIndex += offset;
                // Wraps at the ends: with 5 entries, index 0 plus -1 gives 4, and index 4 plus 1
                // gives 0.
                if (currentIndex < 0) {
                    currentIndex = size - 1;
                }
                if (currentIndex >= size) {
                    currentIndex = 0;
                }
                playModel(videoList.get(currentIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty link or no network closes the screen through handleBackPress. In landscape this only
     * returns to portrait, so the screen stays open.
     */
    private void playModel(VideoModel model) {
        if (model == null || TextUtils.isEmpty(model.getLinkVideo())) {
            showToastResId(R.string.info_play_video_error);
            handleBackPress();
            return;
        }
        if (!NetworkUtils.isOnline(this)) {
            showToastResId(R.string.info_lose_internet);
            handleBackPress();
            return;
        }
        // Resets the state before loading: prepared false, play icon shown, and the loading view
        // shown, which hides the controls.
        currentVideo = model;
        binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_play_outline)));
        prepared = false;
        setLoadingVisible(true);
        setInfoVisible(true);

        // 设置 名称
        if (!TextUtils.isEmpty(model.getName())) {
            binding.tvTitle.setText(model.getName());
        } else {
            binding.tvTitle.setText(R.string.app_name);
        }

        // 是否 直播
        String type = model.getType();
        // Live entries show the live badge and disable the seek bar, since they have no fixed
        // position to seek to.
        boolean isLiveStream = !TextUtils.isEmpty(type) && type.equalsIgnoreCase("live");
        binding.tvLive.setVisibility(isLiveStream ? View.VISIBLE : View.GONE);

        // The info button appears only when a website link exists, matching the check in onClick.
        binding.btnInfo.setVisibility(TextUtils.isEmpty(model.getUrlWebsite()) ? View.GONE : View.VISIBLE);

        binding.tvDuration.setText(R.string.empty_duration);
        binding.tvCurrentTime.setText(R.string.empty_duration);
        binding.seekBar.setProgress(0);
        binding.seekBar.setEnabled(!isLiveStream);
        try {
            // Any running video is stopped before the new path is set.
            if (binding.videoView.isPlaying()) {
                binding.videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String videoUrl = model.getLinkVideo();
            // Links not starting with "http" (this includes "https") are treated as file names:
            // "clip.mp4" becomes baseUrl followed by "uploads/video_files/clip.mp4".
            if (!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("http")) {
                videoUrl = baseUrl + "uploads/video_files/" + videoUrl;
            }
            AppLogger.debug("sreamingpulse", "======>linkVideo=" + videoUrl);
            // Preparation then reports back through the listeners set in setupPlayerListeners,
            // which call onVideoPrepared or onVideoError.
            binding.videoView.setVideoPath(videoUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting the path closes the screen the same way as an empty link.
            handleBackPress();
        }
    }

    public void setupGridLayout(int uiDetailGroup) {
        try {
            int hMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
            int vMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);

            // Two columns with three margins: a 1080 px screen with a 24 px margin gives (1080 -
            // 72) / 2 = 504 px per item.
            itemWidth = (int) ((getScreenWidth() - 3F * hMargin) / 2F);
            Drawable horizontalDivider = null; // 默认为null
            Drawable verticalDivider = null; // 默认为null
            // Modes 2 and 4 use a single-column list, with mode 4 adding a small divider; modes 1
            // and 3 use a two-column grid with a large or small divider; other values set up
            // neither here.
            if (uiDetailGroup == 2 || uiDetailGroup == 4) {
                if (uiDetailGroup == 4) {
                    horizontalDivider = getDrawableCompat(R.drawable.alpha_divider_small_verti);
                }
                setupLinearRecyclerView(binding.recyclerView, horizontalDivider);
            } else if (uiDetailGroup == 3 || uiDetailGroup == 1) {
                try {
                    if (uiDetailGroup == 1) {
                        verticalDivider = getDrawableCompat(R.drawable.alpha_divider_large_verti);
                    } else {
                        verticalDivider = getDrawableCompat(R.drawable.alpha_divider_small_verti);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setupGridRecyclerView(binding.recyclerView, 2, verticalDivider, null);
                GridLayoutManager manager = (GridLayoutManager) binding.recyclerView.getLayoutManager();
                if (manager != null) {
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 视图类型为 -1 的条目占满整行
                            RecyclerView.Adapter adapter = binding.recyclerView.getAdapter();
                            // Items whose view type is -1 take both columns; all other items take
                            // one.
                            if (adapter != null && adapter.getItemViewType(position) == -1) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                }
            }
            // Every mode except 2 gets padding: small_margin on the left and right, dialog_margin
            // at the top.
            if (uiDetailGroup != 2) {
                binding.recyclerView.setPadding(vMargin, hMargin, vMargin, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three control regions always change together.
     */
    private void setControlsVisible(boolean isVisible) {
        binding.controlTop.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.controlCenter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.controlBottom.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setInfoVisible(boolean isVisible) {
        binding.infoLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean isVisible) {
        binding.loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The loading view and the controls never show together: showing one hides the other.
        setControlsVisible(!isVisible);
    }

    private void setupPlayerListeners() {
        /**
         * 准备完成
         */
        binding.videoView.setOnPreparedListener(() -> {
            onVideoPrepared();
        });

        /**
         * 出错
         */
        binding.videoView.setOnErrorListener(e -> onVideoError(e));

        /**
         * 播放完成
         */
        binding.videoView.setOnCompletionListener(() -> {
            onVideoCompleted();
        });
    }

    private void scheduleProgressUpdate() {
        progressHandler.removeCallbacksAndMessages(null);
        // For live streams the pending update has just been removed and nothing is posted again,
        // so polling stops.
        if (isLiveStream()) {
            return; // LIVE 不需要更新进度
        }
        progressHandler.postDelayed(() -> updateProgress(), 1000);
    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public boolean handleBackPress() {
        // In landscape, back press only forces portrait and schedules the unlock; the screen
        // finishes only when already in portrait.
        if (!portrait) {
            portrait = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            scheduleOrientationReset(); //解锁
            return true;
        }
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so a recreated screen falls back to the intent extras.
        if (videoList != null && videoList.size() > 0) {
            // ArrayList.clone is shallow: the saved list is new, but it holds the same model
            // objects.
            outState.putParcelableArrayList("list_model", (ArrayList<? extends Parcelable>) videoList.clone());
            outState.putInt("currentIndex", currentIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            paused = true;
            // resumeNeeded is set only if the video was playing, so a video that was paused or
            // loading stays that way on return.
            if (binding.videoView.isPlaying()) { // 暂停
                resumeNeeded = true;
                binding.videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        try {
            // Resumes only after a lifecycle pause; after a user pause resumeNeeded stays true so
            // the play button can still resume later.
            if (resumeNeeded && !userPaused) {
                resumeNeeded = false;
                binding.videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Detaching the adapter before clearing the list stops the list view from reading
            // entries that are being removed.
            binding.recyclerView.setAdapter(null);
            if (videoList != null) {
                videoList.clear();
                videoList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing every pending task keeps the delayed hide, progress and unlock work from
        // touching views after destroy.
        orientationHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        try {
            binding.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void setUpExtraLayout() {
        attachExtraLayout(binding.extraContainer);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();

        if (i == R.id.btn_back) {
            handleBackPress();
        } else if (i == R.id.img_fake) {
            // Taps on the video surface bring back the controls only once playback is prepared,
            // restarting the hide timer.
            if (prepared) { // 已经播放
                setControlsVisible(true);
                scheduleHideControls();
            }
        } else if (i == R.id.btn_info) {
            if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getUrlWebsite())) {
                LinkUtils.openUrl(this, currentVideo.getUrlWebsite()); // 跳转url
            }
        } else if (i == R.id.btn_play) {
            try {
                if (!prepared) {
                    // When not prepared (loading failed or finished), play reloads the current
                    // entry; a null entry makes playModel close the screen.
                    playModel(currentVideo); // 重试播放
                } else {
                    if (binding.videoView.isPlaying()) { // 暂停
                        resumeNeeded = true;
                        userPaused = true;
                        // Pausing keeps the controls on screen by cancelling the pending hide; the
                        // info layout stays visible only for live streams.
                        binding.videoView.pause();
                        hideHandler.removeCallbacksAndMessages(null);
                        setControlsVisible(true);
                        binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_play_outline)));
                        setInfoVisible(isLiveStream());
                    } else if (resumeNeeded) {
                        resumeNeeded = false;
                        userPaused = false;
                        if (isLiveStream()) {
                            // A paused live stream is reloaded from its link instead of resuming
                            // from a stale position.
                            playModel(currentVideo); // 在直播中,重新从url播放
                        } else {
                            binding.btnPlay.setText(Html.fromHtml(getString(R.string.icon_pause_outline)));
                            binding.videoView.start(); // 恢复播放
                            scheduleHideControls();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == R.id.btn_expand) {
            try {
                // The portrait flag flips at once; the configuration change then calls
                // applyOrientationLayout, which schedules the release of the fixed orientation.
                if (portrait) {
                    portrait = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    portrait = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == R.id.btn_next) {
            skipVideo(1);
        } else if (i == R.id.btn_prev) {
            skipVideo(-1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the same layout code used at start-up, so the layout stays in step with the current
        // orientation.
        applyOrientationLayout(newConfig); // 控制控件显示、布局尺寸
    }

}
