package com.teldalio.pulse.fragment;

import com.teldalio.pulse.model.LastedSongModel;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.HistoryAdapter;
import unnamed.ItemAdapter;

/**
 * The songs heard on the streams, newest first, as the audio service stores them (list 13).
 */
public class FragmentHistory extends XRadioListFragment<LastedSongModel> {

    @Override
    public ItemAdapter<LastedSongModel> createAdapter(ArrayList<LastedSongModel> items) {
        return new HistoryAdapter(activity, items, baseUrl, itemWidth, layoutType);
    }

    @Override
    public ApiResponse<LastedSongModel> loadItems() {
        return null;
    }

    @Override
    public ApiResponse<LastedSongModel> loadItemsPage(int offset, int limit) {
        return null;
    }

    @Override
    public void configureLayout() {
        layoutType = uiConfig != null ? uiConfig.getUiHistory() : 2;
        setLayoutType(layoutType);
    }
}
