package fr.zenberel.modules.common.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

/**
 * Sliding menu row: the title carries the module icon as its left compound drawable.
 */
public class StaticMenuItemHolder extends BaseClickableViewHolder {

    public final TextView title;

    public StaticMenuItemHolder(ViewGroup parent) {
        super(parent, R.layout.lp_config_sliding_menu_item);
        // Looked up once here, so binding does not search the view tree for every row.
        title = itemView.findViewById(R.id.title);
    }
}
