/*
 * Runs PulseApi's request methods against a local PulseApiServer that serves the app's bundled
 * assets, and checks which model ids come back and in what order. Each test gets a fresh server
 * from StubApi in setUp, and tearDown stops it. The failure test also starts a second server over
 * an empty temporary directory, to show that a rejected key and missing data both make the calls
 * return null instead of a response.
 */
package unnamed;

import android.content.Context;

import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.PulseApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PulseApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PulseApiServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // A relative path, so it resolves against the working directory of the test run.
        server = StubApi.start("src/main/assets");
        url = StubApi.url(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Flattens a response to its ids in list order, so each assertion checks both which items came
     * back and their order.
     */
    private static List<Long> ids(ApiResponse<? extends AbstractModel> response) {
        List<Long> ids = new ArrayList<>();
        for (AbstractModel item : response.getList()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void pagesSearchesAndFiltersOnTheServer() {
        // On the same data, 1 and 2 as the last arguments give ids 2 and 3, while 0 and 1 on the
        // featured list give id 1 alone, so the paging, genre filter and search are all applied by
        // the server.
        assertEquals(List.of(2L, 3L), ids(PulseApi.getRadios(context, url, StubApi.KEY, 1, 2)));
        assertEquals(List.of(2L, 4L), ids(PulseApi.getRadiosByGenre(context, url, StubApi.KEY, 2, 0, 10)));
        assertEquals(List.of(1L, 4L), ids(PulseApi.searchRadios(context, url, StubApi.KEY, "Jazz", 0, 10)));
        assertEquals(List.of(1L), ids(PulseApi.getFeaturedRadios(context, url, StubApi.KEY, 0, 1)));

        ApiResponse<RadioModel> musics = PulseApi.searchMusics(context, url, StubApi.KEY, "night drive", 0, 10);
        assertEquals(List.of(3L), ids(musics));
        // Music search returns RadioModel items that carry the music-file flag rather than a
        // separate model type.
        assertTrue(musics.getList().get(0).isMusicFile());
        assertEquals(List.of(1L, 3L), ids(PulseApi.getVideosByPlaylist(context, url, StubApi.KEY, 1, 0, 10)));
        assertEquals(List.of(1L), ids(PulseApi.getMainThemes(context, url, StubApi.KEY)));
    }

    @Test
    public void failedRequestsGiveNull() throws Exception {
        // A key the server does not accept yields null, not an empty response.
        assertNull(PulseApi.getRadios(context, url, "wrong-key", 0, 10));
        // This server has no data files to serve, so both a list call and getGenres come back
        // null; the finally block stops it even when an assertion fails.
        PulseApiServer broken = StubApi.start(Files.createTempDirectory("empty").toString());
        try {
            assertNull(PulseApi.getRadios(context, StubApi.url(broken), StubApi.KEY, 0, 10));
            assertNull(PulseApi.getGenres(context, StubApi.url(broken), StubApi.KEY));
        } finally {
            broken.stop();
        }
    }
}
