/*
 * Robolectric tests that reach the video player the way a user does and check playback, controls,
 * full screen, errors and closing. setUp starts a local API server on a free port and writes a
 * config that points at it into a temporary zip. It loads that config through MediaRepository and
 * registers the two video links with the media player shadow. Each test calls open, which hosts a
 * list fragment in ListHost, taps an item, and builds the player activity from the intent that tap
 * started. Every shadow player created along the way is collected in players, so source() can read
 * the newest one's link.
 */
package com.teldalio.pulse;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.teldalio.pulse.fragment.FragmentLiveTV;
import com.teldalio.pulse.fragment.FragmentVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PulseApiServer;
import unnamed.MediaRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player, opened as a list opens it: an online app on the stand-in API server, a video
 * or live-TV list, a tap on an item (requestPlayVideo). Robolectric's media player shadow plays
 * the host's part: each link is known with its duration, and gets ready 100 ms after it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class XRadioVideoPlayerActivityTest {
    /**
     * A screen of the app's base showing one list fragment, as the main screen's tabs do.
     */
    public static class ListHost extends XRadioFragmentActivity<ViewBinding> {
        /**
         * The root is a bare FrameLayout whose id matches the container that setupContent hands to
         * addFragment. The lambda implements ViewBinding's single method, getRoot.
         */
        @Override
        protected ViewBinding createBinding() {
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container);
            return () -> container;
        }

        @Override
        public void setupContent() {
            // The base setup runs first, then the list fragment is added by the class name that
            // open puts in the "list" extra.
            super.setupContent();
            addFragment("list", R.id.container, getIntent().getStringExtra("list"), 0, new Bundle());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener registered in setUp, in creation order, so the last entry is
     * the player for the most recent link.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private PulseApiServer server;
    private String uploads;
    private ListHost host;
    private ActivityController<XRadioVideoPlayerActivity> controller;
    private XRadioVideoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which getPort reports back. The key given
        // here is the same api_key written into config.json below.
        server = new PulseApiServer(0, "src/main/assets", "key");
        String endPoint = "http://127.0.0.1:" + server.getPort() + "/";
        uploads = endPoint + "uploads/video_files/";
        File apk = File.createTempFile("config", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/config.json"));
            out.write(("{\"status\": 200, \"data\": [{\"url_end_point\": \"" + endPoint + "\", \"api_key\": \"key\","
                    + " \"cache_expiration\": 0, \"is_online_app\": true}]}").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The wrapper hands loadConfiguration the zip's AssetManager in place of the application's
        // own, and passes every other call through to app.
        MediaRepository.getInstance(app).loadConfiguration(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        for (String video : new String[] {"studio-session.mp4", "behind-the-mic.mp4"}) {
            // MediaInfo(120000, 100) gives each video a 120 000 ms duration (shown as 02:00) and a
            // 100 ms preparation delay. That delay is why open and the next/related tests idle 100
            // ms before they expect playback.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uploads + video), new ShadowMediaPlayer.MediaInfo(120000, 100));
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        MediaRepository.getInstance(app).release();
        server.stop();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it, including the shadow player's preparation and its playback progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks the item at the position once the list shows it.
     */
    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        // The list fills in asynchronously, so this loop gives it up to 500 rounds. Each round
        // sleeps 10 ms of real time and advances the looper by 20 ms. If the child never appears,
        // getChildAt returns null and performClick throws. The position is a child index, which
        // equals the item position only while the list is at its top.
        for (int i = 0; i < 500 && list.getChildCount() <= position; i++) {
            Thread.sleep(10);
            idle(20);
        }
        list.getChildAt(position).performClick();
    }

    /**
     * Opens the list and plays its item at the position: the featured videos are Studio Session and
     * Behind the Mic, the featured live channel is Pulse TV.
     */
    private void open(Class<?> list, int position) throws InterruptedException {
        host = Robolectric.buildActivity(ListHost.class, new Intent().putExtra("list", list.getName())).setup().get();
        clickItem(host.findViewById(R.id.recycler_view), position);
        // The tap only records the intent here. The player is built from that same intent, so it
        // receives whatever extras the list put in it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(XRadioVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(XRadioVideoPlayerActivity.class, intent).setup();
        player = controller.get();
        // Matches the 100 ms preparation delay, so the chosen video is ready and playing before
        // the test's checks.
        idle(100);
    }

    private DataSource source() {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1).getDataSource();
    }

    private String title() {
        return player.binding.tvTitle.getText().toString();
    }

    @Test
    public void theChosenVideoPlaysWithItsTitle() throws Exception {
        // Position 1 of the video list is Behind the Mic.
        open(FragmentVideo.class, 1);

        assertEquals("Behind the Mic", title());
        assertEquals(DataSource.toDataSource(uploads + "behind-the-mic.mp4"), source());
        assertTrue(player.binding.videoView.isPlaying());
        assertEquals("Pause", player.binding.btnPlay.getText().toString());
        assertEquals(View.GONE, player.binding.loadingView.getVisibility());
        assertEquals(View.VISIBLE, player.binding.btnInfo.getVisibility());
        assertEquals(View.GONE, player.binding.tvLive.getVisibility());
    }

    @Test
    public void playAndPause() throws Exception {
        open(FragmentVideo.class, 0);

        player.binding.btnPlay.performClick();
        assertFalse(player.binding.videoView.isPlaying());
        assertEquals("Play", player.binding.btnPlay.getText().toString());
        assertEquals(View.VISIBLE, player.binding.controlCenter.getVisibility());
        // A pause made by the user outlasts leaving the screen and coming back.
        controller.pause().resume();
        assertFalse(player.binding.videoView.isPlaying());

        player.binding.btnPlay.performClick();
        assertTrue(player.binding.videoView.isPlaying());
        assertEquals("Pause", player.binding.btnPlay.getText().toString());
    }

    @Test
    public void seekBarFollowsAndMovesThePosition() throws Exception {
        open(FragmentVideo.class, 0);

        // After 30 s of the 120 s video, progress is 30000 / 120000 × 100 = 25.
        idle(30000);
        assertEquals("00:30", player.binding.tvCurrentTime.getText().toString());
        assertEquals("02:00", player.binding.tvDuration.getText().toString());
        assertEquals(25, player.binding.seekBar.getProgress());

        // A programmatic setProgress does not run the touch callbacks, so the test calls
        // onStopTrackingTouch itself to make the player seek. 75 of 100 maps to 90 000 ms, and
        // another second of playback makes 91 000, checked within 100 ms.
        player.binding.seekBar.setProgress(75);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(player.binding.seekBar).getOnSeekBarChangeListener();
        listener.onStopTrackingTouch(player.binding.seekBar);
        idle(1000);
        assertEquals(91000, player.binding.videoView.getCurrentPosition(), 100);
    }

    @Test
    public void nextAndPreviousWalkTheListAndWrap() throws Exception {
        open(FragmentVideo.class, 0);

        // From item 0, next plays item 1; next again wraps to item 0, and previous from item 0
        // wraps back to item 1.
        player.binding.btnNext.performClick();
        assertEquals("Behind the Mic", title());
        assertEquals(DataSource.toDataSource(uploads + "behind-the-mic.mp4"), source());
        // The new link goes through the same 100 ms preparation before it plays.
        idle(100);
        assertTrue(player.binding.videoView.isPlaying());
        player.binding.btnNext.performClick();
        assertEquals("Studio Session", title());
        player.binding.btnPrev.performClick();
        assertEquals("Behind the Mic", title());

        // A re-created screen goes on with the video it reached.
        player = controller.recreate().get();
        assertEquals("Behind the Mic", title());
    }

    @Test
    public void fullScreenAndBackOutOfIt() throws Exception {
        open(FragmentVideo.class, 0);

        // Requesting an orientation does not change the configuration here, so rotate applies the
        // landscape configuration the device would report.
        player.binding.btnExpand.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals("Exit full screen", player.binding.btnExpand.getText().toString());
        assertEquals(player.binding.rootLayout.getHeight(), player.binding.videoContainer.getHeight());

        // Back leaves full screen, not the player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals("Full screen", player.binding.btnExpand.getText().toString());
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.video_height_portrait_mode),
                player.binding.videoContainer.getHeight());
        assertTrue(player.binding.videoView.isPlaying());
    }

    private void rotate(int orientation) {
        // A "+" qualifier is added to the current ones. configurationChange then delivers the new
        // configuration to the activity, and the looper is idled so layout settles.
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        controller.configurationChange(app.getResources().getConfiguration());
        idle(20);
    }

    @Test
    public void liveTvShowsNoSeek() throws Exception {
        // A live stream: no duration, and it does not end.
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(-1, 100);
        // An info event is scheduled at the largest possible offset.
        live.scheduleInfoAtOffset(Integer.MAX_VALUE, 0, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uploads + "live/pulse-tv.m3u8"), live);
        open(FragmentLiveTV.class, 0);

        assertEquals("Pulse TV", title());
        assertTrue(player.binding.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.binding.tvLive.getVisibility());
        assertFalse(player.binding.seekBar.isEnabled());
        // Five seconds of live playback still leave the current time at 00:00.
        idle(5000);
        assertEquals("00:00", player.binding.tvCurrentTime.getText().toString());
    }

    @Test
    public void theRelatedVideosListPlaysAnother() throws Exception {
        open(FragmentVideo.class, 0);

        // Taps the second item in the player's own related-videos list.
        clickItem(player.binding.recyclerView, 1);
        assertEquals("Behind the Mic", title());
        assertEquals(DataSource.toDataSource(uploads + "behind-the-mic.mp4"), source());
        idle(100);
        assertTrue(player.binding.videoView.isPlaying());
    }

    @Test
    public void anUnplayableStreamShowsTheError() throws Exception {
        // Setting this link as a data source now throws the IOException, so opening position 1
        // fails while item 0 still works.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uploads + "behind-the-mic.mp4"), new IOException("no video"));
        open(FragmentVideo.class, 1);

        assertEquals(app.getString(R.string.info_play_video_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.binding.infoLayout.getVisibility());
        assertEquals(View.GONE, player.binding.loadingView.getVisibility());
        assertEquals("Play", player.binding.btnPlay.getText().toString());
        assertFalse(player.binding.videoView.isPlaying());
    }

    @Test
    public void backStopsTheVideoAndReturnsToTheList() throws Exception {
        open(FragmentVideo.class, 0);

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // Drives the player through the rest of its lifecycle. The first shadow player must then
        // be in END, the state a released player reaches, while the list screen stays open.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertFalse(host.isFinishing());
    }
}
