package unnamed;

import android.media.MediaPlayer;

import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

/**
 * The one playback state the screens and the audio service share: the playlist the screens set,
 * its current item, the live player and the stream's now-playing info.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private ArrayList<RadioModel> playlist;
    private int currentIndex = -1;
    private RadioModel currentModel;
    private boolean preparing;
    private StreamPlayer streamPlayer;
    private MediaPlayer mediaPlayer;
    private StreamPlayer.TrackInfo trackInfo;

    /**
     * Only creation is synchronized; the other members have no locking.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public YPYMusicModel getCurrentModel() {
        return currentModel;
    }

    /** Makes the model current when it is in the playlist and not current yet; true then. */
    public boolean selectModel(RadioModel model) {
        // Matches with equals, so a copy equal to a playlist item selects that item.
        int index = playlist != null ? playlist.indexOf(model) : -1;
        if (index < 0 || model.equals(currentModel)) {
            return false;
        }
        setIndex(index);
        return true;
    }

    public void setIndex(int index) {
        // An index out of range changes nothing.
        if (playlist != null && index >= 0 && index < playlist.size()) {
            currentIndex = index;
            currentModel = playlist.get(index);
        }
    }

    /** Replaces the list; the current item stays current only if the new list holds it. */
    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
        // Looked up by equals. For example, if the current item moves from index 2 to 5, it stays
        // current at index 5, as the new list's instance.
        currentIndex = playlist != null && currentModel != null ? playlist.indexOf(currentModel) : -1;
        currentModel = currentIndex >= 0 ? playlist.get(currentIndex) : null;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public boolean hasPlaylist() {
        return playlist != null && playlist.size() > 0;
    }

    public int getSize() {
        return playlist != null ? playlist.size() : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Moves to the next item and returns it; null at the end of the list. */
    public YPYMusicModel getNextModel() {
        // No wrap-around: with 3 items at index 2 this returns null and stays. With index -1 it
        // moves to item 0.
        if (!hasPlaylist() || currentIndex + 1 >= playlist.size()) return null;
        setIndex(currentIndex + 1);
        return currentModel;
    }

    /** Moves to the previous item and returns it; null at the start of the list. */
    public YPYMusicModel getPreviousModel() {
        // At index 0, or -1 when nothing is current, this returns null and changes nothing.
        if (!hasPlaylist() || currentIndex <= 0) return null;
        setIndex(currentIndex - 1);
        return currentModel;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setStreamPlayer(StreamPlayer streamPlayer) {
        this.streamPlayer = streamPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /** The players were released: forget them, their track info and any prepare in progress. */
    public void clearPlayers() {
        streamPlayer = null;
        mediaPlayer = null;
        trackInfo = null;
        preparing = false;
    }

    public void setTrackInfo(StreamPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    /** The stream's now-playing info, with the cover found for the current song. */
    public StreamPlayer.TrackInfo getTrackInfo() {
        if (trackInfo != null && currentModel != null) {
            // Updates the stored info itself on every call, using the current model's song
            // artwork.
            trackInfo.artworkUrl = currentModel.getSongArtwork();
        }
        return trackInfo;
    }

    public boolean isPlaying() {
        try {
            // The stream player is checked before the MediaPlayer. A player in the wrong state
            // throws, and that reads as not playing.
            return (streamPlayer != null && streamPlayer.isPlaying())
                    || (mediaPlayer != null && mediaPlayer.isPlaying());
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** A player was created for the current item and not released since. */
    public boolean isPrepared() {
        return streamPlayer != null || mediaPlayer != null;
    }

    /** A file (known duration) is ready, so its position can be moved. */
    public boolean isSeekable() {
        if (preparing) return false;
        try {
            // The stream player wins when both are set. A duration of 0 or less means unknown, so
            // not seekable.
            long duration = streamPlayer != null ? streamPlayer.getDuration()
                    : mediaPlayer != null ? mediaPlayer.getDuration() : -1;
            return duration > 0;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Forgets everything: list, current item, players and track info. */
    public void release() {
        // Unlike clearPlayers, this also drops the playlist and the current item.
        playlist = null;
        currentIndex = -1;
        currentModel = null;
        clearPlayers();
    }
}
