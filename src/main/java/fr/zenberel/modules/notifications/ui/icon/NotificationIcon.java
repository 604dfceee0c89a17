package fr.zenberel.modules.notifications.ui.icon;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.navigation.StaticModuleIcon;
import fr.zenberel.modules.notifications.R;

/**
 * Bar icon of the notification module with an unread-count badge, filled by
 * ModuleNotificationFactory.
 */
public class NotificationIcon extends StaticModuleIcon {

    /**
     * Public so the factory can set and show the unread count.
     */
    public final TextView count;

    public NotificationIcon(ViewGroup parent) {
        super(parent, R.layout.lp_notification_icon);
        // lp_notification_icon must contain R.id.count, or this field is null.
        count = itemView.findViewById(R.id.count);
    }
}
