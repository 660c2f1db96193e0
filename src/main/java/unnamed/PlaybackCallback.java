package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * What a player reports to its service. Called from the network executor, the playback executor,
 * player callbacks and the main thread.
 */
public interface PlaybackCallback {

    void onCoverArtChanged(String imgUrl);

    void onLoadingDiminished();

    void onTrackInfoChanged(StreamPlayer.TrackInfo trackInfo);

    void onPlaybackStateChanged(PlaybackStateCompat playbackState);
}
