package unnamed;

import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat;

import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The car's top-chart page ("__RADIOS__"): playable radios. Keeps the list last loaded, which the
 * service plays from.
 */
public class RadioListPage extends HistoryPage {

    /**
     * The list the last loadItems call returned; null before the first load and after a failed
     * one.
     */
    private ArrayList<RadioModel> radios;

    public RadioListPage(MediaBrowserServiceCompat service) {
        super(service, "__RADIOS__");
    }

    public ArrayList<RadioModel> getRadios() {
        return radios;
    }

    @Override
    protected List<MediaItem> loadItems() {
        ArrayList<RadioModel> list = RadioLoader.loadRadiosByParent(service, "__RADIOS__");
        // Stored before mapping, so the service plays from the same list the car was shown.
        radios = list;
        return GenreDetailPage.toMediaItems(this, list);
    }
}
