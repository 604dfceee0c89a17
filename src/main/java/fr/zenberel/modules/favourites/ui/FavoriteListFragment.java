/*
 * Lists the user's saved favourite items and opens one when it is tapped. afterViews sets the
 * empty text, wires the adapter and divider, and runs the first load. load reads favourites
 * synchronously from FavoriteUserPreferenceManager and ends in the EMPTY or DATA state.
 */
package fr.zenberel.modules.favourites.ui;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.favourites.R;

import java.util.ArrayList;

public class FavoriteListFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<BaseItem> {

    /**
     * Injected from the fragment arguments before views exist. A null or blank value falls back to
     * the lp_favorite_list_empty string.
     */
    LocalizedString emptyMessage;

    private final FavoriteAdapter adapter = new FavoriteAdapter();

    @Override
    protected void afterViews() {
        final String emptyText = emptyMessage == null ? null : emptyMessage.get();

        if (StringUtils.hasLength(emptyText)) {
            stateDelegate.setEmptyText(emptyText);
        } else {
            stateDelegate.setEmptyText(R.string.lp_favorite_list_empty);
        }

        adapter.setOnClickListener(this);

        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);

        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(final int cacheStrategy) {
        // The cacheStrategy argument is not read. Favourites come from
        // FavoriteUserPreferenceManager on every call, so LOADING is followed at once by EMPTY or
        // DATA.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        ArrayList<BaseItem> favoriteItems = FavoriteUserPreferenceManager.getFavoriteItems(getContext());
        // A null list leaves the adapter's previous items in place, and the state below then
        // reflects those.
        if (favoriteItems != null) {
            adapter.replaceAll(favoriteItems);
        }

        stateDelegate.setState(adapter.getItemCount() == 0 ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onItemClick(int position, BaseItem item) {
        redirectDataModel(item);
    }

}
