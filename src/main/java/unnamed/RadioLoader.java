package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.ConfigureModel;
import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;

/**
 * Loads the radios of a browse parent for the car: a genre ("genre_<id>"), the top chart
 * ("__RADIOS__"), or else a keyword search. Online apps ask the server, offline apps read
 * radios.json, as the app's own lists do. Blocking.
 */
public class RadioLoader {

    /**
     * Only the first page is asked for: offset 0, up to 50 radios.
     */
    private static final int LIMIT = 50;

    public static ArrayList<RadioModel> loadRadiosByParent(Context context, String parentIdOrQuery) {
        MediaRepository repository = MediaRepository.getInstance(context);
        // The configuration is loaded on first use. If it still is null, the app counts as offline
        // with no key.
        if (repository.getConfigure() == null) {
            repository.loadConfiguration(context);
        }
        ConfigureModel configure = repository.getConfigure();
        boolean online = configure != null && configure.isOnlineApp();
        String url = repository.getBaseUrl();
        String key = configure != null ? configure.getApiKey() : null;

        ApiResponse<RadioModel> response;
        if (parentIdOrQuery.startsWith("genre_")) {
            // The id follows the prefix: "genre_12" gives 12. An id that is not a number throws
            // NumberFormatException.
            long genreId = Long.parseLong(parentIdOrQuery.substring("genre_".length()));
            response = online ? PulseApi.getRadiosByGenre(context, url, key, genreId, 0, LIMIT)
                    : repository.filterRadiosByPlaylist(context, genreId, "radios.json");
        } else if (parentIdOrQuery.equals("__RADIOS__")) {
            response = online ? PulseApi.getFeaturedRadios(context, url, key, 0, LIMIT)
                    : PulseApi.fromAsset(context, "radios.json", new TypeToken<ApiResponse<RadioModel>>() {
                    }.getType());
        } else {
            response = online ? PulseApi.searchRadios(context, url, key, parentIdOrQuery, 0, LIMIT)
                    : repository.searchRadios(context, parentIdOrQuery, "radios.json");
        }
        // Null on any failure, so callers must handle a null list.
        return response != null && response.isSuccess() ? response.getList() : null;
    }
}
