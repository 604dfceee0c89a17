package fr.zenberel.modules.common.widget;

import android.view.ViewGroup;

import fr.zenberel.modules.common.R;

/**
 * Tile showing a name and an icon, either from an XML layout or from a configured layout of the
 * theme.
 */
public class StaticWidgetView extends CustomWidgetView {

    /**
     * @param layoutId layout put inside the base widget layout, 0 for none; its views with ids
     *                 name and icon are bound
     */
    public StaticWidgetView(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        // Either field stays null when the layout has no view with that id, e.g. with layoutId 0.
        name = itemView.findViewById(R.id.name);
        icon = itemView.findViewById(R.id.icon);
    }

    /**
     * Builds the views from the theme layout layoutName and binds them to the fields named by the
     * layout's view ids, subclass fields included.
     */
    public StaticWidgetView(ViewGroup parent, String layoutName) {
        super(parent);
        // Binding is done by configureLayout, matching view ids to field names, so there is no
        // findViewById here.
        configureLayout(layoutName);
    }
}
