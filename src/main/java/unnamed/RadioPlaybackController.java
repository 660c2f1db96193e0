/*
 * Plays a station or track by streaming it through either StreamPlayer or the framework
 * MediaPlayer, chosen per model, and reports progress to a callback and a MediaSessionCompat.
 * play() releases the old player, publishes CONNECTING and sets the PlayerManager preparing flag.
 * It then resolves the stream link and station artwork on the network executor and hands off to
 * the playback executor, which creates and asynchronously prepares a player. The prepared, error
 * and completion listeners drive the state from there. StreamPlayer track updates rewrite the
 * model's song fields and session metadata, and fetch song artwork on the network executor. The
 * inherited loading, currentModel, artwork and metadata fields are shared across these threads.
 */
package unnamed;

import com.teldalio.pulse.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

import java.io.InputStream;

public class RadioPlaybackController extends BasePlayer {

    private final Context context;
    private final PlaybackCallback callback;

    private final MediaSessionCompat mediaSession;
    /**
     * The last state given to setPlaybackState. getActions and startPlayback's stop check both
     * read it. It starts at 0 (STATE_NONE), so before any call getActions offers every
     * play/pause/stop action.
     */
    private int playbackState;

    /**
     * At most one of the two players exists at a time: initPlayer returns early if either is set,
     * and releasePlayers clears both.
     */
    private MediaPlayer mediaPlayer;
    private StreamPlayer streamPlayer;

    /**
     * Set when a live stream, or an item with no model, finishes. playPause then restarts through
     * play() instead of resuming the ended player.
     */
    private boolean completed;

    public RadioPlaybackController(Context context,
                                   MediaSessionCompat mediaSession,
                                   PlaybackCallback callback) {
        super(context);
        // Keeps the application context rather than the caller's, so a long-lived controller does
        // not hold a shorter-lived one.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.mediaSession = mediaSession;
    }

    /**
     * Builds the action mask for the current state, always starting from search, next and
     * previous. For example, STATE_PLAYING adds PAUSE and STOP, and STATE_ERROR or STATE_NONE fall
     * to the last branch and add all four play/pause/stop actions.
     */
    private long getActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_STOP;
        } else if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
            actions |= PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE;
        } else if (playbackState == PlaybackStateCompat.STATE_PAUSED
                || playbackState == PlaybackStateCompat.STATE_BUFFERING
                || playbackState == PlaybackStateCompat.STATE_CONNECTING) {
            actions |= PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_STOP;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_STOP;
        }

        return actions;
    }

    /**
     * Returns the current model's artwork URL resolved against the repository base URL, or null
     * when no model is set.
     */
    private String getArtworkUrl(StreamPlayer.TrackInfo trackInfo) {
        String artworkUrl = null;
        NetworkUtils.isOnline(context);

        if (currentModel != null) {
            artworkUrl = currentModel.getArtWork(
                    MediaRepository.getInstance(context).getBaseUrl()
            );
        }

        return artworkUrl;
    }

    /**
     * Does nothing while either player exists, so switching player type requires releasePlayers
     * first. An exception during setup is printed and leaves the player null, which playUrl then
     * treats as an error.
     */
    private void initPlayer(boolean useYPYPlayer) {
        try {
            if (streamPlayer != null || mediaPlayer != null) return;

            if (useYPYPlayer) {
                streamPlayer = new StreamPlayer(context);
                streamPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                streamPlayer.setListener(new StreamPlayer.StreamPlayerListener() {
                    @Override
                    public void onError() {
                        PlayerManager.getInstance().setPreparing(false);
                        setPlaybackState(PlaybackStateCompat.STATE_ERROR);
                    }

                    @Override
                    public void onTrackInfo(StreamPlayer.TrackInfo trackInfo) {
                        onSongChanged(trackInfo);
                    }

                    @Override
                    public void onReady() {
                        PlayerManager.getInstance().setPreparing(false);
                        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                        start();

                        if (callback != null) callback.onLoadingDiminished();
                    }

                    // On-demand items advance to the next model, or stop at the end of the list.
                    // Live items, and a null model, are paused and announced as complete.
                    @Override
                    public void onComplete() {
                        if (currentModel != null && !currentModel.isLive()) {
                            YPYMusicModel nextItemObj = PlayerManager.getInstance().getNextModel();
                            if (nextItemObj != null) {
                                play(nextItemObj);
                            } else {
                                stop();
                            }
                        } else {
                            completed = true;
                            pause();
                            broadcastAction(".action.ACTION_COMPLETE");
                        }
                    }
                });
                // Registering the player lets PlayerManager reach the active instance;
                // releasePlayers removes it again.
                PlayerManager.getInstance().setStreamPlayer(streamPlayer);
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setWakeMode(context.getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Wires the same prepared, completion and error handling that the StreamPlayer
                // listener above performs inline.
                mediaPlayer.setOnPreparedListener(this::onMediaPrepared);
                mediaPlayer.setOnCompletionListener(this::onMediaCompleted);
                mediaPlayer.setOnErrorListener(this::onMediaError);
                PlayerManager.getInstance().setMediaPlayer(mediaPlayer);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // --- Media Listeners ---

    private void onMediaPrepared(MediaPlayer mp) {
        // Preparing is cleared first so that the controls guarded by isPreparing work again once
        // playback begins.
        PlayerManager.getInstance().setPreparing(false);
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);

        start();

        if (callback != null) callback.onLoadingDiminished();
    }

    /**
     * Mirrors StreamPlayer.onComplete, so both player types end and advance in the same way.
     */
    private void onMediaCompleted(MediaPlayer mp) {
        if (currentModel != null && !currentModel.isLive()) {
            YPYMusicModel nextItemObj = PlayerManager.getInstance().getNextModel();
            if (nextItemObj != null) {
                play(nextItemObj);
            } else {
                stop();
            }
        } else {
            completed = true;
            pause();
            broadcastAction(".action.ACTION_COMPLETE");
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    private boolean onMediaError(MediaPlayer mp, int what, int extra) {
        PlayerManager.getInstance().setPreparing(false);
        setPlaybackState(PlaybackStateCompat.STATE_ERROR);
        return true;
    }

    // --- Playback Steps ---

    private void startPlayback(String linkStream, YPYMusicModel model) {
        // A stop while the link was resolving has released the players: the stream is not opened.
        if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
            loading = false;
            return;
        }
        // An empty link stops playback. Otherwise the station is saved, which requires the model
        // to be a RadioModel, before the URL is opened.
        if (!TextUtils.isEmpty(linkStream)) {
            RadioStorage.saveRadio(context, (RadioModel) model);
            playUrl(linkStream, model.isUseYPYPlayer());
            updateMediaSession();
        } else {
            stop();
        }
        // Cleared on every path after the stop check, so the next play() call is accepted again.
        loading = false;
    }

    /**
     * Runs on the network executor because link resolution and artwork decoding may block. The
     * station artwork is stored before the hand-off, so the session update in startPlayback
     * already carries it.
     */
    private void resolveStreamLink(YPYMusicModel model) {
        String linkStream = model.getLinkToPlay(context);

        AppLogger.debug("sreamingpulse", "====>linkStream=" + linkStream);

        artwork = decodeBitmap(
                model.getArtWork(
                        MediaRepository.getInstance(context).getBaseUrl()
                )
        );

        TaskExecutors.getInstance().getPlaybackExecutor().execute(() -> startPlayback(linkStream, model));
    }

    private void loadSongImage(StreamPlayer.TrackInfo trackInfo) {
        String artworkUrl = getArtworkUrl(trackInfo);
        AppLogger.debug("sreamingpulse", "=====>startGetImageOfSong=" + artworkUrl);
        // This writes to the model PlayerManager currently holds, so a track change that arrives
        // after switching stations updates the new station.
        RadioModel currentRadio = (RadioModel) PlayerManager.getInstance().getCurrentModel();

        if (currentRadio != null) {
            currentRadio.setSongArtwork(artworkUrl);
            applyArtwork(artworkUrl);
            if (callback != null) callback.onCoverArtChanged(artworkUrl);
        }
    }

    /**
     * Recycling frees the bitmap's memory right away. The field is nulled so that buildMetadata
     * never receives a recycled bitmap, and progress is also reset to 0.
     */
    private void clearArtwork() {
        try {
            if (artwork != null) {
                artwork.recycle();
                artwork = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        progress = 0;
    }

    /**
     * Artwork is cleared here as well, so play() always starts with no bitmap until
     * resolveStreamLink decodes a new one.
     */
    private void releasePlayers() {
        clearArtwork();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }

        PlayerManager.getInstance().clearPlayers();
    }

    /**
     * The action string travels as the KEY_ACTION extra of the package-prefixed player broadcast.
     * Failures are printed and not rethrown.
     */
    private void broadcastAction(String action) {
        try {
            Intent intent = new Intent(
                    context.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"
            );
            intent.putExtra("KEY_ACTION", action);
            context.sendBroadcast(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The state is stored before getActions runs, so the advertised actions match the new state.
     * Position is always reported as 0 at speed 1.0, stamped with the current elapsed realtime.
     * Only the callback receives the built PlaybackStateCompat.
     */
    private void setPlaybackState(int state) {
        try {
            playbackState = state;

            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                    .setActions(getActions())
                    .setState(
                            playbackState,
                            0L,
                            1.0f,
                            SystemClock.elapsedRealtime()
                    );

            if (callback != null) {
                callback.onPlaybackStateChanged(builder.build());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A player must exist for the chosen type. For example, if useYPYPlayer is true but
     * StreamPlayer setup failed, the final branch publishes ERROR and stops. A failing
     * setDataSource or prepare also ends in ERROR and doStop.
     */
    private void playUrl(String linkStream, boolean useYPYPlayer) {
        initPlayer(useYPYPlayer);
        try {
            if (!TextUtils.isEmpty(linkStream) && useYPYPlayer && streamPlayer != null) {
                setPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                streamPlayer.prepare(linkStream);
            } else if (!TextUtils.isEmpty(linkStream) && !useYPYPlayer && mediaPlayer != null) {
                setPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                mediaPlayer.setDataSource(linkStream);
                mediaPlayer.prepareAsync();
            } else {
                setPlaybackState(PlaybackStateCompat.STATE_ERROR);
                doStop();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            setPlaybackState(PlaybackStateCompat.STATE_ERROR);
            doStop();
        }
    }

    private void loadImageAsync(StreamPlayer.TrackInfo trackInfo) {
        try {
            TaskExecutors.getInstance()
                    .getNetworkExecutor().execute(() -> this.loadSongImage(trackInfo));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private Bitmap decodeBitmap(String url) {
        Bitmap bitmap = null;

        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    try (InputStream inputStream = HttpStreamOpener.open(null, url)) {
                        if (inputStream != null) {
                            bitmap = BitmapDecoder.decode(inputStream, 300, 300);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    InputStream inputStream = null;
                    String assetPath = "file:///android_asset/";
                    if (url.startsWith(assetPath)) {
                        String fileName = url.replace(assetPath, "");
                        AppLogger.debug("DCM", "========>startGetBitmap=" + fileName);
                        inputStream = context.getAssets().open(fileName);
                    }
                    if (inputStream != null) {
                        try {
                            bitmap = BitmapDecoder.decode(inputStream, 300, 300);
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Skipped when the URL is empty or the device is offline. While a new play() is loading, the
     * decoded bitmap is recycled instead of replacing the artwork, so a slow fetch for the old
     * song cannot overwrite the next station's image.
     */
    private void applyArtwork(String url) {
        if (!TextUtils.isEmpty(url) && NetworkUtils.isOnline(context)) {
            try {
                Bitmap bitmap = decodeBitmap(url);

                if (bitmap != null && !bitmap.isRecycled()) {
                    if (!loading) {
                        clearArtwork();
                        artwork = bitmap;
                        updateMediaSession();
                    } else {
                        bitmap.recycle();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The metadata may be null when buildMetadata finds no model or an empty list. The current
     * state is re-sent afterwards so the callback refreshes together with the metadata.
     */
    private void updateMediaSession() {
        try {
            metadata = buildMetadata(artwork);

            if (mediaSession != null && mediaSession.isActive()) {
                mediaSession.setMetadata(metadata);
            }

            setPlaybackState(playbackState);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Empty title or artist strings are stored as null, which lets buildMetadata substitute the
     * unknown-artist text.
     */
    private void onSongChanged(StreamPlayer.TrackInfo trackInfo) {
        RadioModel currentRadio = (RadioModel) getCurrentModel();
        String songInfo = trackInfo != null && !TextUtils.isEmpty(trackInfo.title)
                ? trackInfo.title : null;
        String artistInfo = trackInfo != null && !TextUtils.isEmpty(trackInfo.artist)
                ? trackInfo.artist : null;

        PlayerManager.getInstance().setTrackInfo(trackInfo);

        if (currentRadio != null) {
            currentRadio.setSongInfo(songInfo);
            currentRadio.setArtistInfo(artistInfo);
        }

        if (callback != null) callback.onTrackInfoChanged(trackInfo);

        updateMediaSession();
        loadImageAsync(trackInfo);
    }

    // --- Metadata Builder ---

    protected MediaMetadataCompat buildMetadata(Bitmap bitmap) {
        // Returns null unless a model is set, the list is non-empty and the index is at least 0.
        // The track number is the zero-based index as stored: item 3 of 5 gives TRACK_NUMBER 2 and
        // NUM_TRACKS 5. An art URI is added only for http(s) song artwork.
        try {
            int currentIndex = PlayerManager.getInstance().getCurrentIndex();
            int total = PlayerManager.getInstance().getSize();
            if (currentModel != null && total > 0 && currentIndex >= 0) {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

                if (bitmap != null) {
                    try {
                        if (!bitmap.isRecycled()) {
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                String radioArtWork = ((RadioModel) currentModel).getSongArtwork();
                if (!TextUtils.isEmpty(radioArtWork) && radioArtWork.startsWith("http")) {
                    builder.putString(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                            radioArtWork
                    );
                }

                String title = currentModel.getSongInfo();
                String artist = currentModel.getArtistInfo();
                if (TextUtils.isEmpty(artist)) {
                    artist = context.getString(R.string.title_unknown);
                }

                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, currentIndex);
                builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, total);

                return builder.build();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // --- Playback Controls ---

    public void onPrepare() {
        // Not implemented
    }

    public void onStop() {
        // Not implemented
    }

    /**
     * PlayerManager decides which model comes next; when there is none, playback stops instead of
     * wrapping around.
     */
    public void skipToNext() {
        YPYMusicModel nextItemObj = PlayerManager.getInstance().getNextModel();
        if (nextItemObj != null) {
            play(nextItemObj);
        } else {
            stop();
        }
    }

    public void skipToPrevious() {
        YPYMusicModel previousModel = PlayerManager.getInstance().getPreviousModel();
        if (previousModel != null) {
            play(previousModel);
        } else {
            stop();
        }
    }

    /**
     * Returns -1 when no player exists, for example after doStop or while a new link is resolving.
     */
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else if (streamPlayer != null) {
            return streamPlayer.getCurrentPosition();
        }
        return -1;
    }

    public int getState() {
        return playbackState;
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else if (streamPlayer != null) {
            return streamPlayer.getDuration();
        }
        return -1;
    }

    /**
     * The framework player receives the same volume for its left and right channels.
     */
    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        } else if (streamPlayer != null) {
            streamPlayer.setVolume(volume);
        }
    }

    /**
     * Calls made while loading are ignored until startPlayback clears the flag. The players are
     * released before the first metadata is built, so that metadata carries no bitmap.
     */
    public void play(YPYMusicModel model) {
        try {
            if (!loading) {
                loading = true;

                currentModel = model;
                releasePlayers();

                // Initialization Metadata.
                if (mediaSession != null) {
                    metadata = buildMetadata(null);
                    mediaSession.setMetadata(metadata);
                }

                if (mediaSession != null && !mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }

                setPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
                // The preparing flag makes seekTo, playPause, doPause and doPlay return early. It
                // is cleared by the prepared and error listeners of either player, and when the
                // players are released.
                PlayerManager.getInstance().setPreparing(true);
                completed = false;

                TaskExecutors.getInstance().getNetworkExecutor().execute(() -> resolveStreamLink(model));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Seeks only to a position greater than 0 and no greater than the duration, so a seek to 0 is
     * ignored. The state is then re-sent with unchanged content.
     */
    public void seekTo(long pos) {
        if (PlayerManager.getInstance().isPreparing()) return;

        try {
            if (mediaPlayer != null && pos > 0 && pos <= getDuration()) {
                mediaPlayer.seekTo((int) pos);
                setPlaybackState(playbackState);
            } else if (streamPlayer != null && pos > 0 && pos <= getDuration()) {
                streamPlayer.seekTo((int) pos);
                setPlaybackState(playbackState);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            doStop();
        }
    }

    /**
     * After a completed live stream the ended player cannot simply resume, so the whole play()
     * sequence runs again.
     */
    public void playPause() {
        if (PlayerManager.getInstance().isPreparing()) return;

        if (completed) {
            play(currentModel);
        } else {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                } else {
                    pause();
                }
            } else if (streamPlayer != null) {
                if (!streamPlayer.isPlaying()) {
                    start();
                } else {
                    pause();
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying())
                || (streamPlayer != null && streamPlayer.isPlaying());
    }

    /**
     * Live streams are stopped rather than paused, which is why doPlay reopens a paused live model
     * through play(). Any exception falls back to doStop.
     */
    @Override
    protected void doPause() {
        if (PlayerManager.getInstance().isPreparing()) return;

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (currentModel.isLive()) {
                    mediaPlayer.stop();
                } else {
                    mediaPlayer.pause();
                }
            }

            if (streamPlayer != null && streamPlayer.isPlaying()) {
                if (currentModel.isLive()) {
                    streamPlayer.stop();
                } else {
                    streamPlayer.pause();
                }
            }

            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        } catch (Exception exception) {
            exception.printStackTrace();
            doStop();
        }
    }

    @Override
    protected void doPlay() {
        if (PlayerManager.getInstance().isPreparing()) return;

        // Reopens a paused live stream, because doPause stopped its player instead of pausing it.
        if (playbackState == PlaybackStateCompat.STATE_PAUSED
                && currentModel != null
                && currentModel.isLive()) {
            play(currentModel);
        } else {
            try {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    if (!mediaSession.isActive()) {
                        mediaSession.setActive(true);
                    }
                    mediaPlayer.start();
                }

                if (streamPlayer != null && !streamPlayer.isPlaying()) {
                    if (!mediaSession.isActive()) {
                        mediaSession.setActive(true);
                    }
                    streamPlayer.start();
                }

                setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } catch (Exception exception) {
                exception.printStackTrace();
                doStop();
            }
        }
    }

    @Override
    protected void doStop() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        releasePlayers();
    }
}
