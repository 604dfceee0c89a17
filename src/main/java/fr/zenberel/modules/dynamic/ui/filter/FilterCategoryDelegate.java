/*
 * Keeps a set of excluded sub-category ids, loaded from user preferences when built and written
 * back through Hawk after each checkbox change. setConfiguration and setCurrentCategory set the
 * choices to the sub-categories of the given category and re-render. getView builds the checklist
 * and moves it into the drawer pane. The predicate hands a copy of the excluded set, with the
 * configuration, to Item's excluded-categories predicate.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.Interval;

/**
 * Checklist of the sub-categories of the current category, shown in the right drawer. Unchecked
 * category ids are saved per source under "dynamic_preference_{sourceId}", which the dashboard
 * widgets of the source read too.
 */
public class FilterCategoryDelegate implements FilterInterface {

    private final String preferenceKey;
    /**
     * Ids are stored as strings from String.valueOf(getId()). Ids that do not belong to the
     * current choices stay in the set and keep their state.
     */
    private final Set<String> excluded = new HashSet<>();

    private OnItemSelected callback;
    private Configuration configuration;
    private LinearLayout list;
    private final List<Category> choices = new ArrayList<>();

    public FilterCategoryDelegate(long sourceId) {
        // Locale.US keeps the digits of the key the same whatever the device locale.
        preferenceKey = String.format(Locale.US, "dynamic_preference_%d", sourceId);
        // A null result means nothing was saved, so every box starts checked.
        Set<String> saved = new UserPreferencesManager().getIdentifiers(preferenceKey);
        if (saved != null) {
            excluded.addAll(saved);
        }
    }

    /**
     * Puts the checklist into the drawer pane of parent (id pane) when there is one.
     */
    @Override
    public View getView(Context context, ViewGroup parent) {
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_filter_padding);
        list.setPadding(padding, padding, padding, padding);
        scroll.addView(list);

        // parent must not be null. When no pane ViewGroup is found, the list is only returned and
        // placing it is left to the caller.
        View pane = parent.findViewById(R.id.pane);
        if (pane instanceof ViewGroup) {
            ((ViewGroup) pane).removeAllViews();
            ((ViewGroup) pane).addView(scroll);
        }
        render();
        return scroll;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        // The configuration is passed in as the current category, so its own sub-categories become
        // the first choices.
        setCurrentCategory(configuration);
    }

    @Override
    public void setCurrentCategory(Category category) {
        choices.clear();
        if (category != null && category.getCategories() != null) {
            choices.addAll(category.getCategories());
        }
        render();
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
    }

    @Override
    public Predicate<Item> getPredicate() {
        // The copy freezes the exclusions at the time the predicate is built; later checkbox
        // changes need a new getPredicate call.
        return Item.getPredicateExcludedCategories(configuration, new HashSet<>(excluded));
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // A single sub-category leaves nothing to choose between, so the filter reports itself
        // unavailable with 0 or 1 choices.
        return choices.size() > 1;
    }

    private void render() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        if (choices.isEmpty()) {
            return;
        }
        Context context = list.getContext();
        TextView header = new TextView(context);
        header.setText(R.string.lp_dynamic_filter_categories);
        list.addView(header);

        for (final Category category : choices) {
            final String id = String.valueOf(category.getId());
            CheckBox box = new CheckBox(context);
            box.setText(category.getName());
            // A checked box means the category is included; unchecking it adds the id to excluded.
            box.setChecked(!excluded.contains(id));
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    excluded.remove(id);
                } else {
                    excluded.add(id);
                }
                // The set is saved before the host is told, so the stored exclusions already match
                // when the items are recomputed.
                save();
                if (callback != null) {
                    callback.onFilterChange();
                }
            });
            list.addView(box);
        }
    }

    /**
     * UserPreferencesManager reads the set from Hawk; an empty set is removed rather than stored.
     */
    private void save() {
        if (excluded.isEmpty()) {
            Hawk.delete(preferenceKey);
        } else {
            // A copy is stored, so later changes to excluded do not touch the object handed to
            // Hawk.
            Hawk.put(preferenceKey, new HashSet<>(excluded));
        }
    }
}
