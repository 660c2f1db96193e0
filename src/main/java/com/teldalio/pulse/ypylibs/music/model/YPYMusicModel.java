package com.teldalio.pulse.ypylibs.music.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import unnamed.HttpStreamOpener;
import unnamed.MediaRepository;

/**
 * A playable item: a live stream, or a music file when musicFile is set. The song and artist
 * shown while playing are runtime values and are not stored.
 */
public class YPYMusicModel extends AbstractModel {

    @SerializedName("link")
    protected String link;
    @SerializedName("duration")
    protected long duration;
    /**
     * If absent this stays false, so the item is a live stream.
     */
    @SerializedName("music_file")
    protected boolean musicFile;

    protected transient String songInfo;
    protected transient String artistInfo;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isMusicFile() {
        return musicFile;
    }

    public void setMusicFile(boolean musicFile) {
        this.musicFile = musicFile;
    }

    public boolean isLive() {
        return !musicFile;
    }

    /**
     * Live streams go to the StreamPlayer (it reads the stream's song titles), files to MediaPlayer.
     */
    public boolean isUseYPYPlayer() {
        // This is the same as isLive, so every item that is not a file uses the stream player.
        return isLive();
    }

    public String getSongInfo() {
        return songInfo;
    }

    public void setSongInfo(String songInfo) {
        this.songInfo = songInfo;
    }

    public String getArtistInfo() {
        return artistInfo;
    }

    public void setArtistInfo(String artistInfo) {
        this.artistInfo = artistInfo;
    }

    /**
     * Blocking. A link without a scheme is resolved against the configured end point, and an
     * .m3u or .pls playlist is read for its first stream URL.
     */
    public String getLinkToPlay(Context context) {
        String url = link;
        if (TextUtils.isEmpty(url)) return url;
        if (!url.contains("://")) {
            url = MediaRepository.getInstance(context).getBaseUrl() + url;
        }
        // Lowercasing with Locale.US lets ".M3U" and ".PLS" match whatever the device locale is.
        String path = url.toLowerCase(Locale.US);
        if (path.endsWith(".m3u") || path.endsWith(".pls")) {
            try (InputStream is = HttpStreamOpener.open(context, url)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    int start = line.indexOf("http");
                    // A bare URL line in an .m3u starts at index 0, and in a .pls it follows
                    // "File1=", so "File1=http..." gives the text from index 6. Any other line,
                    // such as a comment, is skipped.
                    if (start >= 0 && (start == 0 || line.startsWith("File"))) {
                        return line.substring(start);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no usable line, or on any read error, the playlist URL itself is returned.
        return url;
    }
}
