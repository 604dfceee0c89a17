/*
 * Displays BaseItem entries as rows of the lp_favorite_item layout, setting each row's title to
 * the item's name. Each holder listens for clicks on its own row and hands the row's current
 * adapter position to fireOnClick. That reaches whatever listener was set on the adapter.
 */
package fr.zenberel.modules.favourites.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.favourites.R;

class FavoriteAdapter extends ArrayListRecyclerAdapter<BaseItem, FavoriteAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_favorite_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BaseItem item = getItem(position);
        holder.title.setText(item.getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView title;

        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            fireOnClick(getAdapterPosition());
        }

    }
}
