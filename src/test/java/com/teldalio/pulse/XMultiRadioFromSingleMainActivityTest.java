/*
 * Runs the station browser under Robolectric the way a user reaches it. start builds the
 * single-station screen from the splash's intent, clicks its TV button, checks that the queued
 * intent targets XMultiRadioFromSingleMainActivity, and builds the browser from that same intent.
 * tab, stacked and items then select a tab or find a fragment by tag and poll until its list holds
 * an exact count. serve passes each service intent the app queues to one XRadioAudioService
 * controller so playback really runs, and miniPlayer turns the player bar into a short string the
 * playback tests compare against.
 */
package com.teldalio.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.teldalio.pulse.AppHost.idle;
import static com.teldalio.pulse.AppHost.item;
import static com.teldalio.pulse.AppHost.list;
import static com.teldalio.pulse.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.teldalio.pulse.auto.stream.service.XRadioAudioService;
import com.teldalio.pulse.fragment.FragmentLiveTV;
import com.teldalio.pulse.fragment.FragmentMusic;
import com.teldalio.pulse.fragment.FragmentPlaylist;
import com.teldalio.pulse.fragment.FragmentVideo;
import com.teldalio.pulse.model.VideoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PulseApiServer;
import unnamed.MediaRepository;
import unnamed.PlayerManager;
import unnamed.TabFragmentAdapter;

/**
 * The station browser, reached as a user reaches it: launcher, splash, single screen, its TV button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common")
public class XMultiRadioFromSingleMainActivityTest {
    /**
     * The application's shadow records every started activity and service, which
     * nextServiceAction, start and serve pop from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept after start so the last test can restart the paused and stopped single screen once the
     * browser has finished.
     */
    private ActivityController<XSingleRadioMainActivity> single;
    private XMultiRadioFromSingleMainActivity activity;
    private PulseApiServer server;
    /**
     * Stays null until serve meets its first queued intent; tearDown destroys it only when a test
     * created it.
     */
    private ServiceController<XRadioAudioService> service;

    @After
    public void tearDown() {
        // Both are process-wide singletons, so releasing them keeps one test's data and playback
        // from leaking into the next.
        MediaRepository.getInstance(app).release();
        PlayerManager.getInstance().release();
        if (server != null) {
            server.stop();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** Offline: the bundled files; online: the stand-in API server over them. */
    private void start(boolean online) throws Exception {
        if (online) {
            // The port is read back with getPort for the config below, so no fixed port is needed.
            server = new PulseApiServer(0, "src/main/assets", "key");
            // The entry is named assets/config.json because addAssetPath reads the zip like an
            // APK, so the app's config.json lookup sees this endpoint on top of the bundled
            // assets.
            File zip = File.createTempFile("assets", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("assets/config.json"));
                out.write(("{\"status\": 200, \"data\": [{\"url_end_point\": \"http://127.0.0.1:" + server.getPort()
                        + "/\", \"api_key\": \"key\", \"is_online_app\": true}]}").getBytes(StandardCharsets.UTF_8));
            }
            app.getAssets().addAssetPath(zip.getPath());
        }
        Intent intent = SplashActivityTest.launch(app);
        single = Robolectric.buildActivity(XSingleRadioMainActivity.class, intent).setup();
        // Lets posted work finish so the single screen's views are in their final state before the
        // button is checked.
        idle();
        View tv = single.get().findViewById(R.id.btn_tv);
        // isShown needs the button and all its parents visible, so this fails if the single screen
        // hid the TV entry.
        assertTrue(tv.isShown());
        tv.performClick();
        // Pops the intent the click queued; building the browser from it carries over whatever
        // extras the single screen put in.
        intent = shadowOf(app).getNextStartedActivity();
        // Pausing and stopping puts the single screen in the background, as a real navigation
        // would, so restart can bring it back later.
        single.pause().stop();
        assertEquals(XMultiRadioFromSingleMainActivity.class.getName(), intent.getComponent().getClassName());
        // windowFocusChanged(true) gives the window focus, which setup alone does not report.
        activity = Robolectric.buildActivity(XMultiRadioFromSingleMainActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        idle();
    }

    /** Selects the tab and waits for its list to hold the count. */
    private Fragment tab(int title, int count) throws InterruptedException {
        TabLayout tabs = activity.binding.tabLayout;
        // Tabs are matched by title rather than index because ui.json decides which tabs exist;
        // with playlists off there are three, so indexes shift.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(title).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                // The pager adapter's item at the tab's index is the fragment shown under that
                // tab.
                Fragment fragment = ((TabFragmentAdapter) activity.binding.viewPager.getAdapter()).getItem(i);
                return items(fragment, count);
            }
        }
        throw new AssertionError("no tab " + activity.getString(title));
    }

    private Fragment stacked(String tag, int count) throws InterruptedException {
        // Idling first lets the pending fragment transaction commit, otherwise findFragmentByTag
        // can return null.
        idle();
        return items(activity.getSupportFragmentManager().findFragmentByTag(tag), count);
    }

    private static Fragment items(Fragment fragment, int count) throws InterruptedException {
        // The count must match exactly, so a list holding more items keeps waiting just as one
        // holding fewer does.
        waitFor(() -> fragment.getView() != null && list(fragment).getAdapter().getItemCount() == count);
        return fragment;
    }

    private String nextServiceAction() {
        // Service actions are the package name plus a suffix, so this returns, for example,
        // ".action.ACTION_PLAY"; it throws if no service start is queued.
        return shadowOf(app).getNextStartedService().getAction().substring(app.getPackageName().length());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets fragment pops and bottom-sheet changes triggered by back settle before the
        // caller asserts.
        idle();
    }

    @Test
    public void tabsListTheBundledItemsOfTheKindsUiJsonEnables() throws Exception {
        String ui = new String(Files.readAllBytes(Paths.get("src/main/assets/ui.json")), StandardCharsets.UTF_8);
        // Setting ui_playlist to 0 turns off the playlist tab, leaving three; if the file's text
        // differs from this exact string, replace changes nothing and the count check fails.
        SplashActivityTest.useUiConfig(app, ui.replace("\"ui_playlist\": 3", "\"ui_playlist\": 0"));
        start(false);
        assertEquals(3, activity.binding.tabLayout.getTabCount());
        tab(R.string.title_tab_live_tv, 2);
        tab(R.string.title_tab_musics, 3);
        tab(R.string.title_tab_videos, 3);
    }

    @Test
    public void tabsListTheServersFeaturedItemsOnline() throws Exception {
        start(true);
        // Online counts come from the server's featured items, not from the bundled lists.
        tab(R.string.title_tab_live_tv, 1);
        tab(R.string.title_tab_playlists, 1);
        tab(R.string.title_tab_musics, 2);
        tab(R.string.title_tab_videos, 2);
    }

    /** Hands the intents the app starts its audio service with to the service until done. */
    private void serve(BooleanSupplier done) throws InterruptedException {
        // waitFor re-runs this lambda, and each pass drains every queued service intent before
        // checking done, so no action the app sends is skipped.
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    // The service is created once, from the first intent; later intents reach the
                    // same instance through startCommand, as further starts reach a running
                    // service.
                    service = Robolectric.buildService(XRadioAudioService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            return done.getAsBoolean();
        });
    }

    private String miniPlayer() {
        // Reads the radio name, then adds " >" while PlayerManager reports playing and " ||" while
        // the button shows the pause drawable; "Run Faster > ||" means playing, and plain "Run
        // Faster" means paused with the play icon.
        return activity.binding.playerBar.tvRadioName.getText() + (PlayerManager.getInstance().isPlaying() ? " >" : "")
                + (shadowOf(activity.binding.playerBar.btnSmallPlay.getDrawable()).getCreatedFromResId()
                == R.drawable.ic_pause_white_36dp ? " ||" : "");
    }

    @Test
    public void aMusicPlaysAndTheMiniPlayerAndPanelWork() throws Exception {
        // Every media source reports a 200000 ms duration, so ShadowMediaPlayer can prepare the
        // bundled links without a real stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        start(false);
        item(tab(R.string.title_tab_musics, 3), 1).performClick();
        assertEquals(View.VISIBLE, activity.binding.playerBar.getRoot().getVisibility());
        serve(() -> miniPlayer().equals("Run Faster > ||"));
        // Next moves to "Night Drive" and previous returns to "Run Faster"; the play button then
        // pauses, which clears both markers.
        activity.binding.playerBar.btnSmallNext.performClick();
        serve(() -> miniPlayer().equals("Night Drive > ||"));
        activity.binding.playerBar.btnSmallPrev.performClick();
        serve(() -> miniPlayer().equals("Run Faster > ||"));
        activity.binding.playerBar.btnSmallPlay.performClick();
        serve(() -> miniPlayer().equals("Run Faster"));

        // Tapping the collapsed controls expands the bottom sheet, which holds the full player
        // panel.
        activity.binding.playerBar.layoutSmallControl.performClick();
        idle();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.binding.playerBar.getRoot());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop).requireView();
        assertEquals("Run Faster", ((TextView) panel.findViewById(R.id.tv_radio_name)).getText().toString());
        panel.findViewById(R.id.btn_next).performClick();
        serve(() -> ((TextView) panel.findViewById(R.id.tv_radio_name)).getText().toString().equals("Night Drive"));
        // With the sheet expanded, back collapses it instead of leaving the screen.
        pressBack();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    @Test
    public void videosAndLiveTvOpenTheVideoPlayer() throws Exception {
        start(false);
        // The player gets the whole list of three videos plus the tapped index, not just one item.
        item(tab(R.string.title_tab_videos, 3), 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XRadioVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getParcelableArrayListExtra("list_model").size());
        assertEquals(2, intent.getIntExtra("currentIndex", -1));
        item(tab(R.string.title_tab_live_tv, 2), 1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("News 24", ((VideoModel) intent.getParcelableArrayListExtra("list_model").get(1)).getName());
        assertEquals(1, intent.getIntExtra("currentIndex", -1));
    }

    @Test
    public void eachTabSearchesItsOwnKindAndBackLeavesTheSearch() throws Exception {
        start(true);
        // Each row holds the tab title, its expected list count, the query, the search fragment's
        // class, and the hint and title string.
        Object[][] searches = {{R.string.title_tab_live_tv, 1, "news", FragmentLiveTV.class, R.string.title_search_live_tv},
                {R.string.title_tab_playlists, 1, "work", FragmentPlaylist.class, R.string.title_search_playlist},
                {R.string.title_tab_musics, 2, "night", FragmentMusic.class, R.string.title_search_music},
                {R.string.title_tab_videos, 2, "gym", FragmentVideo.class, R.string.title_search_video}};
        for (Object[] search : searches) {
            tab((Integer) search[0], (Integer) search[1]);
            // Opening the search view first makes the query hint readable and lets setQuery
            // submit.
            activity.searchView.setIconified(false);
            String name = activity.getString((Integer) search[4]);
            assertEquals(name, activity.searchView.getQueryHint().toString());
            // Passing true submits the query, which pushes the search fragment under
            // TAG_FRAGMENT_SEARCH.
            activity.searchView.setQuery((String) search[2], true);
            Fragment found = stacked("TAG_FRAGMENT_SEARCH", 1);
            assertTrue(((Class<?>) search[3]).isInstance(found));
            assertEquals(name, activity.getSupportActionBar().getTitle());
            pressBack();
            assertEquals(View.VISIBLE, activity.binding.viewPager.getVisibility());
        }
    }

    @Test
    public void aPlaylistOpensItsItemsThenBackReturnsToTheTabsAndTheSingleScreen() throws Exception {
        start(false);
        item(tab(R.string.title_tab_playlists, 2), 1).performClick();
        Fragment detail = stacked("TAG_FRAGMENT_DETAIL_PLAYLIST", 2);
        assertTrue(detail instanceof FragmentMusic);
        item(detail, 0).performClick();
        // The click only queues the play intent; this test never calls serve, so it checks the
        // action and not the playback.
        assertEquals(".action.ACTION_PLAY", nextServiceAction());
        assertEquals("Workout", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.binding.viewPager.getVisibility());
        pressBack();
        assertEquals(View.VISIBLE, activity.binding.viewPager.getVisibility());
        assertEquals(activity.getString(R.string.title_home_screen), activity.getSupportActionBar().getTitle());
        // The second back, from the tab screen, stops playback and finishes the browser.
        pressBack();
        assertEquals(".action.ACTION_STOP", nextServiceAction());
        assertTrue(activity.isFinishing());
        // Restarting the single screen shows that it is still usable once the browser it opened
        // has finished.
        single.restart().start().resume();
        assertTrue(single.get().findViewById(R.id.btn_tv).isShown());
    }
}
