/*
 * Tests MediaRepository against the bundled asset files offline and against a stub API server
 * online, covering configuration loading, search and filtering, favorites and the song history.
 * The repository is a singleton: setUp takes the instance and tearDown releases it so that cached
 * lists do not carry into the next test. Some tests also call release and getInstance again to
 * check what survives a restart through the files of the cache.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teldalio.pulse.model.LastedSongModel;
import com.teldalio.pulse.model.PlaylistModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.VideoModel;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.PulseApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MediaRepository repository;

    @Before
    public void setUp() {
        repository = MediaRepository.getInstance(context);
    }

    @After
    public void tearDown() {
        MediaRepository.getInstance(context).release();
    }

    /**
     * Collects ids in list order, so the assertions check order as well as membership.
     */
    private static List<Long> ids(ArrayList<? extends AbstractModel> items) {
        List<Long> ids = new ArrayList<>();
        for (AbstractModel item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    private ArrayList<RadioModel> bundledRadios() {
        // Filtering radios.json by 1 picks the radios of genre 1, ids 1 and 4.
        return repository.filterRadiosByPlaylist(context, 1, "radios.json").getList();
    }

    @Test
    public void offlineConfigurationReadsTheBundledFiles() {
        // Offline, the settings come from the bundled files and land in PreferenceStore, which is
        // where theme and gradient are read back from.
        repository.loadConfiguration(context);

        assertTrue(repository.isSingleApp());
        assertEquals(2, repository.getUiConfig().getUiPlayer());
        assertEquals(1, PreferenceStore.getSelectedTheme(context));
        assertEquals("#1A237E", PreferenceStore.getGradientStartColor(context));
        assertEquals(270, PreferenceStore.getGradientDirection(context));
        assertEquals("Pulse Jazz", repository.getCurrentRadio().getName());
        assertEquals(4, repository.getCachedList(9).size());
    }

    @Test
    public void onlineConfigurationUsesTheServerThenTheCache() throws Exception {
        // The stub server serves the same asset directory and is stopped as soon as loading
        // returns, so the later reload cannot reach it.
        PulseApiServer server = StubApi.start("src/main/assets");
        Context online = StubApi.onlineContext(server);
        try {
            repository.loadConfiguration(online);
        } finally {
            server.stop();
        }
        assertTrue(repository.getConfigure().isOnlineApp());
        assertEquals(1L, repository.getCurrentRadio().getId());
        // The server was asked for one radio and one main theme, where the bundled files hold more.
        assertEquals(1, repository.getCachedList(9).size());
        assertEquals(1, PreferenceStore.getSelectedTheme(context));

        // Offline after a restart: everything comes back from the files of the cache.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Releasing and getting a new instance stands for a restart; only what was written to the
        // cache remains.
        repository.release();
        repository = MediaRepository.getInstance(online);
        repository.loadConfiguration(online);
        assertEquals(1L, repository.getCurrentRadio().getId());
        assertTrue(repository.isSingleApp());
        assertEquals(1, repository.getCachedList(4).size());
    }

    @Test
    public void searchesAndFiltersTheBundledFiles() {
        // An empty query succeeds with a null list, while a query without a match gives an empty
        // list.
        ApiResponse<RadioModel> empty = repository.searchRadios(context, "", "radios.json");
        assertTrue(empty.isSuccess());
        assertNull(empty.getList());
        // Matching ignores case: "JAZZ" finds radios 1 and 4.
        assertEquals(List.of(1L, 4L), ids(repository.searchRadios(context, "JAZZ", "radios.json").getList()));
        assertTrue(repository.searchRadios(context, "polka", "radios.json").getList().isEmpty());
        ArrayList<PlaylistModel> playlists = repository.searchPlaylists(context, "work").getList();
        assertEquals(List.of(2L), ids(playlists));
        ArrayList<VideoModel> videos = repository.searchVideos(context, "news", "videos.json").getList();
        assertEquals(List.of(3L), ids(videos));

        // Genre ids for radios.json, playlist ids for musics.json.
        assertEquals(List.of(1L, 4L), ids(bundledRadios()));
        // The same filter on musics.json uses playlist ids, so 2 selects items 2 and 3; id 0 on
        // radios.json matches nothing and gives null.
        assertEquals(List.of(2L, 3L), ids(repository.filterRadiosByPlaylist(context, 2, "musics.json").getList()));
        assertNull(repository.filterRadiosByPlaylist(context, 0, "radios.json").getList());
        assertEquals(List.of(1L, 3L), ids(repository.searchVideosByPlaylist(context, 1).getList()));
    }

    @Test
    public void favoritesFollowTheFavoritesList() {
        ArrayList<RadioModel> radios = bundledRadios();
        // The first call returns 1, the position of id 4 in the list; the second, with the third
        // argument true, returns -1 while the radio stays flagged.
        assertEquals(1, repository.markFavoriteById(radios, 4, false, true));
        assertEquals(-1, repository.markFavoriteById(radios, 4, true, true));
        assertTrue(radios.get(1).isFavorite());

        ArrayList<RadioModel> favorites = new ArrayList<>();
        favorites.add(bundledRadios().get(0));
        repository.storeList(5, favorites);
        // markFavorites flags the radios found in list 5 and clears the rest, so radio 4 loses its
        // flag.
        repository.markFavorites(radios, 5);
        assertTrue(radios.get(0).isFavorite());
        assertFalse(radios.get(1).isFavorite());

        // Read back after a restart, every entry of index 5 is flagged again.
        repository.release();
        repository = MediaRepository.getInstance(context);
        // The cast holds because list 5 was stored with RadioModel items.
        RadioModel stored = (RadioModel) repository.getCachedList(5).get(0);
        assertEquals(1L, stored.getId());
        assertTrue(stored.isFavorite());
    }

    @Test
    public void historyKeepsTheNewestFiftySongsOnce() {
        // Songs 0 to 54 are added newest last, then song 53 again: it moves to the front instead
        // of appearing twice, and only the newest 50 are kept, leaving song 54 second.
        for (int i = 0; i < 55; i++) {
            repository.put(13, new LastedSongModel("song " + i, null));
        }
        repository.put(13, new LastedSongModel("song 53", null));
        ArrayList<?> history = repository.getCachedList(13);
        assertEquals(50, history.size());
        // A new object is compared, so LastedSongModel must be equal by content here.
        assertEquals(new LastedSongModel("song 53", null), history.get(0));
        assertEquals(new LastedSongModel("song 54", null), history.get(1));
    }
}
