/*
 * Adapter for the item picker's RecyclerView over the list held by ArrayListRecyclerAdapter. Each
 * row binds a name and an image URL using data-first fallbacks. getName and getImageUrl are
 * package-static, so ItemBlockDelegate shows the same values as the rows. A tap resolves the row's
 * item at tap time and hands it to ItemListAdapterListener.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamictile.R;

/**
 * Rows of the item picker: image and name of each item. A tap goes to the ItemListAdapterListener.
 */
public class ItemListAdapter extends ArrayListRecyclerAdapter<DynamicItem, ItemListAdapter.ViewHolder> {

    /**
     * Read at tap time, so a listener set after rows are bound still receives taps. It may be
     * null.
     */
    private ItemListAdapterListener listener;

    public void setListener(ItemListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_dynamictile_item_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DynamicItem item = getItem(position);
        holder.title.setText(getName(item));

        String imageUrl = getImageUrl(item);
        // Example: data imageURL is "" so getImageUrl returns the background URL. If that is also
        // empty or null, the image view is hidden.
        if (StringUtils.hasLength(imageUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.widget_placeholder)
                    .fit().centerCrop()
                    .into(holder.image);
        } else {
            // A recycled holder may still have a load running for its previous item. Cancelling it
            // keeps a late image from landing in this row.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setVisibility(View.GONE);
        }
    }

    /**
     * Name of the data item, else the tile title.
     */
    static String getName(DynamicItem item) {
        // Example: with no data, or a data name that is null or empty, the tile title is used, and
        // that title may itself be null.
        if (item.getData() != null && StringUtils.hasLength(item.getData().getName())) {
            return item.getData().getName();
        }
        return item.getTitle();
    }

    /**
     * Image of the data item, else the tile background.
     */
    static String getImageUrl(DynamicItem item) {
        // Same fallback order as getName: the data image URL first, then the tile background URL,
        // which may be null.
        if (item.getData() != null && StringUtils.hasLength(item.getData().getImageURL())) {
            return item.getData().getImageURL();
        }
        return item.getBackgroundURL();
    }

    /**
     * An inner class so onClick can reach the adapter's getItem and its listener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            // The holder is registered once as its own click listener. The item is looked up by
            // position on each tap, so rebinding needs no new listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getItem gives null for NO_POSITION (row being removed).
            DynamicItem item = getItem(getAdapterPosition());
            if (item != null && listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    /**
     * Called both by list rows and by the select button of ItemBlockDelegate.
     */
    public interface ItemListAdapterListener {
        void onItemSelected(DynamicItem item);
    }
}
