package fr.zenberel.modules.article.ui.widget;

import android.view.ViewGroup;

import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.item.widget.ItemWidgetView;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Widget Article
 */
public class ArticleWidgetView extends ItemWidgetView {

    /**
     * Refresh delay in milliseconds, 60000 being one minute, used when the item gives no positive
     * delay of its own.
     */
    private static final int DEFAULT_REFRESH_DELAY = 60000;

    private final ArticleManager articleManager = new ArticleManager();

    /**
     * Default constructor
     *
     * @param parentView         parent view of the widget
     * @param tileView           tile model of the widget
     */
    public ArticleWidgetView(ViewGroup parentView, TileView tileView) {
        super(parentView, tileView);
    }

    @Override
    protected void initContent() {
        super.initContent();
        articleManager.setSourceId(widgetHolder.getSource().getId());
    }

    @Override
    protected void refreshData() {
        // Set loading state
        setLoadingState(true);

        // Get item
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(widgetHolder.getSource().getId()));

        // The delayed refresh holds only a weak reference, so a discarded widget stops refreshing;
        // a pending load's callback holds the widget until its answer.
        final WeakReference<ArticleWidgetView> weakSelfReference = new WeakReference<>(this);
        articleManager.setSourceId(widgetHolder.getSource().getId());
        articleManager.getGenericItems(ids, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<DynamicItem>>() {
            @Override
            public void onDataRetrieved(List<DynamicItem> value, boolean isValueFromCache, Exception error) {
                if (weakSelfReference.get() == null) {
                    return;
                }
                // An empty result leaves the widget as it was; only the first item is shown.
                if (!value.isEmpty()) {
                    final DynamicItem item = value.get(0);

                    weakSelfReference.get().setItem(item);

                    // Only fresh data schedules the next refresh, so a cached answer does not
                    // start a second refresh chain alongside the one from the network answer.
                    if (!isValueFromCache) {
                        if (item.isRefreshEnabled()) {
                            // For example a delay of 0 or less falls back to 60000.
                            int delay = item.getDelayUntilEstimatedRefreshTime() > 0 ? item.getDelayUntilEstimatedRefreshTime() : DEFAULT_REFRESH_DELAY;
                            // A lambda, unlike an anonymous class, holds no reference to the
                            // enclosing instances, only to the weak one.
                            ThreadUtils.executeOnBackground(() -> {
                                ArticleWidgetView self = weakSelfReference.get();
                                if (self == null) {
                                    return;
                                }
                                // Each successful network answer schedules one more refresh,
                                // which keeps the widget refreshing while it is referenced and
                                // the item allows it.
                                self.refreshData();
                            }, delay);
                        }
                    }
                }
            }

            // On failure nothing is scheduled, so periodic refresh stops until refreshData is
            // called again.
            @Override
            public void onDataNotRetrieved(Exception error) {
            }
        });
    }

    @Override
    public boolean hasCustomClickActions() {
        return false;
    }
}
