package fr.zenberel.modules.common.category.checkable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.modules.common.BaseCustomizableActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing categories as checkable rows. Subclasses load the rows and give them to
 * publishData; validating or going back saves the selection and closes the screen.
 */
public abstract class CategoryCheckableActivity extends BaseCustomizableActivity {

    private ListView listView;
    private List<CategoryCheckable> items = new ArrayList<>();
    /**
     * This flag guards save. It stays false until publishData has run on the UI thread.
     */
    private boolean dataPublished;

    protected abstract String getDefaultTitle();

    /**
     * @return the text above the list, or null to hide it
     */
    protected abstract String getShortDescription();

    /**
     * @return the text below the short description, or null to hide it
     */
    protected abstract String getLongDescription();

    /**
     * Starts loading the rows; the result must be passed to publishData.
     */
    protected abstract void load();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_common_category_checkable_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);
        // An overridden title with text takes precedence over getDefaultTitle.
        setTitle(StringUtils.hasLength(overidedTitle) ? overidedTitle : getDefaultTitle());

        showDescription(R.id.shortDescription, getShortDescription());
        showDescription(R.id.longDescription, getLongDescription());

        listView = findViewById(R.id.list);
        // Multiple choice lets each row keep its own checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each click copies the list's checked state into the row, so save reads the items and not
        // the ListView.
        listView.setOnItemClickListener((parent, view, position, id) ->
                items.get(position).setSelected(listView.isItemChecked(position)));

        findViewById(R.id.validate).setOnClickListener(v -> {
            save();
            finish();
        });

        // publishData does not clear this loading state.
        setLoadingState(true);
        load();
    }

    private void showDescription(int viewId, String text) {
        TextView textView = findViewById(viewId);
        if (StringUtils.hasLength(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Going back also saves, so leaving either way returns the selection.
        save();
        finish();
    }

    /**
     * Shows the rows, checked as their selected state says. May be called from any thread.
     */
    protected void publishData(final List<CategoryCheckable> data) {
        // Items, flag and adapter change together on the UI thread, so a click never sees items
        // that do not match the adapter.
        runOnUiThread(() -> {
            items = data;
            dataPublished = true;
            List<String> names = new ArrayList<>();
            for (CategoryCheckable item : data) {
                names.add(item.getName());
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
            // Rows are checked after setAdapter, since setting a new adapter clears the check
            // states.
            for (int i = 0; i < data.size(); i++) {
                listView.setItemChecked(i, data.get(i).isSelected());
            }
        });
    }

    /**
     * The rows last published, with the user's selection; empty before any publication.
     */
    protected List<CategoryCheckable> getItems() {
        return items;
    }

    /**
     * Returns the ids of the selected rows as "SELECTED_CATEGORIES_IDS". No result is set before
     * the rows are published, so leaving early keeps the caller's previous selection.
     */
    protected void save() {
        if (!dataPublished) {
            return;
        }
        // After publication an empty list is still returned when nothing is selected, unlike
        // leaving early.
        ArrayList<String> selectedIds = new ArrayList<>();
        for (CategoryCheckable item : items) {
            if (item.isSelected()) {
                selectedIds.add(item.getId());
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_CATEGORIES_IDS", selectedIds);
        // For example, rows a, b and c with b and c checked return [b, c].
        setResult(RESPONSE_CODE_FINISHED, intent);
    }
}
