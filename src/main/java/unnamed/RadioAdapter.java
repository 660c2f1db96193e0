/*
 * Binds radios into the shared rows with a name, tags, an image and a favourite toggle whose
 * clicks go to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.RadioModel;

import java.util.ArrayList;

/**
 * Radios and musics, with a favourite button on each item.
 */
public class RadioAdapter extends ItemAdapter<RadioModel> {

    public interface OnFavoriteListener {
        void onFavorite(RadioModel item, boolean favorite);
    }

    private OnFavoriteListener onFavoriteListener;

    public RadioAdapter(Context context, ArrayList<RadioModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    public void setOnFavoriteListener(OnFavoriteListener listener) {
        onFavoriteListener = listener;
    }

    @Override
    protected void bindItem(ViewHolder holder, RadioModel item) {
        holder.tvName.setText(item.getName());
        // Empty or null tags hide the info line.
        holder.setInfo(item.getTags());
        displayImage(holder.imgItem, item.getArtWork(baseUrl), R.drawable.ic_rect_img_default);
        // The base bind hides this button, so it is shown again on every bind.
        holder.btnFavorite.setVisibility(View.VISIBLE);
        holder.btnFavorite.setImageResource(item.isFavorite() ? R.drawable.ic_favorite_white_24dp
                : R.drawable.ic_favorite_border_white_24dp);
        holder.btnFavorite.setOnClickListener(view -> {
            if (onFavoriteListener != null) {
                // The listener gets the opposite of the current flag; the icon changes only once
                // the item's flag changes and the row is bound again.
                onFavoriteListener.onFavorite(item, !item.isFavorite());
            }
        });
    }
}
