package com.teldalio.pulse.fragment;

import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.RadioAdapter;

/**
 * The favourite radios and musics (list 5); playing and un-favouriting as on the other lists.
 */
public class FragmentFavorite extends XRadioListFragment<RadioModel> {

    @Override
    public ItemAdapter<RadioModel> createAdapter(ArrayList<RadioModel> items) {
        RadioAdapter adapter = new RadioAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> activity.onRadioPlayRequested(item, items));
        adapter.setOnFavoriteListener((item, favorite) -> activity.toggleFavorite(item, 5, favorite));
        return adapter;
    }

    @Override
    public ApiResponse<RadioModel> loadItems() {
        return null;
    }

    @Override
    public ApiResponse<RadioModel> loadItemsPage(int offset, int limit) {
        return null;
    }

    @Override
    public void configureLayout() {
        layoutType = uiConfig != null ? uiConfig.getUiFavorite() : 2;
        setLayoutType(layoutType);
    }
}
