/*
 * Binds genre items into ItemAdapter's shared view holder, showing each genre's name and its
 * artwork resolved against baseUrl, with ic_rect_img_default passed to displayImage alongside.
 */
package unnamed;

import android.content.Context;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.GenreModel;

import java.util.ArrayList;

/**
 * Genres of the discover tab: image and name.
 */
public class GenreAdapter extends ItemAdapter<GenreModel> {

    public GenreAdapter(Context context, ArrayList<GenreModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    @Override
    protected void bindItem(ViewHolder holder, GenreModel item) {
        holder.tvName.setText(item.getName());
        displayImage(holder.imgItem, item.getArtWork(baseUrl), R.drawable.ic_rect_img_default);
    }
}
