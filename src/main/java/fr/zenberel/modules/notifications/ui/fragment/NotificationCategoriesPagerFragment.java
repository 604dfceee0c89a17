/*
 * Shows cached notification messages in a ViewPager and rebuilds its pages whenever the cache
 * changes. afterViews creates the adapter, fills it from the cache and starts an async sync. Its
 * callback, onPushDataUpdated, and matching EventBus events both lead to refresh. Each page gets a
 * fresh RecyclerView in instantiateItem, filled by loadMessages. A row click goes through
 * onMessageClick, which flags the message read on the object and through the manager, then
 * redirects to its data item.
 */
package fr.zenberel.modules.notifications.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notification module screen: one page per category (the first one lists every message), each
 * listing the cached messages, newest first. Opening a message marks it read and opens its item,
 * if it has one. The cache is refreshed from the server when the screen opens.
 */
@EFragment(resName = "lp_notification_pager_fragment")
public class NotificationCategoriesPagerFragment extends AbstractModuleFragment implements NotificationManager.NotificationCallback {

    @ViewById
    ViewPager pager;

    @ViewById
    PagerTabStrip tabs;

    @Bean
    NotificationManager notificationManager;

    /**
     * Null until afterViews runs; refresh checks it, so an event that arrives before the view
     * exists does nothing.
     */
    private CategoriesPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_notification_pager_fragment);
    }

    @AfterViews
    void afterViews() {
        pagerAdapter = new CategoriesPagerAdapter(pager.getContext().getString(R.string.lp_notification_all));
        pager.setAdapter(pagerAdapter);
        // The cache is shown at once, before the sync starts; the sync callback then refreshes
        // again with the server data.
        refresh();
        notificationManager.updateDataAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check stops a second registration, which EventBus rejects with an exception, for
        // example when onStart runs again without a matching onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Pairs with onStart, so no update events reach the fragment while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The cached messages changed (sync, push, or a message marked read).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSourceUpdate(SourceUpdateEvent event) {
        // Updates from other modules arrive on the same bus and are ignored here.
        if ("notification".equals(event.moduleKey)) {
            refresh();
        }
    }

    /**
     * Called off the main thread once the sync is done; the generated class posts it to the UI
     * thread.
     */
    @UiThread
    @Override
    public void onPushDataUpdated(long unreadCount) {
        refresh();
    }

    /**
     * Rebuilds the pages from the cache; the current page is kept when it still exists.
     */
    void refresh() {
        // pager is null before views are bound and again after the generated subclass's
        // onDestroyView, so late calls are dropped.
        if (pagerAdapter == null || pager == null) {
            return;
        }
        pagerAdapter.setCategories(notificationManager.loadAllCategories());
        // With one category or none, there is nothing to switch between, so the tab strip is
        // hidden.
        tabs.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    void onMessageClick(NotificationMessage message) {
        if (message == null) {
            return;
        }
        // The in-memory flag is set first so the redrawn row shows as read; the manager is only
        // told once, for an unread message.
        if (!message.isRead()) {
            message.setIsRead(true);
            notificationManager.markAsRead(message.getId());
        }
        // A message without data is only marked read; there is nothing to open.
        if (message.getData() != null) {
            redirectDataModel(message.getData());
        }
    }

    List<NotificationMessage> loadMessages(NotificationCategory category) {
        // The default category loads every message, and any other loads by its id. The result is
        // copied into a new list, so the sort below never reorders the list the manager returned.
        List<NotificationMessage> messages = new ArrayList<>(category == NotificationCategory.DEFAULT_CATEGORY
                ? notificationManager.loadMessages()
                : notificationManager.loadMessages(category.getId()));
        // Newest first; messages without a date go last.
        Collections.sort(messages, (a, b) -> {
            DateTime da = a.getDate();
            DateTime db = b.getDate();
            if (da == null || db == null) {
                // Trace: a has no date and b has one gives 1, so a goes after b; a dated and b
                // undated gives -1; both undated gives 0, and Collections.sort is stable, so they
                // keep their cache order.
                return da == null ? (db == null ? 0 : 1) : -1;
            }
            // The reversed operands give descending order: a at 10:00 and b at 09:00 makes
            // db.compareTo(da) negative, so a, the newer one, comes first.
            return db.compareTo(da);
        });
        return messages;
    }

    /**
     * One plain view per category: a list of its messages, or an empty text.
     */
    class CategoriesPagerAdapter extends PagerAdapter {

        /**
         * Owned by the adapter; setCategories copies entries into it, so later changes to the
         * caller's list don't alter the pages.
         */
        private final List<NotificationCategory> categories = new ArrayList<>();
        private final String allTitle;

        CategoriesPagerAdapter(String allTitle) {
            this.allTitle = allTitle;
        }

        void setCategories(List<NotificationCategory> list) {
            categories.clear();
            categories.addAll(list);
            // Together with getItemPosition returning POSITION_NONE, this makes ViewPager destroy
            // and re-create every page, so each one reloads its messages.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object returned by instantiateItem, so identity is
            // the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.lp_notification_page, container, false);
            RecyclerView recyclerView = page.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

            NotificationMessageAdapter adapter = new NotificationMessageAdapter();
            // Redrawing the clicked position makes the row pick up its new read state: normal
            // title and hidden dot.
            adapter.setOnClickListener((pos, message) -> {
                onMessageClick(message);
                adapter.notifyItemChanged(pos);
            });
            // Messages are read from the cache once, when the page is built; later changes appear
            // only when the pages are rebuilt.
            adapter.replaceAll(loadMessages(categories.get(position)));
            recyclerView.setAdapter(adapter);

            // The empty text and the list are exclusive: with zero messages only the text shows,
            // otherwise only the list.
            page.findViewById(R.id.empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

            // ViewPager expects the page to be attached here; destroyItem removes this same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt on every change, so they show the fresh cache.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            NotificationCategory category = categories.get(position);
            // An identity check against the shared default category picks the localized
            // all-messages title; other categories use their own name.
            return category == NotificationCategory.DEFAULT_CATEGORY ? allTitle : category.getName();
        }
    }
}
