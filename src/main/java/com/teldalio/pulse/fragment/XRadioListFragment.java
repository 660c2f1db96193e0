package com.teldalio.pulse.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldalio.pulse.R;
import com.teldalio.pulse.XRadioFragmentActivity;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ItemAdapter;
import unnamed.NetworkUtils;
import unnamed.TaskExecutors;

/**
 * A list screen: loads its first page off the UI thread (loadItems), the next pages as the list
 * is scrolled to its end (loadItemsPage, with "allow_more"), refreshes by a swipe
 * ("allow_refresh"), and keeps its list in MediaRepository under its type ("read_cache",
 * "cache_when_no_data"; "offline_data" lists, favourites and history, come from there only).
 * A tab ("is_tab") loads when it is first selected.
 */
public abstract class XRadioListFragment<T> extends YPYFragment {
    protected XRadioFragmentActivity<?> activity;
    protected ConfigureModel configureModel;
    protected UIConfigModel uiConfig;
    protected String baseUrl;
    protected String apiKey;
    protected final int pageSize = 20;
    /**
     * The width of a grid item in pixels.
     */
    protected int itemWidth;
    protected int layoutType;
    protected int listType = -1;
    protected String query;

    private boolean allowMore;
    private boolean readCache;
    private boolean allowRefresh = true;
    private boolean cacheWhenNoData;
    private boolean offlineData;
    private boolean allowShowNoData;
    private boolean isTab;
    private boolean selectedTab;

    private boolean started;
    private boolean loadingMore;
    private boolean hasMore;
    private int generation;

    protected final ArrayList<T> items = new ArrayList<>();
    protected ItemAdapter<T> adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View progressLoading;
    private TextView tvNoData;

    public abstract ItemAdapter<T> createAdapter(ArrayList<T> items);

    /**
     * The first page; null when it fails. Runs off the UI thread.
     */
    public abstract ApiResponse<T> loadItems();

    /**
     * The page after the offset items shown; null when it fails. Runs off the UI thread.
     */
    public abstract ApiResponse<T> loadItemsPage(int offset, int limit);

    public abstract void configureLayout();

    @Override
    public void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        if (state != null) {
            listType = state.getInt("type", -1);
            allowMore = state.getBoolean("allow_more", false);
            readCache = state.getBoolean("read_cache", false);
            allowRefresh = state.getBoolean("allow_refresh", true);
            cacheWhenNoData = state.getBoolean("cache_when_no_data", false);
            offlineData = state.getBoolean("offline_data", false);
            allowShowNoData = state.getBoolean("allow_show_no_data", false);
            isTab = state.getBoolean("is_tab", false);
            selectedTab = selectedTab || state.getBoolean("selected_tab", false);
            query = state.getString("search_data");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", listType);
        outState.putBoolean("allow_more", allowMore);
        outState.putBoolean("read_cache", readCache);
        outState.putBoolean("allow_refresh", allowRefresh);
        outState.putBoolean("cache_when_no_data", cacheWhenNoData);
        outState.putBoolean("offline_data", offlineData);
        outState.putBoolean("allow_show_no_data", allowShowNoData);
        outState.putBoolean("is_tab", isTab);
        outState.putBoolean("selected_tab", selectedTab || started);
        outState.putString("search_data", query);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, not in onCreate: a restored fragment is created before its activity's setup.
        activity = (XRadioFragmentActivity<?>) requireActivity();
        configureModel = activity.dataManager.getConfigure();
        uiConfig = activity.dataManager.getUiConfig();
        baseUrl = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;
        int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        itemWidth = (int) ((activity.getScreenWidth() - 3F * margin) / 2F);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        progressLoading = view.findViewById(R.id.progress_loading);
        tvNoData = view.findViewById(R.id.tv_no_data);
        configureLayout();
        adapter = createAdapter(items);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setEnabled(allowRefresh);
        swipeRefresh.setOnRefreshListener(() -> loadData(true));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        if (started || !isTab || selectedTab) {
            loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        generation++;
        loadingMore = false;
        recyclerView = null;
    }

    @Override
    public void onFragmentSelected() {
        selectedTab = true;
        if (!started && recyclerView != null) {
            loadData(false);
        }
    }

    @Override
    public void setSelectedTab(boolean selected) {
        selectedTab = selected;
    }

    @Override
    public void startSearch(String query) {
        this.query = query;
        if (recyclerView != null) {
            loadData(false);
        }
    }

    /**
     * Reads the list again (after the favourites or the history changed).
     */
    public void refreshData() {
        if (started && recyclerView != null) {
            loadData(true);
        }
    }

    /**
     * Builds the adapter again over the same items.
     */
    public void reloadAdapter() {
        if (recyclerView != null) {
            adapter = createAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Sets the favourite flag of the shown radio; may be called off the UI thread.
     */
    public void updateFavorite(long id, boolean isMusicFile, boolean isFavorite) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            int position = activity.dataManager.markFavoriteById((ArrayList<RadioModel>) items, id, isMusicFile, isFavorite);
            if (position >= 0 && adapter != null) {
                adapter.notifyItemChanged(position);
            }
        });
    }

    private ArrayList<T> cachedList() {
        ArrayList<?> cached = activity.dataManager.getCachedList(listType);
        return cached != null ? new ArrayList<>((ArrayList<T>) cached) : null;
    }

    private void loadData(boolean refresh) {
        started = true;
        int current = ++generation;
        loadingMore = false;
        adapter.setLoadingMore(false);
        if (!refresh) {
            progressLoading.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
        TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
            ArrayList<T> list = null;
            if (offlineData || (readCache && !refresh && !NetworkUtils.isOnline(activity))) {
                list = cachedList();
            }
            if (list == null && !offlineData) {
                ApiResponse<T> response = loadItems();
                if (response != null && response.isSuccess()) {
                    list = response.getList() != null ? response.getList() : new ArrayList<>();
                    if (readCache) {
                        activity.dataManager.storeList(listType, list);
                    }
                }
            }
            if (list == null && cacheWhenNoData) {
                list = cachedList();
            }
            ArrayList<T> result = list;
            activity.runOnUiThread(() -> {
                if (current != generation) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                progressLoading.setVisibility(View.GONE);
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                hasMore = allowMore && items.size() >= pageSize;
                adapter.notifyDataSetChanged();
                tvNoData.setVisibility(allowShowNoData && items.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void loadNextPage() {
        if (!hasMore || loadingMore) {
            return;
        }
        loadingMore = true;
        adapter.setLoadingMore(true);
        int current = generation;
        int offset = items.size();
        TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
            ApiResponse<T> response = loadItemsPage(offset, pageSize);
            activity.runOnUiThread(() -> {
                if (current != generation) {
                    return;
                }
                loadingMore = false;
                adapter.setLoadingMore(false);
                ArrayList<T> page = response != null && response.isSuccess() ? response.getList() : null;
                hasMore = page != null && page.size() >= pageSize;
                if (page != null && page.size() > 0) {
                    int start = items.size();
                    items.addAll(page);
                    adapter.notifyItemRangeInserted(start, page.size());
                }
            });
        });
    }

    /**
     * 2: a list, 4: a list with dividers, 1: a grid of two columns with large dividers, 3: the
     * grid with small dividers; the loading row spans both columns. Other values leave the layout
     * manager as it is.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        int hMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        int vMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        if (layoutType == 2 || layoutType == 4) {
            Drawable divider = layoutType == 4 ? activity.getDrawableCompat(R.drawable.alpha_divider_small_verti) : null;
            activity.setupLinearRecyclerView(recyclerView, divider);
        } else if (layoutType == 1 || layoutType == 3) {
            Drawable divider = activity.getDrawableCompat(layoutType == 1
                    ? R.drawable.alpha_divider_large_verti : R.drawable.alpha_divider_small_verti);
            activity.setupGridRecyclerView(recyclerView, 2, divider, null);
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter<?> current = recyclerView != null ? recyclerView.getAdapter() : null;
                    return current != null && current.getItemViewType(position) == -1 ? 2 : 1;
                }
            });
        }
        if (layoutType != 2) {
            recyclerView.setPadding(vMargin, hMargin, vMargin, 0);
        }
    }
}
