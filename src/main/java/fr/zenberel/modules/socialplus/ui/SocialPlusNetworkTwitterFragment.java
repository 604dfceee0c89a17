package fr.zenberel.modules.socialplus.ui;

import org.androidannotations.annotations.EFragment;

/**
 * Twitter account: header with name and followers, then the timeline.
 */
@EFragment
public class SocialPlusNetworkTwitterFragment extends SocialPlusNetworkFeedFragment {
}
