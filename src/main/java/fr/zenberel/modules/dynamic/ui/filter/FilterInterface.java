package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import fr.zenberel.modules.dynamic.core.model.Item;

import org.joda.time.Interval;

/**
 * A filter of the dynamic screen: a view, and the items it currently accepts.
 */
public interface FilterInterface extends ViewInterface {

    /**
     * Builds the filter's view for parent; the caller may or may not add it to parent.
     */
    View getView(Context context, ViewGroup parent);

    /**
     * Reflects the filter's state when called. Fetch it again after onFilterChange, since some
     * filters copy their state into it.
     */
    Predicate<Item> getPredicate();

    /**
     * @return the selected date window, or null when the filter has none
     */
    Interval getDateInterval();

    /**
     * @return false when the filter has nothing to offer for the current category
     */
    boolean isAvailable();
}
