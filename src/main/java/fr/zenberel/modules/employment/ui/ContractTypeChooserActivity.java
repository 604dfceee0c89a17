/*
 * Checkable list of contract types. load asks EmploymentManager for the employment configuration
 * of the current source, and the callback turns its contract types into CategoryCheckable entries
 * passed to publishData. Entries are ordered by their order value and pre-checked from ids passed
 * in the intent.
 */
package fr.zenberel.modules.employment.ui;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.category.checkable.CategoryCheckable;
import fr.zenberel.modules.common.category.checkable.CategoryCheckableActivity;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.model.ContractType;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContractTypeChooserActivity extends CategoryCheckableActivity implements ApiCache.Callback<EmploymentConfiguration> {

    EmploymentManager manager = new EmploymentManager();

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.lp_employment_filter_results);
    }

    @Override
    protected String getShortDescription() {
        return null;
    }

    @Override
    protected String getLongDescription() {
        return null;
    }

    @Override
    protected void load() {
        // The source id must be set on the manager before the request, because the configuration
        // is fetched for that source.
        manager.setSourceId(sourceId);
        manager.getEmploymentConfiguration(this);
    }

    @Override
    public void onDataRetrieved(EmploymentConfiguration data, boolean isCache, Exception ex) {
        // Loading is cleared first on every path, including when no contract types come back and
        // an empty list is published.
        setLoadingState(false);

        final List<CategoryCheckable> categories = new ArrayList<>();

        final List<ContractType> items = data.getContractTypes();

        if (CollectionUtils.hasItems(items))
        {
            // Sort list by 'order'
            Collections.sort(items, new Comparator<ContractType>() {
                @Override
                public int compare(ContractType o1, ContractType o2) {
                    // Negative when o1 has the smaller order, so lower values come first: orders
                    // 3, 1, 2 become 1, 2, 3. The sort works in place on the list obtained from
                    // data.
                    return o1.getOrder()-o2.getOrder();
                }
            });

            // See if category was already checked
            final ArrayList<String> selectedItems = getIntent().getStringArrayListExtra("SELECTED_CATEGORIES_IDS");

            // An item starts checked only when its id equals one of the ids in
            // SELECTED_CATEGORIES_IDS; when that extra is absent, every item starts unchecked.
            for (ContractType item : items)
            {
                boolean found = false;
                if (selectedItems != null)
                {
                    for (String id : selectedItems)
                    {
                        if (StringUtils.equals(id, item.getId()))
                        {
                            found = true;
                            break;
                        }
                    }
                }

                // Add new category
                categories.add(new CategoryCheckable(item.getId(), item.getTitle(), null, found));
            }
        }

        publishData(categories);
    }

    /**
     * On failure only the loading state is cleared; no list is published, so the screen keeps
     * whatever it showed before.
     */
    @Override
    public void onDataNotRetrieved(Exception exception) {
        setLoadingState(false);
    }
}
