package fr.zenberel.modules.dynamic.ui.filter;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * State pushed by the dynamic screen to its pages and filters. Calls may come before the receiver
 * has a view.
 */
public interface ViewInterface {

    /**
     * Every later call reports a pick through this callback.
     */
    void setCallback(OnItemSelected callback);

    void setConfiguration(Configuration configuration);

    /**
     * setItems still passes the items of every category, not only this one.
     */
    void setCurrentCategory(Category category);

    /**
     * @param filteredItems every loaded item accepted by the filters, whatever its category
     * @param dateInterval  the date window of the top filter, or null
     */
    void setItems(List<Item> filteredItems, Interval dateInterval);
}
