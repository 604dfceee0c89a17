package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.StringRes;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * One block of the article screen, inflated into its ViewStub by init.
 */
public abstract class BlockDelegate {

    protected final Article article;
    /**
     * Null when no stub was given.
     */
    protected final WeakReference<ViewStub> viewStub;

    public BlockDelegate(Article article, ViewStub viewStub) {
        this.article = article;
        // Held weakly so the delegate does not keep the view tree alive. Subclasses must check
        // both the reference and get() for null.
        this.viewStub = viewStub == null ? null : new WeakReference<>(viewStub);
    }

    public abstract void init(Context context);

    /**
     * Section header: default title in the theme's primary colour.
     */
    protected void applySectionStyle(TextView header, @StringRes int defaultTitle) {
        // Each call overwrites the header text from the layout with defaultTitle.
        header.setText(defaultTitle);
        header.setTextColor(ResourceUtil.getColor(header.getContext(), R.attr.zenberel_color_primary));
    }
}
