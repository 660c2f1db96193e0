package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.teldalio.pulse.R;

/**
 * The view binding of the player sheet (layout_player_bar): the mini player and the layout that
 * holds the expanded player (FragmentDragDrop). The root carries the sheet's behaviour.
 */
public final class PlayerBar implements ViewBinding {
    private final View root;
    public final View layoutSmallControl;
    public final View layoutDragDrop;
    public final ImageView btnSmallPlay;
    public final ImageView btnSmallPrev;
    public final ImageView btnSmallNext;
    public final View progressLoading;
    public final TextView tvRadioName;
    public final TextView tvRadioArtist;
    public final ImageView imgSmallArt;

    private PlayerBar(View root) {
        this.root = root;
        // Must exist; the mini player's views below are looked up inside it.
        layoutSmallControl = root.findViewById(R.id.layout_small_control);
        layoutDragDrop = root.findViewById(R.id.layout_drag_drop);
        // Looked up only under layoutSmallControl. A view that is missing leaves its field null.
        btnSmallPlay = layoutSmallControl.findViewById(R.id.btn_small_play);
        btnSmallPrev = layoutSmallControl.findViewById(R.id.btn_small_prev);
        btnSmallNext = layoutSmallControl.findViewById(R.id.btn_small_next);
        progressLoading = layoutSmallControl.findViewById(R.id.progress_loading);
        tvRadioName = layoutSmallControl.findViewById(R.id.tv_radio_name);
        tvRadioArtist = layoutSmallControl.findViewById(R.id.tv_radio_artist);
        imgSmallArt = layoutSmallControl.findViewById(R.id.img_small_art);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Binds the included player sheet, given its root.
     */
    public static PlayerBar bind(View root) {
        // Only looks up views. It inflates nothing and does no checks.
        return new PlayerBar(root);
    }
}
