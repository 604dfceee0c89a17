/*
 * Shows search results in a recycler list, merging matches that SearchManager finds locally from
 * module factories with items fetched through ApiCache. The subclass injects the adapter,
 * recyclerView and swipe before afterViews runs; afterViews then binds the adapter and starts a
 * first load with the current query. Typing re-filters local matches only, while submitting runs a
 * cache-then-async fetch whose callbacks rebuild the list and set the UI state.
 */
package fr.zenberel.modules.menu.search.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.SearchView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.menu.search.core.SearchManager;
import fr.zenberel.modules.menu.search.ui.adapter.SearchResultAdapter;

import java.util.List;

/**
 * Fragment displaying search results.
 */
public class SearchResultFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<BaseItem>>, SearchView.OnQueryTextListener, SearchView.OnCloseListener, ArrayListRecyclerAdapter.OnClickListener<BaseItem> {


	/**
	 * Injected when the fragment is created; afterViews makes this fragment its click listener.
	 */
	SearchResultAdapter adapter;

	// Search Manager.
	SearchManager searchManager = new SearchManager();

	// Search View.
	private SearchView searchView;

	// Query String.
	String query;

	/**
	 * Sets-up the TopBarConfig.
	 *
	 * @param context {@link Context}
	 */
	@Override
	protected void setupTopBarConfig(Context context) {
		// The base setup runs first, then the title is replaced with the localized search noun.
		super.setupTopBarConfig(context);
		topBarConfig.setTitle(getString(R.string.lp_common_search_noun));
	}

	@Override
	protected void afterViews() {
		// The search is scoped to the configured source id, so it must be set before the first
		// load.
		searchManager.setSourceId(Config.getInstance().getId());
		adapter.setOnClickListener(this);
		recyclerView.setAdapter(adapter);
		UiUtils.addGrayDivider(recyclerView);
		// Uses the query injected from arguments, which may be null; cached results can show
		// before the network reply.
		load(CacheStrategy.CACHE_THEN_ASYNC);
	}

	/**
	 * Perform Loading Task.
	 *
	 * @param cacheStrategy the {@link CacheStrategy}.
	 */
	@Override
	protected void load(int cacheStrategy) {
		// LOADING stays until one of the ApiCache callbacks sets DATA, EMPTY or an error.
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		searchManager.retrieveSearchedItems(cacheStrategy, this, query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataRetrieved(List<BaseItem> data, boolean wasInCache, Exception e) {
		// The exception argument is ignored here, so data that arrives along with an error is
		// still rendered.
		refreshSearch(data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataNotRetrieved(Exception e) {
		stateDelegate.error(e);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_menu, menu);

		SearchViewDelegate searchViewDelegate = new SearchViewDelegate();
		// The delegate may return null; then no listeners are attached and the query is not
		// restored.
		SearchView searchView = searchViewDelegate.addSearchViewToMenuItem(menu.findItem(R.id.action_search), menu);
		this.searchView = searchView;
		if (searchView != null) {
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			// Restores the current query without submitting it, so recreating the menu starts no
			// new fetch.
			this.searchView.setQuery(query, false);
		}
	}

	/**
	 * Rebuilds the whole list: local factory matches first, then the given items, and null items
	 * mean local matches only. For example, 2 local matches and 3 server items give 5 rows and
	 * DATA, while none of either gives EMPTY.
	 */
	void refreshSearch(List<BaseItem> items) {
		adapter.clear();
		List<BaseItem> hardCodedItems = searchManager.getSearchableItemsFromFactories(query);
		if (items != null)
			hardCodedItems.addAll(items);
		adapter.addAll(hardCodedItems);
		// Local matches count too, so they show even when the server finds nothing.
		stateDelegate.setState((adapter.getItemCount() > 0) ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
	}

	/**
	 * Submitting fetches server results for the new query; returning false leaves the SearchView's
	 * default submit handling in place.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		UiUtils.hideKeyboard(this.searchView);
		this.query = query;
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		searchManager.retrieveSearchedItems(CacheStrategy.CACHE_THEN_ASYNC, this, this.query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each keystroke stores the query and shows local matches only, dropping server results
		// until the next submit.
		this.query = query;
		refreshSearch(null);
		return false;
	}

	@Override
	public void onItemClick(int position, BaseItem model) {
		// Opening a result goes through the base class's single-argument redirect.
		redirectDataModel(model);
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView clear and collapse itself as usual.
		return false;
	}
}
