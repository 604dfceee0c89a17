/*
 * Facebook variant of the feed fragment that turns on comments and adds two network calls: the
 * page picture for the header once the account is shown, and a post's comments on tap. Both
 * callbacks hand their view and adapter work to runOnViewThread, matching the adapter's
 * main-thread rule. Comment results are stored in the adapter by post id, which then decides what
 * each row shows.
 */
package fr.zenberel.modules.socialplus.ui;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;

import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Facebook page: header with the page picture, name and likes; posts with their photos; a tap on
 * a post shows its comments.
 */
@EFragment
public class SocialPlusNetworkFacebookFragment extends SocialPlusNetworkFeedFragment {

    @Override
    protected boolean hasComments() {
        return true;
    }

    @Override
    protected void showAccount(NetworkInfos infos) {
        super.showAccount(infos);
        // The picture is requested square at the header icon size, so a 48-pixel dimension asks
        // for 48 by 48.
        final int size = getResources().getDimensionPixelSize(R.dimen.lp_socialplus_header_icon_size);
        manager.retrieveFacebookPictureUrl(network.getKey(), size, size, new ApiCache.Callback<String>() {
            @Override
            public void onDataRetrieved(final String url, boolean fromCache, Exception exception) {
                runOnViewThread(() -> {
                    // A null or empty URL leaves the icon already in the header.
                    if (StringUtils.hasLength(url)) {
                        Picasso.get().load(url).placeholder(R.drawable.widget_placeholder).into(headerIcon);
                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                // The network icon stays.
            }
        });
    }

    @Override
    public void onItemClick(int position, final Item item) {
        // Comments already shown stay; a failed load is tried again.
        if (item == null || adapter.hasComments(item)) {
            // Stored lists, even empty ones, stop here, so a post with results is not fetched
            // again until the adapter's comments are cleared.
            return;
        }
        // The callbacks capture the tapped item, so the result is stored under its id whichever
        // row shows that post by then.
        manager.retrieveComments(network, item, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<Comment>>() {
            @Override
            public void onDataRetrieved(final List<Comment> comments, boolean fromCache, Exception exception) {
                runOnViewThread(() -> adapter.setComments(item, comments));
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                // Marks the post so its row shows the error text until a later tap succeeds.
                runOnViewThread(() -> adapter.setCommentsFailed(item));
            }
        });
    }
}
