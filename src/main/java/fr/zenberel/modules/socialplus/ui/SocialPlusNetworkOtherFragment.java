package fr.zenberel.modules.socialplus.ui;

import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.socialplus.core.model.Network;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * A network shown as its web page; without URL the web error view is shown.
 */
@EFragment
public class SocialPlusNetworkOtherFragment extends BaseWebViewFragment {

    @FragmentArg
    Network network;

    @AfterViews
    void afterViews() {
        // Read each time the view is created. A null network or null URL passes null to load().
        load(network != null && network.getUrl() != null ? network.getUrl().get() : null);
    }
}
