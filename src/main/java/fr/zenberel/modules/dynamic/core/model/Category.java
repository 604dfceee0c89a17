package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.article.ViewType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Node of the category tree of a dynamic source. items holds the ids of the items listed directly
 * in this category (an item id is the id of its data).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String analytics;
    private ViewType view;
    private boolean mapViewDefault;
    private TileView tileView;
    private String listIconURL;
    /**
     * ARGB colour as an int, like the colours of TileView.
     */
    private int listIconColor;
    /**
     * Written by Configuration.setDefaultSort for the root.
     */
    protected SortType sort;
    /**
     * Mutable: empty children are pruned in place by the screen.
     */
    private List<Category> categories;
    private List<Long> items;

    public Category() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAnalytics() {
        return analytics;
    }

    public ViewType getView() {
        return view;
    }

    public boolean isMapViewDefault() {
        return mapViewDefault;
    }

    public TileView getTileView() {
        return tileView;
    }

    public String getListIconURL() {
        return listIconURL;
    }

    public int getListIconColor() {
        return listIconColor;
    }

    public SortType getSort() {
        return sort;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Long> getItems() {
        return items;
    }

    /**
     * Ids of the items listed in this category or in any of its sub-categories.
     */
    public Set<Long> collectItemIds() {
        // A set, so an item listed in several sub-categories is counted once. Order is not kept.
        Set<Long> ids = new HashSet<>();
        collectItemIds(this, ids);
        return ids;
    }

    /**
     * Those of the given items that this category or any of its sub-categories lists, in their
     * given order.
     */
    public List<Item> filterItems(Iterable<Item> items) {
        // Ids are collected once, then each item is a set lookup instead of another tree walk.
        Set<Long> ids = collectItemIds();
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            // An item without data has id 0 and is kept only if some category lists 0.
            if (ids.contains(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }

    private static void collectItemIds(Category category, Set<Long> ids) {
        // Categories may have null item or child lists; both are skipped. Recursion goes as deep
        // as the tree.
        if (category.items != null) {
            ids.addAll(category.items);
        }
        if (category.categories != null) {
            for (Category child : category.categories) {
                collectItemIds(child, ids);
            }
        }
    }
}
