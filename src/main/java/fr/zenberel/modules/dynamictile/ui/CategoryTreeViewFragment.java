/*
 * Loads the categories of one source and either shows them as an expandable tree or, when only one
 * choice is possible, picks it straight away. load fetches the category list, which is answered
 * through this class's own callback methods, and also a configuration whose title fills the
 * subtitle. User taps come from the adapter with autoSelected false, while automatic picks from
 * onDataRetrieved pass true; both go to the listener given through setListener.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.CategoryManager;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.category.core.model.Configuration;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

public class CategoryTreeViewFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<BaseCategory>> {

    private CategoryTreeViewAdapter adapter;
    private CategoryTreeViewListener listener;

    TextView subTitle;

    private CategoryManager categoryManager = new CategoryManager();

    /**
     * Forwards adapter taps to the outer listener as user choices; taps are dropped while no
     * listener is set.
     */
    private final CategoryTreeViewAdapter.CategoryTreeViewAdapterListener adapterListener = new CategoryTreeViewAdapter.CategoryTreeViewAdapterListener() {
        @Override
        public void onCategorySelected(BaseCategory parent, BaseCategory child) {
            if(listener != null) {
                listener.onCategorySelected(parent, child, false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamictile_category_tree_view_fragment, container, false);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // The top bar shows no title; the configuration title goes into the subtitle view instead.
        this.topBarConfig.setTitle(null);
    }

    @Override
    protected void afterViews() {
        this.adapter = new CategoryTreeViewAdapter();
        this.adapter.setListener(this.adapterListener);
        this.recyclerView.setAdapter(this.adapter);

        // Headers are shown from the start and stay pinned at the top while their children scroll.
        this.adapter.setDisplayHeadersAtStartUp(true);
        this.adapter.setStickyHeaders(true);

        // Starts the first load once the views exist; the strategy is passed straight to the
        // category manager.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int strategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        // The source id is set before each request so the category retrieval below targets this
        // fragment's source.
        this.categoryManager.setSourceId(this.sourceId);
        this.categoryManager.retrieveCategories(strategy, this);
        // Runs apart from the category request; a failure here only hides the subtitle and leaves
        // the list state alone.
        this.categoryManager.getConfiguration(new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(Configuration data, boolean wasInCache, Exception exception) {
                setSubTitle(data.getTitle());
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                setSubTitle(null);
            }
        });
    }

    void setSubTitle(String subTitle) {
        // Null or empty text hides the subtitle view rather than showing a blank line.
        if(StringUtils.isEmpty(subTitle)) {
            this.subTitle.setVisibility(View.GONE);
        } else {
            this.subTitle.setText(subTitle);
            this.subTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataRetrieved(List<BaseCategory> data, boolean wasInCache, Exception exception) {

        // Routes by the shape of the data. No categories shows the empty state. One category with
        // zero or one child is auto-selected with autoSelected true: [A{a1}] reports (A, a1, true)
        // without filling the list. Anything else, such as [A{a1,a2}] or [A, B], is shown as a
        // tree.
        if(data.size() == 0) stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
        else if(data.size() == 1) {

            List<BaseCategory> children = data.get(0).getChildren();

            if (children == null || children.isEmpty()) {
                if (listener != null) listener.onCategorySelected(data.get(0), null, true);
            } else if(children.size() == 1) {
                if(listener != null) listener.onCategorySelected(data.get(0), children.get(0), true);
            } else {
                reloadData(data);
            }
        } else {
            reloadData(data);
        }

    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        // The state delegate turns the exception into the error display.
        this.stateDelegate.error(exception);
    }

    /**
     * Items are replaced before switching to DATA, so the list is already filled when it becomes
     * visible.
     */
    private void reloadData(List<BaseCategory> data) {
        this.adapter.setCategories(data);
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    public void setListener(CategoryTreeViewListener listener) {
        this.listener = listener;
    }
}
