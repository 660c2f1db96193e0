/*
 * Turns a list of items into RecyclerView rows and leaves each subclass to fill its own views in
 * bindItem. Every item position uses the one layoutType as its view type. While
 * setLoadingMore(true) is in effect, one extra position after the last item gets view type -1 and
 * the load-more layout. onBindViewHolder resets the optional views, calls bindItem, then routes
 * the row click to the listener. The adapter keeps the list it was given, not a copy, so callers
 * change that list and notify the adapter themselves.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldalio.pulse.R;
import com.teldalio.pulse.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Base of the list adapters: rows (layout types 2 and 4) or grid cards (1 and 3, as wide as
 * itemWidth), and a full-width loading row (view type -1) while the next page loads.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context context;
    protected final ArrayList<T> items;
    protected final String baseUrl;
    protected final int itemWidth;
    protected final int layoutType;
    private OnItemClickListener<T> onItemClickListener;
    /**
     * True while the loading row is counted in getItemCount.
     */
    private boolean loadingMore;

    public ItemAdapter(Context context, ArrayList<T> items, String baseUrl, int itemWidth, int layoutType) {
        this.context = context;
        this.items = items;
        this.baseUrl = baseUrl;
        this.itemWidth = itemWidth;
        this.layoutType = layoutType;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    /**
     * Shows or hides the loading row after the items.
     */
    public void setLoadingMore(boolean loading) {
        // Notifying only on a real change keeps each insert paired with a remove and in step with
        // the count. The loading row always sits at position items.size(): with 20 items it is
        // position 20.
        if (loadingMore != loading) {
            loadingMore = loading;
            if (loading) {
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }
        }
    }

    protected boolean isGrid() {
        return layoutType == 1 || layoutType == 3;
    }

    /**
     * Fills the row's views for the item; the image view is shown, the other views as needed.
     */
    protected abstract void bindItem(ViewHolder holder, T item);

    protected void displayImage(ImageView imageView, String url, int placeholderRes) {
        GlideImageLoader.displayImage(context, imageView, url, placeholderRes);
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? -1 : layoutType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == -1 ? R.layout.item_load_more : isGrid() ? R.layout.item_grid : R.layout.item_list;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Grid images are made itemWidth tall to match the card width; an itemWidth of 0 or less
        // keeps the layout's own height.
        if (viewType != -1 && isGrid() && itemWidth > 0) {
            view.findViewById(R.id.img_item).getLayoutParams().height = itemWidth;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (position >= items.size()) {
            return;
        }
        T item = items.get(position);
        // Recycled holders keep the last item's visibility, so the optional views are hidden here
        // and bindItem shows the ones it uses.
        holder.tvInfo.setVisibility(View.GONE);
        holder.btnFavorite.setVisibility(View.GONE);
        bindItem(holder, item);
        // The listener is read at click time, so a listener set after binding still gets the
        // click.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgItem;
        public final TextView tvName;
        public final TextView tvInfo;
        public final ImageView btnFavorite;

        ViewHolder(View view) {
            super(view);
            imgItem = view.findViewById(R.id.img_item);
            tvName = view.findViewById(R.id.tv_name);
            tvInfo = view.findViewById(R.id.tv_info);
            btnFavorite = view.findViewById(R.id.btn_favorite);
        }

        public void setInfo(String info) {
            tvInfo.setText(info);
            tvInfo.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
