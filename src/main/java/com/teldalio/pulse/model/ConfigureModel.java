package com.teldalio.pulse.model;

import com.google.gson.annotations.SerializedName;

/**
 * config.json: an offline app reads the bundled files, an online one the API at urlEndPoint
 * (ending with "/"). cacheExpiration is in hours, 0 = always fetch.
 */
public class ConfigureModel {

    @SerializedName("url_end_point")
    private String urlEndPoint;
    @SerializedName("api_key")
    private String apiKey;
    /**
     * If absent from the JSON this stays 0, so every load fetches again.
     */
    @SerializedName("cache_expiration")
    private int cacheExpiration;
    /**
     * If absent this stays false, and the app runs offline.
     */
    @SerializedName("is_online_app")
    private boolean onlineApp;

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getCacheExpiration() {
        return cacheExpiration;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }
}
