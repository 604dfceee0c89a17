package fr.zenberel.modules.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.BaseViewConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.GeofenceManager_;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment_;
import fr.zenberel.modules.notifications.ui.icon.NotificationIcon;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleNotificationFactory extends BaseModuleFactory
{
    @Override
    public String getKey() {
        // This key must match the "notification" literal used in initialize and in
        // NotificationManager's source lookup.
        return "notification";
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return NotificationCategoriesPagerFragment_.builder();
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
        return new NotificationJavascriptInterface(webView, getKey());
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // When the module is not used, every cached message is marked read. That keeps the unread
        // count and launcher badge at zero.
        if(!Config.getInstance().isModuleUsed("notification")) {
            NotificationManager_.getInstance_(context).markAllMessagesAsRead();
        }
        // Once the configuration is loaded: the push token (Firebase, when the app has it set up),
        // the messages and the geofenced zones.
        if (!FirebaseApp.getApps(context).isEmpty()) {
            PushManager_.getInstance_(context).register();
        }
        // A null callback means no unread count is reported. In NotificationManager_ this returns
        // at once and fetches on a background thread.
        NotificationManager_.getInstance_(context).updateDataAsync(null);
        GeofenceManager_.getInstance_(context).updateZones();
    }

    @Override
    public int getGenericViewType(BaseViewConfig viewConfig, Object element) {
        // The layout id doubles as the view type, so createGenericViewHolder must test the same
        // id.
        if (element instanceof Config.BarIcon) {
            return R.layout.lp_notification_icon;
        } else {
            return super.getGenericViewType(viewConfig, element);
        }
    }

    @Override
    public BaseClickableViewHolder createGenericViewHolder(ViewGroup parent,
                                                           int viewType) {
        if (viewType == R.layout.lp_notification_icon) {
            return new NotificationIcon(parent);
        } else {
            return super.createGenericViewHolder(parent, viewType);
        }
    }

    @Override
    public void bindGenericViewHolder(BaseClickableViewHolder viewHolder,
                                      BaseViewConfig viewConfig, Object element) {
        super.bindGenericViewHolder(viewHolder, viewConfig, element);

        if (element instanceof Config.BarIcon) {
            // This cast holds because a BarIcon always maps to lp_notification_icon, which builds
            // a NotificationIcon.
            NotificationIcon icon = (NotificationIcon) viewHolder;
            // Counted from the cached messages on every bind, with no fetch.
            long unreadCount = NotificationManager_.getInstance_(icon.getContext()).countUnreadMessages();
            if(unreadCount > 0) {
                // Counts 1 to 8 are shown as digits, and 9 or more as "9+". For example, 12 gives
                // "9+".
                icon.count.setText(unreadCount < 9 ? String.valueOf(unreadCount) : "9+");
                icon.count.setVisibility(View.VISIBLE);
            } else {
                icon.count.setVisibility(View.GONE);
            }
        }
    }
}
