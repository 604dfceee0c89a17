/*
 * Lets the user choose which categories of a source to keep. load asks CategoryManager for the
 * source's categories. onDataRetrieved turns them into checkable items, pre-selected from stored
 * preferences. save writes the choice back and returns the widget id to the caller. An empty
 * stored selection and a fully checked list mean the same thing: no filter.
 */
package fr.zenberel.modules.common.category.picker;

import android.content.Intent;

import fr.zenberel.modules.common.BaseCustomizableActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.CategoryUserPreferenceManager;
import fr.zenberel.modules.common.category.checkable.CategoryCheckable;
import fr.zenberel.modules.common.category.checkable.CategoryCheckableActivity;
import fr.zenberel.modules.common.category.core.CategoryManager;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Picker Activity.
 */
public class CategoryPickerActivity extends CategoryCheckableActivity implements ApiCache.Callback<List<BaseCategory>> {

    // **********************************
    // ********* INJECTED **************
    // **********************************

    CategoryUserPreferenceManager categoryUserPreferenceManager;

    CategoryManager categoryManager = new CategoryManager();

    protected int widgetId;

    // **********************************
    // ********* FIELDS *****************
    // **********************************

    private List<BaseCategory> categories;

    // **********************************
    // ********* ABSTRACT METHOD ********
    // **********************************

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.category_picker_title);
    }

    @Override
    protected String getShortDescription() {
        return getString(R.string.lp_common_category_short_description);
    }

    @Override
    protected String getLongDescription() {
        return getString(R.string.lp_common_category_long_description);
    }

    @Override
    protected void load() {
        // sourceId must be set before retrieval so that the manager fetches categories for this
        // source; results arrive through this activity's callbacks.
        categoryManager.setSourceId(sourceId);
        categoryManager.retrieveCategories(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    @Override
    protected void save() {
        // Nothing is saved or returned until the categories have loaded.
        if (categories != null) {
            List<BaseCategory> selectedCategories = new ArrayList<>();
            // selectedCount is later compared with the total number of items: with 4 of 4 checked
            // the stored list is cleared, while with 3 of 4 checked those 3 categories are stored.
            int selectedCount = 0;
            // Each checked item is matched back to its loaded category by id; a checked id with no
            // match still counts toward selectedCount but adds nothing to the list.
            for (CategoryCheckable category : getItems()) {

                if (category.isSelected()) {
                    selectedCount++;

                    for (BaseCategory baseCategory : categories) {
                        if (StringUtils.equals(category.getId(), baseCategory.getId())) {
                            selectedCategories.add(baseCategory);
                            break;
                        }
                    }
                }
            }

            // Every category selected: no explicit filter is stored
            if (selectedCount == getItems().size()) {
                categoryUserPreferenceManager.removeAllCategories(sourceId);
            } else {
                categoryUserPreferenceManager.replaceAll(sourceId, selectedCategories);
            }

            Intent intent = new Intent();
            // Echoes the widget id received in the extras so that the caller can tell which widget
            // the result is for.
            intent.putExtra("responseWidgetIdArg", widgetId);
            setResult(BaseCustomizableActivity.RESPONSE_CODE_FINISHED, intent);
        }
    }

    // **********************************
    // ********* CALLBACKS **************
    // **********************************

    @Override
    public void onDataRetrieved(List<BaseCategory> values, boolean dataFromCache, Exception e) {
        setLoadingState(Boolean.FALSE);
        // Kept for save, which maps checked ids back to these objects.
        categories = CollectionUtils.sortByAlpha(values);

        boolean isOneSelected = false;
        List<CategoryCheckable> items = new ArrayList<>();

        for (BaseCategory category : categories) {

            boolean isSelected = categoryUserPreferenceManager.contains(sourceId, category);
            items.add(new CategoryCheckable(category.getId(), category.getName(), category.getIcon(), isSelected));
            category.setSelected(isSelected);
            isOneSelected = isOneSelected || isSelected;

        }

        // When the source has no stored preference, every item starts checked, which matches save
        // storing nothing when all items are checked. In this case the BaseCategory selection
        // flags stay false.
        if (!isOneSelected) {
            for (CategoryCheckable checkable : items) {
                checkable.setSelected(Boolean.TRUE);
            }
        }

        publishData(items);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        setLoadingState(Boolean.FALSE);
    }
}
