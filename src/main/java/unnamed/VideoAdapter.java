package unnamed;

import android.content.Context;

import com.teldalio.pulse.R;
import com.teldalio.pulse.model.VideoModel;

import java.util.ArrayList;

/**
 * Videos and live TV channels. In detail mode (the video player's list of other videos) the
 * description is shown under the name.
 */
public class VideoAdapter extends ItemAdapter<VideoModel> {
    private boolean detailMode;

    public VideoAdapter(Context context, ArrayList<VideoModel> items, String baseUrl, int itemWidth, int layoutType) {
        super(context, items, baseUrl, itemWidth, layoutType);
    }

    public void setDetailMode(boolean detailMode) {
        // Takes effect on the next bind of each item.
        this.detailMode = detailMode;
    }

    @Override
    protected void bindItem(ViewHolder holder, VideoModel item) {
        holder.tvName.setText(item.getName());
        if (detailMode) {
            // Outside detail mode, no info line is set.
            holder.setInfo(item.getDes());
        }
        displayImage(holder.imgItem, item.getArtWork(baseUrl), R.drawable.ic_rect_img_default);
    }
}
