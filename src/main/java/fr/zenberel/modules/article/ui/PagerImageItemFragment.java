/*
 * Shows one picture in its image view: a non-empty url is loaded by Picasso, fitted and centred
 * inside with a placeholder while it loads, and an empty or missing url shows only the
 * placeholder.
 */
package fr.zenberel.modules.article.ui;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * One page of an image pager: a single picture loaded from url.
 */
public class PagerImageItemFragment extends AbstractModuleFragment {

    String url;

    ImageView image;

    void afterView() {
        // There is nothing to draw into until the view is bound.
        if (image == null) {
            return;
        }
        if (StringUtils.hasLength(url)) {
            Picasso.get().load(url).fit().centerInside().placeholder(R.drawable.widget_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.widget_placeholder);
        }
    }
}
