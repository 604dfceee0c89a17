/*
 * Binds InformSheet rows in a list. The category label is looked up in the configuration, and each
 * optional field (date, status, address) shows or hides its view depending on whether it has a
 * value. setSheets replaces the whole list. The fragment passed to the constructor receives row
 * clicks through fireOnClick.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.ui.InformListFragment;

import java.util.ArrayList;

/**
 * Rows of the user's reports: category, date, status on its colour and address. A tap opens the
 * report through the list fragment.
 */
public class SheetAdapter extends ArrayListRecyclerAdapter<InformSheet, SheetAdapter.SheetHolder> {

    /**
     * May be null; every row then shows an empty category label.
     */
    private final InformConfiguration configuration;

    public SheetAdapter(InformListFragment fragment, InformConfiguration configuration, InformManager manager) {
        this.configuration = configuration;
        setOnClickListener(fragment);
    }

    public void setSheets(ArrayList<InformSheet> sheets) {
        // A null list clears the rows instead of keeping the old ones.
        replaceAll(sheets != null ? sheets : new ArrayList<InformSheet>());
    }

    @NonNull
    @Override
    public SheetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SheetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SheetHolder holder, int position) {
        InformSheet sheet = getItem(position);

        // The last element of the returned list is the label; an empty list shows "".
        ArrayList<InformCategory> path = configuration != null ? configuration.getCategories(sheet.getCategory()) : new ArrayList<InformCategory>();
        holder.category.setText(path.isEmpty() ? "" : path.get(path.size() - 1).getName());

        // Each optional field sets its visibility in both branches because holders are recycled;
        // without the GONE branch a row would keep a previous sheet's date.
        if (sheet.getDate() != null) {
            // The short date is inserted into the lp_inform_create_on string.
            holder.date.setText(holder.itemView.getContext().getString(R.string.lp_inform_create_on, DateUtils.formatShortDate(sheet.getDate())));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        if (sheet.getStatus() != null) {
            holder.status.setText(sheet.getStatus().getName());
            // getColor is used directly as a colour int for the badge background.
            holder.status.setBackgroundColor(sheet.getStatus().getColor());
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        if (StringUtils.hasLength(sheet.getAddress())) {
            holder.address.setText(sheet.getAddress());
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.GONE);
        }
    }

    public class SheetHolder extends RecyclerView.ViewHolder {

        final TextView category;
        final TextView date;
        final TextView status;
        final TextView address;

        SheetHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            address = itemView.findViewById(R.id.address);
            // The position is read at click time, so it follows later inserts and removals.
            itemView.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
        }
    }
}
