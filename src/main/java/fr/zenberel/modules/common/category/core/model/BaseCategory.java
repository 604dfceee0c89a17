/*
 * Category model with an id, label, icon, refresh settings and child categories, plus a mutable
 * selection flag used by pickers. Categories compare by id and expose their label as the name used
 * for alphabetical sorting. The static factories build Guava predicates for filtering lists by
 * selection or by id.
 */
package fr.zenberel.modules.common.category.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * CategoryBase implementation class.
 */
public class BaseCategory implements Serializable, Comparable<BaseCategory>, CollectionUtils.AlphaSortable {

    private String id;

    private String label;

    private String icon;

    private boolean refreshEnabled;

    private long refreshFrequency;

    private List<BaseCategory> children;

    /**
     * No other member of this class sets this flag; callers such as the picker set it through
     * setSelected.
     */
    private boolean isSelected = false;

    public String getId() { return id; }

    public String getLabel() { return label; }

    public String getIcon() { return icon; }

    public boolean isRefreshEnabled() { return refreshEnabled; }

    public long getRefreshFrequency() {
        return refreshFrequency;
    }

    @Override
    public String getName() {
        return getLabel();
    }

    public List<BaseCategory> getChildren() { return children; }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
       return label;
    }

    @Override
    public int compareTo(BaseCategory another) {
        // Ordering uses only the id, while getName returns the label, so compareTo and
        // alphabetical sorting can put the same list in different orders.
        if (this == another) {
            return 0;
        } else {
            return StringUtils.compare(this.id, another.id);
        }
    }

    // **********************************
    // ********* FACTORY *************
    // **********************************

    public static Predicate<BaseCategory> getPredicateIsSelected() {
        return new Predicate<BaseCategory>() {
            @Override
            public boolean apply(BaseCategory category) {
                return category.isSelected();
            }
        };
    }

    /**
     * The list is captured by reference, so later changes to ids change what the predicate
     * matches.
     */
    public static Predicate<BaseCategory> getPredicateIdIn(final List<String> ids) {
        return new Predicate<BaseCategory>() {
            @Override
            public boolean apply(BaseCategory category) {
                return ids.contains(category.getId());
            }
        };
    }
}
