/*
 * Holds the layout switches read with Gson: whether the app is multi, whether video screens are
 * off, one int per screen for its layout, the background mode and the player style. There are only
 * getters, so every value is fixed once parsing has filled the private fields.
 */
package com.teldalio.pulse.model;

import com.google.gson.annotations.SerializedName;

/**
 * ui.json / getRemoteConfigs: single or multi app, and per tab 0 = hidden, else its layout
 * (1 to 4). bgMode 1 = full background; uiPlayer picks the player style (2, 3, 5, 6 = round cover).
 */
public class UIConfigModel {

    @SerializedName("is_multi_app")
    private boolean multiApp;
    @SerializedName("is_no_video_ui")
    private boolean noVideoUI;
    /**
     * A ui_ key missing from the JSON parses as 0 and so hides that screen; for example, a ui.json
     * without ui_video hides the video tab.
     */
    @SerializedName("ui_search")
    private int uiSearch;
    @SerializedName("ui_live_tv")
    private int uiLiveTV;
    @SerializedName("ui_music")
    private int uiMusic;
    @SerializedName("ui_detail_group")
    private int uiDetailGroup;
    @SerializedName("ui_playlist")
    private int uiPlaylist;
    @SerializedName("ui_video")
    private int uiVideo;
    @SerializedName("ui_theme")
    private int uiTheme;
    @SerializedName("ui_top_chart")
    private int uiTopChart;
    @SerializedName("ui_genre")
    private int uiGenre;
    @SerializedName("ui_favorite")
    private int uiFavorite;
    @SerializedName("ui_history")
    private int uiHistory;
    @SerializedName("bg_mode")
    private int bgMode;
    /**
     * Several codes (2, 3, 5 and 6) mean a round cover, so a round-cover check must match all of
     * them, not just one.
     */
    @SerializedName("ui_player")
    private int uiPlayer;

    public boolean isMultiApp() {
        return multiApp;
    }

    public boolean isNoVideoUI() {
        return noVideoUI;
    }

    public int getUiSearch() {
        return uiSearch;
    }

    public int getUiLiveTV() {
        return uiLiveTV;
    }

    public int getUiMusic() {
        return uiMusic;
    }

    public int getUiDetailGroup() {
        return uiDetailGroup;
    }

    public int getUiPlaylist() {
        return uiPlaylist;
    }

    public int getUiVideo() {
        return uiVideo;
    }

    public int getUiTheme() {
        return uiTheme;
    }

    public int getUiTopChart() {
        return uiTopChart;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiFavorite() {
        return uiFavorite;
    }

    public int getUiHistory() {
        return uiHistory;
    }

    public int getBgMode() {
        return bgMode;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }
}
