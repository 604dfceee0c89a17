package fr.zenberel.modules.classicsocial.ui;

import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Web module screen: a page URL, or a local file given by its path (zipId).
 */
@EFragment
public class ModuleClassicSocialFragment extends BaseWebViewFragment {

    @FragmentArg
    String url;

    /**
     * Path of a local file, without the "file://" prefix the factory strips.
     */
    @FragmentArg
    String zipId;

    @AfterViews
    void afterViews() {
        if (StringUtils.hasLength(zipId)) {
            load("file://" + zipId);
        } else {
            load(url);
        }
    }
}
