package fr.zenberel.modules.socialplus.ui;

import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.EFragment;

/**
 * Instagram is no longer supported: the manager fails every call, and the screen shows why.
 */
@EFragment
public class SocialPlusNetworkInstragramFragment extends SocialPlusNetworkFeedFragment {

    @Override
    protected void showError(Exception exception) {
        // A non-empty message is shown word for word. A null exception or blank message falls back
        // to the generic error.
        if (exception != null && StringUtils.hasLength(exception.getMessage())) {
            stateDelegate.error(exception.getMessage());
        } else {
            super.showError(exception);
        }
    }
}
