/*
 * Shows one tile per social network, with its likes count where one is known. The constructor
 * starts one account lookup for each network in the given list, through a manager scoped to the
 * widget's source. Each answer, or failure, goes through refreshNetwork, which stores the count on
 * the Network, adds it on the main thread and clears the loading state. Binding then picks a
 * per-network count text or falls back to the title, and loads a server picture into the icon.
 */
package fr.zenberel.modules.socialplus.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;

import java.util.List;

public class SocialPlusWidgetAdapter extends BaseWidgetRecyclerAdapter<Network, StaticWidgetView> {

    /**
     * The data list is only used to start lookups and is not handed to the base class here.
     * Networks enter the adapter through add as their answers come back.
     */
    public SocialPlusWidgetAdapter(final Context context, final FlippingWidgetView view, final WidgetHolder widgetHolder, final List<Network> data) {
        super(view, widgetHolder);

        final SocialPlusManager socialPlusManager = new SocialPlusManager();
        socialPlusManager.setSourceId(widgetHolder.getSource().getId());

        for (final Network network : data) {
            socialPlusManager.retrieveUserAccounts(network, CacheStrategy.CACHE_THEN_ASYNC, new SocialNetworkCall(network));
        }
    }

    @Override
    public void add(final Network network) {
        // Answers come on the network thread; the list is changed on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A network that is already present is not added twice, but the redraw still runs.
            // This lets a count updated on the same object show up: a second answer for the same
            // network changes only its text.
            if (getPosition(network) < 0) {
                SocialPlusWidgetAdapter.super.add(network);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public StaticWidgetView onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new StaticWidgetView(parent, "SOCIAL_PLUS");
    }


    @Override
    public void onBindViewHolder(final StaticWidgetView holder, int position) {
        Network item = getItem(position);

        if (item != null) {
            holder.itemView.setBackgroundColor(item.getTileBackgroundColor());

            if (holder.name != null) {
                // A count of zero or below, including the 0 stored when a lookup failed, shows the
                // title instead. For 1500 on a Twitter tile, "1500" is passed to
                // StringUtils.formatNumber and the result fills the Twitter format string.
                if (item.getNumber() > 0) {
                    switch (item.getType()) {
                        case TWITTER:
                            holder.name.setText(holder.name.getContext().getString(R.string.lp_socialplus_optionnal_information_twitter, StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;
                        case FACEBOOK:
                            holder.name.setText(holder.name.getContext().getString(R.string.lp_socialplus_optionnal_information_facebook, StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;
                        case INSTAGRAM:
                            holder.name.setText(holder.name.getContext().getString(R.string.lp_socialplus_optionnal_information_instagram, StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;
                        default:
                            holder.name.setText((item.getTitle() != null ? item.getTitle().get() : null));
                            break;
                    }
                } else {
                    holder.name.setText((item.getTitle() != null ? item.getTitle().get() : null));
                }

                holder.name.setTextColor(widgetHolder.getTileView().getTextColor());
            }

            // The picture URL is built from the configured root, the widget source id and the
            // network's user id. For example, source 12 and user "abc" give rootUrl +
            // "/modulesocialplus/12/tile/picture/abc".
            if (holder.icon != null) {
                RequestCreator requestCreator = Picasso.get()
                        .load(ClientConfig.getInstance().rootUrl + "/modulesocialplus/" + widgetHolder.getSource().getId() + "/tile/picture/" + item.getUserId());

                // A resource id of 0 means the tile icon name matched no drawable, so no
                // placeholder is set on the request.
                int drawableRes = DrawableUtils.retrieveDrawableRes(holder.icon.getContext(), item.getTileIcon());
                if (drawableRes != 0) {
                    requestCreator.placeholder(drawableRes);
                }
                requestCreator.into(holder.icon);
            }
        }
    }

    /**
     * Runs once per lookup answer. A null result from a failed lookup stores 0, which makes
     * binding show the title rather than a count.
     */
    private void refreshNetwork(final Network network, final NetworkInfos data) {
        network.setNumber((data == null ? 0L : data.getLikes()));
        add(network);
        setLoadingState(false);
    }

    /**
     * Remembers which network a lookup was for, since the result holds only the counts. Both
     * success and failure end in refreshNetwork.
     */
    private class SocialNetworkCall implements ApiCache.Callback<NetworkInfos> {
        private final Network network;

        private SocialNetworkCall(Network network) {
            this.network = network;
        }

        @Override
        public void onDataRetrieved(NetworkInfos data, boolean fromCache, Exception e) {
            refreshNetwork(network, data);
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            refreshNetwork(network, null);
        }
    }
}
