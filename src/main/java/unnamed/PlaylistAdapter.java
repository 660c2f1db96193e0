/*
 * Binds playlists into the shared list or grid rows with just a name and an image resolved against
 * baseUrl.
 */
package unnamed;

import android.content.Context;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.PlaylistModel;

import java.util.ArrayList;

/**
 * Playlists: image and name.
 */
public class PlaylistAdapter extends ItemAdapter<PlaylistModel> {

    public PlaylistAdapter(Context context, ArrayList<PlaylistModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    @Override
    protected void bindItem(ViewHolder holder, PlaylistModel item) {
        holder.tvName.setText(item.getName());
        // The info line and favourite button stay hidden, as the base bind left them.
        displayImage(holder.imgItem, item.getArtWork(baseUrl), R.drawable.ic_rect_img_default);
    }
}
