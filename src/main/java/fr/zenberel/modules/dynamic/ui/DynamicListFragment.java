/*
 * Renders one category as a list, with a ConcatAdapter placing the category's sub-category rows
 * above its item rows, and sends taps to the OnItemSelected callback. Each of the three state
 * setters stores its value and calls render. render does nothing until both the RecyclerView and
 * the ItemAdapter are set, and afterViews wires the list, then renders whatever state arrived
 * earlier. Sorting goes through DynamicManager with the category's sort, falling back to the
 * configuration's and then NORMAL.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.adapter.CategoryAdapter;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Interval;

/**
 * List page of the dynamic screen. A GLOBAL category shows every filtered item of its subtree;
 * any other category shows its sub-categories, then the filtered items listed in it. The host
 * pushes its state before and after this page has a view; it is rendered once both exist.
 */
public class DynamicListFragment extends AbstractModuleFragment implements ViewInterface {

    /**
     * Null until bound and again once the view is destroyed; render checks it before touching the
     * list.
     */
    RecyclerView recyclerView;

    ItemAdapter itemAdapter;
    DynamicManager dynamicManager;

    /**
     * Kept for the fragment's life, so sub-category rows survive view re-creation and are refilled
     * by render.
     */
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();

    private OnItemSelected callback;
    private Configuration configuration;
    private Category currentCategory;
    /**
     * Never null: setItems turns a null list into an empty one.
     */
    private List<Item> items = new ArrayList<>();
    private Interval dateInterval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_dynamic_list_fragment);
    }

    void afterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        UiUtils.addGrayDivider(recyclerView);
        // Taps on rows without a category, or made before a callback is set, are ignored.
        categoryAdapter.setOnClickListener((position, category) -> {
            if (callback != null && category != null) {
                callback.onCategorySelected(category, true);
            }
        });
        itemAdapter.setOnClickListener((position, item) -> {
            if (callback != null && item != null) {
                callback.onItemSelected(item);
            }
        });
        recyclerView.setAdapter(new ConcatAdapter(categoryAdapter, itemAdapter));
        render();
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        render();
    }

    @Override
    public void setCurrentCategory(Category category) {
        this.currentCategory = category;
        render();
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
        // Copied, so later changes to the caller's list do not alter what render shows.
        this.items = filteredItems != null ? new ArrayList<>(filteredItems) : new ArrayList<>();
        this.dateInterval = dateInterval;
        render();
    }

    private void render() {
        if (recyclerView == null || itemAdapter == null) {
            return;
        }
        itemAdapter.setConfiguration(configuration);
        // Without a current category the root configuration is shown, as a Category.
        Category category = currentCategory != null ? currentCategory : configuration;
        if (category == null) {
            categoryAdapter.clear();
            itemAdapter.clear();
            return;
        }

        List<Item> shown;
        // GLOBAL shows no sub-category rows; the root shows the whole filtered list, any other
        // category only what filterItems keeps from it.
        if (category.getView() == ViewType.GLOBAL) {
            categoryAdapter.clear();
            shown = category == configuration ? items : category.filterItems(items);
        } else {
            categoryAdapter.replaceAll(category.getCategories() != null ? category.getCategories() : Collections.<Category>emptyList());
            shown = getOwnItems(category);
        }

        // Example: a category with no sort under a configuration set to DISTANCE sorts by
        // distance; if both are unset, NORMAL is used.
        SortType sort = category.getSort();
        if (sort == null && configuration != null) {
            sort = configuration.getSort();
        }
        if (sort == null) {
            sort = SortType.NORMAL;
        }
        // dateInterval is passed as last received by setItems, and is null if setItems has not
        // been called.
        itemAdapter.replaceAll(dynamicManager.getSortedCategory(shown, sort), sort, dateInterval);
    }

    /**
     * Filtered items listed in the category, in the category's order.
     */
    private List<Item> getOwnItems(Category category) {
        List<Item> result = new ArrayList<>();
        if (category.getItems() != null) {
            // Example: ids [3, 7, 3] where item 7 was filtered out of items yields item 3 once;
            // order follows the category's id list.
            for (Long id : category.getItems()) {
                Item item = DynamicFragment.getItem(items, id);
                if (item != null && !result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
