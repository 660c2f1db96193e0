/*
 * Lists videos in three modes chosen by list type: search (16), one playlist's videos (18), or the
 * featured set. An online-configured app with a connection uses the API, an offline-configured app
 * uses the data manager or the bundled videos.json, and an online app without a connection gets
 * null. A tap sends the video and the whole list to the activity's player. playlistId survives
 * recreation in the saved state.
 */
package com.teldalio.pulse.fragment;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.VideoModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;
import unnamed.VideoAdapter;

public class FragmentVideo extends XRadioListFragment<VideoModel> {
    /**
     * Playlist loaded for list type 18; stored under playlist_id and restored as -1 when that key
     * is missing.
     */
    private long playlistId;

    private void onVideoSelected(ArrayList items, VideoModel item) {
        activity.requestPlayVideo(item, items);
    }

    @Override
    public ItemAdapter<VideoModel> createAdapter(ArrayList<VideoModel> items) {
        ItemAdapter<VideoModel> adapter = new VideoAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> onVideoSelected(items, item));
        return adapter;
    }

    @Override
    public ApiResponse<VideoModel> loadItems() {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            if (!isOnline) {
                if (listType == 16) {
                    return activity.dataManager.searchVideos(activity, query, "videos.json");
                } else if (listType == 18) {
                    // Offline playlist lookup passes only the id; unlike the search branch, no
                    // asset file name is given.
                    return activity.dataManager.searchVideosByPlaylist(activity, playlistId);
                } else {
                    Type responseType = new TypeToken<ApiResponse<VideoModel>>() {}.getType();
                    return PulseApi.fromAsset(activity, "videos.json", responseType);
                }
            }
            return null;
        }
        if (listType == 16) {
            return PulseApi.searchVideos(activity, baseUrl, apiKey, query, 0, pageSize);
        } else if (listType == 18) {
            return PulseApi.getVideosByPlaylist(activity, baseUrl, apiKey, playlistId, 0, pageSize);
        }
        return PulseApi.getFeaturedVideos(activity, baseUrl, apiKey, 0, pageSize);
    }

    @Override
    public ApiResponse<VideoModel> loadItemsPage(int offset, int limit) {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            // Paging has no offline path, so bundled data comes only from loadItems.
            return null;
        }
        if (listType == 16) {
            return PulseApi.searchVideos(activity, baseUrl, apiKey, query, offset, limit);
        } else if (listType == 18) {
            return PulseApi.getVideosByPlaylist(activity, baseUrl, apiKey, playlistId, offset, limit);
        }
        return PulseApi.getFeaturedVideos(activity, baseUrl, apiKey, offset, limit);
    }

    @Override
    public void configureLayout() {
        // Type 15 uses the video layout and 16 the search layout. Type 18 and any other type fall
        // to the detail-group layout, each with fallback 2.
        if (listType == 15) {
            layoutType = uiConfig != null ? uiConfig.getUiVideo() : 2;
        } else if (listType == 16) {
            layoutType = uiConfig != null ? uiConfig.getUiSearch() : 2;
        } else {
            layoutType = uiConfig != null ? uiConfig.getUiDetailGroup() : 2;
        }
        setLayoutType(layoutType);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // A null bundle keeps the current playlistId instead of resetting it.
        if (savedInstanceState != null) {
            playlistId = savedInstanceState.getLong("playlist_id", -1L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("playlist_id", playlistId);
    }
}
