/*
 * Shows employment items as rows of the lp_employment_item layout, filling the company,
 * contract-type, job-title and city/date text views from each item. The base header/footer adapter
 * drives onCreateViewHolder and the item-level onBindViewHolder. The position-level override also
 * tells the fragment from setFragment when the final position is bound, so setFragment has to run
 * before the list is shown. Row clicks go back through fireOnClick.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListHeaderFooterRecyclerAdapter;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.ui.EmploymentListFragment;

public class EmploymentListAdapter extends ArrayListHeaderFooterRecyclerAdapter<EmploymentItem, EmploymentListAdapter.ViewHolder> {

    /**
     * Receiver of the last-item signal, set through setFragment and read on every bind of the
     * final position.
     */
    private EmploymentListFragment fragment;

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, EmploymentItem item, int position) {

        String company = StringUtils.stringOrEmpty(item.getCompany());
        // The separator is added only when both parts will show. Company "Acme" with types CDI and
        // CDD reads "Acme | " beside "CDI, CDD", while an empty company leaves only the types.
        if (!company.isEmpty() && CollectionUtils.hasItems(item.getContractTypes())) {
            company += " | ";
        }

        holder.company.setText(company);
        holder.contractTypes.setText(StringUtils.collectionToDelimitedString(item.getContractTypes(), ", "));
        holder.jobTitle.setText(StringUtils.stringOrEmpty(item.getTitle()));

        String cityAndDate = StringUtils.stringOrEmpty(item.getCity());
        if (item.getPublicationDate() != null) {
            // With city "Lyon" and a date the text becomes "Lyon | " plus the time-ago label. With
            // no city only the label shows, and with no date only the city.
            if (cityAndDate.length() > 0) {
                cityAndDate += " | ";
            }
            cityAndDate += DateUtils.formatTimeAgo(holder.cityAndDate.getContext(), item.getPublicationDate());
        }
        holder.cityAndDate.setText(cityAndDate);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.lp_employment_item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base class binds the row first, so the row is filled before the fragment hears that
        // the end was reached.
        super.onBindViewHolder(holder, position);

        // Notify the fragment when the last item is bound
        if (position == getItemCount() - 1) {
            fragment.reachLastItem();
        }
    }

    public void setFragment(EmploymentListFragment fragment) {
        this.fragment = fragment;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView company;
        final TextView contractTypes;
        final TextView jobTitle;
        final TextView cityAndDate;

        ViewHolder(View itemView) {
            super(itemView);

            company = itemView.findViewById(R.id.company);
            contractTypes = itemView.findViewById(R.id.contractTypes);
            jobTitle = itemView.findViewById(R.id.jobTitle);
            cityAndDate = itemView.findViewById(R.id.cityAndDate);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position rather than the one it was bound at, so
            // clicks still match after items move.
            fireOnClick(getAdapterPosition());
        }
    }
}
