/*
 * Lists playlists, either featured or matching a search query when the list type is 17, and opens
 * a tapped playlist through the activity. loadItems reads from the API for an online-configured
 * app with a connection and from bundled data for an offline-configured app. It returns null for
 * an online app without a connection. loadItemsPage fetches later pages from the API only.
 */
package com.teldalio.pulse.fragment;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.PlaylistModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PlaylistAdapter;
import unnamed.PulseApi;

public class FragmentPlaylist extends XRadioListFragment<PlaylistModel> {
    private void onPlaylistSelected(PlaylistModel item) {
        activity.openPlaylist(item);
    }

    @Override
    public ItemAdapter<PlaylistModel> createAdapter(ArrayList<PlaylistModel> items) {
        ItemAdapter<PlaylistModel> adapter = new PlaylistAdapter(activity, items, baseUrl, itemWidth, layoutType);
        // Only the tapped playlist is passed on; unlike the player screens here, the surrounding
        // list is not.
        adapter.setOnItemClickListener(item -> onPlaylistSelected(item));
        return adapter;
    }

    @Override
    public ApiResponse<PlaylistModel> loadItems() {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            if (!isOnline) {
                if (listType == 17) {
                    // Offline search is handed to the data manager with just the query; no asset
                    // name is given here.
                    return activity.dataManager.searchPlaylists(activity, query);
                } else {
                    Type responseType = new TypeToken<ApiResponse<PlaylistModel>>() {}.getType();
                    return PulseApi.fromAsset(activity, "playlists.json", responseType);
                }
            }
            return null;
        }
        if (listType == 17) {
            return PulseApi.searchPlaylists(activity, baseUrl, apiKey, query, 0, pageSize);
        }
        return PulseApi.getFeaturedPlaylists(activity, baseUrl, apiKey, 0, pageSize);
    }

    @Override
    public ApiResponse<PlaylistModel> loadItemsPage(int offset, int limit) {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            // Returns null, so no further page is produced offline or without a connection.
            return null;
        }
        if (listType == 17) {
            return PulseApi.searchPlaylists(activity, baseUrl, apiKey, query, offset, limit);
        }
        return PulseApi.getFeaturedPlaylists(activity, baseUrl, apiKey, offset, limit);
    }

    @Override
    public void configureLayout() {
        if (listType == 17) {
            // Search results use the search layout and everything else the playlist layout, with 2
            // as the fallback.
            layoutType = uiConfig != null ? uiConfig.getUiSearch() : 2;
        } else {
            layoutType = uiConfig != null ? uiConfig.getUiPlaylist() : 2;
        }
        setLayoutType(layoutType);
    }

}
