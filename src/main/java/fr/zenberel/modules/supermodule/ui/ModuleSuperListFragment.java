/*
 * Shows the sub-modules of a super module as rows and opens the tapped one. load filters the list
 * into the adapter, and onBindViewHolder picks an image for each row. onItemClick looks the source
 * up again through Config to find the screen to show.
 */
package fr.zenberel.modules.supermodule.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.supermodule.R;
import fr.zenberel.modules.supermodule.core.model.SuperModuleTile;

import java.util.ArrayList;

/**
 * List presentation of a super module: one row per sub-module (tile image and title); a tap opens
 * the sub-module through the factory of its source. Sub-modules whose source is not in the app
 * configuration are left out, as in the tile presentation.
 */
public class ModuleSuperListFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<SuperModuleTile> {

    /**
     * May be null or hold null entries; load copes with both and builds its own list, so this one
     * is never changed.
     */
    ArrayList<SuperModuleTile> moduleItems;

    private final SubModuleAdapter adapter = new SubModuleAdapter();

    @Override
    protected void afterViews() {
        stateDelegate.setEmptyText(R.string.lp_super_list_empty);
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        // The items come with the arguments: there is nothing to refresh.
        setEnabledSwipeRefreshLayout(false);

        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        ArrayList<SuperModuleTile> tiles = new ArrayList<>();
        if (moduleItems != null) {
            for (SuperModuleTile tile : moduleItems) {
                // A tile is kept only if the app configuration knows its source. For example,
                // three tiles with one unknown source id give two rows, and if no source is known
                // the screen shows the empty state.
                if (tile != null && Config.getInstance().getSource(tile.getSourceId()) != null) {
                    tiles.add(tile);
                }
            }
        }
        adapter.replaceAll(tiles);
        stateDelegate.setState(tiles.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onItemClick(int position, SuperModuleTile tile) {
        if (tile == null) {
            return;
        }
        // The source is looked up again at tap time rather than kept with the row, and a source
        // that is no longer found makes the tap do nothing.
        Source source = Config.getInstance().getSource(tile.getSourceId());
        if (source != null) {
            // A factory without module screen gives null, and showUi then does nothing.
            showUi(source.getFactory().getFragmentBuilder(getActivity(), source), 0);
        }
    }

    static class SubModuleAdapter extends ArrayListRecyclerAdapter<SuperModuleTile, SubModuleAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lp_super_list_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SuperModuleTile tile = getItem(position);
            holder.title.setText(tile.getTitle());

            // The tile icon, else its background image; no image hides the view.
            RequestCreator request = null;
            TileView tileView = tile.getTileView();
            if (tileView != null) {
                // The icon is tried first. A tile view with only a background image gives null
                // here and falls through to the background, and with neither image the request
                // stays null and the view is hidden.
                request = load(holder.image, tileView.getIcon(), true);
                if (request == null) {
                    request = load(holder.image, tileView.getBackgroundImage(), false);
                }
            }
            if (request != null) {
                // Visibility is set both ways because rows are recycled: a row hidden for a tile
                // without an image must show again when rebound to a tile that has one.
                holder.image.setVisibility(View.VISIBLE);
                // fit waits for the view's measured size and scales the image to it, and
                // centerInside keeps the whole image within that size.
                request.placeholder(R.drawable.widget_placeholder).fit().centerInside().into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        private static RequestCreator load(ImageView view, ImageConfig image, boolean icon) {
            // A missing image config gives null, which the caller takes as "try the background" or
            // "hide the view".
            return image == null ? null : image.load(view.getContext(), icon);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView image;
            final TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                fireOnClick(getAdapterPosition());
            }
        }
    }
}
