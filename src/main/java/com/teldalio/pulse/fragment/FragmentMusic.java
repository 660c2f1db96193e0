/*
 * Lists music tracks for three cases chosen by list type: a search (20), one playlist's tracks
 * (18), or the featured set. Online-configured apps with a connection call the API, and
 * offline-configured apps read the bundled musics.json, either through the activity's data manager
 * or directly. Each successful result then has favourites marked with kind 5. A tap hands the
 * track plus the whole list to the activity's radio player, and playlistId survives recreation
 * through the saved instance state.
 */
package com.teldalio.pulse.fragment;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.RadioModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;
import unnamed.RadioAdapter;

public class FragmentMusic extends XRadioListFragment<RadioModel> {
    /**
     * Playlist whose tracks are loaded when the list type is 18; restored from the saved state
     * under playlist_id.
     */
    private long playlistId;

    private void onMusicSelected(ArrayList items, RadioModel musicModel) {
        activity.onRadioPlayRequested(musicModel, items);
    }

    private void toggleFavorite(RadioModel item, boolean favorite) {
        // Uses kind 5, the same value the load methods pass to markFavorites.
        activity.toggleFavorite(item, 5, favorite);
    }

    @Override
    public ItemAdapter<RadioModel> createAdapter(ArrayList<RadioModel> items) {
        RadioAdapter adapter = new RadioAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> onMusicSelected(items, item));
        adapter.setOnFavoriteListener((item, favorite) -> toggleFavorite(item, favorite));
        return adapter;
    }

    @Override
    public ApiResponse<RadioModel> loadItems() {
        ApiResponse<RadioModel> response = null;
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (isOnline && NetworkUtils.isOnline(activity)) {
            if (listType == 20) {
                response = PulseApi.searchMusics(activity, baseUrl, apiKey, query, 0, pageSize);
            } else if (listType == 18) {
                response = PulseApi.getMusicsByPlaylist(activity, baseUrl, apiKey, playlistId, 0, pageSize);
            } else {
                response = PulseApi.getFeaturedMusics(activity, baseUrl, apiKey, 0, pageSize);
            }
        }
        // This branch runs only for offline-configured apps, so an online app without a connection
        // ends with response still null and nothing is read from the bundle.
        if (!isOnline) {
            if (listType == 20) {
                response = activity.dataManager.searchRadios(activity, query, "musics.json");
            } else if (listType == 18) {
                response = activity.dataManager.filterRadiosByPlaylist(activity, playlistId, "musics.json");
            } else {
                Type responseType = new TypeToken<ApiResponse<RadioModel>>() {}.getType();
                response = PulseApi.fromAsset(activity, "musics.json", responseType);
            }
            // Only bundled entries are flagged as music files; network results are not touched
            // here. The check guards against a null, failed or empty response before iterating.
            if (response != null && response.isSuccess() && response.hasData()) {
                for (RadioModel item : response.getList()) {
                    item.setMusicFile(true);
                }
            }
        }
        // Runs for both sources; a failed response skips marking but is still returned to the
        // caller.
        if (response != null && response.isSuccess()) {
            activity.dataManager.markFavorites(response.getList(), 5);
        }
        return response;
    }

    @Override
    public ApiResponse<RadioModel> loadItemsPage(int offset, int limit) {
        ApiResponse<RadioModel> response = null;
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        // Later pages come only from the network; offline-configured apps or a missing connection
        // leave response null.
        if (isOnline && NetworkUtils.isOnline(activity)) {
            if (listType == 20) {
                response = PulseApi.searchMusics(activity, baseUrl, apiKey, query, offset, limit);
            } else if (listType == 18) {
                response = PulseApi.getMusicsByPlaylist(activity, baseUrl, apiKey, playlistId, offset, limit);
            } else {
                response = PulseApi.getFeaturedMusics(activity, baseUrl, apiKey, offset, limit);
            }
        }
        if (response != null && response.isSuccess()) {
            activity.dataManager.markFavorites(response.getList(), 5);
        }
        return response;
    }

    @Override
    public void configureLayout() {
        // Type 19 uses the music layout and 20 the search layout. Anything else, including
        // playlist view 18, uses the detail-group layout, and each falls back to 2 without a UI
        // config.
        if (listType == 19) {
            layoutType = uiConfig != null ? uiConfig.getUiMusic() : 2;
        } else if (listType == 20) {
            layoutType = uiConfig != null ? uiConfig.getUiSearch() : 2;
        } else {
            layoutType = uiConfig != null ? uiConfig.getUiDetailGroup() : 2;
        }
        setLayoutType(layoutType);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // A bundle without the key gives -1; a null bundle leaves the current value untouched.
            playlistId = savedInstanceState.getLong("playlist_id", -1L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("playlist_id", playlistId);
    }
}
