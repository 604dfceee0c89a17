/*
 * Shows one level of a category tree as a tile grid and records the picked category on a draft
 * sheet shared through InformManager. afterViews takes or creates the current sheet, then load
 * picks the data source: the parent category's children, the cached list, or an asynchronous
 * configuration fetch whose callback passes the root categories on. initData builds the adapter,
 * grid and spacing, and highlights the entry that the sheet's category path gives for this depth.
 * A click saves the category, then either redirects, passes straight through a single child,
 * pushes a deeper copy of this fragment, or opens the detail screen at a leaf.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.tile.TileDecorator;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.ui.adapter.CategoryTileAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Inform category selection fragment.
 */
public class InformCategoryFragment extends AbstractModuleFragment implements ApiCache.Callback<InformConfiguration>, ArrayListRecyclerAdapter.OnClickListener<InformCategory> {

    /**
     * Category adapter.
     */
    private CategoryTileAdapter adapter;

    /**
     * Null at the root level, where the title falls back to overrideTitle; set when this instance
     * shows a category's children.
     */
    InformCategory category;

    /**
     * List that configuration.getCategories returns for the sheet's category; the entry at index
     * depth is highlighted on this level.
     */
    private ArrayList<InformCategory> categoryStack;

    InformConfiguration configuration;

    protected TextView consult;

    protected View container;

    private List<InformCategory> data;

    /**
     * Zero at the root and raised by one for each pushed level.
     */
    int depth;

    protected TextView empty;

    protected TextView error;

    private TileDecorator itemDecorator;

    protected View loading;

    InformManager manager;

    protected RecyclerView recyclerView;

    private InformSheet sheet;

    private UIStateDelegate stateDelegate;

    String titleBar;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(category != null ? category.getName() : overrideTitle);
    }

    protected void afterViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        sheet = manager.getCurrentSheet();
        if (sheet == null) {
            sheet = new InformSheet();
            // No sheet in progress, so a fresh one starts in draft status.
            sheet.setStatus(Status.getDraft(getContext()));
        }

        stateDelegate = new UIStateDelegate(getView(), R.id.container);

        consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformCategoryFragment.this.startFragment(InformListFragment_.builder().sourceId(sourceId));
            }
        });

        load();
    }

    private void load() {
        // Three cases: a sub-level uses its category's children, the first root load fetches the
        // configuration, and a later root load reuses the list kept in data.
        if (category != null) {
            initData(category.getCategories());
        } else if (data == null) {
            manager.setSourceId(sourceId);
            manager.retrieveConfiguration(CacheStrategy.ASYNC_IF_NEEDED, this);
        } else {
            initData(data);
        }
    }

    @Override
    public void onDataRetrieved(InformConfiguration data, boolean fromCache, Exception exception) {
        // The fragment may have been detached while the fetch ran; the result is then discarded.
        if (getActivity() == null) return;
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        configuration = data;
        initData(data.getCategories());
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        stateDelegate.error(exception);
    }

    private void initData(List<InformCategory> data) {
        // configuration can be null here, and the consult button keeps its current visibility
        // until it is known.
        if (configuration != null) {
            consult.setVisibility(configuration.isShowUserIssues() ? View.VISIBLE : View.GONE);
        }
        // The list is stored before it is reordered, so a reload passes the original order back
        // and it is reordered again.
        this.data = data;
        if (data == null) {
            stateDelegate.error();
        } else if (data.size() > 0) {

            // Reorders the tiles for the column count that the resources give and a default tile
            // height computed from the data.
            data = TileUtil.reOrderData(data, true, TileUtil.getDefaultTileHeight(data), TileUtil.getColumnsNumber(getResources()));

            adapter = new CategoryTileAdapter(getContext(), TileUtil.convertPadding(getResources(), 6), data);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), TileUtil.getColumnsNumber(getResources()));
            layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
            recyclerView.setLayoutManager(layoutManager);
            // Removes the previous decorator before adding a new one, so repeated initData calls
            // do not stack the six-unit padding.
            recyclerView.removeItemDecoration(itemDecorator);
            itemDecorator = new TileDecorator(TileUtil.convertPadding(getResources(), 6));
            recyclerView.addItemDecoration(itemDecorator);
            adapter.setOnClickListener(this);

            categoryStack = configuration.getCategories(sheet.getCategory());
            // Example: at depth 1 with a three-entry stack, the tile whose id equals
            // categoryStack.get(1).getId() is highlighted; with a one-entry stack nothing is
            // highlighted.
            if (sheet != null && depth < categoryStack.size()) {
                adapter.setSelectedItem(categoryStack.get(depth).getId());
            }

            recyclerView.setAdapter(adapter);

            stateDelegate.setState(UIStateDelegate.UIState.DATA);
        } else {
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
        }
    }

    @Override
    public void onItemClick(int position, InformCategory item) {
        // Uses InformCategory equality, so clicking a category already on the sheet's path leaves
        // the sheet unchanged.
        if (!categoryStack.contains(item)) {
            sheet.setCategory(item.getId());
            manager.setCurrentSheet(sheet);
        }

        if (item.getData() != null) {
            redirectDataModel(item.getData());
        } else if (CollectionUtils.hasItems(item.getCategories())) {
            // A lone child is handled as if clicked, skipping a screen; a chain of single children
            // descends until it reaches a branch or a leaf, and each step may update the sheet.
            if (item.getCategories().size() == 1) {
                onItemClick(0, item.getCategories().get(0));
            } else {
                startFragment(InformCategoryFragment_.builder().category(item).depth(depth + 1).configuration(configuration).sourceId(sourceId));
            }
        } else {
            // A leaf with no data and no children opens the detail screen for that category.
            startFragment(InformDetailFragment_.builder().category(item).configuration(configuration).sourceId(sourceId));
        }
    }
}
