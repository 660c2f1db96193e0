/*
 * Binds a theme row: its name, a selected mark when its id matches the stored theme choice, and a
 * picture that is the theme's image or else a two-colour gradient.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.ThemeModel;

import java.util.ArrayList;

/**
 * Themes: the image, or else the gradient, with the chosen theme marked.
 */
public class ThemeAdapter extends ItemAdapter<ThemeModel> {

    public ThemeAdapter(Context context, ArrayList<ThemeModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    @Override
    protected void bindItem(ViewHolder holder, ThemeModel item) {
        holder.tvName.setText(item.getName());
        if (PreferenceStore.getSelectedTheme(context) == item.getId()) {
            holder.setInfo(context.getString(R.string.title_selected));
        }
        String image = item.getArtWork(baseUrl);
        // The gradient is drawn only when there is no image and a start colour is set; with
        // neither, the default placeholder path is taken.
        if (!TextUtils.isEmpty(image) || TextUtils.isEmpty(item.getGradStartColor())) {
            displayImage(holder.imgItem, image, R.drawable.ic_rect_img_default);
        } else {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            holder.imgItem.setImageDrawable(new GradientDrawable(
                    NetworkUtils.toGradientOrientation(item.getGradOrientation()),
                    new int[] {Color.parseColor(item.getGradStartColor()), Color.parseColor(item.getGradEndColor())}));
        }
    }
}
