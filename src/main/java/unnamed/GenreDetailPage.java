/*
 * Lists one genre's radios for the car's browse tree, and setGenre must be called before the page
 * loads. loadItems fetches the radios under the genre's "genre_<id>" parent and stores them on the
 * genre. It then converts them with toMediaItems.
 */
package unnamed;

import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat;

import com.teldalio.pulse.model.GenreModel;
import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The radios of one genre, as playable items; the genre keeps them for the service to play from.
 */
public class GenreDetailPage extends HistoryPage {

    private GenreModel genre;

    public GenreDetailPage(MediaBrowserServiceCompat service) {
        super(service, "__DETAIL_GENRE__");
    }

    public void setGenre(GenreModel genre) {
        this.genre = genre;
    }

    @Override
    protected List<MediaItem> loadItems() {
        GenreModel model = genre;
        // A null genre throws here, and HistoryPage.load catches the exception and sends a null
        // result.
        ArrayList<RadioModel> radios = RadioLoader.loadRadiosByParent(service, "genre_" + model.getId());
        model.setListChildInAuto(radios);
        return toMediaItems(this, radios);
    }

    static List<MediaItem> toMediaItems(HistoryPage page, ArrayList<RadioModel> radios) {
        List<MediaItem> items = new ArrayList<>();
        // A null radio list yields an empty item list rather than null.
        if (radios != null) {
            for (RadioModel radio : radios) {
                items.add(radio.buildAutoMediaItem(page.service, page.defaultArt()));
            }
        }
        return items;
    }
}
