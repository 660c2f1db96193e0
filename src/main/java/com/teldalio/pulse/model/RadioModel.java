/*
 * Extends the playable model with a station's tags, genre and playlist ids and social links read
 * by Gson, plus a runtime song artwork. It builds the Android Auto browse item for a station.
 * Equality is keyed on class, id and the music-file flag, so a station and a track with one id
 * stay apart.
 */
package com.teldalio.pulse.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

import unnamed.MediaRepository;

/**
 * A radio station, or a music track when musicFile is set (musics.json and getMusics).
 */
public class RadioModel extends YPYMusicModel {

    @SerializedName("tags")
    private String tags;
    @SerializedName("genre_ids")
    private ArrayList<Integer> listGenreIds;
    @SerializedName("playlist_ids")
    private ArrayList<Integer> listPlaylistId;
    @SerializedName("url_facebook")
    private String urlFacebook;
    @SerializedName("url_twitter")
    private String urlTwitter;
    @SerializedName("url_website")
    private String urlWebsite;
    @SerializedName("url_instagram")
    private String urlInstagram;
    @SerializedName("user_agent")
    private String whatsAppNumber;

    /**
     * Transient, so Gson neither reads nor writes it; it is set at runtime.
     */
    private transient String songArtwork;

    public String getTags() {
        return tags;
    }

    public ArrayList<Integer> getListGenreIds() {
        return listGenreIds;
    }

    public ArrayList<Integer> getListPlaylistId() {
        return listPlaylistId;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public String getWhatsAppNumber() {
        return whatsAppNumber;
    }

    public String getSongArtwork() {
        return songArtwork;
    }

    public void setSongArtwork(String songArtwork) {
        this.songArtwork = songArtwork;
    }

    @Override
    public RadioModel cloneObject() {
        // Object.clone copies fields shallowly, so the genre and playlist id lists are shared with
        // the copy.
        return (RadioModel) super.cloneObject();
    }

    /**
     * A playable Android Auto item "radio_<id>"; the artwork URL is its icon, else defaultArt.
     */
    public MediaBrowserCompat.MediaItem buildAutoMediaItem(Context context, Bitmap defaultArt) {
        // The subtitle falls back to the playing artist when tags are empty; for example, tags ""
        // and artistInfo "Queen" give the subtitle "Queen".
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId("radio_" + id)
                .setTitle(name)
                .setSubtitle(!TextUtils.isEmpty(tags) ? tags : artistInfo);
        String artwork = getArtWork(MediaRepository.getInstance(context).getBaseUrl());
        if (!TextUtils.isEmpty(artwork) && artwork.startsWith("http")) {
            builder.setIconUri(Uri.parse(artwork));
        } else {
            builder.setIconBitmap(defaultArt);
        }
        return new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * A radio and a music track with the same id are different items.
     */
    @Override
    public boolean equals(Object o) {
        // super.equals already requires the same class and id, so the cast cannot fail.
        return super.equals(o) && ((RadioModel) o).musicFile == musicFile;
    }

    @Override
    public int hashCode() {
        // Mixes in the same flag that equals compares, so equal objects keep equal hashes.
        return super.hashCode() * 31 + (musicFile ? 1 : 0);
    }
}
