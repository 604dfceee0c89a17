package fr.zenberel.modules.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Fills the block of an article's time-dependent data in an item popup. The article model carries
 * no list of dynamic values, so the block holds the event dates, when the article is an event.
 */
public final class DynamicDataDelegate {

    private DynamicDataDelegate() {
    }

    /**
     * Replaces the container's rows; the container is GONE when there is nothing to show.
     */
    public static void populate(Article article, ViewGroup container) {
        // Clearing first means repeated calls replace the row rather than adding another one.
        container.removeAllViews();
        final String dates = article.computeFormattedDate(container.getContext(), null);
        // A null or empty date text hides the whole block.
        if (StringUtils.hasLength(dates)) {
            final TextView row = new TextView(container.getContext());
            row.setText(dates);
            container.addView(row);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
