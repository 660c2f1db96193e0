package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Live-stream player on ExoPlayer. Create and use it on the main looper: ExoPlayer calls back on
 * the looper it was created on, so every listener call arrives on the main thread.
 */
public class StreamPlayer {

    /** The now-playing info of a stream: its in-band (ICY) title, split into artist and title. */
    public static class TrackInfo {
        public String title;
        public String artist;
        public String artworkUrl;
    }

    public interface StreamPlayerListener {
        void onError();

        void onTrackInfo(TrackInfo trackInfo);

        void onReady();

        void onComplete();
    }

    private final SimpleExoPlayer player;
    private StreamPlayerListener listener;
    // Set by prepare, cleared by the first ready or error (or by stop): one of the two per prepare.
    private boolean preparing;

    public StreamPlayer(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // STATE_READY also follows each rebuffer. Only the first one after prepare reports
                // onReady.
                if (state == Player.STATE_READY && preparing) {
                    preparing = false;
                    if (listener != null) listener.onReady();
                } else if (state == Player.STATE_ENDED && listener != null) {
                    // a stream that ends before it could play gave nothing to play
                    if (preparing) listener.onError(); else listener.onComplete();
                    preparing = false;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors are reported whether or not a prepare is pending. They also end the
                // pending one.
                preparing = false;
                if (listener != null) listener.onError();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                // One metadata event can carry several entries, and each ICY entry gives its own
                // onTrackInfo.
                for (int i = 0; i < metadata.length(); i++) {
                    if (metadata.get(i) instanceof IcyInfo && listener != null) {
                        listener.onTrackInfo(parse(((IcyInfo) metadata.get(i)).title));
                    }
                }
            }
        });
    }

    /** "Artist - Title", as stations send it; without the separator all of it is the title. */
    static TrackInfo parse(String streamTitle) {
        TrackInfo info = new TrackInfo();
        // Splits at the first " - ": "A - B - C" gives artist "A" and title "B - C". A null title
        // stays null, with no artist.
        int split = streamTitle == null ? -1 : streamTitle.indexOf(" - ");
        if (split < 0) {
            info.title = streamTitle;
        } else {
            info.artist = streamTitle.substring(0, split).trim();
            // The +3 skips the three characters of " - ".
            info.title = streamTitle.substring(split + 3).trim();
        }
        return info;
    }

    /** A partial wake lock (PowerManager.PARTIAL_WAKE_LOCK) keeps the CPU and the network awake. */
    public void setWakeMode(Context context, int mode) {
        // Any other mode turns wake locking off. The network mode also holds the Wi-Fi lock.
        player.setWakeMode(mode == PowerManager.PARTIAL_WAKE_LOCK ? C.WAKE_MODE_NETWORK : C.WAKE_MODE_NONE);
    }

    public void setListener(StreamPlayerListener listener) {
        this.listener = listener;
    }

    /** Opens the stream; ends in onReady() once it can play (call start()), or in onError(). */
    public void prepare(String url) {
        preparing = true;
        // Playback waits for start(), so the listener can act on onReady first.
        player.setPlayWhenReady(false);
        player.setMediaItem(MediaItem.fromUri(url));
        // Prepares asynchronously. The outcome arrives through the listener set up in the
        // constructor, on this looper.
        player.prepare();
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /** Stops and drops the connection; no completion follows. */
    public void stop() {
        // Cleared first, so the dropped prepare never reports onReady.
        preparing = false;
        player.stop();
    }

    public void release() {
        // The player cannot be used after this.
        player.release();
    }

    /** True while playback is wanted and the stream is playing or buffering. */
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // A ready stream that is paused does not count as playing.
        return player.getPlayWhenReady() && (state == Player.STATE_READY || state == Player.STATE_BUFFERING);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** The length in ms, or -1 for a live stream. */
    public long getDuration() {
        long duration = player.getDuration();
        // C.TIME_UNSET (live or not yet known) becomes -1.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }
}
