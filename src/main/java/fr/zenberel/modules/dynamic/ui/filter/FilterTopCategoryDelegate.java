/*
 * Builds an "all" label followed by one label per root category of the configuration, so a
 * selected index i above 0 maps to root i - 1. The predicate keeps only items whose id is among
 * the item ids collected from that root.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

/**
 * Top filter with one choice per root category, after an "all" choice; a category keeps the items
 * listed in it or in its sub-categories.
 */
public class FilterTopCategoryDelegate extends ChoiceFilterDelegate {

    @Override
    protected List<String> getLabels(Context context) {
        List<String> labels = new ArrayList<>();
        labels.add(context.getString(R.string.lp_dynamic_filter_all_categories));
        for (Category category : getRootCategories()) {
            labels.add(category.getName());
        }
        return labels;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        super.setConfiguration(configuration);
        // The labels depend on the configuration, so the row is rebuilt; before getView runs,
        // render does nothing.
        render();
    }

    @Override
    public Predicate<Item> getPredicate() {
        List<Category> roots = getRootCategories();
        // Example: with 3 roots, selected 2 uses roots.get(1). An index beyond the roots, left
        // over from an earlier configuration, accepts everything.
        if (selected <= 0 || selected > roots.size()) {
            return Predicates.alwaysTrue();
        }
        // The ids are collected once, when the predicate is built. Null items are always rejected.
        final Set<Long> ids = roots.get(selected - 1).collectItemIds();
        return item -> item != null && ids.contains(item.getId());
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    /**
     * Returns a new list each time, empty when there is no configuration or it has no categories.
     */
    private List<Category> getRootCategories() {
        List<Category> roots = new ArrayList<>();
        if (configuration != null && configuration.getCategories() != null) {
            roots.addAll(configuration.getCategories());
        }
        return roots;
    }
}
