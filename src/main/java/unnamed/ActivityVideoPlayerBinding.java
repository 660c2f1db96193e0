/*
 * Inflates the video player layout and looks up, once, every view the player screen drives. These
 * are the video surface, the loading and info overlays, and the top, centre and bottom control
 * bars with their buttons, time labels and seek bar. They also include an extra container holding
 * a RecyclerView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.teldalio.pulse.R;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * The view binding of the video player: activity_video_player.
 */
public final class ActivityVideoPlayerBinding implements ViewBinding {
    public final RelativeLayout rootLayout;
    public final View videoContainer;
    public final VideoView videoView;
    public final View imgFake;
    public final View infoLayout;
    public final View loadingView;
    public final View controlTop;
    public final View btnBack;
    public final TextView tvTitle;
    public final TextView tvLive;
    public final View btnInfo;
    public final View controlCenter;
    public final View btnPrev;
    public final TextView btnPlay;
    public final View btnNext;
    public final View controlBottom;
    public final TextView tvCurrentTime;
    public final IndicatorSeekBar seekBar;
    public final TextView tvDuration;
    public final TextView btnExpand;
    public final ViewGroup extraContainer;
    public final RecyclerView recyclerView;

    private ActivityVideoPlayerBinding(View root) {
        // The root must be a RelativeLayout for this cast to succeed. Every other field is
        // searched across the whole tree, so each id should appear once, and an id absent from the
        // layout leaves its field null.
        rootLayout = (RelativeLayout) root;
        videoContainer = root.findViewById(R.id.video_container);
        videoView = root.findViewById(R.id.video_view);
        imgFake = root.findViewById(R.id.img_fake);
        infoLayout = root.findViewById(R.id.info_layout);
        loadingView = root.findViewById(R.id.loading_view);
        controlTop = root.findViewById(R.id.control_top);
        btnBack = root.findViewById(R.id.btn_back);
        tvTitle = root.findViewById(R.id.tv_title);
        tvLive = root.findViewById(R.id.tv_live);
        btnInfo = root.findViewById(R.id.btn_info);
        controlCenter = root.findViewById(R.id.control_center);
        btnPrev = root.findViewById(R.id.btn_prev);
        // btnPlay and btnExpand are typed as TextView, so the views with these ids must be
        // TextViews or subclasses; any other type fails with ClassCastException on assignment.
        btnPlay = root.findViewById(R.id.btn_play);
        btnNext = root.findViewById(R.id.btn_next);
        controlBottom = root.findViewById(R.id.control_bottom);
        tvCurrentTime = root.findViewById(R.id.tv_current_time);
        seekBar = root.findViewById(R.id.seek_bar);
        tvDuration = root.findViewById(R.id.tv_duration);
        btnExpand = root.findViewById(R.id.btn_expand);
        extraContainer = root.findViewById(R.id.extra_container);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }

    public static ActivityVideoPlayerBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root comes back unattached and the caller must attach
        // getRoot().
        return new ActivityVideoPlayerBinding(inflater.inflate(R.layout.activity_video_player, null, false));
    }
}
