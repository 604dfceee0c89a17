package fr.zenberel.modules.common.navigation;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

/**
 * Bar icon of a module; the layout must contain an ImageView with id "icon".
 */
public class StaticModuleIcon extends BaseClickableViewHolder {

    public final ImageView icon;

    public StaticModuleIcon(ViewGroup parent, @LayoutRes int layoutRes) {
        super(parent, layoutRes);
        // Null when the layout has no view with the id "icon".
        icon = itemView.findViewById(R.id.icon);
    }
}
