/*
 * Runs a single-station radio player screen. It shows the current station's name, track text,
 * artwork and link buttons, and controls playback by sending action strings to the player. When
 * the player broadcasts actions back, onPlayerAction redraws the screen from them. setupContent
 * builds everything in a fixed order: action bar and drawer, background mode, click listeners,
 * audio manager, player mode, station details, then the player receiver, and finally either a
 * restored state or a first toggle of playback. uiPlayerMode and bgMode come from the UI config
 * and are shared by artwork loading, cover rotation and history mode, and a navigation drawer, a
 * history fragment and the hardware volume and media keys are handled here as well.
 */
package com.teldalio.pulse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;
import com.teldalio.pulse.fragment.FragmentHistory;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.NetworkUtils;
import com.teldalio.pulse.R;
import unnamed.SingleRadioMainBinding;
import unnamed.PlayerManager;
import unnamed.PreferenceStore;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.warkiz.widget.OnSeekChangeListener;
import unnamed.LinkUtils;
import unnamed.StreamPlayer;
import androidx.core.content.ContextCompat;

/**
 * Serves as the listener for both drawer menu selections and taps on the player's buttons.
 */
public class XSingleRadioMainActivity extends XRadioFragmentActivity<SingleRadioMainBinding>
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Player layout mode. It stays 3 until setupContent reads the UI config, and is also 3 when no
     * config exists. Modes 2, 3, 5 and 6 use the round cover and the rest use the rectangular one;
     * only mode 3 spins the cover.
     */
    private int uiPlayerMode = 3;
    /**
     * Background mode from the UI config, 0 when there is none. Mode 1 makes the player background
     * transparent and shows blurred artwork under an overlay; mode 0 keeps the overlay hidden.
     */
    private int bgMode;

    /**
     * Obtained in setupContent. Every volume method reads and writes the music stream through it,
     * so they only take effect once it is set.
     */
    private AudioManager audioManager;

    /**
     * Menu icon used as the up indicator while the drawer is unlocked; history mode swaps in
     * homeIndicator instead.
     */
    private Drawable homeIcon;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Built once in setupContent and reused for every artwork load: the circle crop for round
     * covers, the blur for the background in mode 1.
     */
    private CropCircleTransformation circleTransform;
    private BlurTransformation blurTransform;
    /**
     * The running cover spin, or null when none runs. startRotation and stopRotation cancel it
     * before dropping it, so at most one spin is attached to the cover.
     */
    private RotateAnimation rotateAnimation;


    public String apiKey;
    /**
     * Read from the configure model in initActionBar, or null without one. It is passed to
     * getArtWork to build artwork addresses.
     */
    public String urlEndPoint;

    /**
     * Lets the anonymous seek-bar listener in setupContent reach the audio manager.
     */
    static AudioManager getAudioManager(XSingleRadioMainActivity activity) {
        return activity.audioManager;
    }

    // Swallows touches so they don't reach the views underneath
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * A player with a prepared stream is toggled. Otherwise playRadio runs, which may first ask
     * for a permission or stop because there is no network.
     */
    private void togglePlayback() {
        if (PlayerManager.getInstance().isPrepared()) {
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            playRadio();
        }
    }

    /**
     * Clears the view's animation, cancels the object and nulls the field, so a second call finds
     * nothing to do. Exceptions are printed, not thrown.
     */
    private void stopRotation() {
        try {
            if (rotateAnimation != null) {
                binding.layoutContent.layoutPlayer.imgCover.clearAnimation();
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no artwork source exists. The default image's shape follows uiPlayerMode, and the
     * background is emptied with its overlay hidden so no stale blurred image remains.
     */
    private void resetCoverImage() {
        if (uiPlayerMode == 2 || uiPlayerMode == 3 || uiPlayerMode == 5 || uiPlayerMode == 6) {
            binding.layoutContent.layoutPlayer.imgCover.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            binding.layoutContent.layoutPlayer.imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
        }
        binding.layoutContent.imgBackground.setImageResource(R.drawable.background_transparent);
        binding.layoutContent.backgroundOverlay.setVisibility(View.GONE);
    }

    private void initActionBar() {
        // May be null; then urlEndPoint and apiKey below stay null.
        ConfigureModel config = dataManager.getConfigure();

        removeActionBarElevation();

        {
            // A transparent toolbar lets the player background show behind it.
            setupToolbar(Color.TRANSPARENT);
            setActionBarTitleRes(R.string.title_home_screen);
        }

        urlEndPoint = config != null ? config.getUrlEndPoint() : null;
        apiKey = config != null ? config.getApiKey() : null;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);


            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Starts with the drawer unlocked and the menu icon shown. Skipped, like the lines
            // above, when there is no support action bar.
            setDrawerLocked(false);
        }
    }

    /**
     * The activity handles all nine player buttons; onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        binding.layoutContent.layoutPlayer.fbPlay.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnFacebook.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnWhatsApp.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnInstagram.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnWebsite.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnTwitter.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnShare.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnTv.setOnClickListener(this);
        binding.layoutContent.layoutPlayer.btnHistory.setOnClickListener(this);
    }

    private void applyBackgroundMode() {
        try {

            // Sets bgMode before bindRadioDetails and loadArtwork read it. An exception is only
            // printed and leaves bgMode at its previous value.
            UIConfigModel uiConfigModel = dataManager.getUiConfig();

            bgMode = uiConfigModel != null ? uiConfigModel.getBgMode() : 0;

            // In mode 1 both the player and loading backgrounds go transparent, so the blurred
            // artwork in imgBackground shows through.
            if (bgMode == 1) {
                binding.layoutContent.layoutPlayer.playerBackground.setBackgroundColor(Color.TRANSPARENT);
                if (loadingContainer != null) {
                    loadingContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // The toggle ties the drawer to the toolbar's navigation button.
        drawerToggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Toolbar navigation clicks go to onBackNavigation, which decides between closing search,
        // opening the drawer or going back.
        drawerToggle.setToolbarNavigationClickListener(this::onBackNavigation);

        {
            View navigationHeader = binding.navigationView.getHeaderView(0);
            TextView tvVersion = navigationHeader.findViewById(R.id.tv_version);
            // The drawer header shows the app's version name through the format string.
            tvVersion.setText(String.format(getString(R.string.format_version), NetworkUtils.getVersionName(this)));


            Menu menu = binding.navigationView.getMenu();

            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://www.facebook.com/ExampleRadio/"));
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty("https://www.instagram.com/exampleradio/?hl=en"));
            menu.findItem(R.id.action_visit_website).setVisible(!TextUtils.isEmpty("https://radio.example"));
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty("https://twitter.com/ExampleRadio"));
            menu.findItem(R.id.action_whats_app).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_donation).setVisible(!TextUtils.isEmpty("https://radio.example/main/submitting-your-radio-station/"));
            // The ad-settings entry appears only when the consent information reports that a form
            // is available.
            menu.findItem(R.id.action_setting_ads).setVisible(UserMessagingPlatform.getConsentInformation(this).isConsentFormAvailable());
        }

        binding.navigationView.setNavigationItemSelectedListener(this);

        // With the drawer indicator disabled, the toolbar shows the up indicator set by
        // setDrawerLocked, and its clicks reach the listener set above.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Only mode 3 spins; in every other mode this returns without touching the cover.
     */
    private void startRotation() {
        try {
            if (uiPlayerMode == 3) {
                if (rotateAnimation != null) {
                    binding.layoutContent.layoutPlayer.imgCover.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }

                // Rotates about the view's centre from 0 to 2160 degrees, which is six full turns.
                rotateAnimation = new RotateAnimation(0, 360 * 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean started;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // Starts the clock on the first drawn frame
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                // Each run lasts 180000 ms, or 3 minutes, for six turns, so the cover makes one
                // turn every 30 seconds. With 1000 repeats the animation plays 1001 times, about
                // 50 hours, before it ends.
                rotateAnimation.setDuration(60000 * 3);
                rotateAnimation.setRepeatCount(1000);

                binding.layoutContent.layoutPlayer.imgCover.startAnimation(rotateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the player from the data manager's current radio. With no current radio, nothing here
     * changes.
     */
    private void bindRadioDetails() {
        try {
            RadioModel radioModel = dataManager.getCurrentRadio();
            if (radioModel != null) {

                updateRadioTitle();
                // The artwork address is built from urlEndPoint, so initActionBar must already
                // have run.
                loadArtwork(radioModel.getArtWork(urlEndPoint));


                {
                    String link = radioModel.getUrlFacebook();
                    // Each link button's layout is hidden when its link is null or empty. This
                    // matches onClick, which opens a link only when it is non-empty.
                    binding.layoutContent.layoutPlayer.layoutFacebook.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
                }

                {
                    String link = radioModel.getUrlTwitter();
                    binding.layoutContent.layoutPlayer.layoutTwitter.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
                }

                {
                    String link = radioModel.getUrlWebsite();
                    binding.layoutContent.layoutPlayer.layoutWebsite.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
                }

                {
                    String link = radioModel.getUrlInstagram();
                    binding.layoutContent.layoutPlayer.layoutInstagram.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
                }

                {
                    // The messaging button shows only when the station has a WhatsApp number,
                    // and onClick sends to that number.
                    String link = radioModel.getWhatsAppNumber();
                    binding.layoutContent.layoutPlayer.layoutWhatsApp.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
                }

                // The TV button is hidden in the no-video UI. The history button is shown only
                // when uiHistory is above 0. A missing config counts as false and 0 for both.
                UIConfigModel model = dataManager.getUiConfig();
                boolean isNoVideoUI = model != null && model.isNoVideoUI();
                int uiHistory = model != null ? model.getUiHistory() : 0;

                binding.layoutContent.layoutPlayer.layoutTv.setVisibility(isNoVideoUI ? View.GONE : View.VISIBLE);
                binding.layoutContent.layoutPlayer.layoutHistory.setVisibility(uiHistory > 0 ? View.VISIBLE : View.GONE);

                if (uiHistory > 0) {
                    // With history enabled, touches on img_touch are swallowed; with it disabled,
                    // the history container is hidden.
                    findViewById(R.id.img_touch).setOnTouchListener(XSingleRadioMainActivity::consumeTouch);
                } else {
                    binding.layoutContent.historyContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive time shows the formatted remaining time. Zero or a negative time sets "00:00" but
     * hides the label with INVISIBLE, so the layout keeps its space.
     */
    private void updateSleepTimer(long time) {
        binding.layoutContent.layoutPlayer.tvSleepTimer.setVisibility(time > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.layoutContent.layoutPlayer.tvSleepTimer.setText(time > 0 ? formatDuration(time) : "00:00");
    }

    /**
     * Switches to history mode, which locks the drawer and hides the background, then shows the
     * history fragment in the container.
     */
    private void openHistory() {
        setActionBarTitleRes(R.string.title_tab_history);

        setHistoryMode(true);
        int historyType = 13;

        Bundle bundle = new Bundle();
        // The bundle passes type 13 together with flags for offline data, refresh and no-data
        // display, for FragmentHistory to read.
        bundle.putInt("type", historyType);
        bundle.putBoolean("offline_data", true);

        bundle.putBoolean("allow_refresh", false);
        bundle.putBoolean("allow_show_no_data", false);

        String tag = getFirstFragmentTag();
        // Without an earlier fragment tag, the history is added with 0; otherwise it is added by
        // the existing first tag. onPlayerAction later looks up this same tag to refresh the list.
        if (TextUtils.isEmpty(tag)) {
            addFragment("TAG_FRAGMENT_SINGLE_HISTORY", R.id.container, FragmentHistory.class.getName(), 0, bundle);
        } else {
            addFragmentByTag("TAG_FRAGMENT_SINGLE_HISTORY", R.id.container, FragmentHistory.class.getName(), tag, bundle);
        }
    }

    // Collapses an open search first, opens the drawer on the root screen, otherwise goes back
    private void onBackNavigation(View view) {
        if (searchView != null
                && !searchView.isIconified()) {
            collapseSearchView();
            return;
        }

        // An empty fragment list means no pushed screen such as history, so the button opens the
        // drawer. A null list skips straight to handleBackPress.
        if (fragments != null
                && fragments.size() == 0
                && !binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.openDrawer(Gravity.START);
            return;
        }

        handleBackPress();
    }


    /**
     * Locked keeps the drawer closed and shows homeIndicator; unlocked lets it open and shows the
     * menu icon. Nothing changes without a support action bar.
     */
    public void setDrawerLocked(boolean locked) {
        if (getSupportActionBar() != null) {

            if (locked) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
            } else {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
            }
        }
    }

    /**
     * Example: with bgMode 1 and isHistory false, history is hidden while the background and
     * overlay are shown. With bgMode 0 the overlay stays hidden either way. Leaving history resets
     * the title, while entering keeps the title openHistory set.
     */
    public void setHistoryMode(boolean isHistory) {
        binding.layoutContent.historyContainer.setVisibility(isHistory ? View.VISIBLE : View.GONE);
        binding.layoutContent.imgBackground.setVisibility(isHistory ? View.GONE : View.VISIBLE);
        binding.layoutContent.backgroundOverlay.setVisibility(isHistory ? View.GONE : bgMode == 1 ? View.VISIBLE : View.GONE);

        setDrawerLocked(isHistory);

        if (!isHistory) {
            setActionBarTitleRes(R.string.title_home_screen);
        }
    }


    /**
     * Loading hides the play button with INVISIBLE and stops the bars. Ending loading only hides a
     * visible progress view; the play button returns when setPlayingState runs.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            binding.layoutContent.layoutPlayer.fbPlay.setVisibility(View.INVISIBLE);

            binding.layoutContent.layoutPlayer.progressLoading.setVisibility(View.VISIBLE);
            binding.layoutContent.layoutPlayer.progressLoading.show();

            // Checked first, so stopBars only runs on an equalizer that is animating.
            if (binding.layoutContent.layoutPlayer.equalizerView.isAnimating()) {
                binding.layoutContent.layoutPlayer.equalizerView.stopBars();
            }
        } else if (binding.layoutContent.layoutPlayer.progressLoading.getVisibility() == View.VISIBLE) {
            binding.layoutContent.layoutPlayer.progressLoading.hide();
            binding.layoutContent.layoutPlayer.progressLoading.setVisibility(View.INVISIBLE);
        }
    }

    public void playModel(RadioModel radioModel) {
        try {
            // A play action is sent only when selectModel reports the first play of this model. If
            // selection throws, the player is sent a stop so it does not stay half prepared.
            boolean isFirstPlaying = PlayerManager.getInstance().selectModel(radioModel);
            if (isFirstPlaying) {
                sendPlayerAction(".action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendPlayerAction(".action.ACTION_STOP");
        }
    }


    /**
     * The guards run in order: a pending permission request, no network, then an already prepared
     * player. Only after all three does it start the cached list under key 9, beginning with its
     * first station.
     */
    public void playRadio() {
        // A true result returns here; onRequestPermissionsResult with code 101 calls playRadio
        // again.
        if (requestPermissionIfNeeded()) return;

        // When offline, a prepared player is told to stop, the user is asked to connect, and
        // nothing new starts.
        if (!NetworkUtils.isOnline(this)) {
            if (PlayerManager.getInstance().isPrepared()) {
                sendPlayerAction(".action.ACTION_STOP");
            }
            showToastResId(R.string.info_connect_to_play);
            return;
        }

        // An already prepared player is left alone here; togglePlayback is the path that pauses or
        // resumes it.
        if (PlayerManager.getInstance().isPrepared()) {
            return;
        }

        // A missing or empty list means nothing plays and no message is shown.
        ArrayList<RadioModel> featuredList = (ArrayList<RadioModel>) dataManager.getCachedList(9);
        if (featuredList != null && featuredList.size() > 0) {
            // The player gets a shallow copy from ArrayList.clone. Later changes to the cached
            // list do not reorder the playlist, but the RadioModel objects are shared.
            ArrayList<RadioModel> tempList = (ArrayList<RadioModel>) featuredList.clone();
            PlayerManager.getInstance().setPlaylist(tempList);

            RadioModel radioModel = featuredList.get(0);
            playModel(radioModel);

            updateRadioTitle();
        }
    }


    /**
     * The name and info lines show stream metadata when track info exists, the station's name and
     * tags when it doesn't, and the unknown string in both lines when there is no current radio.
     */
    public void updateRadioTitle() {
        try {
            RadioModel radioModel = dataManager.getCurrentRadio();

            binding.layoutContent.layoutPlayer.tvRadioName.setSelected(true);
            if (radioModel != null) {
                StreamPlayer.TrackInfo info = PlayerManager.getInstance().getTrackInfo();

                if (info != null) {

                    String trackTitle = info.title;
                    // Stream metadata wins. An empty title or artist falls back to the station
                    // name or tags.
                    String title = TextUtils.isEmpty(trackTitle) ? radioModel.getName() : trackTitle;

                    String trackArtist = info.artist;
                    String desc = TextUtils.isEmpty(trackArtist) ? radioModel.getTags() : trackArtist;

                    binding.layoutContent.layoutPlayer.tvRadioName.setText(title);
                    binding.layoutContent.layoutPlayer.tvRadioInfo.setText(desc);
                } else {
                    binding.layoutContent.layoutPlayer.tvRadioName.setText(radioModel.getName());
                    binding.layoutContent.layoutPlayer.tvRadioInfo.setText(radioModel.getTags());
                }
            } else {
                binding.layoutContent.layoutPlayer.tvRadioName.setText(R.string.title_unknown);
                binding.layoutContent.layoutPlayer.tvRadioInfo.setText(R.string.title_unknown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on ACTION_COMPLETE; the info line is emptied under the ended title.
     */
    public void showRadioEnded() {
        binding.layoutContent.layoutPlayer.tvRadioName.setText(R.string.info_radio_ended_title);
        binding.layoutContent.layoutPlayer.tvRadioInfo.setText("");
    }

    /**
     * Always shows the play button again, undoing the INVISIBLE set by setLoading(true). The icon
     * and equalizer follow isPlaying, and the cover spins or stops only in mode 3.
     */
    public void setPlayingState(boolean isPlaying) {
        binding.layoutContent.layoutPlayer.fbPlay.setVisibility(View.VISIBLE);

        int iconResourceId = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        binding.layoutContent.layoutPlayer.fbPlay.setImageResource(iconResourceId);

        if (isPlaying) {
            binding.layoutContent.layoutPlayer.equalizerView.animateBars();
        } else {
            binding.layoutContent.layoutPlayer.equalizerView.stopBars();
        }

        if (uiPlayerMode == 3) {
            if (isPlaying) {
                startRotation();
            } else {
                stopRotation();
            }
        }
    }

    /**
     * Syncs the seek bar with the music stream, using the stream's maximum index as the bar's max
     * and its current index as the progress. Exceptions are printed and leave the bar unchanged.
     */
    public void updateVolumeBar() {
        try {

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            binding.layoutContent.layoutPlayer.seekBarVolume.setMax(maxVolume);
            binding.layoutContent.layoutPlayer.seekBarVolume.setProgress(currentVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the app not running and drops the receiver and sleep timer first. It then stops an
     * active player through an action, or releases the manager directly when nothing is active,
     * and only then does the base exit.
     */
    @Override
    public void onBeforeExit() {
        PreferenceStore.setAppRunning(this, false);
        unregisterPlayerReceiver();
        clearSleepTimer();

        if (isPlayerActive()) {
            sendPlayerAction(".action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }

        super.onBeforeExit();
    }

    /**
     * After the base handling, the volume bar and both volume icons are mirrored horizontally with
     * scaleX -1.
     */
    @Override
    public void onRtlChanged() {
        super.onRtlChanged();

        binding.layoutContent.layoutPlayer.seekBarVolume.setScaleX(-1f);
        binding.layoutContent.layoutPlayer.imgVolumeDown.setScaleX(-1f);
        binding.layoutContent.layoutPlayer.imgVolumeUp.setScaleX(-1f);
    }

    @Override
    public void setupContent() {
        // homeIcon must be set before super.setupContent and initActionBar, because
        // setDrawerLocked(false) installs it as the up indicator.
        homeIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);

        super.setupContent();
        PreferenceStore.setAppRunning(this, true);
        setExitOnBack(true);

        // Drops any receiver and sleep timer left from before; registerPlayerReceiver near the end
        // registers again once the views are ready.
        unregisterPlayerReceiver();
        clearSleepTimer();

        // Order matters: initActionBar sets urlEndPoint before bindRadioDetails builds artwork
        // addresses, and applyBackgroundMode sets bgMode before any artwork is loaded.
        initActionBar();

        setupNavigationDrawer();

        setupExtraViews();

        applyBackgroundMode();

        bindClickListeners();

        circleTransform = new CropCircleTransformation();
        // The blurred background transformation is built with the arguments 15 and 3.
        blurTransform = new BlurTransformation(15, 3);

        // Must be set before updateVolumeBar below, the volume keys and the seek bar listener use
        // it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        updateVolumeBar();

        {
            UIConfigModel uiConfigModel = dataManager.getUiConfig();
            // Read after the drawer setup and before bindRadioDetails, so the first artwork load
            // already uses the right cover shape.
            uiPlayerMode = uiConfigModel != null ? uiConfigModel.getUiPlayer() : 3;
        }

        bindRadioDetails();

        {
            // The equalizer bars get a 2000 ms animation and start stopped; setPlayingState(true)
            // starts them.
            binding.layoutContent.layoutPlayer.equalizerView.setAnimationDuration(2000);
            binding.layoutContent.layoutPlayer.equalizerView.stopBars();
        }

        binding.layoutContent.layoutPlayer.seekBarVolume.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The volume is applied only when the finger lifts, using the bar's progress.
                // Flags 0 set it without showing the system volume UI.
                getAudioManager(XSingleRadioMainActivity.this).setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
            }
        });

        registerPlayerReceiver();

        // On a restored instance, the screen mirrors a running player's state and track artwork.
        // On a fresh start, togglePlayback either toggles a prepared player or begins the featured
        // list.
        if (savedState != null) {
            if (isPlayerActive()) {
                setPlayingState(PlayerManager.getInstance().isPlaying());

                StreamPlayer.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
                String artWork = info != null ? info.artworkUrl : null;
                loadArtwork(artWork);
            }
        } else {
            togglePlayback();
        }

        // Mode 0 hides the overlay; loadArtwork shows it only in mode 1.
        if (bgMode == 0) {
            binding.layoutContent.backgroundOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        // Volume can change while the activity is away, so the bar is resynced on each resume.
        updateVolumeBar();
    }

    @Override
    public void onPlayerAction(String action, long data) {
        // The first three checks are independent ifs. The checks after them form one else-if
        // chain, so at most one of those branches runs per action.
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
        }

        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        }

        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            updateRadioTitle();
            // loadArtwork(null) falls back to the current model's artwork, so the cover reverts to
            // the station image, or to the defaults when there is none.
            loadArtwork(null);
        }

        // Completion puts the ended message in place of the title and reverts the artwork the same
        // way.
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            showRadioEnded();
            loadArtwork(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {

            setPlayingState(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {

            setPlayingState(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {

            // Stop and error both show the play icon and hide the sleep timer label. Only an error
            // shows a toast, chosen by connectivity: the play error when online, the connect
            // message when offline.
            setPlayingState(false);

            binding.layoutContent.layoutPlayer.tvSleepTimer.setVisibility(View.INVISIBLE);

            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                showToastResId(NetworkUtils.isOnline(this) ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateRadioTitle();
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer(data);
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_HISTORY")) {
            // Refreshes the list only if the fragment that openHistory added under this tag is
            // present.
            FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_SINGLE_HISTORY");
            if (fragmentHistory != null) {
                fragmentHistory.refreshData();
            }
        }
    }

    @Override
    public void loadArtwork(String src) {
        // The cover gets a shape matching uiPlayerMode, with a default image as placeholder. Mode
        // 1 also puts a blurred copy in the background. With no source at all, both are reset.
        try {
            String srcModel;
            RadioModel radioModel;
            // Without an image given, falls back to the current item's artwork
            if (TextUtils.isEmpty(src)) {
                // Uses the player's current model, which may differ from the data manager's
                // current radio.
                radioModel = (RadioModel) PlayerManager.getInstance().getCurrentModel();
                srcModel = radioModel != null ? radioModel.getArtWork(urlEndPoint) : null;

                if (!TextUtils.isEmpty(srcModel)) {
                    src = srcModel;
                }
            }

            if (!TextUtils.isEmpty(src)) {
                if (uiPlayerMode == 2 || uiPlayerMode == 3 || uiPlayerMode == 5 || uiPlayerMode == 6) {
                    GlideImageLoader.displayImage(this, binding.layoutContent.layoutPlayer.imgCover, src, circleTransform, R.drawable.ic_big_circle_img_default);
                } else {
                    GlideImageLoader.displayImage(this, binding.layoutContent.layoutPlayer.imgCover, src, R.drawable.ic_big_rect_img_default);
                }

                // Only background mode 1 blurs the artwork into the full-screen
                // background and shows the overlay on top of it.
                if (bgMode == 1) {
                    binding.layoutContent.backgroundOverlay.setVisibility(View.VISIBLE);
                    GlideImageLoader.displayImage(this, binding.layoutContent.imgBackground, src, blurTransform, R.drawable.background_transparent);
                }
            } else {
                resetCoverImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        String title = null;
        // The station comes from the player first and the data manager second; the title is its
        // name, or null.
        RadioModel radioModel = (RadioModel) PlayerManager.getInstance().getCurrentModel();

        if (radioModel == null) {
            radioModel = dataManager.getCurrentRadio();
        }

        String link;

        if (radioModel != null) {
            title = radioModel.getName();
        }

        int viewId = v.getId();

        // Buttons are dispatched by id. With a null station every link button does nothing, while
        // share still receives null.
        if (viewId == R.id.fb_play) {
            togglePlayback();
        } else if (viewId == R.id.btn_facebook) {
            link = radioModel != null ? radioModel.getUrlFacebook() : null;
            if (!TextUtils.isEmpty(link)) {
                openWebLink(title, link);
            }
        } else if (viewId == R.id.btn_whats_app) {
            link = radioModel != null ? radioModel.getWhatsAppNumber() : null;

            if (link != null && !TextUtils.isEmpty(link)) {
                // Every "x_" in the number is removed before it goes into the send URL, so
                // "x_5551234" becomes "5551234"; LinkUtils then opens the URL.
                String whatsAppUrl = String.format("https://api.whatsapp.com/send?phone=%1$s", link.replaceAll("x_", ""));
                LinkUtils.openUrl(this, whatsAppUrl);
            }
        } else if (viewId == R.id.btn_instagram) {
            link = radioModel != null ? radioModel.getUrlInstagram() : null;
            if (!TextUtils.isEmpty(link)) {
                openWebLink(title, link);
            }
        } else if (viewId == R.id.btn_twitter) {
            link = radioModel != null ? radioModel.getUrlTwitter() : null;
            if (!TextUtils.isEmpty(link)) {
                openWebLink(title, link);
            }
        } else if (viewId == R.id.btn_website) {
            link = radioModel != null ? radioModel.getUrlWebsite() : null;
            if (!TextUtils.isEmpty(link)) {
                openWebLink(title, link);
            }
        } else if (viewId == R.id.btn_share) {
            shareRadio(radioModel);
        } else if (viewId == R.id.btn_tv) {
            // An active stream is stopped before the multi-station screen opens.
            if (isPlayerActive()) {
                sendPlayerAction(".action.ACTION_STOP");
            }
            Intent intent = new Intent(this, XMultiRadioFromSingleMainActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.btn_history) {
            openHistory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is created in setupContent, hence the null check.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            getMenuInflater().inflate(R.menu.menu_single, menu);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false when inflation fails means no options menu is shown.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any cover spin before the activity is torn down.
        stopRotation();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are always consumed and go through increaseVolume or decreaseVolume, which
        // also move the seek bar. Media keys are consumed only when online with an active player:
        // pause needs playback in progress, play needs a prepared stream that is not playing, and
        // play-pause toggles either way. Every other case goes to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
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
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closes the drawer first, then lets the base class act on the chosen item.
        closeDrawer();
        return super.handleNavigationItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sleep-mode item opens its dialog and still falls through to the base handler.
        if (item.getItemId() == R.id.action_top_sleep_mode) {
            showSleepModeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Resyncs the toggle after creation so its state matches the drawer's restored open or
            // closed state.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled here. playRadio runs whether or not all permissions
        // were granted; a denial first shows a toast and records it in the preferences.
        if (requestCode == 101) {

            if (NetworkUtils.isAllGranted(grantResults)) {

                playRadio();
            } else {

                showToastResId(R.string.info_noti_permission_denied);
                PreferenceStore.setNotificationDenied(this, true);
                playRadio();
            }
        }
    }

    @Override
    public void setUpExtraLayout() {
        attachExtraLayout(binding.layoutContent.extraLayout);
    }

    @Override
    public boolean handleBackPress() {
        // Back first closes an open drawer, then pops a pushed fragment and leaves history mode,
        // and only then falls to the base handling.
        if (closeDrawer()) {
            return true;
        }

        if (popFragment()) {
            setHistoryMode(false);
            return true;
        }

        return super.handleBackPress();
    }

    /**
     * Returns whether a drawer was open and is now closed, so callers know the back press was
     * used.
     */
    public boolean closeDrawer() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * Steps one index down and clamps at 0, then sets the bar and the stream to the same value; at
     * 0 the volume stays 0.
     */
    public void decreaseVolume() {
        try {

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume -= 1;
            if (volume < 0) volume = 0;

            binding.layoutContent.layoutPlayer.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected SingleRadioMainBinding createBinding() {
        // Inflates the layout whose views this class reaches through binding.
        return SingleRadioMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Steps one index up and clamps at the stream maximum. Example: at 14 of 15 it goes to 15, and
     * at 15 it stays 15.
     */
    public void increaseVolume() {
        try {

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            volume += 1;
            if (volume >= maxVolume) volume = maxVolume;

            binding.layoutContent.layoutPlayer.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
