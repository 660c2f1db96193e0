package com.teldalio.pulse.ypylibs.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every list model: an id, a name and an image, parsed and cached with Gson. The
 * favorite flag is not stored: MediaRepository sets it again from the favorites list.
 */
public class AbstractModel implements Cloneable {

    @SerializedName("id")
    protected long id;
    @SerializedName("name")
    protected String name;
    @SerializedName("img")
    protected String image;

    protected transient boolean isFavorite;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * A full URL is returned as it is. A file name is resolved under the end point's upload
     * folder, or among the bundled assets when there is no end point. Null without an image.
     */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(image)) return null;
        if (image.contains("://")) return image;
        if (TextUtils.isEmpty(urlEndPoint)) return "file:///android_asset/" + image;
        // urlEndPoint must end with "/": image "a.jpg" gives <end point>uploads/thumbs/a.jpg.
        return urlEndPoint + "uploads/thumbs/" + image;
    }

    public AbstractModel cloneObject() {
        try {
            // The copy is shallow, so lists and other references are shared with the original. The
            // class is Cloneable, so the catch is never reached.
            return (AbstractModel) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Models of different classes are never equal, even with the same id.
        return o != null && o.getClass() == getClass() && ((AbstractModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
