package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Entry of a dynamic source: a common data item plus an optional tile view. Its id is the id of
 * its data, which is what categories list and what dashboard holders store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private BaseItem data;
    private TileView tileView;

    public Item() {
    }

    @JsonIgnore
    public long getId() {
        // 0 when there is no data, so such items share one id.
        return data != null ? data.getId() : 0;
    }

    public BaseItem getData() {
        return data;
    }

    public TileView getTileView() {
        return tileView;
    }

    @JsonIgnore
    public String getName() {
        return data != null ? data.getName() : null;
    }

    /**
     * Names of the categories listing this item, in tree order, the root excluded.
     */
    public Collection<String> getCategories(Configuration conf) {
        List<String> names = new ArrayList<>();
        if (conf != null) {
            collectCategoryNames(conf.getCategories(), getId(), names);
        }
        return names;
    }

    private static void collectCategoryNames(List<Category> categories, long id, List<String> names) {
        if (categories == null) {
            return;
        }
        for (Category category : categories) {
            // Unnamed categories add no name, but their children are still searched. One name is
            // added per listing category, so the same name can appear twice.
            if (category.getItems() != null && category.getItems().contains(id) && StringUtils.hasLength(category.getName())) {
                names.add(category.getName());
            }
            collectCategoryNames(category.getCategories(), id, names);
        }
    }

    /**
     * Items whose name or address contains the text, ignoring case and accents.
     */
    public static Predicate<Item> getPredicateSearch(String text) {
        // Standardized once per predicate, not once per item.
        final String needle = StringUtils.standardize(text);
        return item -> {
            if (item == null || item.getData() == null) {
                return false;
            }
            BaseItem data = item.getData();
            // The address is formatted only when the name does not match.
            if (indexOf(data.getName(), needle) >= 0) {
                return true;
            }
            return data.getAddress() != null && indexOf(data.getAddress().toFormattedString(), needle) >= 0;
        };
    }

    /**
     * Best matches first: names starting with the text, then by position of the text in the name,
     * then by name.
     */
    public static Ordering<Item> getSearchOrdering(String text) {
        final String needle = StringUtils.standardize(text);
        return new Ordering<Item>() {
            @Override
            public int compare(Item left, Item right) {
                int leftRank = rank(left);
                int rightRank = rank(right);
                if (leftRank != rightRank) {
                    // Compared with < rather than by subtraction, which would overflow with the
                    // Integer.MAX_VALUE rank. Index 0 (name starts with the text) comes before
                    // index 3.
                    return leftRank < rightRank ? -1 : 1;
                }
                String leftName = StringUtils.standardize(left.getName());
                String rightName = StringUtils.standardize(right.getName());
                // Ties, including all names without the text, go by standardized name, with null
                // names last.
                return Ordering.<String>natural().nullsLast().compare(leftName, rightName);
            }

            /**
             * Position of the text in the name; names without it come last.
             */
            private int rank(Item item) {
                int index = indexOf(item.getName(), needle);
                // Integer.MAX_VALUE puts names without the text after every match.
                return index < 0 ? Integer.MAX_VALUE : index;
            }
        };
    }

    private static int indexOf(String value, String standardizedNeedle) {
        // A null name or needle never matches.
        if (value == null || standardizedNeedle == null) {
            return -1;
        }
        return StringUtils.standardize(value).indexOf(standardizedNeedle);
    }

    /**
     * Keeps an item unless every category listing it is excluded, itself or through an ancestor.
     * Items listed in no category are kept. Ids in the set are category ids as strings.
     */
    public static Predicate<Item> getPredicateExcludedCategories(Configuration conf, Set<String> excludedCategoryIds) {
        if (conf == null || excludedCategoryIds == null || excludedCategoryIds.isEmpty()) {
            // Null items pass here, while the predicate built below rejects them.
            return Predicates.alwaysTrue();
        }
        final Set<Long> listed = new HashSet<>();
        final Set<Long> visible = new HashSet<>();
        // One walk over the tree: listed gets every listed id, visible gets those listed in at
        // least one category that is not excluded.
        collectVisible(conf.getCategories(), excludedCategoryIds, false, listed, visible);
        // E.g. an item in excluded A and in kept B stays. An item listed only under A or A's
        // sub-categories is dropped.
        return item -> item != null && (!listed.contains(item.getId()) || visible.contains(item.getId()));
    }

    private static void collectVisible(List<Category> categories, Set<String> excluded, boolean parentExcluded,
                                       Set<Long> listed, Set<Long> visible) {
        if (categories == null) {
            return;
        }
        for (Category category : categories) {
            // Exclusion is inherited by the whole subtree. Ids are compared as strings, so
            // category 12 matches "12".
            boolean isExcluded = parentExcluded || excluded.contains(String.valueOf(category.getId()));
            if (category.getItems() != null) {
                listed.addAll(category.getItems());
                if (!isExcluded) {
                    visible.addAll(category.getItems());
                }
            }
            collectVisible(category.getCategories(), excluded, isExcluded, listed, visible);
        }
    }

    /**
     * Articles describing an event that overlaps the interval (an event reduced to an instant must
     * lie inside it, end excluded). Other items never match.
     */
    public static Predicate<Item> getPredicateInInterval(final Interval interval) {
        return item -> {
            if (item == null || !(item.getData() instanceof Article)) {
                return false;
            }
            Article article = (Article) item.getData();
            DateTime startDate = article.getStartDate();
            if (startDate == null) {
                return false;
            }
            DateTime endDate = article.getEndDate();
            long start = startDate.getMillis();
            // A missing end, or an end before the start, makes the event a single instant.
            long end = endDate != null && !endDate.isBefore(startDate) ? endDate.getMillis() : start;
            if (end == start) {
                // Half-open: an instant exactly at the interval end does not match; one exactly at
                // its start does.
                return start >= interval.getStartMillis() && start < interval.getEndMillis();
            }
            // Strict overlap: an event that ends exactly at the interval start, or starts exactly
            // at its end, does not match.
            return start < interval.getEndMillis() && end > interval.getStartMillis();
        };
    }
}
