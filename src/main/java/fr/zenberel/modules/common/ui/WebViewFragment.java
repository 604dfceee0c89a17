package fr.zenberel.modules.common.ui;

import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Web page screen, for a plain URL or a Network item. Without a title override the top bar shows
 * the network name, else the page title.
 */
@EFragment
public class WebViewFragment extends BaseWebViewFragment {

    @FragmentArg
    String url;

    @FragmentArg
    Network network;

    @AfterViews
    void afterViews() {
        // A network replaces any url argument.
        if (network != null) {
            url = network.getUrl();
            // A title argument wins over the network name. An empty name leaves the page title in
            // place.
            if (overrideTitle == null && StringUtils.hasLength(network.getName())) {
                overrideTitle = network.getName();
                topBarConfig.setTitle(overrideTitle);
            }
        }
        // Runs once the views exist, so load can use the web view.
        load(url);
    }
}
