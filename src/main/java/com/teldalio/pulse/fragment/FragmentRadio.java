/*
 * Lists radio stations either by a category (list type 7) or by a search query (list type 8). An
 * online-configured app queries the API when connected. An offline-configured app filters or
 * searches the bundled radios.json through the activity's data manager. Successful results get
 * favourites marked with kind 5, a tap passes the station and the whole list to the radio player,
 * and categoryId is kept across recreation in the saved state.
 */
package com.teldalio.pulse.fragment;

import android.os.Bundle;

import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;
import unnamed.RadioAdapter;

public class FragmentRadio extends XRadioListFragment<RadioModel> {
    /**
     * Category used for list type 7; saved and restored under cat_id, defaulting to -1 when the
     * key is absent.
     */
    private long categoryId;

    private void onRadioSelected(ArrayList items, RadioModel model) {
        activity.onRadioPlayRequested(model, items);
    }

    private void toggleFavorite(RadioModel item, boolean favorite) {
        activity.toggleFavorite(item, 5, favorite);
    }

    @Override
    public ItemAdapter<RadioModel> createAdapter(ArrayList<RadioModel> items) {
        RadioAdapter adapter = new RadioAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> onRadioSelected(items, item));
        adapter.setOnFavoriteListener((item, favorite) -> toggleFavorite(item, favorite));
        return adapter;
    }

    @Override
    public ApiResponse<RadioModel> loadItems() {
        ApiResponse<RadioModel> response = null;
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        // Any list type other than 7 or 8 leaves response null on every path.
        if (isOnline) {
            if (NetworkUtils.isOnline(activity)) {
                if (listType == 7) {
                    response = PulseApi.getRadiosByGenre(activity, baseUrl, apiKey, categoryId, 0, pageSize);
                } else if (listType == 8) {
                    response = PulseApi.searchRadios(activity, baseUrl, apiKey, query, 0, pageSize);
                }
            }
        } else {
            if (listType == 7) {
                // Offline category filtering reuses the data manager's playlist filter with
                // categoryId and the bundled radios.json.
                response = activity.dataManager.filterRadiosByPlaylist(activity, categoryId, "radios.json");
            } else if (listType == 8) {
                response = activity.dataManager.searchRadios(activity, query, "radios.json");
            }
        }
        // Reached by all paths, including an online app without a connection, where response is
        // still null and marking is skipped.
        if (response != null && response.isSuccess()) {
            activity.dataManager.markFavorites(response.getList(), 5);
        }
        return response;
    }

    @Override
    public ApiResponse<RadioModel> loadItemsPage(int offset, int limit) {
        ApiResponse<RadioModel> response = null;
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        // Later pages exist only online; offline-configured apps and a missing connection return
        // null.
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            return null;
        }
        if (listType == 7) {
            response = PulseApi.getRadiosByGenre(activity, baseUrl, apiKey, categoryId, offset, limit);
        } else if (listType == 8) {
            response = PulseApi.searchRadios(activity, baseUrl, apiKey, query, offset, limit);
        }
        if (response != null && response.isSuccess()) {
            activity.dataManager.markFavorites(response.getList(), 5);
        }
        return response;
    }

    @Override
    public void configureLayout() {
        if (listType == 7) {
            layoutType = uiConfig != null ? uiConfig.getUiDetailGroup() : 2;
        } else {
            // Type 7 uses the detail-group layout; every other type, search included, uses the
            // search layout. Both fall back to 2.
            layoutType = uiConfig != null ? uiConfig.getUiSearch() : 2;
        }
        setLayoutType(layoutType);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getLong("cat_id", -1L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("cat_id", categoryId);
    }
}
