/*
 * Neutral filter: it has no view and no date window, accepts every item, reports itself
 * unavailable, and ignores every setter.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * Filter that accepts everything and shows nothing.
 */
public class FilterPassAll implements FilterInterface {

    @Override
    public View getView(Context context, ViewGroup parent) {
        // Callers must cope with a null view here rather than add it to a layout.
        return null;
    }

    @Override
    public Predicate<Item> getPredicate() {
        return Predicates.alwaysTrue();
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Always false, so this filter reports nothing to offer for any category.
        return false;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
    }

    @Override
    public void setConfiguration(Configuration configuration) {
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
    }
}
