/*
 * Singleton repository that keeps media lists in a CacheStore keyed by integer indices and loads
 * app settings from bundled JSON assets or a remote API. loadConfiguration reads config.json,
 * decides from the cache expiration whether to refetch, and then runs loadUiConfig, loadTheme and
 * loadRadio in that order. Favorite flags on the radio lists at indices 2 and 19 are kept in step
 * with the favorites list at index 5. The search and filter methods read asset catalogs on each
 * call and return matches in an ApiResponse with code 200. release drops both the store and the
 * singleton.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.GenreModel;
import com.teldalio.pulse.model.LastedSongModel;
import com.teldalio.pulse.model.PlaylistModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.ThemeModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.model.VideoModel;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MediaRepository implements Repository {

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh repository with a new store.
     */
    private static MediaRepository instance;

    /**
     * Becomes null after release, and every use in this class checks for null first. Calls on a
     * released instance therefore do nothing or return null, false or an empty result.
     */
    private CacheStore cache;
    private RadioModel currentRadio;
    private UIConfigModel uiConfig;
    private ConfigureModel configure;

    private MediaRepository(Context context) {
        // The store receives a supplier for the cache directory rather than a File. The supplier
        // resolves the .temp folder under the cache root and creates it if it is missing.
        cache = new CacheStore(() -> resolveCacheDir(context));
        // Registers a Gson element type for each list index so the store can deserialize it.
        // Indices 2, 19 and 5 hold RadioModel lists, and index 5 is the favorites list read by
        // markFavorites and getCachedList.
        cache.addListType(2, new TypeToken<ArrayList<RadioModel>>() {
        }.getType());
        cache.addListType(19, new TypeToken<ArrayList<RadioModel>>() {
        }.getType());
        cache.addListType(3, new TypeToken<ArrayList<GenreModel>>() {
        }.getType());
        cache.addListType(14, new TypeToken<ArrayList<PlaylistModel>>() {
        }.getType());
        cache.addListType(10, new TypeToken<ArrayList<VideoModel>>() {
        }.getType());
        cache.addListType(15, new TypeToken<ArrayList<VideoModel>>() {
        }.getType());
        cache.addListType(5, new TypeToken<ArrayList<RadioModel>>() {
        }.getType());
        // Index 13 is registered through the limited variant with a limit of 50.
        cache.addLimitedListType(13, new TypeToken<ArrayList<LastedSongModel>>() {
        }.getType(), 50);
        cache.addListType(4, new TypeToken<ArrayList<ThemeModel>>() {
        }.getType());
        cache.addListType(6, new TypeToken<ArrayList<UIConfigModel>>() {
        }.getType());
        // Index 9 is registered without a type token; loadRadio stores the radio list there.
        cache.addIndex(9);
    }

    public static MediaRepository getInstance(Context context) {
        if (instance == null)
            instance = new MediaRepository(context);
        return instance;
    }

    /**
     * Returns false once the repository has been released; otherwise it returns the store's own
     * result.
     */
    public boolean tryStore(int index, Object item) {
        return cache != null && cache.addItem(index, item);
    }

    private void invalidateCache(int index) {
        // Read once: release() may clear the field from another thread.
        CacheStore store = cache;
        if (store != null) {
            store.invalidate(index);
        }
    }

    public void invalidateCacheAsync(int index) {
        // Hands the invalidation to the shared executor so the caller is not blocked by the
        // store's work.
        TaskExecutors.getInstance().getExecutor().execute(() -> invalidateCache(index));
    }

    /**
     * Returns an empty success response without reading the asset when the keyword is null or
     * empty. Otherwise it lowercases both the keyword and each playlist name and keeps the names
     * that contain the keyword. For example, "Rock" matches "Classic ROCK". The list is set on the
     * response only when the asset has items.
     */
    public ApiResponse<PlaylistModel> searchPlaylists(Context context, String keyword) {
        ApiResponse<PlaylistModel> response = new ApiResponse<>(200, "");
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();

            ArrayList<PlaylistModel> list = null;
            ApiResponse<PlaylistModel> res = PulseApi.fromAsset(context, "playlists.json",
                new TypeToken<ApiResponse<PlaylistModel>>() {
                }.getType());

            if (res != null) {
                list = res.getList();
            }
            if (list != null && list.size() > 0) {
                String name;
                ArrayList<PlaylistModel> result = new ArrayList<>();
                response.setList(result);
                for (PlaylistModel model : list) {
                    name = model.getName();
                    if (name != null && name.toLowerCase().contains(keyword)) {
                        result.add(model);
                    }
                }
            }
        }
        return response;
    }


    /**
     * Same scheme as searchPlaylists, but the asset file is chosen by the caller. A radio matches
     * when either its name or its tags contain the lowercased keyword.
     */
    public ApiResponse<RadioModel> searchRadios(Context context, String keyword, String file) {
        ApiResponse<RadioModel> response = new ApiResponse<>(200, "");

        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
            ArrayList<RadioModel> list = null;
            ApiResponse<RadioModel> res = PulseApi.fromAsset(context, file,
                new TypeToken<ApiResponse<RadioModel>>() {
                }.getType());

            if (res != null) {
                list = res.getList();
            }
            if (list != null && list.size() > 0) {

                String name, des;
                ArrayList<RadioModel> result = new ArrayList<>();
                response.setList(result);
                for (RadioModel model : list) {
                    name = model.getName();
                    des = model.getTags();
                    if ((name != null && name.toLowerCase().contains(keyword)) ||
                        (des != null && des.toLowerCase().contains(keyword)))
                        result.add(model);
                }
            }
        }
        return response;
    }


    /**
     * Matches on either the name or the description. The list is left unset when the keyword is
     * empty or the asset has no items.
     */
    public ApiResponse<VideoModel> searchVideos(Context context, String keyword, String file) {
        ApiResponse<VideoModel> response = new ApiResponse<>(200, "");

        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
            ArrayList<VideoModel> list = null;
            ApiResponse<VideoModel> res = PulseApi.fromAsset(context, file,
                new TypeToken<ApiResponse<VideoModel>>() {
                }.getType());

            if (res != null) {
                list = res.getList();
            }

            if (list != null && list.size() > 0) {
                String name, des;
                ArrayList<VideoModel> result = new ArrayList<>();
                response.setList(result);
                for (VideoModel model : list) {
                    name = model.getName();
                    des = model.getDes();
                    if ((name != null && name.toLowerCase().contains(keyword)) ||
                        (des != null && des.toLowerCase().contains(keyword))) {
                        result.add(model);
                    }
                }
            }
        }
        return response;
    }

    @Override
    public void storeList(int index, ArrayList<?> list) {
        if (cache != null) {
            cache.saveList(index, list);
        }
    }

    /**
     * Stops at the first radio whose id and music-file flag both match, sets its favorite flag,
     * and returns its position. Returns -1 for a null or empty list or when nothing matches.
     */
    public int markFavoriteById(ArrayList<RadioModel> items, long id, boolean musicFile, boolean isFavorite) {
        if (items != null && items.size() > 0) {
            for (RadioModel item : items) {
                if (item.getId() == id && item.isMusicFile() == musicFile) {
                    item.setFavorite(isFavorite);
                    return items.indexOf(item);
                }
            }
        }
        return -1;
    }

    /**
     * Sets every item's flag to whether an equal radio is in the cached list at cacheIndex, so
     * items missing from that list are unmarked as well as marked.
     */
    public void markFavorites(ArrayList<RadioModel> items, int cacheIndex) {
        ArrayList<?> favorites = getCachedList(cacheIndex);
        if (items != null && items.size() > 0) {
            for (RadioModel item : items) {
                item.setFavorite(containsRadio((ArrayList<RadioModel>) favorites, item));
            }
        }
    }

    /**
     * Compares with equals. Any exception during the scan, such as a list holding another element
     * type, is printed and treated as not found.
     */
    private boolean containsRadio(ArrayList<RadioModel> items, RadioModel radio) {
        try {
            if (items != null && items.size() > 0) {
                for (RadioModel item : items) {
                    if (item.equals(radio)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public void put(int index, Object item) {
        if (cache != null) {
            // Inserts at position 0, so the new item goes to the front of the list at that index.
            cache.insertItem(index, 0, item);
        }
    }

    public ConfigureModel getConfigure() {
        return configure;
    }

    /**
     * Prefers the external cache directory and falls back to internal storage when the external
     * one is null. Returns null only if an exception is thrown.
     */
    public File getCacheRoot(Context context) {
        try {
            File dir = context.getExternalCacheDir();
            if (dir == null) dir = context.getCacheDir();
            return dir;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private File resolveCacheDir(Context context) {
        return getTempDirectory(context);
    }

    private boolean isCached(int index) {
        if (cache != null) {
            return cache.hasCache(index);
        }
        return false;
    }

    /**
     * For index 5, every cached favorite is flagged true before the list is returned. For indices
     * 2 and 19, the flags are recomputed against index 5 through markFavorites. Returns null after
     * release.
     */
    public ArrayList<?> getCachedList(int index) {
        if (cache != null) {
            if (index == 5) {
                ArrayList<RadioModel> favorites = (ArrayList<RadioModel>) cache.getList(5);
                if (favorites != null && favorites.size() > 0) {
                    for (RadioModel favorite : favorites) {
                        favorite.setFavorite(true);
                    }
                }
            }

            //update favorite flags from the favorite list
            if (index == 19 || index == 2) {
                ArrayList<?> list = cache.getList(index);
                markFavorites((ArrayList<RadioModel>) list, 5);
            }

            return cache.getList(index);
        }
        return null;
    }

    /**
     * Returns an empty success response when playlistId is zero or negative. For musics.json,
     * matched without regard to case, a radio's playlist ids are compared; for any other file its
     * genre ids are compared. The break adds each radio once: with playlistId 7 and genre ids [3,
     * 7, 7], one clone is added.
     */
    public ApiResponse<RadioModel> filterRadiosByPlaylist(Context context, long playlistId, String file) {
        ApiResponse<RadioModel> response = new ApiResponse<>(200, "");
        if (playlistId > 0) {
            ArrayList<RadioModel> list = null;
            ApiResponse<RadioModel> res = PulseApi.fromAsset(context, file,
                new TypeToken<ApiResponse<RadioModel>>() {
                }.getType());

            if (res != null) {
                list = res.getList();
            }
            if (list != null && list.size() > 0) {
                ArrayList<RadioModel> result = new ArrayList<>();
                response.setList(result);
                boolean music = file.equalsIgnoreCase("musics.json");
                ArrayList<Integer> listPlaylist;
                for (RadioModel radio : list) {
                    listPlaylist = (music ? radio.getListPlaylistId() : radio.getListGenreIds());
                    if (listPlaylist != null && listPlaylist.size() > 0) {
                        for (Integer id : listPlaylist) {
                            if (playlistId == id) {
                                // Adds a clone, so later changes to the result do not touch the
                                // asset-loaded object.
                                result.add(radio.cloneObject());
                                break;
                            }
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Video counterpart of filterRadiosByPlaylist. It always reads videos.json and matches only on
     * playlist ids, adding one clone per matching video.
     */
    public ApiResponse<VideoModel> searchVideosByPlaylist(Context context, long playlistId) {
        ApiResponse<VideoModel> response = new ApiResponse<>(200, "");
        if (playlistId > 0) {
            ArrayList<VideoModel> list = null;
            ApiResponse<VideoModel> res = PulseApi.fromAsset(context, "videos.json",
                new TypeToken<ApiResponse<VideoModel>>() {
                }.getType());

            if (res != null) {
                list = res.getList();
            }
            if (list != null && list.size() > 0) {
                ArrayList<VideoModel> result = new ArrayList<>();
                response.setList(result);
                ArrayList<Integer> listPlaylist;
                for (VideoModel video : list) {
                    listPlaylist = video.getListPlaylistId();
                    if (listPlaylist != null && listPlaylist.size() > 0) {
                        for (Integer id : listPlaylist) {
                            if (playlistId == id) {
                                result.add(video.cloneObject());
                                break;
                            }
                        }
                    }
                }
            }
        }
        return response;
    }

    public RadioModel getCurrentRadio() {
        return currentRadio;
    }

    public UIConfigModel getUiConfig() {
        return uiConfig;
    }

    public String getBaseUrl() {
        // Returns an empty string until loadConfiguration has set configure.
        return (configure != null ? configure.getUrlEndPoint() : "");
    }

    /**
     * Returns the .temp path whether or not mkdirs succeeds, and returns null only when there is
     * no cache root.
     */
    private File getTempDirectory(Context context) {
        File root = getCacheRoot(context);
        if (root != null) {
            root = new File(root, ".temp");
            if (!root.exists()) {
                root.mkdirs();
            }
            return root;
        }
        return null;
    }

    /**
     * True only when both lists are non-empty, of equal size, and equal element by element in
     * order. [a, b] against [a, b] is true and [a, b] against [b, a] is false. Two empty or null
     * lists give false, as does any exception during the comparison.
     */
    public boolean sameItems(ArrayList<? extends AbstractModel> oldItems, ArrayList<? extends AbstractModel> newItems) {
        try {
            int size1 = 0;
            int size2 = 0;
            if (oldItems != null) {
                size1 = oldItems.size();
            }
            if (newItems != null) {
                size2 = newItems.size();
            }

            if (size2 > 0 && size1 == size2) {
                for (int i = 0; i < size1; i++) {
                    if (!oldItems.get(i).equals(newItems.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isSingleApp() {
        // Returns false until loadUiConfig has set uiConfig.
        return (uiConfig != null && !uiConfig.isMultiApp());
    }


    /**
     * After this, getInstance creates a new instance. References to this one still work, but all
     * cache operations become no-ops.
     */
    public void release() {
        if (cache != null) {
            cache.release();
            cache = null;
        }
        instance = null;
    }


    /**
     * Reloads every list from the store and then sets the favorite flag on each entry of the
     * favorites list at index 5.
     */
    public void refreshFavorites() {
        if (cache != null) {
            cache.loadAll();

            //mark every cached favorite as favorite
            ArrayList<RadioModel> favorites = (ArrayList<RadioModel>) getCachedList(5);
            if (favorites != null && favorites.size() > 0) {
                for (RadioModel radioModel : favorites) {
                    radioModel.setFavorite(true);
                }
            }
        }
    }

    /**
     * Loading index 2 also loads the favorites at index 5 and then re-marks list 2 against them.
     * The recursion ends because index 5 does not recurse again.
     */
    public void fetchAndCache(Context context, int index) {
        if (cache != null) {
            cache.load(index);
            if (index == 2) {
                fetchAndCache(context, 5);
                markFavorites((ArrayList<RadioModel>) getCachedList(2), 5);
            }
        }
    }

    /**
     * Takes the first item of config.json as configure. Each loader catches its own exceptions, so
     * a failure in one still lets the later ones run.
     */
    public void loadConfiguration(Context context) {
        try {
            ArrayList<ConfigureModel> list;
            ApiResponse<ConfigureModel> response = PulseApi.fromAsset(context, "config.json",
                new TypeToken<ApiResponse<ConfigureModel>>() {
                }.getType());
            if (response != null && response.isSuccess()) {
                list = response.getList();
                configure = (list != null && list.size() > 0 ? list.get(0) : null);

                // hours of 0 means fetch every time. Otherwise a fetch is due once the time since
                // the last fetch reaches hours*60*60*1000 ms. With hours 6 the threshold is
                // 21,600,000 ms, so a fetch 7 hours ago (25,200,000 ms) triggers a new one. The
                // 1000L makes the product a long.
                int hours = configure != null ? configure.getCacheExpiration() : 0;
                long mills = System.currentTimeMillis() - PreferenceStore.getLastFetchTime(context);
                //cache expired
                boolean isFetch = ((hours > 0 && mills >= (hours * 60 * 60 * 1000L)) || hours == 0);
                // The UI config must load first, because loadTheme and loadRadio call isSingleApp,
                // which reads uiConfig.
                loadUiConfig(context, isFetch);
                loadTheme(context, isFetch);
                loadRadio(context, isFetch);

                // The fetch time is saved only for a positive expiration in an online app with a
                // network connection. With hours 0 it is never saved, since every run fetches
                // anyway.
                if (isFetch && hours > 0 && configure != null && configure.isOnlineApp() && NetworkUtils.isOnline(context)) {
                    //store time
                    PreferenceStore.setLastFetchTime(context, System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Acts only in single-app mode. Offline, it stores radios.json at index 9 and takes the first
     * radio. Online, it fetches from the API when the data has expired or is not cached; a
     * non-empty result is stored and the method returns early. If the cache exists and nothing was
     * fetched, index 9 is reloaded from the store. currentRadio can end up null when every source
     * is empty.
     */
    private void loadRadio(Context context, boolean isFetch) {
        try {
            boolean online = (configure != null && configure.isOnlineApp());
            if (isSingleApp()) {
                Type type = new TypeToken<ApiResponse<RadioModel>>() {
                }.getType();
                if (!online) {
                    ApiResponse<RadioModel> res = PulseApi.fromAsset(context, "radios.json", type);
                    if (res != null && res.isSuccess()) {
                        ArrayList<RadioModel> radios = res.getList();
                        storeList(9, radios);
                        currentRadio = radios != null && radios.size() > 0 ? radios.get(0) : null;
                    }
                } else {
                    String url = configure.getUrlEndPoint();
                    String key = configure.getApiKey();
                    boolean cached = isCached(9);
                    ArrayList<RadioModel> list = null;
                    //skip cache - get directly
                    if ((isFetch || !cached) && NetworkUtils.isOnline(context)) {
                        ApiResponse<RadioModel> response = PulseApi.getRadios(context, url, key, 0, 1);
                        if (response != null && response.isSuccess()) {
                            list = response.getList();
                            currentRadio = (list != null && list.size() > 0 ? list.get(0) : null);
                            if (currentRadio != null) {
                                storeList(9, list);
                                return;
                            }
                        }
                    }
                    //still existed - get cached
                    if (cached && (list == null || list.size() == 0)) {
                        fetchAndCache(context, 9);
                        list = (ArrayList<RadioModel>) getCachedList(9);
                        currentRadio = (list != null && list.size() > 0 ? list.get(0) : null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offline, the first theme in themes.json is saved only while the stored selection is 0.
     * Online, a refetch happens when the selection is 0, when a single-app build has expired, or
     * when nothing is cached; otherwise the method does nothing. The API list is stored at index
     * 4, the cache is used if the fetch yields nothing, and the first theme is saved with the
     * endpoint URL.
     */
    private void loadTheme(Context context, boolean isFetch) {
        try {
            int selected = PreferenceStore.getSelectedTheme(context);
            if (configure != null) {
                Type type = new TypeToken<ApiResponse<ThemeModel>>() {
                }.getType();
                if (!configure.isOnlineApp()) {
                    ApiResponse<ThemeModel> response = PulseApi.fromAsset(context, "themes.json", type);
                    if (response != null && response.isSuccess()) {
                        ArrayList<ThemeModel> themes = response.getList();
                        if (themes != null && themes.size() > 0 && selected == 0) {
                            PreferenceStore.saveTheme(context, themes.get(0), configure.getUrlEndPoint());
                        }
                    }
                } else {
                    boolean isSingleApp = isSingleApp();
                    String url = configure.getUrlEndPoint();
                    String key = configure.getApiKey();
                    boolean cached = isCached(4);
                    if (selected == 0 || (isSingleApp && isFetch) || !cached) {
                        ArrayList<ThemeModel> list = null;
                        if (NetworkUtils.isOnline(context)) {
                            ApiResponse<ThemeModel> response = PulseApi.getMainThemes(context, url, key);
                            if (response != null && response.isSuccess()) {
                                list = response.getList();
                                storeList(4, list);
                            }
                        }
                        //still existed - get cached
                        if (cached && (list == null || list.size() == 0)) {
                            fetchAndCache(context, 4);
                            list = (ArrayList<ThemeModel>) getCachedList(4);
                        }
                        if (list != null && list.size() > 0) {
                            PreferenceStore.saveTheme(context, list.get(0), url);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Online, the config is taken from the first non-empty source in this order: the network (when
     * expired or uncached), the cache at index 6, then ui.json. Network and asset results are
     * stored at index 6, and uiConfig stays unchanged if all three are empty. Offline, only
     * ui.json is read, and uiConfig is set to null when the asset list is empty.
     */
    private void loadUiConfig(Context context, boolean isFetch) {
        try {
            if (configure != null) {
                ArrayList<UIConfigModel> list = null;
                Type type = new TypeToken<ApiResponse<UIConfigModel>>() {
                }.getType();
                if (configure.isOnlineApp()) {
                    String url = configure.getUrlEndPoint();
                    String key = configure.getApiKey();
                    boolean cached = isCached(6);

                    if ((isFetch || !cached) && NetworkUtils.isOnline(context)) {
                        ApiResponse<UIConfigModel> response = PulseApi.getUiConfig(context, url, key);
                        if (response != null && response.isSuccess()) {
                            list = response.getList();
                            storeList(6, list);
                        }
                    }
                    //still existed - get cached
                    if (cached && (list == null || list.size() == 0)) {
                        fetchAndCache(context, 6);
                        list = (ArrayList<UIConfigModel>) getCachedList(6);
                    }
                    //still empty - get from assets
                    if (list == null || list.size() == 0) {
                        ApiResponse<UIConfigModel> response = PulseApi.fromAsset(context, "ui.json", type);
                        if (response != null && response.isSuccess()) {
                            list = response.getList();
                            storeList(6, list);
                        }
                    }
                    if (list != null && list.size() > 0) {
                        uiConfig = list.get(0);
                    }
                } else {
                    ApiResponse<UIConfigModel> response = PulseApi.fromAsset(context, "ui.json", type);
                    if (response != null && response.isSuccess()) {
                        list = response.getList();
                        uiConfig = (list != null && list.size() > 0 ? list.get(0) : null);
                        storeList(6, list);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
