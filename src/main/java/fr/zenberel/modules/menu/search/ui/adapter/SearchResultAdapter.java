/*
 * Lists BaseItem search results, one name per row. Each ViewHolder is its own click listener and
 * passes its current adapter position to fireOnClick, which the base adapter hands on to its
 * listener.
 */
package fr.zenberel.modules.menu.search.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.menu.R;

import org.androidannotations.annotations.EBean;

/**
 * Search results shown by their name; a row click goes to the listener.
 */
@EBean
public class SearchResultAdapter extends ArrayListRecyclerAdapter<BaseItem, SearchResultAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_menu_search_result_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseItem item = getItem(position);
        // A null item sets null text, which shows an empty row, so a recycled row never keeps an
        // older name.
        holder.title.setText(item == null ? null : item.getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up when the click happens, not when the row was bound.
            fireOnClick(getAdapterPosition());
        }
    }
}
