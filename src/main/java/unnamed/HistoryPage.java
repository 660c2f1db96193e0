/*
 * Serves one node of a media browse tree to the car. The first time, load detaches the result,
 * builds the items on the network executor and sends them from the main thread; later calls answer
 * from the kept items. refresh drops the kept items and notifies the browser under the page's key.
 * Subclasses change only loadItems, and the base version lists recent songs from cache index 13.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.LastedSongModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the car's browse tree, and the history page itself: the songs heard lately (cache
 * index 13), shown but not playable. Other pages override loadItems. Items are loaded off the main
 * thread once and kept until refresh.
 */
public class HistoryPage {

    protected final MediaBrowserServiceCompat service;
    private final String key;
    private List<MediaItem> items;
    private Bitmap defaultArt;

    public HistoryPage(MediaBrowserServiceCompat service, String key) {
        this.service = service;
        this.key = key;
    }

    public void load(MediaBrowserServiceCompat.Result<List<MediaItem>> result) {
        List<MediaItem> loaded = items;
        if (loaded != null) {
            result.sendResult(loaded);
            return;
        }
        // detach lets sendResult be called after load returns, once the background work finishes.
        result.detach();
        Handler main = new Handler(Looper.getMainLooper());
        TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
            List<MediaItem> list = null;
            try {
                list = loadItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<MediaItem> found = list;
            // Storing and sending happen together on the main looper, so a later load on that
            // thread finds the items already kept.
            main.post(() -> {
                items = found;
                result.sendResult(found);
            });
        });
    }

    /** Drops the kept items and tells the car to ask again. */
    public void refresh() {
        items = null;
        service.notifyChildrenChanged(key);
    }

    protected List<MediaItem> loadItems() {
        MediaRepository repository = MediaRepository.getInstance(service);
        // Fetches into the cache only when nothing is cached; an empty cached list is not fetched
        // again.
        if (repository.getCachedList(13) == null) {
            repository.fetchAndCache(service, 13);
        }
        List<MediaItem> list = new ArrayList<>();
        List<?> songs = repository.getCachedList(13);
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                LastedSongModel song = (LastedSongModel) songs.get(i);
                MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                        .setMediaId("history_" + i)
                        .setTitle(song.getTitle())
                        .setSubtitle(song.getArtist());
                if (!TextUtils.isEmpty(song.getCoverUrl())) {
                    description.setIconUri(Uri.parse(song.getCoverUrl()));
                }
                // Flags 0 make the item neither browsable nor playable.
                list.add(new MediaItem(description.build(), 0));
            }
        }
        return list;
    }

    /** The car's fallback icon, decoded once per page. */
    protected Bitmap defaultArt() {
        if (defaultArt == null) {
            defaultArt = BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_auto_default_img);
        }
        return defaultArt;
    }
}
