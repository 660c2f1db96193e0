/*
 * Plays a stub internet radio station through StreamPlayer under Robolectric and checks the
 * listener callbacks it makes. setUp registers the host MP3 decoder, starts a local station that
 * moves through three titles, one per second of audio, and records each callback in events or
 * tracks; onReady starts playback at once. The tests drive the main looper through
 * StreamTestHost.waitFor, which polls until a condition holds or fails the test on timeout, and
 * tearDown releases the player before it closes the station socket.
 */
package unnamed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {
    private ServerSocket station;
    private StreamPlayer player;
    /**
     * Callbacks are recorded in arrival order, so the asserts check which ones came and in what
     * sequence; track infos are kept apart with their parsed fields.
     */
    private final List<String> events = new ArrayList<>();
    private final List<StreamPlayer.TrackInfo> tracks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StreamTestHost.installMp3Decoder();
        // The third title has no " - " separator, which is why its track info later has title
        // "Jingle" and a null artist, while "Artist One - Song One" splits into artist and title.
        station = StreamTestHost.startStation(1, "Artist One - Song One", "Artist Two - Song Two", "Jingle");
        player = new StreamPlayer(RuntimeEnvironment.getApplication());
        player.setWakeMode(RuntimeEnvironment.getApplication(), 1);
        player.setListener(new StreamPlayer.StreamPlayerListener() {
            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onTrackInfo(StreamPlayer.TrackInfo trackInfo) {
                tracks.add(trackInfo);
            }

            @Override
            public void onReady() {
                events.add("ready");
                // Starting from onReady means isPlaying turns true without the test calling start
                // itself.
                player.start();
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        station.close();
    }

    @Test
    public void playsStationAndReportsChangingTitles() throws Exception {
        player.prepare(StreamTestHost.url(station, "/stream"));
        StreamTestHost.waitFor(() -> !events.isEmpty(), 30000);
        assertEquals("ready", events.get(0));
        assertTrue(player.isPlaying());
        // A live stream has no positive duration, so the check accepts zero or a negative value.
        assertTrue(player.getDuration() <= 0);
        StreamTestHost.waitFor(() -> tracks.size() >= 3, 30000);
        assertEquals("Artist One", tracks.get(0).artist);
        assertEquals("Song One", tracks.get(0).title);
        assertEquals("Song Two", tracks.get(1).title);
        assertEquals("Jingle", tracks.get(2).title);
        assertEquals(null, tracks.get(2).artist);
    }

    @Test
    public void stopEndsPlaybackWithoutCompletion() throws Exception {
        player.prepare(StreamTestHost.url(station, "/stream"));
        StreamTestHost.waitFor(player::isPlaying, 30000);
        player.stop();
        assertFalse(player.isPlaying());
        // Runs the looper another half second so that a late complete or error callback would
        // still land in events before the check.
        StreamTestHost.runFor(500);
        assertEquals(List.of("ready"), events);
    }

    @Test
    public void endOfStreamCompletes() throws Exception {
        // With the seconds=2 query the stream ends, so the player must report ready and then
        // complete, and afterwards no longer be playing.
        player.prepare(StreamTestHost.url(station, "/stream?seconds=2"));
        StreamTestHost.waitFor(() -> events.size() == 2, 30000);
        assertEquals(List.of("ready", "complete"), events);
        assertFalse(player.isPlaying());
    }

    @Test
    public void missingOrUnreachableStreamEndsInOneError() throws Exception {
        // First a path the station does not serve, then the same stream after its socket is
        // closed; each failure must give exactly one error callback, checked after an extra half
        // second of looping.
        player.prepare(StreamTestHost.url(station, "/404"));
        StreamTestHost.waitFor(() -> !events.isEmpty(), 20000);
        // Closing the socket makes the second prepare fail to connect; tearDown closes it again,
        // which ServerSocket allows without error.
        station.close();
        player.prepare(StreamTestHost.url(station, "/stream"));
        StreamTestHost.waitFor(() -> events.size() > 1, 20000);
        StreamTestHost.runFor(500);
        assertEquals(List.of("error", "error"), events);
        assertFalse(player.isPlaying());
    }
}
