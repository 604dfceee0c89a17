/*
 * Shows a dashboard tile for one dynamic item. initContent fills the title from the widget holder,
 * hides the data labels and calls refreshData, which asks ItemManager for the item by id and size.
 * A matching result is stored by setItem, which on the UI thread clears the loading state and runs
 * refreshUi to show the item's title, background and up to two dynamic data labels. When a fresh
 * result allows refresh, refreshData schedules itself again, so the tile keeps polling while the
 * view is reachable. Clicks open the item's web link, app link or data model, in that order.
 */
package fr.zenberel.modules.common.item.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.ThreadUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;

import java.lang.ref.WeakReference;

public class ItemWidgetView extends StaticWidgetView {

	/**
	 * Delay in milliseconds before the next poll when the item gives no positive estimate; 60000
	 * ms is one minute.
	 */
	private static final int DEFAULT_REFRESH_DELAY = 60000;

	private DynamicItem item;

	private ItemManager itemManager;

	public TextView title;

	public TextView data;

	public TextView data1;

	public TextView data2;

	public ItemWidgetView(ViewGroup parent, TileView tileView) {
		// A tile with equal height and width uses the square layout and any other shape the
		// rectangle one, e.g. 2 by 2 gives DYNAMIC_SQUARE and 2 by 1 gives DYNAMIC_RECTANGLE.
		super(parent, tileView.getHeight() == tileView.getWidth() ? "DYNAMIC_SQUARE" : "DYNAMIC_RECTANGLE");
		itemManager = new ItemManager();
	}

	@Override
	protected void initContent() {
		super.initContent();

		// The manager must know the source and category before refreshData below asks it for the
		// item.
		itemManager.setSourceId(widgetHolder.getSource().getId());
		itemManager.setCategoryId(widgetHolder.getCategoryId());

		if (title != null) {
			if (!StringUtils.isEmpty(widgetHolder.getTitle())) {
				title.setText(widgetHolder.getTitle());
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
			title.setTextColor(widgetHolder.getTileView().getTextColor());
		}

		// The data labels stay hidden until an item with dynamic data arrives; any bound view may
		// be null for a given layout, hence every null check.
		if (data1 != null) {
			data1.setVisibility(View.GONE);
		}
		if (data2 != null) {
			data2.setVisibility(View.GONE);
		}
		if (data != null) {
			data.setVisibility(View.GONE);
		}

		refreshData();
	}

	private void refreshUi() {
		if (item == null) {
			// Without an item the holder's defaults are shown again, and initContent also starts a
			// new refreshData.
			initContent();
		} else {
			if (title != null) {
				if (StringUtils.hasLength(item.getTitle())) {
					title.setText(item.getTitle());
					title.setTextColor(widgetHolder.getTileView().getTextColor());
					title.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.GONE);
				}
			}
			if (StringUtils.hasLength(item.getBackgroundURL())) {
				initBackground(new ImageConfig(item.getBackgroundURL()), widgetHolder.getTileView());
			}
		}
		setupItemDynamicValues();
	}

	protected void refreshData() {
		// An unconfigured holder has no item to fetch, so the loading state is never turned on.
		if (StringUtils.isEmpty(widgetHolder.getItemId())) {
			Logger.debug("Holder not configured");
			return;
		}
		setLoadingState(true);

		// The callback and the scheduled refresh hold only a weak reference, so a pending request
		// does not keep a discarded view alive and is dropped once the view is collected.
		final WeakReference<ItemWidgetView> weakSelfReference = new WeakReference<>(this);

		itemManager.retrieveItemById(widgetHolder.getItemId(), widgetHolder.getWidth(), widgetHolder.getHeight(), CacheStrategy.ASYNC_ONLY, new ApiCache.Callback<DynamicItem>() {
			@Override
			public void onDataRetrieved(DynamicItem data, boolean fromCache, Exception error) {
				final ItemWidgetView self = weakSelfReference.get();
				if (self == null) {
					return;
				}
				// A result for another id, e.g. after the holder was bound to a different item, is
				// ignored.
				if (data.getId() != null && data.getId().equals(self.getWidgetHolder().getItemId())) {
					// Update the item data
					self.setItem(data);

					// Cached results never schedule a refresh. Example: an estimated delay of
					// 15000 replaces the default, while 0 or a negative value keeps 60000.
					if (!fromCache && data.isRefreshEnabled()) {
						int refreshDelay = DEFAULT_REFRESH_DELAY;
						if (data.getDelayUntilEstimatedRefreshTime() > 0) {
							refreshDelay = data.getDelayUntilEstimatedRefreshTime();
						}
						Logger.debug("Launch refresh id : " + data.getId() + " in : " + refreshDelay + " ms");
						ThreadUtils.executeOnBackground(new Runnable() {
							@Override
							public void run() {
								if (weakSelfReference.get() == null) {
									return;
								}
								weakSelfReference.get().refreshData();
							}
						}, refreshDelay);

					}
				}
			}

			@Override
			public void onDataNotRetrieved(Exception error) {
				final ItemWidgetView self = weakSelfReference.get();
				if (self != null) {
					self.setLoadingState(false);
				}
			}
		});
	}

	public void setItem(DynamicItem item) {
		this.item = item;
		// The callback may arrive off the main thread, so all view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hide the loading state
				setLoadingState(false);
				refreshUi();
			}
		});
	}

	private void setupItemDynamicValues() {
		if (item == null || CollectionUtils.isEmpty(item.getDynamicDatas())) {
			if (data1 != null) {
				data1.setVisibility(View.GONE);
			}
			if (data2 != null) {
				data2.setVisibility(View.GONE);
			}
			if (data != null) {
				data.setVisibility(View.GONE);
			}
		} else {
			// One value goes to the single data label; two or more fill data1 and data2 from the
			// first two entries, and further entries are not shown.
			if (item.getDynamicDatas().size() == 1) {
				if (data1 != null) {
					data1.setVisibility(View.GONE);
				}
				if (data2 != null) {
					data2.setVisibility(View.GONE);
				}
				if (data != null) {
					data.setText(item.getDynamicDatas().get(0).getTitle());
					setDynamicDataTheme(data);
					data.setVisibility(View.VISIBLE);
				}
			} else { // Size >= 2
				if (data1 != null) {
					data1.setText(item.getDynamicDatas().get(0).getTitle());
					setDynamicDataTheme(data1);
					data1.setVisibility(View.VISIBLE);
				}
				if (data2 != null) {
					data2.setText(item.getDynamicDatas().get(1).getTitle());
					setDynamicDataTheme(data2);
					data2.setVisibility(View.VISIBLE);
				}
				if (data != null) {
					data.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setDynamicDataTheme(TextView textView) {
		// A color of 0 is treated as unset and leaves the layout's own color in place.
		if (item.getDataTextColor() != 0) {
			textView.setTextColor(item.getDataTextColor());
		}
		if (item.getDataBackgroundColor() != 0) {
			textView.setBackgroundColor(item.getDataBackgroundColor());
		}
	}

	@Override
	public boolean hasCustomClickActions() {
		return true;
	}

	@Override
	public void customClickActions(ModuleFragmentListener listener) {
		// Only the first available target is opened: web link, then app link, then the item's data
		// model; before an item arrives a click does nothing.
		if (item != null) {
			if (StringUtils.hasLength(item.getWebLink())) {
				showUi(listener, Config.getWeb(item.getTitle(), item.getWebLink()));
			} else if (StringUtils.hasLength(item.getAndroidAppLink())) {
				showUi(listener, IntentUtils.thirdApplication(itemView.getContext(), item.getAndroidAppLink()));
			} else if (item.getData() != null) {
				showUi(listener, Config.getInstance().getDataModelUi(itemView.getContext(), item.getData(), null));
			}
		}
	}

	private void showUi(ModuleFragmentListener listener, Object ui) {
		Config.showUi(listener, ui, widgetHolder.getSource().getName());
	}
}
