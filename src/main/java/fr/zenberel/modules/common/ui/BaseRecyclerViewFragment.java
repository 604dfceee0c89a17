package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheStrategy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.ViewById;

/**
 * List screen: a RecyclerView in a SwipeRefreshLayout plus the loading, empty and error views of
 * {@link UIStateDelegate}. Pulling to refresh reloads from the network. Subclasses may inflate
 * their own layout, with the same ids.
 */
public abstract class BaseRecyclerViewFragment extends AbstractModuleFragment {

    @ViewById
    protected RecyclerView recyclerView;

    @ViewById
    protected SwipeRefreshLayout swipe;

    protected UIStateDelegate stateDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A replacement layout needs views with the ids recyclerView and swipe, because
        // AndroidAnnotations binds them by field name.
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_recycler_view_fragment);
    }

    /**
     * Called by the generated subclass once recyclerView and swipe are bound; ends with
     * {@link #afterViews()}.
     */
    @AfterViews
    protected void configureSwipeRefreshLayout() {
        // A layout manager set beforehand, for example by the layout itself, is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The state views show the progress, not the swipe spinner.
                swipe.setRefreshing(false);
                // Skips the cache, so pulling always asks the network.
                load(CacheStrategy.ASYNC_ONLY);
            }
        });
        // getView() is non-null here, because the views are already bound.
        stateDelegate = new UIStateDelegate(getView(), R.id.swipe);
        // Called last, so subclasses see the list, the swipe listener and stateDelegate ready.
        afterViews();
    }

    protected void setEnabledSwipeRefreshLayout(boolean enabled) {
        // When disabled, pulling no longer reloads.
        swipe.setEnabled(enabled);
    }

    /**
     * Views are bound and the state delegate exists.
     */
    protected abstract void afterViews();

    /**
     * @param cacheStrategy a {@link CacheStrategy} value
     */
    protected abstract void load(int cacheStrategy);
}
