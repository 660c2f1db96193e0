/*
 * Binds heard songs into ItemAdapter's view holder: the title as name and the artist as info line.
 * The cover URL is passed as is, without baseUrl.
 */
package unnamed;

import android.content.Context;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.LastedSongModel;

import java.util.ArrayList;

/**
 * Songs heard on the streams: cover, title and artist.
 */
public class HistoryAdapter extends ItemAdapter<LastedSongModel> {

    public HistoryAdapter(Context context, ArrayList<LastedSongModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    @Override
    protected void bindItem(ViewHolder holder, LastedSongModel item) {
        holder.tvName.setText(item.getTitle());
        holder.setInfo(item.getArtist());
        displayImage(holder.imgItem, item.getCoverUrl(), R.drawable.ic_rect_img_default);
    }
}
