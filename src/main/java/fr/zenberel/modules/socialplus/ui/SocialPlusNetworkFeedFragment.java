/*
 * Builds a themed list screen that loads one network's account details and its posts through a
 * SocialPlusManager. afterViews wires the header views and the adapter, gives the source id to the
 * manager and starts the first load. load fires both requests at once, and each callback passes
 * its result to runOnViewThread. showAccount fills the header, showItems fills the list and sets
 * the empty or data state, and a failed item load goes to showError, which a subclass may
 * override.
 */
package fr.zenberel.modules.socialplus.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;

import java.util.List;

/**
 * Feed screen of one network: the account header (name and likes or followers) above the posts.
 * The header stays hidden when the account can't be had. Data callbacks arrive on network threads
 * and are moved to the main thread here.
 */
public abstract class SocialPlusNetworkFeedFragment extends BaseRecyclerViewFragment
        implements ArrayListRecyclerAdapter.OnClickListener<Item> {

    /** Argument "network". */
    Network network;

    /**
     * One manager lives with each fragment instance, so the source id set in afterViews holds for
     * every later load.
     */
    protected final SocialPlusManager manager = new SocialPlusManager();

    protected SocialPlusItemAdapter adapter;

    protected View header;
    protected ImageView headerIcon;
    protected TextView headerName;
    protected TextView headerCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_socialplus_feed_fragment);
    }

    /**
     * True when a tap on a post shows its comments.
     */
    protected boolean hasComments() {
        // Read only once, in afterViews, when the adapter is built.
        return false;
    }

    @Override
    protected void afterViews() {
        final View view = getView();
        header = view.findViewById(R.id.header);
        headerIcon = view.findViewById(R.id.icon);
        headerName = view.findViewById(R.id.name);
        headerCount = view.findViewById(R.id.count);

        // The adapter must exist before load runs, because load calls adapter.clearComments.
        adapter = new SocialPlusItemAdapter(hasComments());
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        stateDelegate.setEmptyText(R.string.lp_socialplus_feed_empty);

        // Set before the first load so both requests use this source.
        manager.setSourceId(sourceId);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        // Without a network, no request is sent and the error state is shown at once.
        if (network == null) {
            stateDelegate.error();
            return;
        }
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Drops comments kept from an earlier load before the new results arrive.
        adapter.clearComments();

        // The two requests are independent and either may finish first. A failed account request
        // leaves the header as it was, while the posts still load.
        manager.retrieveUserAccounts(network, cacheStrategy, new ApiCache.Callback<NetworkInfos>() {
            @Override
            public void onDataRetrieved(final NetworkInfos infos, boolean fromCache, Exception exception) {
                runOnViewThread(() -> showAccount(infos));
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                // The feed is still shown, without header.
            }
        });

        manager.retrieveItems(network, cacheStrategy, new ApiCache.Callback<List<? extends Item>>() {
            @Override
            public void onDataRetrieved(final List<? extends Item> items, boolean fromCache, Exception exception) {
                // Dropped by runOnViewThread if the view is gone by the time the main thread
                // reaches it.
                runOnViewThread(() -> showItems(items));
            }

            @Override
            public void onDataNotRetrieved(final Exception exception) {
                runOnViewThread(() -> showError(exception));
            }
        });
    }

    protected void showAccount(NetworkInfos infos) {
        header.setVisibility(View.VISIBLE);
        // The name falls back from the account to the network. Example: an empty account name with
        // a title present shows the title's get() value; an empty name with a null title sets null
        // text.
        final String name = StringUtils.hasLength(infos.getName()) ? infos.getName()
                : network.getTitle() != null ? network.getTitle().get() : null;
        headerName.setText(name);
        // The likes count is made a string, formatted, and placed into the label chosen by network
        // type, so every type's label shows this same number.
        headerCount.setText(getString(getCountText(network.getType()), StringUtils.formatNumber(String.valueOf(infos.getLikes()))));
        SocialPlusNetworksFragment.loadIcon(headerIcon, network.getIcon());
    }

    protected void showItems(List<? extends Item> items) {
        adapter.replaceAll(items);
        // An empty list gives the EMPTY state; one or more items give DATA.
        stateDelegate.setState(items.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    protected void showError(Exception exception) {
        stateDelegate.error(exception);
    }

    /**
     * A tap does nothing here; a subclass can override this to react.
     */
    @Override
    public void onItemClick(int position, Item item) {
    }

    /**
     * Runs on the main thread while the view exists; dropped otherwise.
     */
    protected void runOnViewThread(final Runnable runnable) {
        runOnUiThread(() -> {
            // recyclerView is checked as well as getView, because the subclasses here set it to
            // null in onDestroyView.
            if (getView() != null && recyclerView != null) {
                runnable.run();
            }
        });
    }

    /**
     * Only TWITTER and INSTAGRAM have their own label; every other type gets the Facebook label.
     */
    private static int getCountText(Network.Type type) {
        switch (type) {
            case TWITTER:
                return R.string.lp_socialplus_optionnal_information_twitter;
            case INSTAGRAM:
                return R.string.lp_socialplus_optionnal_information_instagram;
            default:
                return R.string.lp_socialplus_optionnal_information_facebook;
        }
    }
}
