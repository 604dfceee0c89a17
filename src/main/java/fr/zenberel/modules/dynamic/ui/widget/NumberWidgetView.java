/*
 * Shows how many items of the source fall within the next fifteen days, and hides the text when
 * there are none. initContent points the manager at the source, fetches the configuration, then
 * requests items with CACHE_THEN_ASYNC using this view as the callback. Each item delivery
 * recomputes the count, leaving out categories the user excluded in preferences stored per source
 * id. Any failed request sets the count to zero, which hides the text.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.Collections2;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class NumberWidgetView extends StaticWidgetView implements ApiCache.Callback<List<Item>> {

    /**
     * Length of the counting window in days, starting today.
     */
    private static final int NB_DAYS = 15;

    /**
     * setEventsNumber does nothing while this is null.
     */
    private TextView numberOfEvent;
    private Configuration configuration;
    private final DynamicManager manager;

    public NumberWidgetView(ViewGroup parent) {
        super(parent, "DYNAMIC_NUMBER_OF_EVENT");
        manager = DynamicManager_.getInstance_(parent.getContext());
    }

    @Override
    protected void initContent() {
        super.initContent();
        manager.setSourceId(widgetHolder.getSource().getId());
        manager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(Configuration data, boolean wasInCache, Exception e) {
                configuration = data;
                // The configuration is stored before items are requested because the
                // category-exclusion predicate takes it.
                manager.getItems(CacheStrategy.CACHE_THEN_ASYNC, NumberWidgetView.this);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                setEventsNumber(0);
            }
        });
    }

    /**
     * A positive count fills the formatted string and shows it, while zero hides the view; the
     * change is posted to the UI thread.
     */
    private void setEventsNumber(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(numberOfEvent != null) {
                    if(count > 0) {
                        numberOfEvent.setText(itemView.getContext().getString(R.string.lp_dynamic_15_days_events, count));
                        numberOfEvent.setVisibility(View.VISIBLE);
                    } else{
                        numberOfEvent.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onDataRetrieved(List<Item> data, boolean wasInCache, Exception e) {
        // The window runs from midnight today to one millisecond before midnight fifteen days
        // later. Starting on the 10th, it covers the 10th through the end of the 24th.
        DateTime todayStartAt = DateTime.now().withMillisOfDay(0);
        DateTime windowFinishAt = todayStartAt.plusDays(NB_DAYS).minusMillis(1);
        Interval interval = new Interval(todayStartAt, windowFinishAt);

        UserPreferencesManager preferencesManager = new UserPreferencesManager();
        // Locale.US keeps the digits ASCII in the key; source 12 gives "dynamic_preference_12".
        Set<String> excludedCategories = preferencesManager.getIdentifiers(String.format(Locale.US, "dynamic_preference_%d", widgetHolder.getSource().getId()));

        Collection<Item> events = data;
        // Filtering is applied only when exclusions exist; Collections2.filter returns a live
        // filtered view, not a copy.
        if(CollectionUtils.hasItems(excludedCategories)) {
            events = Collections2.filter(data, Item.getPredicateExcludedCategories(configuration, excludedCategories));
        }

        // Only the size of the filtered view is needed, so no list is built.
        int totalEvents = Collections2.filter(events, Item.getPredicateInInterval(interval)).size();

        setEventsNumber(totalEvents);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        setEventsNumber(0);
    }

}
