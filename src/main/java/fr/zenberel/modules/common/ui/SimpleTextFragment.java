/*
 * Fragment showing a title in the module top bar over a body converted from HTML whose links
 * respond to taps. The title goes in through setupTopBarConfig, and the body is set in afterViews
 * once the content view is bound.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * A title in the top bar over a text, which may be HTML (links are clickable).
 */
@EFragment(resName = "lp_common_simple_text_fragment")
public class SimpleTextFragment extends AbstractModuleFragment {

    @FragmentArg
    String title;

    @FragmentArg
    String content;

    @ViewById(resName = "content")
    TextView contentText;

    @Override
    protected void setupTopBarConfig(Context context) {
        // super runs first, and the title from the arguments then replaces whatever title it put
        // in the config.
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(title);
    }

    @AfterViews
    void afterViews() {
        contentText.setText(StringUtils.fromHtml(content));
        // Without LinkMovementMethod the links from the HTML would be drawn but would not react to
        // taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
