package unnamed;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.GenreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The car's genre page ("__DISCOVER__"): each genre is a browsable "genre_<id>". Online apps ask
 * the server and cache the list (index 3, as the genre tab does); offline apps read that cache, or
 * the bundled genres.json when nothing is cached.
 */
public class DiscoverPage extends HistoryPage {

    private ArrayList<GenreModel> genres;

    public DiscoverPage(MediaBrowserServiceCompat service) {
        super(service, "__DISCOVER__");
    }

    /**
     * The genre of a "genre_<id>" media id. Before the page was loaded (the car can reopen a genre
     * after a restart) the cached genres are read.
     */
    public GenreModel findGenre(String mediaId) {
        ArrayList<GenreModel> list = genres;
        if (list == null) {
            // A null result is not kept, so the next lookup tries the cache again.
            list = genres = cachedGenres();
        }
        if (list != null) {
            for (GenreModel genre : list) {
                if (("genre_" + genre.getId()).equals(mediaId)) {
                    return genre;
                }
            }
        }
        return null;
    }

    private ArrayList<GenreModel> cachedGenres() {
        MediaRepository repository = MediaRepository.getInstance(service);
        // Asks the repository to fill index 3 when nothing is cached before reading it.
        if (repository.getCachedList(3) == null) {
            repository.fetchAndCache(service, 3);
        }
        ArrayList<GenreModel> list = (ArrayList<GenreModel>) repository.getCachedList(3);
        ConfigureModel configure = repository.getConfigure();
        // The bundled file is read only when there is no configuration or the app is offline. An
        // online app with no cache gets null.
        if (list == null && (configure == null || !configure.isOnlineApp())) {
            // nothing cached (the app has no genre tab): the bundled genres, as the offline genre tab reads them
            ApiResponse<GenreModel> response = PulseApi.fromAsset(service, "genres.json",
                    new TypeToken<ApiResponse<GenreModel>>() {
                    }.getType());
            list = response != null ? response.getList() : null;
        }
        return list;
    }

    @Override
    protected List<MediaItem> loadItems() {
        MediaRepository repository = MediaRepository.getInstance(service);
        if (repository.getConfigure() == null) {
            // The configuration is loaded on demand, because the car can open this page before the
            // app has run.
            repository.loadConfiguration(service);
        }
        ConfigureModel configure = repository.getConfigure();
        ArrayList<GenreModel> list = null;
        if (configure != null && configure.isOnlineApp()) {
            ApiResponse<GenreModel> response = PulseApi.getGenres(service, configure.getUrlEndPoint(), configure.getApiKey());
            // Only a successful answer replaces the cached genres. Any other answer falls back to
            // the cache.
            if (response != null && response.isSuccess()) {
                list = response.getList();
                repository.storeList(3, list);
            }
        }
        if (list == null) {
            list = cachedGenres();
        }
        // The genres are kept even when null, and findGenre then tries the cache again.
        genres = list;
        List<MediaItem> items = new ArrayList<>();
        if (list != null) {
            for (GenreModel genre : list) {
                items.add(new MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("genre_" + genre.getId())
                        .setTitle(genre.getName())
                        .build(), MediaItem.FLAG_BROWSABLE));
            }
        }
        return items;
    }
}
