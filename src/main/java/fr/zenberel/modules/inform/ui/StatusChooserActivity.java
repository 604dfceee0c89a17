package fr.zenberel.modules.inform.ui;

import fr.zenberel.modules.common.category.checkable.CategoryCheckable;
import fr.zenberel.modules.common.category.checkable.CategoryCheckableActivity;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.Status;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import java.util.ArrayList;
import java.util.List;

/**
 * Status filter of the report list: the configured statuses as checkable rows, those whose keys
 * came in through SELECTED_CATEGORIES_IDS checked. The result is the checked keys, under the
 * same extra.
 */
@EActivity
public class StatusChooserActivity extends CategoryCheckableActivity {

    @Extra
    ArrayList<Status> statuses;

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.lp_inform_status_chooser_title);
    }

    @Override
    protected String getShortDescription() {
        return null;
    }

    @Override
    protected String getLongDescription() {
        return null;
    }

    @Override
    protected void load() {
        // When this extra is missing, every row starts unchecked.
        List<String> selected = getIntent().getStringArrayListExtra("SELECTED_CATEGORIES_IDS");
        List<CategoryCheckable> rows = new ArrayList<>();
        // Null statuses give an empty list, which is still published. The rows keep the order of
        // the extra.
        if (statuses != null) {
            for (Status status : statuses) {
                rows.add(new CategoryCheckable(status.getKey(), status.getName(), null, selected != null && selected.contains(status.getKey())));
            }
        }
        // The rows are built right here, so loading is ended just before they are published.
        setLoadingState(false);
        publishData(rows);
    }
}
