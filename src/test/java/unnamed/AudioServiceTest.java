/*
 * Drives the audio service through Robolectric the way the screens and a car do: the playlist is
 * placed in PlayerManager, actions arrive as start commands, and results are seen through the
 * player broadcasts that a receiver collects in setUp. Each test gets a fresh local stub station
 * whose stream titles are given as "Artist - Song" strings. The PlayerManager and MediaRepository
 * singletons are released first so that no playlist or cached list carries over from an earlier
 * test. Playback is prepared off the main thread, so helpers send an action and then poll
 * broadcast counts with StreamTestHost.waitFor. Browse and search are called on the service
 * object, and the media session callback is reached through reflection.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.BrowseResult;

import com.google.gson.Gson;
import com.teldalio.pulse.auto.stream.service.XRadioAudioService;
import com.teldalio.pulse.model.LastedSongModel;
import com.teldalio.pulse.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio service as the screens drive it: playlist in PlayerManager, actions by startService. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Every player broadcast received since setUp, in arrival order; counting over it lets a step
     * wait for a new answer rather than an old one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Socket the stub station listens on; its port forms the radio links, and closing it leaves
     * those links unreachable.
     */
    private ServerSocket station;
    private ServiceController<XRadioAudioService> controller;
    /**
     * Rises by one per sent action, so each startCommand gets its own id, starting at 1.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        StreamTestHost.installMp3Decoder();
        station = StreamTestHost.startStation(1, "Artist One - Song One", "Artist Two - Song Two");
        // Both singletons outlive a test, so they are released before the service is created;
        // otherwise a playlist or cached list from an earlier test would be seen here.
        PlayerManager.getInstance().release();
        MediaRepository.getInstance(app).release();
        // Collects the service's player broadcasts; the filter action is the package name plus the
        // suffix, matched exactly, and RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(pkg + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
        // Only create() runs here; actions are delivered later, one by one, through startCommand.
        controller = Robolectric.buildService(XRadioAudioService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the station closes, and StreamTestHost.runFor(100) then
        // gives shutdown work a chance to run inside this test.
        controller.destroy();
        station.close();
        StreamTestHost.runFor(100);
    }

    private RadioModel radio(long id, String link) {
        // Builds the model from JSON through Gson; for id 1 the name is "Radio 1", which is the
        // title later expected in the notification.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"Radio " + id + "\",\"link\":\"" + link + "\"}",
                RadioModel.class);
    }

    /** What the screens do: set the list, select a radio, send ACTION_PLAY. */
    private void playList(RadioModel... radios) {
        // Copied into an ArrayList because List.of is immutable and setPlaylist takes an
        // ArrayList.
        ArrayList<RadioModel> list = new ArrayList<>(List.of(radios));
        PlayerManager.getInstance().setPlaylist(list);
        // The first radio must be selectable in the list just set; the test fails here if
        // selectModel returns false.
        assertTrue(PlayerManager.getInstance().selectModel(radios[0]));
        send(".action.ACTION_PLAY");
    }

    private void send(String action) {
        // The intent's action is the package name plus the suffix, for example pkg +
        // ".action.ACTION_PLAY".
        controller.withIntent(new Intent(pkg + action)).startCommand(0, ++startId);
    }

    private long count(String action) {
        // Counts broadcasts whose KEY_ACTION extra equals the suffix; calling equals on the known
        // string also copes with intents that lack the extra.
        return broadcasts.stream().filter(i -> action.equals(i.getStringExtra("KEY_ACTION"))).count();
    }

    private void await(String action) throws InterruptedException {
        // Waits up to 15000 for the first such broadcast of the test, so it suits only an answer
        // not yet seen.
        StreamTestHost.waitFor(() -> count(action) > 0, 15000);
    }

    /** Sends an action and waits until it is answered with the broadcast. */
    private void step(String action, String answer) throws InterruptedException {
        // The count is taken before sending, so the wait needs a broadcast that arrives after this
        // call: if two ACTION_PLAY answers were already seen, it waits for a third.
        long before = count(answer);
        send(action);
        StreamTestHost.waitFor(() -> count(answer) > before, 15000);
    }

    @Test
    public void playsStationWithTitleHistoryAndTransport() throws Exception {
        PlayerManager manager = PlayerManager.getInstance();
        // Two radios on the same station with different paths; index 0 is selected and plays
        // first.
        playList(radio(1, StreamTestHost.url(station, "/one")), radio(2, StreamTestHost.url(station, "/two")));
        await(".action.ACTION_PLAY");
        assertTrue(manager.isPlaying());
        // The title arrives from the stream after playback has started, so it is polled rather
        // than read at once.
        StreamTestHost.waitFor(() -> manager.getTrackInfo() != null, 15000);
        // The station's "Artist One - Song One" ends up split at the dash into artist and title.
        assertEquals("Song One", manager.getTrackInfo().title);
        assertEquals("Artist One", manager.getTrackInfo().artist);
        // The foreground notification shows the radio's name, not the song's.
        assertEquals("Radio 1", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getString("android.title"));

        // ui.json has the history on: the song heard is recorded, newest first.
        await(".action.ACTION_UPDATE_HISTORY");
        // Entry 0 of list 13 is the newest song heard.
        LastedSongModel song = (LastedSongModel) MediaRepository.getInstance(app).getCachedList(13).get(0);
        assertEquals("Song One", song.getTitle());

        // Toggling while playing answers with ACTION_PAUSE; toggling again answers with
        // ACTION_PLAY.
        step(".action.ACTION_TOGGLE_PLAYBACK", ".action.ACTION_PAUSE");
        assertFalse(manager.isPlaying());
        step(".action.ACTION_TOGGLE_PLAYBACK", ".action.ACTION_PLAY");
        // isPlaying is polled after the answer rather than asserted at once.
        StreamTestHost.waitFor(manager::isPlaying, 15000);

        // Next moves from index 0 to 1, the radio with id 2; previous then brings it back to index
        // 0.
        step(".action.ACTION_NEXT", ".action.ACTION_PLAY");
        StreamTestHost.waitFor(manager::isPlaying, 15000);
        assertEquals(1, manager.getCurrentIndex());
        assertEquals(2, manager.getCurrentModel().getId());
        step(".action.ACTION_PREVIOUS", ".action.ACTION_PLAY");
        StreamTestHost.waitFor(manager::isPlaying, 15000);
        assertEquals(0, manager.getCurrentIndex());

        // Stop answers with its own action; the short run lets pending work finish before checking
        // that the playlist is gone and that the service stopped itself.
        step(".action.ACTION_STOP", ".action.ACTION_STOP");
        StreamTestHost.runFor(100);
        assertFalse(manager.isPlaying());
        assertFalse(manager.hasPlaylist());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void sleepTimerCountsDownAndStops() throws Exception {
        // A one-minute timer: after 30 s of looper time a broadcast carries 30000 in its "value"
        // extra, the 60000 ms minus the 30000 elapsed, and no stop has been sent; after the next
        // 30 s the stop has come.
        PreferenceStore.setSleepMinutes(app, 1);
        playList(radio(1, StreamTestHost.url(station, "/one")));
        await(".action.ACTION_PLAY");
        // Idling the main looper advances Robolectric's clock, so the timer runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(broadcasts.stream().anyMatch(i -> i.getLongExtra("value", -1) == 30000));
        assertEquals(0, count(".action.ACTION_STOP"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(count(".action.ACTION_STOP") > 0);
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void stopWhileTheStationLoadsOrBuffersStopsIt() throws Exception {
        // The private player field is read to watch its loading flag and its state directly.
        Field field = XRadioAudioService.class.getDeclaredField("player");
        field.setAccessible(true);
        RadioPlaybackController player = (RadioPlaybackController) field.get(controller.get());
        // Stopped while the station's playlist file is still being read: the station is not opened after it.
        try (ServerSocket silent = new ServerSocket(0)) {
            playList(radio(1, StreamTestHost.url(silent, "/one.pls")));
            send(".action.ACTION_STOP");
        }
        // Once the read has ended, the player must be stopped and not preparing; opening the
        // station after the stop would leave it buffering or playing instead.
        StreamTestHost.waitFor(() -> !player.loading, 15000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, player.getState());
        assertFalse(PlayerManager.getInstance().isPreparing());

        // A station that has taken the connection and not answered yet: the player buffers.
        try (ServerSocket silent = new ServerSocket(0)) {
            // A link without .pls goes straight to a stream that never answers, so the player
            // stays in STATE_BUFFERING until the stop.
            playList(radio(2, StreamTestHost.url(silent, "/two")));
            StreamTestHost.waitFor(() -> player.getState() == PlaybackStateCompat.STATE_BUFFERING, 15000);
            step(".action.ACTION_STOP", ".action.ACTION_STOP");
            assertFalse(PlayerManager.getInstance().isPreparing());
        }
    }

    @Test
    public void unreachableStreamEndsInError() throws Exception {
        // Closing the station first leaves the link pointing at a port with nothing listening, so
        // the connection fails and ACTION_ERROR is expected.
        station.close();
        playList(radio(1, StreamTestHost.url(station, "/one")));
        await(".action.ACTION_ERROR");
        assertFalse(PlayerManager.getInstance().isPreparing());
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    private List<MediaItem> children(String parentId) throws InterruptedException {
        // BrowseResult records the value and a sent flag; sent is polled for up to 5000 because
        // the result may be sent later.
        BrowseResult<List<MediaItem>> result = new BrowseResult<>();
        controller.get().onLoadChildren(parentId, result);
        StreamTestHost.waitFor(() -> result.sent, 5000);
        return result.value;
    }

    /** The media session's callback, which the car calls. */
    private MediaSessionCompat.Callback car() throws Exception {
        // The callback is held in a private field, read by reflection so the test can call it as
        // the media session would.
        Field field = XRadioAudioService.class.getDeclaredField("mediaSessionCallback");
        field.setAccessible(true);
        return (MediaSessionCompat.Callback) field.get(controller.get());
    }

    private static List<String> ids(List<MediaItem> items) {
        return items.stream().map(MediaItem::getMediaId).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void browseTreeAndSearch() throws Exception {
        XRadioAudioService service = controller.get();
        // This caller package gets a root, while com.example.other gets null and so cannot browse
        // at all.
        String root = service.onGetRoot("com.google.android.projection.gearhead", 1, null).getRootId();
        assertNull(service.onGetRoot("com.example.other", 1, null));
        // The root's children are the three top nodes, in this order.
        assertEquals(List.of("__RADIOS__", "__DISCOVER__", "__HISTORY__"), ids(children(root)));

        // radios.json: four radios; the second is City Pop FM.
        List<MediaItem> radios = children("__RADIOS__");
        // Index 1 is the second radio of the list; items of the radios node are playable.
        assertEquals(4, radios.size());
        assertTrue(radios.get(1).isPlayable());
        assertEquals("City Pop FM", radios.get(1).getDescription().getTitle().toString());

        BrowseResult<List<MediaItem>> found = new BrowseResult<>();
        // The query "lounge" finds radio_4 first; media ids are "radio_" followed by the radio id.
        service.onSearch("lounge", null, found);
        StreamTestHost.waitFor(() -> found.sent, 5000);
        assertEquals("radio_4", found.value.get(0).getMediaId());
    }

    @Test
    public void offlineGenresWithNothingCachedAreTheBundledOnesAndPlayFromThere() throws Exception {
        XRadioAudioService service = controller.get();
        // onGetRoot is called first, as the car does, before any children are asked for.
        service.onGetRoot("com.google.android.projection.gearhead", 1, null);
        // The shipped app is offline with no genre tab, so no genres are cached: genres.json and radios.json.
        assertNull(MediaRepository.getInstance(app).getCachedList(3));
        assertEquals(List.of("genre_1", "genre_2", "genre_3"), ids(children("__DISCOVER__")));
        // genre_1 holds radios 1 and 4 from radios.json.
        assertEquals(List.of("radio_1", "radio_4"), ids(children("genre_1")));

        // Playing from the genre list: the list becomes the playlist, the radio its current item.
        car().onPlayFromMediaId("radio_4", null);
        // Playing radio_4 from genre_1 makes [radio_1, radio_4] the playlist, so its index is 1.
        assertEquals(1, PlayerManager.getInstance().getCurrentIndex());
        assertEquals(4, PlayerManager.getInstance().getCurrentModel().getId());
        // Only ACTION_LOADING is awaited; the stream is not required to play in this test.
        await(".action.ACTION_LOADING");
    }

    /** Waits until the radio's stream has started: it is saved as the last radio and plays. */
    private void awaitPlaying(String radioId) throws InterruptedException {
        // Both the saved radio id and isPlaying must hold together, so the previous radio still
        // playing does not satisfy a wait for the next one.
        StreamTestHost.waitFor(() -> radioId.equals(RadioStorage.loadLastRadioId(app))
                && PlayerManager.getInstance().isPlaying(), 15000);
    }

    @Test
    public void carVoiceSearchPlaysTheFoundStationAndLaterTapsStillPlay() throws Exception {
        // config.json's end point at the stub station, so the bundled radios' links play from it.
        StreamTestHost.overlayAssets(Map.of("config.json", ("{\"status\": 200, \"data\": [{\"url_end_point\": \""
                + StreamTestHost.url(station, "/") + "\", \"api_key\": \"\", \"is_online_app\": false}]}")
                .getBytes(StandardCharsets.UTF_8)));
        // is_online_app is false and the api key is empty, so the radios still come from the
        // bundled radios.json.
        controller.get().onGetRoot("com.google.android.projection.gearhead", 1, null);
        // The radios node is listed before the first play, as a car browses before it plays.
        children("__RADIOS__");
        car().onPlayFromMediaId("radio_1", null);
        awaitPlaying("radio_1");

        // The found radios are loaded off the main thread and played on it, from the first.
        car().onPlayFromSearch("lounge", null);
        // The search for "lounge" plays radio_4 first, and its name becomes the notification
        // title.
        awaitPlaying("radio_4");
        assertEquals("Blue Note Lounge", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getString("android.title"));

        // A later tap on radio_2 must still start it after the search has replaced the playlist.
        car().onPlayFromMediaId("radio_2", null);
        awaitPlaying("radio_2");
    }
}
