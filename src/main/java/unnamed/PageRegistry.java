/*
 * Maps media IDs to page objects for the car's browse tree; the map is built once for each
 * service. The root page is a HistoryPage subclass whose items are three browsable entries. Their
 * IDs are keys of this map, so browsing an entry looks up the next page by the same key.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.teldalio.pulse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of the car's browse tree by key. The root lists the top chart, the genres and the
 * history.
 */
public class PageRegistry {

    private static final String ROOT = "__ROOT__";

    private final Map<String, HistoryPage> pages = new HashMap<>();

    public PageRegistry(MediaBrowserServiceCompat service) {
        // Only the root overrides loadItems; each call builds a fresh list with titles taken from
        // the service's strings.
        pages.put(ROOT, new HistoryPage(service, ROOT) {
            @Override
            protected List<MediaItem> loadItems() {
                List<MediaItem> items = new ArrayList<>();
                items.add(browsable("__RADIOS__", service.getString(R.string.title_tab_top_chart)));
                items.add(browsable("__DISCOVER__", service.getString(R.string.title_tab_discover)));
                items.add(browsable("__HISTORY__", service.getString(R.string.title_tab_history)));
                return items;
            }
        });
        pages.put("__RADIOS__", new RadioListPage(service));
        pages.put("__DISCOVER__", new DiscoverPage(service));
        pages.put("__DETAIL_GENRE__", new GenreDetailPage(service));
        pages.put("__HISTORY__", new HistoryPage(service, "__HISTORY__"));
    }

    private static MediaItem browsable(String id, String title) {
        return new MediaItem(new MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).build(),
                MediaItem.FLAG_BROWSABLE);
    }

    public MediaBrowserServiceCompat.BrowserRoot createAutoRoot(Bundle rootHints) {
        // Every client gets the same root, whatever its hints, with no extras.
        return new MediaBrowserServiceCompat.BrowserRoot(ROOT, null);
    }

    /** The page of a key, or null. */
    public HistoryPage get(String key) {
        // Any key that no page was registered for gives null.
        return pages.get(key);
    }
}
