/*
 * Shared base for top filters shown as a row of single choices. Subclasses give the labels and
 * read the protected selected index to build their predicate and date window. getView creates the
 * radio row and render fills it. The selection survives a re-render while it stays in range, and
 * each tap updates it and then notifies the callback.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * Top filter shown as a horizontal row of exclusive choices; choice 0 is selected first.
 */
abstract class ChoiceFilterDelegate implements FilterInterface {

    protected OnItemSelected callback;
    protected Configuration configuration;
    /**
     * Index into the list of labels, 0 by default; render resets it to 0 when the labels shrink
     * below it.
     */
    protected int selected;

    /**
     * Null until getView runs, so render does nothing before the view exists.
     */
    private RadioGroup group;

    /**
     * Labels of the choices, in order.
     */
    protected abstract List<String> getLabels(Context context);

    @Override
    public View getView(Context context, ViewGroup parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        scroll.addView(group);
        render();
        return scroll;
    }

    /**
     * Rebuilds the choices, keeping the selection when it still exists.
     */
    protected void render() {
        if (group == null) {
            return;
        }
        // The listener is removed before the buttons are rebuilt and re-checked, so the setChecked
        // below does not reach onFilterChange while the row is being built.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        Context context = group.getContext();
        List<String> labels = getLabels(context);
        // Example: selected is 3 and the configuration now yields only 2 labels, so selected
        // becomes 0 and choice 0 is checked.
        if (selected >= labels.size()) {
            selected = 0;
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_filter_padding);
        for (int i = 0; i < labels.size(); i++) {
            RadioButton button = new RadioButton(context);
            // RadioGroup reports the checked button by view id, so each button needs a unique id;
            // the tag keeps its index for the listener.
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(labels.get(i));
            button.setPadding(0, 0, padding, 0);
            group.addView(button);
            if (i == selected) {
                button.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            // When the group's check is cleared, checkedId is -1 and no view is found, so selected
            // and the callback are left alone.
            if (checked != null) {
                selected = (Integer) checked.getTag();
                if (callback != null) {
                    callback.onFilterChange();
                }
            }
        });
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Choice filters ignore the current category and the item list; their labels come only from
     * getLabels.
     */
    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
