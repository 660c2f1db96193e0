/*
 * Lists themes from the API or, for an offline-configured app, from the bundled themes.json, and
 * applies a theme when it is tapped. Applying saves the choice, reloads this list and asks the
 * activity to rebuild its views.
 */
package com.teldalio.pulse.fragment;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.ThemeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore;
import unnamed.PulseApi;
import unnamed.ThemeAdapter;

public class FragmentTheme extends XRadioListFragment<ThemeModel> {
    private void applyTheme(ThemeModel item) {
        PreferenceStore.saveTheme(activity, item, baseUrl);
        // Saving comes first, so both the list reload and the view rebuild run after the new theme
        // is stored.
        reloadAdapter();
        activity.initViews();
    }

    @Override
    public ItemAdapter<ThemeModel> createAdapter(ArrayList<ThemeModel> items) {
        ItemAdapter<ThemeModel> adapter = new ThemeAdapter(activity, items, baseUrl, itemWidth, layoutType);
        adapter.setOnItemClickListener(item -> applyTheme(item));
        return adapter;
    }

    @Override
    public ApiResponse<ThemeModel> loadItems() {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            // An online-configured app without a connection returns null instead of falling back
            // to the bundled file.
            if (isOnline) {
                return null;
            }
            Type responseType = new TypeToken<ApiResponse<ThemeModel>>() {}.getType();
            return PulseApi.fromAsset(activity, "themes.json", responseType);
        }
        return PulseApi.getThemes(activity, baseUrl, apiKey, 0, pageSize);
    }

    @Override
    public ApiResponse<ThemeModel> loadItemsPage(int offset, int limit) {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (!isOnline || !NetworkUtils.isOnline(activity)) {
            return null;
        }
        return PulseApi.getThemes(activity, baseUrl, apiKey, offset, limit);
    }

    @Override
    public void configureLayout() {
        // Themes default to layout 3, where every other list here defaults to 2.
        layoutType = uiConfig != null ? uiConfig.getUiTheme() : 3;
        setLayoutType(layoutType);
    }

}
