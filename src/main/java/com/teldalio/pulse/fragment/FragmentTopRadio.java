/*
 * Lists featured radio stations, from the API for an online-configured app with a connection or
 * from the bundled radios.json for an offline-configured one. Successful responses get favourites
 * marked with kind 5 before they are returned. A tap passes the station with the whole list to the
 * activity's radio player. Further pages come from the API only.
 */
package com.teldalio.pulse.fragment;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.RadioModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;
import unnamed.RadioAdapter;

public class FragmentTopRadio extends XRadioListFragment<RadioModel> {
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
        if (isOnline && NetworkUtils.isOnline(activity)) {
            response = PulseApi.getFeaturedRadios(activity, baseUrl, apiKey, 0, pageSize);
        }
        // The two checks are independent: an online app without a connection matches neither and
        // returns null.
        if (!isOnline) {
            Type responseType = new TypeToken<ApiResponse<RadioModel>>() {
            }.getType();
            // No list type is consulted; the offline path always reads the full bundled
            // radios.json with no search or filter.
            response = PulseApi.fromAsset(activity, "radios.json", responseType);
        }
        if (response != null && response.isSuccess()) {
            activity.dataManager.markFavorites(response.getList(), 5);
        }
        return response;
    }

    @Override
    public ApiResponse<RadioModel> loadItemsPage(int offset, int limit) {
        ApiResponse<RadioModel> response = null;
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (isOnline && NetworkUtils.isOnline(activity)) {
            response = PulseApi.getFeaturedRadios(activity, baseUrl, apiKey, offset, limit);
            // Marking sits inside the online branch because no other path assigns response in this
            // method.
            if (response != null && response.isSuccess()) {
                activity.dataManager.markFavorites(response.getList(), 5);
            }
        }
        return response;
    }

    @Override
    public void configureLayout() {
        // Uses the top-chart layout, falling back to 2 without a UI config.
        layoutType = uiConfig != null ? uiConfig.getUiTopChart() : 2;
        setLayoutType(layoutType);
    }

}
