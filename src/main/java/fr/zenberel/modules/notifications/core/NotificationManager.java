package fr.zenberel.modules.notifications.core;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

/**
 * Categories and messages live in CacheManager, and read flags exist only in the cached messages.
 * Unselected category ids are kept in Hawk.
 */
public class NotificationManager extends AbstractManager
{
    private NotificationRepository repository = new NotificationRepository();

    Context context;

    /**
     * Categories are fetched before messages. The unread count is taken after the messages are
     * merged, so it reflects the new list.
     */
    public void updateDataAsync(NotificationCallback callback) {
        retrieveCategories();
        retrieveMessages();
        final long unreadCount = countUnreadMessages();
        if(callback != null) {
            callback.onPushDataUpdated(unreadCount);
        }
    }

    /**
     * Returns null when nothing is cached or no category has this id.
     */
    public NotificationCategory getCategory(long categoryId) {
        List<NotificationCategory> categories = CacheManager.getInstance().get(getCategoryCacheKey());
        if(categories != null) {
            for(NotificationCategory category : categories) {
                if(category.getId() == categoryId) {
                    return category;
                }
            }
        }
        return null;
    }

    public void retrieveCategories() {
        List<NotificationCategory> freshCategories = null;
        try {
            freshCategories = repository.getPushCategories(CacheStrategy.ASYNC_IF_NEEDED);
        } catch (Exception e) {
        }
        // A failed or null fetch leaves the previously cached categories in place.
        if (freshCategories != null) {
            CacheManager.getInstance().put(getCategoryCacheKey(), freshCategories);
        }

    }

    public void retrieveMessages() {
        List<NotificationMessage> freshMessages = null;
        try {
            freshMessages = repository.getPushMessages(CacheStrategy.ASYNC_IF_NEEDED);
        } catch (Exception e) {
        }
        List<NotificationMessage> existingMessages = CacheManager.getInstance().get(getMessageCacheKey());
        // A null fetch changes nothing. A fresh empty list replaces the cache if the cache held
        // messages.
        if (freshMessages != null) {

            // keep read state
            if(existingMessages != null) {
                // Copies the read flag from the cached message with the same id. Ids not in the
                // cache keep the flag they arrived with.
                for(NotificationMessage fresh : freshMessages) {
                    for(NotificationMessage message : existingMessages) {
                        if(fresh.getId() == message.getId()) {
                            fresh.setIsRead(message.isRead());
                            break;
                        }
                    }
                }
            }

            // Saves only on a difference, so an unchanged fetch posts no SourceUpdateEvent and
            // leaves the badge alone.
            if(!CollectionUtils.equals(freshMessages, existingMessages)) {
                saveMessages(freshMessages);
            }
        }
    }

    /**
     * Any failure yields null, and the cache is not touched.
     */
    public NotificationMessage retrieveMessage(long messageId) {
        NotificationMessage notificationMessage = null;
        try {
            notificationMessage = repository.getPushMessage(messageId, CacheStrategy.ASYNC_IF_NEEDED);
        } catch (Throwable e) {
        }
        return notificationMessage;
    }

    public ArrayList<NotificationCategory> loadAllCategories() {
        ArrayList<NotificationCategory> categories = new ArrayList<>();
        // DEFAULT_CATEGORY always comes first, ahead of the cached categories.
        categories.add(NotificationCategory.DEFAULT_CATEGORY);
        categories.addAll(loadCategories());
        return categories;
    }

    public List<NotificationCategory> loadCategories() {
        List<NotificationCategory> categories = CacheManager.getInstance().get(getCategoryCacheKey());
        if(categories != null) {
            return categories;
        }
        // The fallback is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    public List<NotificationMessage> loadMessages() {
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            return messages;
        }
        return Collections.emptyList();
    }

    public List<NotificationMessage> loadMessages(long categoryId) {
        List<NotificationMessage> filtered = new ArrayList<>();
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            for(NotificationMessage msg : messages) {
                if(msg.getCategory() == categoryId) {
                    filtered.add(msg);
                }
            }
        }
        // Always a new list. It is empty when nothing is cached or no message has this category.
        return filtered;
    }

    public long countUnreadMessages() {
        long count = 0;
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            for(NotificationMessage msg : messages) {
                if(!msg.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markAsRead(long messageId) {
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            NotificationMessage read = null;
            for(NotificationMessage message : messages) {
                if(messageId == message.getId() && !message.isRead()) {
                    message.setIsRead(true);
                    read = message;
                    break;
                }
            }
            // Saves only when a message actually went from unread to read. An unknown or
            // already-read id is a no-op.
            if(read != null) {
                saveMessages(messages);
            }
        }
    }

    public void markAllMessagesAsRead() {
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            boolean updated = false;
            for(NotificationMessage message : messages) {
                if(!message.isRead()) {
                    message.setIsRead(true);
                    updated = true;
                }
            }
            // Skips the save, event and badge update when every message was already read.
            if(updated) {
                saveMessages(messages);
            }
        }
    }

    /**
     * Returns the first unread flash message in cached list order, or null.
     */
    public NotificationMessage getMostRecentFlashMessage() {
        List<NotificationMessage> messages = CacheManager.getInstance().get(getMessageCacheKey());
        if(messages != null) {
            for(NotificationMessage message : messages) {
                if(message.isFlash() && !message.isRead()) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * The negative list is what is stored, so categories added later on the server start out
     * selected.
     */
    public List<Long> getSelectedCategoriesIds() {
        List<Long> ids = new ArrayList<>();
        List<NotificationCategory> list = loadCategories();
        List<Long> notSelected = getNotSelectedCategoryIds();
        for(NotificationCategory category : list) {
            boolean selected = true;
            for (Long notSelectedId : notSelected) {
                if (notSelectedId != null && notSelectedId.equals(category.getId())) {
                    selected = false;
                    break;
                }
            }
            if(selected) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    /**
     * Stores the complement against the categories cached now, and ids must not be null. Ids for
     * categories not in the cache are dropped.
     */
    public void setSelectedCategoriesIds(List<Long> ids) {
        List<NotificationCategory> list = loadCategories();
        List<Long> notSelected = new ArrayList<>();
        for(NotificationCategory category : list) {
            if(!ids.contains(category.getId())) {
                notSelected.add(category.getId());
            }
        }
        setNotSelectedCategoryIds(notSelected);
    }

    private static final String KEY_NOT_SELECTED_CATEGORIES = "notification.notSelectedCategories";

    public List<Long> getNotSelectedCategoryIds() {
        List<Long> ids = Hawk.get(KEY_NOT_SELECTED_CATEGORIES);
        if (ids != null) {
            return ids;
        }
        return new ArrayList<>();
    }

    public void setNotSelectedCategoryIds(List<Long> ids) {
        Hawk.put(KEY_NOT_SELECTED_CATEGORIES, ids);
    }

    /**
     * The cache is written first, so event listeners and the badge count see the new list.
     */
    private void saveMessages(List<NotificationMessage> messages) {
        CacheManager.getInstance().put(getMessageCacheKey(), messages);

        Source source = Config.getInstance().getFirstSourceForKey("notification");
        if(source != null) {
            EventBus.getDefault().post(new SourceUpdateEvent(source.getId(), "notification"));
        }

        updateBadgeCount();
    }

    private void updateBadgeCount() {
        // Needs context set, which NotificationManager_ does. The long count is narrowed to int.
        ShortcutBadger.applyCount(context, (int) countUnreadMessages());
    }

    private static String getCategoryCacheKey() {
        // Child apps (parentAppId non-zero) suffix their config id. For example, id 42 gives
        // "CACHE_KEY_NOTIFICATION_CATEGORIES_42". Locale.US keeps the digits ASCII.
        if (ClientConfig.getInstance().parentAppId != 0) {
            return String.format(Locale.US, "CACHE_KEY_NOTIFICATION_CATEGORIES_%d", Config.getInstance().getId());
        } else {
            return "CACHE_KEY_NOTIFICATION_CATEGORIES";
        }
    }

    private static String getMessageCacheKey() {
        if (ClientConfig.getInstance().parentAppId != 0) {
            return String.format(Locale.US, "CACHE_KEY_NOTIFICATION_MESSAGES_%d", Config.getInstance().getId());
        } else {
            return "CACHE_KEY_NOTIFICATION_MESSAGES";
        }
    }

    public interface NotificationCallback
    {
        void onPushDataUpdated(long unreadCount);
    }
}
