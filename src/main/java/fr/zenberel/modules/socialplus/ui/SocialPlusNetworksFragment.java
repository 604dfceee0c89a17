/*
 * Lists the networks handed over as arguments and opens the screen of the tapped one. afterViews
 * wires the adapter and calls load, which copies the list into the adapter and picks the empty or
 * data state. NetworkAdapter binds each row and reports taps through fireOnClick to onItemClick.
 * onItemClick asks ModuleSocialPlusFactory for a builder and starts it with the source id and
 * title.
 */
package fr.zenberel.modules.socialplus.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.socialplus.ModuleSocialPlusFactory;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Network;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The configured networks of the source; a tap opens the screen of that network.
 */
public class SocialPlusNetworksFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<Network> {

    /** Argument "networks". */
    ArrayList<Network> networks;

    /**
     * Held for the fragment's whole life rather than per view, and attached to the list in
     * afterViews.
     */
    private final NetworkAdapter adapter = new NetworkAdapter();

    @Override
    protected void afterViews() {
        stateDelegate.setEmptyText(R.string.lp_socialplus_networks_empty);
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        // The networks come with the arguments: there is nothing to refresh.
        setEnabledSwipeRefreshLayout(false);

        // load in this class ignores the strategy value and just copies the networks in memory.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        // A null list shows as empty rather than failing; for example, a missing "networks"
        // argument gives zero rows and the EMPTY state.
        adapter.replaceAll(networks != null ? networks : new ArrayList<Network>());
        stateDelegate.setState(adapter.getItemCount() == 0 ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onItemClick(int position, Network network) {
        if (network == null) {
            return;
        }
        // The factory chooses the screen from the network, and a network it has no screen for
        // gives null, so the tap does nothing.
        final FragmentBuilder<?, ? extends AbstractModuleFragment> builder = ModuleSocialPlusFactory.getNetworkFragment(network);
        if (builder == null) {
            return;
        }
        // These literal keys match SOURCE_ID_ARG and OVERRIDE_TITLE_ARG of the fragment
        // subclasses. The opened screen therefore gets this source id, and gets the network's
        // title only when that title is non-empty.
        builder.arg("sourceIdArg", sourceId);
        if (network.getTitle() != null && StringUtils.hasLength(network.getTitle().get())) {
            builder.arg("moduleTitleArg", network.getTitle().get());
        }
        startFragment(builder);
    }

    /**
     * The icon is a drawable name or an image URL; without either the placeholder is shown.
     */
    static void loadIcon(ImageView view, String icon) {
        final int drawableRes = DrawableUtils.retrieveDrawableRes(view.getContext(), icon);
        if (drawableRes != 0) {
            // Cancelling any pending URL load first stops a recycled row from later showing an
            // earlier row's download over this resource.
            Picasso.get().cancelRequest(view);
            view.setImageResource(drawableRes);
        } else if (StringUtils.hasLength(icon)) {
            // The placeholder is shown while the download runs.
            Picasso.get().load(icon).placeholder(R.drawable.widget_placeholder).into(view);
        } else {
            Picasso.get().cancelRequest(view);
            view.setImageResource(R.drawable.widget_placeholder);
        }
    }

    static class NetworkAdapter extends ArrayListRecyclerAdapter<Network, NetworkAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lp_socialplus_network_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Network network = getItem(position);
            // A network without a title gets an empty text rather than a failure.
            holder.title.setText(network.getTitle() != null ? network.getTitle().get() : null);
            loadIcon(holder.icon, network.getIcon());
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView icon;
            final TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Hands the row position to the adapter, which passes the item to its listener,
                // this fragment.
                fireOnClick(getAdapterPosition());
            }
        }
    }
}
