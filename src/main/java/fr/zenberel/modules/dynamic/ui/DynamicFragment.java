/*
 * Shows one source's categories and items on a list page and a map page, held in a pager with
 * swiping locked, along with a top filter, a right drawer filter and a search panel. Loading
 * fetches the configuration and prunes its empty categories, then fetches the items and either
 * opens a lone item directly or picks the first category to show. Category, configuration, item
 * and callback changes are each forwarded to the map child, the list child and both filters, so
 * that all of them stay in step. The shared state is items (all valid items), filteredItems (those
 * that pass both filters), and currentCategory and currentView, which decide what the pager, the
 * menu and the drawer show. Wherever both are called, setConfiguration runs before
 * setCurrentCategory.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.ui.LockableViewPager;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Filter;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarInterval;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined;
import fr.zenberel.modules.dynamic.core.model.FilterTopCategory;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter_;
import fr.zenberel.modules.dynamic.ui.filter.FilterCalendarIntervalDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterCalendarPredefinedDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterCategoryDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterInterface;
import fr.zenberel.modules.dynamic.ui.filter.FilterPassAll;
import fr.zenberel.modules.dynamic.ui.filter.FilterTopCategoryDelegate;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.Interval;

public class DynamicFragment extends AbstractModuleFragment implements OnItemSelected, ViewInterface,
		ItemPopupDelegate.OnVisibilityChange {

	/**
	 * Decides the pager page and whether the drawer filter is offered; MAP selects page 1 and any
	 * other value selects page 0.
	 */
	private ViewType currentView;

	ViewGroup topFilterBlock;
	DrawerLayout drawer;
	View pane;
	View filterMain;
	View searchButton;
	View searchBlock;
	EditText searchText;
	RecyclerView searchList;

	private ItemAdapter searchAdapter;
	private Category currentCategory;
	private Configuration configuration;
	LockableViewPager pager;

	private UIStateDelegate stateDelegate;

	DynamicManager dynamicManager;
	LocationManager locationManager;

	private DynamicMapFragment mapFragment;
	private DynamicListFragment listFragment;
	private FilterInterface topFilter;
	private FilterInterface rightPanelFilter;

	/**
	 * Every item whose data is present and valid, as kept by itemsCallback; null until the items
	 * arrive, and getFilteredItems treats null as empty.
	 */
	private List<Item> items;

	/**
	 * The subset of items that passes both the top filter and the right-panel filter; it is
	 * recomputed in setCurrentCategory and onFilterChange and then pushed to the children through
	 * setItems.
	 */
	private ArrayList<Item> filteredItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateViewWithTheme(inflater, container, R.layout.lp_dynamic_fragment);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = view.findViewById(R.id.pager);
		topFilterBlock = view.findViewById(R.id.topFilterBlock);
		drawer = view.findViewById(R.id.drawer);
		pane = view.findViewById(R.id.pane);
		filterMain = view.findViewById(R.id.filterMain);
		searchButton = view.findViewById(R.id.searchButton);
		searchBlock = view.findViewById(R.id.searchBlock);
		searchText = view.findViewById(R.id.searchText);
		searchList = view.findViewById(R.id.searchList);

		// Retaining the instance keeps the fields across recreation, which is why the null checks
		// below reuse the state delegate, the child fragments, the configuration and the category
		// instead of building or loading them again.
		setRetainInstance(true);

		initSearchAdapter();
		initSearchBlock();

		if (stateDelegate == null) {
			stateDelegate = new UIStateDelegate();
		}
		stateDelegate.setViews(getView(), R.id.data);

		// The manager is pointed at this fragment's source before any fetch, so that load requests
		// data for the right source.
		dynamicManager.setSourceId(sourceId);

		if (mapFragment == null) {
			mapFragment = DynamicMapFragment_.builder().build();
		}

		if (listFragment == null) {
			listFragment = DynamicListFragment_.builder().build();
		}

		// A pass-all placeholder, so that rightPanelFilter is never null before setConfiguration
		// replaces it; setCallback, setCurrentCategory and setItems call it without a null check.
		rightPanelFilter = new FilterPassAll();

		filterMain.setOnClickListener(v -> drawer.openDrawer(Gravity.RIGHT));

		// Runs after both child fragments exist, so the children and filters report selections
		// back to this fragment.
		setCallback(this);

		pager.setSwipeLocked(true);
		pager.setAdapter(new ListPagerAdapter(getChildFragmentManager()));

		// With a retained configuration and category the screen is rebuilt from them. Passing
		// fromSubCategory as true means a leaf holding exactly one item steps back to its parent
		// instead of opening that item again.
		if (configuration != null && currentCategory != null) {
			setConfiguration(configuration);
			setCurrentCategory(currentCategory, true, true);
		} else {
			load();
		}
	}

	/**
	 * Walks the category tree depth first and removes any child that has neither subcategories nor
	 * items; a child with subcategories is removed only if its own pruning leaves it empty. It
	 * iterates backwards so that removing index i doesn't shift entries it has not visited yet.
	 * Example: a root with child B (empty) and child C (holding subcategory D with one item) loses
	 * B and keeps C. The result says whether the category itself ended up empty.
	 */
	private boolean clearRecursive(Category category) {

		List<Category> categories = category.getCategories();
		if (categories != null) {
			for (int i = categories.size() - 1; i >= 0; i--) {
				Category child = categories.get(i);
				if (CollectionUtils.hasItems(child.getCategories())) {
					if (clearRecursive(child)) {
						categories.remove(i);
					}
				} else if (CollectionUtils.isEmpty(child.getCategories()) && CollectionUtils.isEmpty(child.getItems())) {
					categories.remove(i);
				}
			}
		}
		// Return true if it has no more valid categories and items
		return CollectionUtils.isEmpty(category.getCategories()) && CollectionUtils.isEmpty(category.getItems());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the top bar title each time the fragment comes back to the foreground.
		setTitle();
	}

	/**
	 * Prunes the tree, stores the configuration and only then requests the items, so items are
	 * always handled against a configuration. The fromCache flag and the exception argument are
	 * not read.
	 */
	private ApiCache.Callback<Configuration> configurationCallback = new ApiCache.Callback<Configuration>() {
		@Override
		public void onDataRetrieved(Configuration data, boolean fromCache, Exception e) {

			clearRecursive(data);
			setConfiguration(data);
			dynamicManager.getItems(CacheStrategy.ASYNC_IF_NEEDED, itemsCallback);
		}

		@Override
		public void onDataNotRetrieved(Exception e) {
			runOnUiThread(() -> stateDelegate.error(e));
		}
	};

	/**
	 * Chooses what to show. With no valid items it shows EMPTY, and with exactly one it opens that
	 * item directly. With several, if the configuration has a single top category and its view
	 * isn't GLOBAL, it shows that category (or EMPTY when the category holds nothing); otherwise
	 * it shows the root. Example: three items and one top category with LIST view, so that
	 * category is shown.
	 */
	private ApiCache.Callback<List<Item>> itemsCallback = new ApiCache.Callback<List<Item>>() {
		@Override
		public void onDataRetrieved(List<Item> data, boolean fromCache, Exception e) {

			runOnUiThread(() -> {
				// Drops null items and items whose data is missing or invalid, and copies the
				// survivors into a new list that later filtering reads from.
				items = new ArrayList<>(Collections2.filter(data, input -> input != null && input.getData() != null && input.getData().isValid()));
				if (CollectionUtils.hasItems(items)) {
					if (items.size() == 1) {
						Item item = items.get(0);
						stateDelegate.setState(UIStateDelegate.UIState.DATA);
						BaseItem dataItem = item.getData();
						if (dataItem != null) {
							redirectDataModel(dataItem, 1, null);
						}
					} else {
						Category single = getSingleCategory();
						if (single != null && configuration.getView() != ViewType.GLOBAL) {
							if (CollectionUtils.hasItems(single.getItems()) || CollectionUtils.hasItems(single.getCategories())) {
								// autoItemSelect is true here, so if the single category is a leaf
								// with exactly one filtered item, that item opens straight away.
								setCurrentCategory(single, false, true);
								stateDelegate.setState(UIStateDelegate.UIState.DATA);
							} else {
								stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
							}
						} else {
							setCurrentCategory(configuration, false, true);
							stateDelegate.setState(UIStateDelegate.UIState.DATA);
						}
					}
				} else {
					stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
				}
			});

			setTitle();
		}

		@Override
		public void onDataNotRetrieved(Exception e) {
			runOnUiThread(() -> stateDelegate.error(e));
		}
	};

	/**
	 * Shows LOADING until one of the callbacks sets DATA, EMPTY or an error.
	 */
	private void load() {
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		dynamicManager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, configurationCallback);
	}

	/**
	 * If the category is a leaf with exactly one filtered item and autoItemSelect is set, it
	 * either steps up again (when arriving from a subcategory, so back navigation never lands on a
	 * one-item leaf) or opens the item and moves the shown category to the parent. Otherwise it
	 * logs the analytics event and picks the view.
	 */
	public void setCurrentCategory(Category category, boolean fromSubCategory, boolean autoItemSelect) {
		setCurrentCategory(category);

		// Recomputed first so that the one-item check reflects the filters as they are now.
		filteredItems = getFilteredItems();
		// The filters do not narrow to the category: the leaf's own items are those it lists.
		List<Item> categoryItems = category.filterItems(filteredItems);

		if (CollectionUtils.isEmpty(category.getCategories()) && categoryItems.size() == 1 && autoItemSelect) {
			if (fromSubCategory) {
				onParentCategorySelected();
				return;
			}
			Item item = categoryItems.get(0);
			if (item != null) {
				onItemSelected(item);
				onParentCategorySelected();
				return;
			}
		}

		if (StringUtils.hasLength(category.getAnalytics())) {
			HashMap<String, String> params = new HashMap<>();
			params.put("item_category", category.getAnalytics());
			AnalyticsHelper.getInstance().event("view_item_list", params);
		}

		// isMapViewDefault takes precedence over the category's own view type.
		setCurrentView(category.isMapViewDefault() ? ViewType.MAP : category.getView());
		setTitle();
	}

	/**
	 * An item must pass both predicates, and a missing top filter lets everything through. A new
	 * list is returned on every call and never null.
	 */
	private ArrayList<Item> getFilteredItems() {
		if (items == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Collections2.filter(items,
				Predicates.and(
						topFilter == null ? Predicates.alwaysTrue() : topFilter.getPredicate(),
						rightPanelFilter.getPredicate())));
	}

	/**
	 * Selects the page, then pushes the items and refreshes the drawer and the title for the new
	 * view.
	 */
	private void setCurrentView(ViewType viewType) {
		currentView = viewType;
		if (viewType == ViewType.MAP) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(0);
		}

		// setItems feeds the map only while currentView is MAP, so this call, made after
		// currentView changes, is what gives the map its items when switching to it.
		setItems(filteredItems, topFilter == null ? null : topFilter.getDateInterval());

		refreshFilterVisibility();
		setTitle();
	}

	/**
	 * A category name appears only when the current category is a named one that isn't the root
	 * configuration; at the root the title is overrideTitle, or empty when that is null.
	 */
	public void setTitle() {
		// An identity comparison: the root configuration is itself passed around as a Category.
		if (currentCategory != null && configuration != currentCategory && currentCategory.getName() != null) {
			topBarConfig.setTitle(currentCategory.getName());
		} else {
			if (overrideTitle == null) {
				topBarConfig.setTitle("");
			} else {
				topBarConfig.setTitle(overrideTitle);
			}
		}

		requestNavigationBarsUpdate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lp_dynamic_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The list and map entries stay hidden until a configuration and a category exist; the map
		// entry also needs the map view to be enabled. The zone entry waits for the configuration.
		menu.findItem(R.id.list).setVisible(currentCategory != null && configuration != null && currentView == ViewType.MAP);
		menu.findItem(R.id.map).setVisible(currentCategory != null && configuration != null && configuration.isEnableMapView() && currentView != ViewType.MAP);
		menu.findItem(R.id.zone).setVisible(configuration != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.list) {
			// currentCategory is non-null here because the list entry is visible only when a
			// category exists; it returns to that category's own view.
			setCurrentView(currentCategory.getView());
			return true;
		} else if (itemId == R.id.map) {
			setCurrentView(ViewType.MAP);
			return true;
		} else if (itemId == R.id.zone) {
			// The count is zero when there are no zones, which gives the dialog an empty list.
			int zoneCount = configuration != null && configuration.getZones() != null ? configuration.getZones().size() : 0;
			String[] zoneNames = new String[zoneCount];
			for (int i = 0; i < zoneCount; i++) {
				zoneNames[i] = configuration.getZones().get(i).getName();
			}
			new AlertDialog.Builder(getActivity())
					.setTitle(configuration.getZonesLabel() != null ? configuration.getZonesLabel() : "")
					.setItems(zoneNames, (dialog, which) -> {
						dialog.dismiss();
						mapFragment.zoomOnZone(configuration.getZones().get(which));
					}).create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCategorySelected(Category category, boolean autoItemSelect) {
		setCurrentCategory(category, false, autoItemSelect);
	}

	@Override
	public void onParentCategorySelected() {
		// When getParentCategory returns null, the current category stays as it is.
		Category parent = configuration.getParentCategory(currentCategory);
		if (parent != null) {
			setCurrentCategory(parent, true, true);
		}
	}

	/**
	 * Tries to open the item's UI with an add-to-dashboard feature, which needs a tile view from
	 * the configuration, the source and an editable dashboard; if any of these is missing it falls
	 * back to redirectDataModel. Without a configuration nothing happens.
	 */
	@Override
	public void onItemSelected(Item item) {
		if (configuration != null) {
			BaseItem dataItem = item.getData();
			if (dataItem != null) {
				TileView tileView = configuration.getTileView(item);
				Source source = Config.getInstance().getSource(sourceId);
				if (tileView != null && source != null) {
					tileView.setRemovable(true);
					// A holder built on the spot with a random id and the item id as text; it
					// joins the dashboard only if the user adds it.
					WidgetHolder fakeHolder = new WidgetHolder(UUID.randomUUID().hashCode(), dataItem.getName(), -1, true, true, 999, source, String.valueOf(dataItem.getId()), null,
							source.getTileReference(), tileView, true);
					AbstractModuleFragment fragment = getModuleFragmentWithAddToDashboardFeature(getContext(), dataItem, fakeHolder);
					if (fragment != null) {
						showUi(fragment, 0);

						return;
					}
				}
			}

			redirectDataModel(dataItem);
		}
	}

	/**
	 * Returns null when there is no holder, no editable dashboard, or when the UI for the item
	 * isn't a module fragment once any builder has been built; callers then use another route.
	 */
	public static AbstractModuleFragment getModuleFragmentWithAddToDashboardFeature(Context context, BaseItem dataItem, final WidgetHolder fakeHolder) {
		Object dataModelUi = Config.getInstance().getDataModelUi(context, dataItem, null);
		final Dashboard editableDashboard = DashboardManager.getInstance().getEditableDashboard();
		// Articles come as a fragment builder: build it so the feature can be attached.
		if (fakeHolder != null && editableDashboard != null && dataModelUi instanceof FragmentBuilder) {
			dataModelUi = ((FragmentBuilder<?, ?>) dataModelUi).build();
		}
		if (fakeHolder != null && editableDashboard != null && dataModelUi instanceof AbstractModuleFragment) {
			AbstractModuleFragment fragment = (AbstractModuleFragment) dataModelUi;
			fragment.setAddToDashboardInterface(new AddToDashboardInterface() {
				@Override
				public boolean isInDashboard() {
					// An item counts as present when any visible holder has the item's id,
					// compared as a string.
					for (WidgetHolder holder : editableDashboard.getVisibleWidgetHolders()) {
						if (holder.getItemId() != null && holder.getItemId().equals(String.valueOf(dataItem.getId()))) {
							return true;
						}
					}
					return false;
				}

				@Override
				public boolean addToDashboard() {
					return editableDashboard.addVisibleWidget(fakeHolder);
				}

				@Override
				public void removeFromDashboard() {
					WidgetHolder holderToRemove = null;
					// The scan runs through every holder, and the last match found is the one that
					// gets removed.
					for (WidgetHolder holder : editableDashboard.getVisibleWidgetHolders()) {
						if (holder.getItemId() != null && holder.getItemId().equals(String.valueOf(dataItem.getId()))) {
							holderToRemove = holder;
						}
					}
					if (holderToRemove != null) {
						editableDashboard.removeVisibleWidget(holderToRemove.getUuid());
					}
				}
			});
			return fragment;
		}
		return null;
	}

	/**
	 * Called by the filters when their selection changes; it refreshes the items but keeps the
	 * current category and view.
	 */
	@Override
	public void onFilterChange() {
		filteredItems = getFilteredItems();
		setItems(filteredItems, topFilter == null ? null : topFilter.getDateInterval());
	}

	@Override
	public void setCallback(OnItemSelected callback) {
		if (mapFragment != null) {
			mapFragment.setCallback(callback);
			// The map also reports its item popup to this fragment, which drives onShow and
			// onHide.
			mapFragment.setPopupCallback(this);
		}
		if (listFragment != null) {
			listFragment.setCallback(callback);
		}
		rightPanelFilter.setCallback(callback);

		if (topFilter != null) {
			topFilter.setCallback(callback);
		}
	}

	@Override
	public void setConfiguration(final Configuration configuration) {
		// Posted to the UI thread because the configuration callback may run elsewhere and this
		// block touches views.
		runOnUiThread(() -> {
			DynamicFragment.this.configuration = configuration;

			if (searchButton != null) {
				searchButton.setVisibility(configuration.isDisplaySearch() ? View.VISIBLE : View.GONE);
			}

			if (mapFragment != null) {
				mapFragment.setConfiguration(configuration);
			}

			if (listFragment != null) {
				listFragment.setConfiguration(configuration);
			}

			topFilterBlock.removeAllViews();
			// The top filter is created only once and reused for later configurations; when
			// several filters are listed, the last recognised type is the one kept.
			if (topFilter == null && configuration.getFilter() != null) {
				for (Filter filter : configuration.getFilter()) {
					if (filter instanceof FilterCalendarPredefined) {
						topFilter = new FilterCalendarPredefinedDelegate();
					} else if (filter instanceof FilterCalendarInterval) {
						topFilter = new FilterCalendarIntervalDelegate();
					} else if (filter instanceof FilterTopCategory){
						topFilter = new FilterTopCategoryDelegate();
					}
				}
			}
			if (topFilter != null) {
				topFilterBlock.addView(topFilter.getView(topFilterBlock.getContext(), topFilterBlock));
				topFilter.setCallback(DynamicFragment.this);
				topFilter.setConfiguration(configuration);
				topFilterBlock.setVisibility(View.VISIBLE);
			} else {
				topFilterBlock.setVisibility(View.GONE);
			}

			// A top-category filter replaces the category drawer with a pass-all filter, so
			// categories are not offered in two places.
			if (topFilter instanceof FilterTopCategoryDelegate) {
				rightPanelFilter = new FilterPassAll();
			} else {
				rightPanelFilter = new FilterCategoryDelegate(sourceId);
			}
			rightPanelFilter.getView(drawer.getContext(), drawer);
			rightPanelFilter.setCallback(DynamicFragment.this);
			rightPanelFilter.setConfiguration(configuration);
		});

		searchAdapter.setConfiguration(configuration);
	}

	@Override
	public void setCurrentCategory(Category category) {
		currentCategory = category;

		if (mapFragment != null) {
			mapFragment.setCurrentCategory(category);
		}

		if (listFragment != null) {
			listFragment.setCurrentCategory(category);
		}

		rightPanelFilter.setCurrentCategory(category);

		if (topFilter != null) {
			topFilter.setCurrentCategory(category);
		}

		refreshFilterVisibility();
	}

	private void refreshFilterVisibility() {
		// The drawer is offered only when the right filter reports itself available and the view
		// is MAP or GLOBAL; otherwise the drawer is locked closed and its button is hidden.
		boolean filterAvailability = rightPanelFilter.isAvailable() && (currentView == ViewType.MAP || currentView == ViewType.GLOBAL);
		drawer.setDrawerLockMode(filterAvailability ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		filterMain.setVisibility(filterAvailability ? View.VISIBLE : View.GONE);
		// The right padding equals lp_dynamic_map_list_item_size while the filter button is shown,
		// and zero otherwise.
		topFilterBlock.setPadding(0, 0, filterAvailability ? (int) topFilterBlock.getContext().getResources().getDimension(R.dimen.lp_dynamic_map_list_item_size) : 0, 0);
	}

	@Override
	public void setItems(List<Item> filteredItems, Interval dateInterval) {
		// The list and both filters always receive the items, but the map receives them only while
		// it is the current view.
		if (mapFragment != null && currentView == ViewType.MAP) {
			mapFragment.setItems(filteredItems, dateInterval);
		}

		if (listFragment != null) {
			listFragment.setItems(filteredItems, dateInterval);
		}

		rightPanelFilter.setItems(filteredItems, dateInterval);

		if (topFilter != null) {
			topFilter.setItems(filteredItems, dateInterval);
		}
	}

	/**
	 * While a map popup is shown the search button is hidden, and it comes back when the popup
	 * hides.
	 */
	@Override
	public void onShow() {
		searchButton.setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		searchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Position 0 is the list and position 1 is the map, matching the indices used by
	 * setCurrentView; it returns the retained child instances.
	 */
	private class ListPagerAdapter extends FragmentPagerAdapter {

		ListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return listFragment;
			} else {
				return mapFragment;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Back first closes the search panel, then the drawer, then moves up one category. It moves up
	 * only away from the root and only when the configuration doesn't have a single top category,
	 * since that category is the starting screen. Returning false leaves back handling to the
	 * host.
	 */
	@Override
	public boolean onBackPressed() {
		if (searchBlock.getVisibility() == View.VISIBLE) {
			UiUtils.hideKeyboard(searchBlock);
			hideSearch();
			return true;
		} else if (drawer.isDrawerOpen(Gravity.END)) {
			drawer.closeDrawers();
			return true;
		} else if (configuration != null && currentCategory != null && configuration != currentCategory && configuration.getCategories() != null
				&& getSingleCategory() == null) {
			onParentCategorySelected();
			return true;
		}
		return false;
	}

	private Category getSingleCategory() {
		// Non-null only when the configuration has exactly one top-level category.
		return (configuration != null && configuration.getCategories() != null && configuration.getCategories().size() == 1) ? configuration.getCategories().get(0) : null;
	}

	private void initSearchAdapter() {
		searchAdapter = ItemAdapter_.getInstance_(getContext());
		// Tapping a search result opens it exactly as any other item selection does.
		searchAdapter.setOnClickListener((position, data) -> onItemSelected(data));
	}

	private void initSearchBlock() {

		searchButton.setOnClickListener(view -> {
			if (searchBlock.getVisibility() == View.VISIBLE) {
				hideSearch();
			} else {
				searchBlock.setVisibility(View.VISIBLE);
				searchText.requestFocus();
				UiUtils.showKeyboard(searchText);
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The highlight updates on every keystroke. Matching runs over all valid items,
				// ignoring the filters and the current category, and results are ordered by how
				// they match the text; empty text or no items clears the list.
				final String text = s.toString();
				searchAdapter.setHighLight(text);
				if (CollectionUtils.hasItems(items) && StringUtils.hasLength(text)) {
					List<Item> filteredItems = new ArrayList<>(Collections2.filter(items, Item.getPredicateSearch(text)));
					Collections.sort(filteredItems, Item.getSearchOrdering(text));
					searchAdapter.replaceAll(filteredItems, SortType.NORMAL, topFilter == null ? null : topFilter.getDateInterval());
				} else {
					searchAdapter.clear();
				}
			}
		});

		UiUtils.addGrayDivider(searchList);
		searchList.setAdapter(searchAdapter);
	}

	/**
	 * Clearing the text also fires onTextChanged, which clears the adapter as well.
	 */
	private void hideSearch() {
		searchBlock.setVisibility(View.GONE);
		searchText.setText("");
		searchAdapter.clear();
	}

	/**
	 * A linear scan by id; it returns null when the id or the list is null, or when nothing
	 * matches.
	 */
	static Item getItem(List<Item> items, Long itemId) {
		if (itemId != null && items != null) {
			for (Item item : items) {
				if (item.getId() == itemId) {
					return item;
				}
			}
		}
		return null;
	}
}
