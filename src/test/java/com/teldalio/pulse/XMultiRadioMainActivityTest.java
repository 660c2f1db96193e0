/*
 * Tests the multi-station main screen under Robolectric. For most tests, start writes config.json,
 * a ui.json with is_multi_app set, and themes.json into a zip overlay, gives MediaRepository a
 * context whose getAssets returns it, loads and fetches the data, and only then builds the
 * activity. Online, it first writes a temporary data directory served by PulseApiServer, with
 * generated radio and music lists large enough to need a second page. tab, stacked, scrollToEnd
 * and waitForItems select tabs, find stacked fragments and wait for exact list counts, while
 * nextServiceAction reads the actions the screen sends to its audio service. The radio-playing
 * test instead launches through AppHost against a StreamTestHost station.
 */
package com.teldalio.pulse;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.teldalio.pulse.fragment.FragmentMusic;
import com.teldalio.pulse.fragment.FragmentRadio;
import com.teldalio.pulse.model.VideoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PulseApiServer;
import unnamed.MediaRepository;
import unnamed.PlayerManager;
import unnamed.StreamTestHost;
import unnamed.TabFragmentAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.teldalio.pulse.AppHost.idle;
import static com.teldalio.pulse.AppHost.item;
import static com.teldalio.pulse.AppHost.list;
import static com.teldalio.pulse.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-station screen, started as the splash starts it, with a multi-station ui.json.
 */
@RunWith(RobolectricTestRunner.class)
public class XMultiRadioMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private XMultiRadioMainActivity activity;
    private PulseApiServer server;
    private ActivityController<XMultiRadioMainActivity> controller;
    /**
     * Set only by the test that launches through AppHost, so tearDown checks for null before
     * destroying its service.
     */
    private AppHost host;
    /**
     * The StreamTestHost station socket, closed in tearDown so its port is freed.
     */
    private ServerSocket station;

    @After
    public void tearDown() throws Exception {
        if (host != null && host.service != null) {
            host.service.destroy();
        }
        if (station != null) {
            station.close();
        }
        MediaRepository.getInstance(app).release();
        PlayerManager.getInstance().release();
        if (server != null) {
            server.stop();
        }
    }

    private static String multi(String ui) {
        // Works only on the exact text "\"is_multi_app\": false"; if ui.json spells it differently
        // nothing changes, and start's isSingleApp check fails.
        return ui.replace("\"is_multi_app\": false", "\"is_multi_app\": true");
    }

    private static String asset(String name) throws Exception {
        // Reads from the source tree relative to the test's working directory, not through the
        // app's AssetManager.
        return new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8);
    }

    /**
     * Offline: the bundled files. Online: the stand-in server over a copy of them with 25
     * featured radios, and 2 featured musics beside 25 named Night.
     */
    private void start(boolean online) throws Exception {
        String config = asset("config.json");
        if (online) {
            Path data = Files.createTempDirectory("data");
            // These lists are copied unchanged; radios and musics are generated below so their
            // counts can exercise paging.
            for (String name : new String[] {"genres.json", "live_tvs.json", "playlists.json", "themes.json", "videos.json"}) {
                Files.write(data.resolve(name), asset(name).getBytes(StandardCharsets.UTF_8));
            }
            Files.write(data.resolve("ui.json"), multi(asset("ui.json")).getBytes(StandardCharsets.UTF_8));
            StringBuilder radios = new StringBuilder("{\"status\": 200, \"data\": [");
            // Twenty-five featured radios fill a first page of 20 on the top chart, and scrolling
            // to the end brings the list to 25.
            for (int i = 1; i <= 25; i++) {
                radios.append(i > 1 ? "," : "").append("{\"id\": ").append(i).append(", \"name\": \"Radio ").append(i)
                        .append("\", \"link\": \"s.mp3\", \"is_feature\": 1}");
            }
            Files.write(data.resolve("radios.json"), (radios + "]}").getBytes(StandardCharsets.UTF_8));
            StringBuilder musics = new StringBuilder("{\"status\": 200, \"data\": [");
            // Ids 1 and 2 become "Song 1" and "Song 2" with is_feature 1, giving the musics tab
            // its 2 items; ids 3 to 27 become "Night 3" to "Night 27", so searching "night" finds
            // 25 matches, 20 on the first page.
            for (int i = 1; i <= 27; i++) {
                musics.append(i > 1 ? "," : "").append("{\"id\": ").append(i).append(", \"name\": \"")
                        .append(i <= 2 ? "Song " : "Night ").append(i).append("\", \"link\": \"m.mp3\", \"is_feature\": ")
                        .append(i <= 2 ? 1 : 0).append("}");
            }
            Files.write(data.resolve("musics.json"), (musics + "]}").getBytes(StandardCharsets.UTF_8));
            server = new PulseApiServer(0, data.toString(), "key");
            // In online mode, config.json points the app at the local server on the port it
            // reported.
            config = "{\"status\": 200, \"data\": [{\"url_end_point\": \"http://127.0.0.1:" + server.getPort()
                    + "/\", \"api_key\": \"key\", \"cache_expiration\": 0, \"is_online_app\": true}]}";
        }
        File apk = File.createTempFile("assets", ".zip");
        // The zip is removed when the JVM exits, since nothing else deletes it.
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            String[][] files = {{"config.json", config}, {"ui.json", multi(asset("ui.json"))}, {"themes.json", asset("themes.json")}};
            for (String[] file : files) {
                out.putNextEntry(new ZipEntry("assets/" + file[0]));
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // A separate AssetManager holds just the overlay zip; the wrapper below returns it from
        // getAssets while every other call falls through to the application.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Notification permission is granted before start, so the screen starts with notifications
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MediaRepository repository = MediaRepository.getInstance(context);
        // Configuration is loaded and the data fetched into the repository before the activity is
        // built, so the screen starts with its lists in place.
        repository.loadConfiguration(context);
        repository.fetchAndCache(context, 5);
        // Confirms that the multi flag from the overlay ui.json took effect.
        assertFalse(repository.isSingleApp());
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
    }

    /**
     * Selects the tab and waits for its list to hold the count.
     */
    private Fragment tab(int title, int count) throws InterruptedException {
        // Same lookup as in the single-screen browser test, but the tabs and pager sit under the
        // content binding here.
        TabLayout tabs = activity.binding.content.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(title).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                Fragment fragment = ((TabFragmentAdapter) activity.binding.content.viewPager.getAdapter()).getItem(i);
                waitForItems(fragment, count);
                return fragment;
            }
        }
        throw new AssertionError("no tab " + activity.getString(title));
    }

    private Fragment stacked(String tag, int count) throws InterruptedException {
        idle();
        // Idles first so the pending transaction has committed before the lookup by tag.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitForItems(fragment, count);
        return fragment;
    }

    /** Scrolls the fragment's list to its end, which loads the next page, and waits for it to hold the count. */
    private static void scrollToEnd(Fragment fragment, int count) throws InterruptedException {
        RecyclerView list = list(fragment);
        // Measuring and laying out the list at a fixed 480 by 600 gives scrollBy a viewport to
        // move in; 100000 pixels is far past the last of 20 rows, so the list reaches its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        list.scrollBy(0, 100000);
        waitForItems(fragment, count);
    }

    private static void waitForItems(Fragment fragment, int count) throws InterruptedException {
        // An exact count, so both fewer and more items than expected keep it waiting.
        waitFor(() -> fragment.getView() != null && list(fragment).getAdapter().getItemCount() == count);
    }

    private String nextServiceAction() {
        // Strips the package-name prefix, leaving, for example, ".action.ACTION_PLAY"; it throws
        // if no service start is queued.
        return shadowOf(app).getNextStartedService().getAction().substring(app.getPackageName().length());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void playFirstTopRadio() throws InterruptedException {
        // The bundled top chart holds four radios; item 0 is the one the panel later shows as
        // "Pulse Jazz".
        item(tab(R.string.title_tab_top_chart, 4), 0).performClick();
        idle();
        assertEquals(".action.ACTION_PLAY", nextServiceAction());
    }

    @Test
    public void onlineTabsListTheirItemsAndLoadMore() throws Exception {
        start(true);
        // The multi-station ui.json turns on nine tabs.
        assertEquals(9, activity.binding.content.tabLayout.getTabCount());
        // Opens with the first page of 20 featured radios; scrolling to the end loads the
        // remaining 5.
        scrollToEnd(tab(R.string.title_tab_top_chart, 20), 25);
        tab(R.string.title_tab_discover, 3);
        // History and favorites start empty because nothing has been played or saved yet.
        tab(R.string.title_tab_history, 0);
        tab(R.string.title_tab_live_tv, 1);
        tab(R.string.title_tab_playlists, 1);
        tab(R.string.title_tab_musics, 2);
        tab(R.string.title_tab_videos, 2);
        tab(R.string.title_tab_favorite, 0);
        tab(R.string.title_tab_themes, 3);
    }

    /** From the launcher, with config.json's end point (the bundled stations' links) at the stub station. */
    @Test
    @Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common")
    public void tappingARadioPlaysItAndThePlayerBarShowsIt() throws Exception {
        host = new AppHost();
        // The station answers on a local port with the stream title "Artist A - Song A";
        // config.json's end point points at it, so the bundled stations' links reach it.
        station = StreamTestHost.startStation(1, "Artist A - Song A");
        String config = "{\"status\": 200, \"data\": [{\"url_end_point\": \"http://127.0.0.1:" + station.getLocalPort()
                + "/\", \"api_key\": \"\", \"cache_expiration\": 0, \"is_online_app\": false}]}";
        StreamTestHost.overlayAssets(Map.of("config.json", config.getBytes(StandardCharsets.UTF_8),
                "ui.json", multi(asset("ui.json")).getBytes(StandardCharsets.UTF_8)));
        // host.launch goes through the launcher path, so this test uses AppHost instead of start's
        // repository setup.
        activity = (XMultiRadioMainActivity) host.launch().get();
        item(tab(R.string.title_tab_top_chart, 4), 0).performClick();
        TextView artist = activity.binding.content.playerBar.tvRadioArtist;
        // host.run polls for up to 30000 ms until the player bar's artist text reads "Artist A"
        // from the station's stream title.
        assertTrue("timed out", host.run(() -> "Artist A".equals(artist.getText().toString()), 30000));
        assertTrue(PlayerManager.getInstance().isPlaying());
        // The player's queue is the whole top chart list of four, not just the tapped radio.
        assertEquals(4, PlayerManager.getInstance().getPlaylist().size());
        assertEquals(View.VISIBLE, activity.binding.content.playerBar.getRoot().getVisibility());
        assertEquals("Pulse Jazz", activity.binding.content.playerBar.tvRadioName.getText().toString());
    }

    @Test
    public void playerBarControlsAndExpandedPanel() throws Exception {
        start(false);
        playFirstTopRadio();
        activity.binding.content.playerBar.btnSmallNext.performClick();
        assertEquals(".action.ACTION_NEXT", nextServiceAction());
        activity.binding.content.playerBar.btnSmallPrev.performClick();
        assertEquals(".action.ACTION_PREVIOUS", nextServiceAction());
        activity.binding.content.playerBar.btnSmallPlay.performClick();
        // Each control only sends an action to the service; this test doesn't deliver them, so it
        // checks just the queued actions.
        assertEquals(".action.ACTION_TOGGLE_PLAYBACK", nextServiceAction());
        // The service's broadcast turns the button into pause.
        activity.sendBroadcast(new Intent(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", ".action.ACTION_PLAY"));
        // Idling delivers the broadcast before the drawable is read.
        idle();
        assertEquals(R.drawable.ic_pause_white_36dp,
                shadowOf(activity.binding.content.playerBar.btnSmallPlay.getDrawable()).getCreatedFromResId());

        activity.binding.content.playerBar.layoutSmallControl.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(activity.binding.content.playerBar.getRoot()).getState());
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop).requireView();
        assertEquals("Pulse Jazz", ((TextView) panel.findViewById(R.id.tv_radio_name)).getText().toString());
        panel.findViewById(R.id.btn_next).performClick();
        assertEquals(".action.ACTION_NEXT", nextServiceAction());
    }

    @Test
    public void favouritesAreAddedAndRemoved() throws Exception {
        start(false);
        Fragment top = tab(R.string.title_tab_top_chart, 4);
        // The heart on item 1 stores that radio, so the favorites tab then lists exactly one.
        item(top, 1).findViewById(R.id.btn_favorite).performClick();
        Fragment favorites = tab(R.string.title_tab_favorite, 1);
        item(favorites, 0).findViewById(R.id.btn_favorite).performClick();
        // Removing it empties the favorites list on screen, and the repository's cached list for 5
        // is empty as well.
        waitForItems(favorites, 0);
        assertTrue(MediaRepository.getInstance(app).getCachedList(5).isEmpty());
    }

    @Test
    public void aGenreOpensItsStations() throws Exception {
        start(false);
        item(tab(R.string.title_tab_discover, 3), 0).performClick();
        // Genre 0 opens its stations in the container, with the genre's name, "Jazz", as the
        // action bar title.
        Fragment stations = stacked("TAG_FRAGMENT_DETAIL_GENRE", 2);
        assertTrue(stations instanceof FragmentRadio);
        assertEquals(View.VISIBLE, activity.binding.content.container.getVisibility());
        assertEquals("Jazz", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aPlaylistOpensItsItems() throws Exception {
        start(false);
        item(tab(R.string.title_tab_playlists, 2), 1).performClick();
        assertTrue(stacked("TAG_FRAGMENT_DETAIL_PLAYLIST", 2) instanceof FragmentMusic);
        assertEquals("Workout", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void searchShowsMatchesAndBackReturnsToTheTabs() throws Exception {
        start(true);
        tab(R.string.title_tab_musics, 2);
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("night", true);
        // Twenty of the 25 "Night" musics arrive on the first page, and scrolling to the end loads
        // the rest.
        Fragment search = stacked("TAG_FRAGMENT_SEARCH", 20);
        assertTrue(search instanceof FragmentMusic);
        scrollToEnd(search, 25);
        // The pager stays hidden while the search fragment covers it, and back brings it back and
        // hides the container.
        assertEquals(View.GONE, activity.binding.content.viewPager.getVisibility());
        pressBack();
        assertEquals(View.VISIBLE, activity.binding.content.viewPager.getVisibility());
        assertEquals(View.GONE, activity.binding.content.container.getVisibility());
        assertEquals(activity.getString(R.string.title_home_screen), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void choosingAThemeChangesTheBackground() throws Exception {
        start(false);
        item(tab(R.string.title_tab_themes, 3), 1).performClick();
        idle();
        // The theme at index 1 is applied as a gradient background; the test checks its first two
        // colors.
        int[] colors = ((GradientDrawable) activity.binding.content.imgBackground.getBackground()).getColors();
        assertEquals(0xFFE65100, colors[0]);
        assertEquals(0xFFAD1457, colors[1]);
    }

    @Test
    public void aVideoOpensTheVideoPlayer() throws Exception {
        start(false);
        item(tab(R.string.title_tab_videos, 3), 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XRadioVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<VideoModel> videos = intent.getParcelableArrayListExtra("list_model");
        assertEquals(3, videos.size());
        assertEquals(2, intent.getIntExtra("currentIndex", -1));
        item(tab(R.string.title_tab_live_tv, 2), 0).performClick();
        assertEquals(XRadioVideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirLinks() throws Exception {
        start(false);
        activity.binding.drawerLayout.openDrawer(GravityCompat.START);
        idle();
        // The ads settings entry stays hidden in this setup.
        assertFalse(activity.binding.navigationView.getMenu().findItem(R.id.action_setting_ads).isVisible());
        // performIdentifierAction runs the item's selection as a tap would, opening the website
        // and closing the drawer.
        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.action_visit_website, 0);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.url_website), intent.getDataString());
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesThePanelTheDetailTheDrawerThenAsksToExit() throws Exception {
        start(false);
        playFirstTopRadio();
        item(tab(R.string.title_tab_discover, 3), 0).performClick();
        stacked("TAG_FRAGMENT_DETAIL_GENRE", 2);
        activity.binding.content.playerBar.layoutSmallControl.performClick();
        idle();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.binding.content.playerBar.getRoot());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // Back handles one layer at a time: first the expanded panel, then the genre detail in the
        // container, then the open drawer.
        pressBack();
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.VISIBLE, activity.binding.content.container.getVisibility());
        pressBack();
        assertEquals(View.GONE, activity.binding.content.container.getVisibility());
        activity.binding.drawerLayout.openDrawer(GravityCompat.START);
        idle();
        pressBack();
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Closing the drawer doesn't count toward exiting.
        assertFalse(activity.isFinishing());
        pressBack();
        // The first back on the bare tab screen only shows a toast; the second finishes the
        // activity.
        assertEquals(activity.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsDetailAndItsTabsWork() throws Exception {
        start(false);
        item(tab(R.string.title_tab_discover, 3), 0).performClick();
        stacked("TAG_FRAGMENT_DETAIL_GENRE", 2);
        // recreate destroys the activity and builds a new one from its saved state, so the
        // reference is refreshed and the genre detail is expected to come back under its tag.
        controller.recreate();
        activity = controller.get();
        idle();
        stacked("TAG_FRAGMENT_DETAIL_GENRE", 2);
        pressBack();
        assertEquals(View.GONE, activity.binding.content.container.getVisibility());
        // Adding a favorite after recreation checks that the new instance's tabs still share data
        // with one another.
        item(tab(R.string.title_tab_top_chart, 4), 1).findViewById(R.id.btn_favorite).performClick();
        tab(R.string.title_tab_favorite, 1);
    }
}
