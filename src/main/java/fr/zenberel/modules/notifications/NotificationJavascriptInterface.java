package fr.zenberel.modules.notifications;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationJavascriptInterface extends BaseJavascriptInterface
{
    private final NotificationManager notificationManager;

    NotificationJavascriptInterface(WebView webView, String moduleKey) {
        super(webView, moduleKey);

        this.notificationManager = NotificationManager_.getInstance_(webView.getContext());
    }

    /**
     * A category is marked selected unless its id is in the stored not-selected list. So a
     * category never seen before comes out selected.
     */
    @JavascriptInterface
    public void getCategories() {
        List<Long> selectedCategoryIds = notificationManager.getSelectedCategoriesIds();
        List<NotificationCategory> categories = notificationManager.loadCategories();
        List<Category> list = new ArrayList<>();
        for(NotificationCategory category : categories) {
            list.add(new Category(category.getId(), category.getName(), category.getPictureUrl(), selectedCategoryIds.contains(category.getId())));
        }
        callCallback(list);
    }

    @JavascriptInterface
    public void setSelectedCategories(String content) {
        try {
            List<Long> selectedIds = new ArrayList<>();
            JSONArray array = new JSONArray(content);
            int len = array.length();
            // Walks the array from last to first, so the ids are reversed. Order is irrelevant
            // because the manager only checks membership.
            while(len-- > 0) {
                selectedIds.add(array.getLong(len));
            }
            notificationManager.setSelectedCategoriesIds(selectedIds);
        } catch (Throwable e) {
            Logger.warn("", e);
        }
        // The page gets its callback even when parsing failed.
        callCallbackWithoutArg();
    }

    static class Category
    {
        public long id;
        public String title;
        public String picture;
        public boolean selected;

        Category(long id, String title, String picture, boolean selected)
        {
            this.id = id;
            this.title = title;
            this.picture = picture;
            this.selected = selected;
        }
    }
}
