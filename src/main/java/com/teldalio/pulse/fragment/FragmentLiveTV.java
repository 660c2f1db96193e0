/*
 * Shows live TV channels, either featured or matching a search query, and hands a tapped channel
 * with the whole list to the activity's video player. loadItems fills the first page and
 * loadItemsPage fetches later ones by offset and limit. Both choose the source from whether the
 * app is configured as online and whether the device has a connection. configureLayout picks the
 * row layout from the same list type.
 */
package com.teldalio.pulse.fragment;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.VideoModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;
import unnamed.VideoAdapter;

public class FragmentLiveTV extends XRadioListFragment<VideoModel> {
    /**
     * Passes the entire list, not just the tapped item, so the player receives the surrounding
     * channels too.
     */
    private void playVideo(ArrayList items, VideoModel videoModel) {
        activity.requestPlayVideo(videoModel, items);
    }

    @Override
    public ItemAdapter<VideoModel> createAdapter(ArrayList<VideoModel> items) {
        ItemAdapter<VideoModel> adapter = new VideoAdapter(activity, items, baseUrl, itemWidth, layoutType);
        // The lambda keeps a reference to this items list and passes it along on every tap.
        adapter.setOnItemClickListener(item -> playVideo(items, item));
        return adapter;
    }

    @Override
    public ApiResponse<VideoModel> loadItems() {
        // A missing configuration counts as offline-configured, so a null configureModel leads to
        // the bundled data path.
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            // Online apps without a connection get nothing; offline apps read bundled data
            if (!isOnline) {
                if (listType == 11) {
                    // List type 11 searches the bundled live_tvs.json with the current query
                    // instead of calling the network.
                    return activity.dataManager.searchVideos(activity, query, "live_tvs.json");
                } else {
                    Type responseType = new TypeToken<ApiResponse<VideoModel>>() {}.getType();
                    return PulseApi.fromAsset(activity, "live_tvs.json", responseType);
                }
            }
            return null;
        }
        if (listType == 11) {
            return PulseApi.searchLiveTvs(activity, baseUrl, apiKey, query, 0, pageSize);
        }
        return PulseApi.getFeaturedLiveTvs(activity, baseUrl, apiKey, 0, pageSize);
    }

    @Override
    public ApiResponse<VideoModel> loadItemsPage(int offset, int limit) {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        // Paging is network-only: an offline-configured app or a missing connection yields null,
        // not a further page from the bundled file.
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            return null;
        }
        if (listType == 11) {
            return PulseApi.searchLiveTvs(activity, baseUrl, apiKey, query, offset, limit);
        }
        return PulseApi.getFeaturedLiveTvs(activity, baseUrl, apiKey, offset, limit);
    }

    @Override
    public void configureLayout() {
        if (listType == 11) {
            // Without a UI config, layout 2 is used for both the search view and the normal list.
            layoutType = uiConfig != null ? uiConfig.getUiSearch() : 2;
        } else {
            layoutType = uiConfig != null ? uiConfig.getUiLiveTV() : 2;
        }
        setLayoutType(layoutType);
    }

}
