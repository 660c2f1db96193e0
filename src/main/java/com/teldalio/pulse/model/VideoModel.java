/*
 * Holds a video or live channel parsed by Gson and makes it Parcelable, so it can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor move the same eight fields in the
 * same order. Id, name and image come from AbstractModel, while its transient favorite flag is not
 * carried.
 */
package com.teldalio.pulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

import java.util.ArrayList;

/**
 * A video or a live TV channel (type "live"). A link without "http" is a file in the end
 * point's uploads/video_files/.
 */
public class VideoModel extends AbstractModel implements Parcelable {

    @SerializedName("des")
    private String des;
    @SerializedName("type")
    private String type;
    @SerializedName("link")
    private String linkVideo;
    @SerializedName("url_website")
    private String urlWebsite;
    @SerializedName("playlist_ids")
    private ArrayList<Integer> listPlaylistId;

    public VideoModel() {
    }

    /**
     * Reads must match writeToParcel field for field. A new field has to go at the same place in
     * both, or every later value is read from the wrong slot.
     */
    protected VideoModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        des = in.readString();
        type = in.readString();
        linkVideo = in.readString();
        urlWebsite = in.readString();
        // The list goes through Java serialization, so a null list comes back null.
        listPlaylistId = (ArrayList<Integer>) in.readSerializable();
    }

    /**
     * Android finds this public static field named CREATOR by reflection when rebuilding the
     * object from a Parcel.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(des);
        dest.writeString(type);
        dest.writeString(linkVideo);
        dest.writeString(urlWebsite);
        dest.writeSerializable(listPlaylistId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getDes() {
        return des;
    }

    public String getType() {
        return type;
    }

    public String getLinkVideo() {
        return linkVideo;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public ArrayList<Integer> getListPlaylistId() {
        return listPlaylistId;
    }

    @Override
    public VideoModel cloneObject() {
        return (VideoModel) super.cloneObject();
    }
}
