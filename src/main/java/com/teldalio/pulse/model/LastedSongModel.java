/*
 * Holds one heard song's title, artist and cover URL for Gson. Equality uses only title and
 * artist, so a list can find an earlier entry for the same song.
 */
package com.teldalio.pulse.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A song heard on a stream, kept in the history list (newest first, one entry per song).
 */
public class LastedSongModel {

    @SerializedName("title")
    private String title;
    @SerializedName("artist")
    private String artist;
    @SerializedName("cover_url")
    private String coverUrl;

    /**
     * The artist starts null and is filled in later through setArtist.
     */
    public LastedSongModel(String title, String coverUrl) {
        this.title = title;
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public boolean equals(Object o) {
        // The cover URL is ignored, and TextUtils.equals counts two nulls as equal, so two entries
        // with no artist match on title alone.
        return o instanceof LastedSongModel && TextUtils.equals(title, ((LastedSongModel) o).title)
                && TextUtils.equals(artist, ((LastedSongModel) o).artist);
    }

    @Override
    public int hashCode() {
        return (title != null ? title.hashCode() : 0) * 31 + (artist != null ? artist.hashCode() : 0);
    }
}
