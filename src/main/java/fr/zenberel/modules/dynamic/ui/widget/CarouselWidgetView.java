package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.dynamic.R;

/**
 * Page of the dynamic carousel widget: the inherited background image with a title over it.
 */
public class CarouselWidgetView extends StaticWidgetView {

    public TextView title;

    public CarouselWidgetView(ViewGroup parent) {
        super(parent, R.layout.lp_dynamic_carousel_item);
        // Looked up in the layout given to the parent constructor; null if that layout has no such
        // id.
        title = itemView.findViewById(R.id.title);
    }
}
