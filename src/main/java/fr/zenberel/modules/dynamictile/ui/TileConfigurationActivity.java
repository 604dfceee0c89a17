/*
 * Lets the user pick an item for a tile. A category tree is shown first, choosing a category swaps
 * in an item list, and choosing an item ends the activity with the item id, category id and
 * widgetId as its result. When displayArticle is true and the item holds an Article, the choice
 * waits in selectedItem and selectedCategoryId while an article screen opens in picker mode. It is
 * returned only if that screen answers with result code 1. fragment always holds the last fragment
 * shown, so back presses reach it first.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseCustomizableActivity;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.dynamictile.R;

/**
 * Tile configuration activity for the dynamic tile module. Displays categories,
 * then items, and returns the selected item as result.
 */
public class TileConfigurationActivity extends BaseCustomizableActivity
        implements CategoryTreeViewListener, ItemListListener {


    AbstractModuleFragment fragment;

    /**
     * While false, every selected item is returned at once without the article preview.
     */
    boolean displayArticle;
    /**
     * Marks results that come back from the article preview.
     */
    private static final int REQUEST_ARTICLE = 6546;
    private static final String STATE_SELECTED_ITEM = "selectedItem";
    private static final String STATE_SELECTED_CATEGORY_ID = "selectedCategoryId";

    private String selectedCategoryId;

    private DynamicItem selectedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The choice waiting for the article preview's answer outlives a recreation of the screen.
        if (savedInstanceState != null) {
            selectedItem = (DynamicItem) savedInstanceState.getSerializable(STATE_SELECTED_ITEM);
            selectedCategoryId = savedInstanceState.getString(STATE_SELECTED_CATEGORY_ID);
        }

        setContentView(R.layout.lp_dynamictile_configuration_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);

        showCategoryTreeViewFragment();

        setTitle(overidedTitle);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_SELECTED_ITEM, selectedItem);
        outState.putString(STATE_SELECTED_CATEGORY_ID, selectedCategoryId);
    }

    protected void showCategoryTreeViewFragment() {
        fragment = CategoryTreeViewFragment_.builder()
                .overrideTitle(overidedTitle)
                .sourceId(sourceId)
                .build();
        CategoryTreeViewFragment treeFragment = (CategoryTreeViewFragment) this.fragment;
        treeFragment.setListener(this);
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, treeFragment).commit();
        }
        catch (Throwable e) {
            // ignored
        }
    }

    protected void showItemListFragment(BaseCategory parent, BaseCategory child, boolean flip) {
        fragment = ItemListFragment_.builder()
                .overrideTitle(overidedTitle)
                .sourceId(sourceId)
                .parentCategory(parent)
                .childCategory(child)
                .build();
        ItemListFragment listFragment = (ItemListFragment) this.fragment;

        listFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment);
        // An automatic category choice replaces the tree without a back-stack entry, so Back does
        // not return to the tree; a choice made by the user adds an entry so it does.
        if (!flip) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commit();
        }
        catch (Throwable e){
            // ignored
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment handles Back first; the activity acts only when there is no
        // fragment or the fragment returns false.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCategorySelected(BaseCategory parent, BaseCategory child, boolean autoSelected) {
        showItemListFragment(parent, child, autoSelected);
    }

    @Override
    public void onItemSelected(DynamicItem item, String categoryId) {
        // instanceof is false for null data, so items without data take the direct path.
        if (displayArticle && item.getData() instanceof Article) {
            this.selectedItem = item;
            this.selectedCategoryId = categoryId;
            // The preview activity is looked up by class name, and the article id is passed as
            // text.
            Intent articleIntent = IntentUtils.getIntentForClass(this, "fr.zenberel.modules.article.ui.ArticleActivity_");
            articleIntent.putExtra("id", String.valueOf(item.getData().getId()));
            articleIntent.putExtra("picker", true);
            startActivityForResult(articleIntent, REQUEST_ARTICLE);
        }
        else {
            selectItem(item, categoryId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ARTICLE) {
            // Any other result code, such as a cancelled preview, returns nothing and leaves the
            // user on the list; the returned Intent is not read.
            if (resultCode == 1) {
                selectItem(selectedItem, selectedCategoryId);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectItem(DynamicItem item, String categoryId) {
        Intent selectIntent = new Intent();
        // These extras, with RESPONSE_CODE_FINISHED, form the answer that the caller of this
        // activity receives.
        selectIntent.putExtra("responseItemIdArg", item.getId());
        selectIntent.putExtra("responseCategoryIdArg", categoryId);
        selectIntent.putExtra("responseWidgetIdArg", widgetId);
        setResult(BaseCustomizableActivity.RESPONSE_CODE_FINISHED, selectIntent);
        finish();
    }
}
