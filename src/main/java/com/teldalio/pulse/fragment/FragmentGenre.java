package com.teldalio.pulse.fragment;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.XMultiRadioMainActivity;
import com.teldalio.pulse.model.GenreModel;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.GenreAdapter;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PulseApi;

/**
 * The discover tab: the genres, in one page. Choosing one opens its stations.
 */
public class FragmentGenre extends XRadioListFragment<GenreModel> {

    @Override
    public ItemAdapter<GenreModel> createAdapter(ArrayList<GenreModel> items) {
        GenreAdapter adapter = new GenreAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> ((XMultiRadioMainActivity) activity).openGenre(item));
        return adapter;
    }

    /**
     * Online from the server; offline apps read the bundled genres.json.
     */
    @Override
    public ApiResponse<GenreModel> loadItems() {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline) {
            return PulseApi.fromAsset(activity, "genres.json", new TypeToken<ApiResponse<GenreModel>>() {
            }.getType());
        }
        return NetworkUtils.isOnline(activity) ? PulseApi.getGenres(activity, baseUrl, apiKey) : null;
    }

    @Override
    public ApiResponse<GenreModel> loadItemsPage(int offset, int limit) {
        return null;
    }

    @Override
    public void configureLayout() {
        layoutType = uiConfig != null ? uiConfig.getUiGenre() : 2;
        setLayoutType(layoutType);
    }
}
