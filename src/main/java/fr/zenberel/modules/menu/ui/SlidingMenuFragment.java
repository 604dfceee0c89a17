/*
 * Builds the menu from Config. load puts the shortcut holders and then the menu holders into
 * MenuAdapter and sets the empty or data state. afterViews wires the adapter, theme and search
 * field before the first load. A click on a module entry asks a NavigationListener activity to
 * start the module, or otherwise opens that factory's fragment here. MenuAdapter records each
 * module entry's factory under its view type in getItemViewType, so that onCreateViewHolder can
 * find the factory later.
 */
package fr.zenberel.modules.menu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.menu.R;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment_;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu: shortcut entries, then the menu sections and entries of the configuration, with the
 * theme header, footer and background, and a search field when the configuration asks for one.
 * Module entries are drawn by their own module factory.
 */
public class SlidingMenuFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<MenuHolder> {

    /**
     * bindTheme and bindSearch use these views, so they must be set before afterViews runs.
     */
    ImageView menuBackground;
    ImageView menuHeader;
    ImageView menuFooter;
    EditText menuSearch;

    /**
     * One adapter for the fragment's life; each load replaces its contents.
     */
    private final MenuAdapter adapter = new MenuAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_menu_sliding_fragment);
    }

    @Override
    protected void afterViews() {
        // The menu comes from the configuration, so there is nothing to refresh.
        setEnabledSwipeRefreshLayout(false);
        // The listener is set before the adapter is attached, so the first clicks reach
        // onItemClick.
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);

        bindTheme(Config.getInstance().getTheme());
        bindSearch();

        // load reads Config synchronously; the menu is filled before afterViews returns.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        Config config = Config.getInstance();
        List<MenuHolder> holders = new ArrayList<>();
        // Shortcuts may be null and are checked; getMenuHolders is added unchecked, so it must not
        // return null.
        List<MenuHolder> shortcuts = config.getMenuShortcutHolders();
        if (shortcuts != null) {
            holders.addAll(shortcuts);
        }
        holders.addAll(config.getMenuHolders());
        adapter.replaceAll(holders);
        // EMPTY only when both lists together hold no entry.
        stateDelegate.setState(adapter.getItemCount() == 0 ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onItemClick(int position, MenuHolder item) {
        // Sections and entries without a source lead nowhere, so clicks on them are ignored.
        if (item == null || item.isSection() || item.getSource() == null) {
            return;
        }
        Source source = item.getSource();
        Activity activity = getActivity();
        if (activity instanceof NavigationListener) {
            ((NavigationListener) activity).startModule(source, true);
        } else if (activity != null) {
            // Fallback when the activity is not a NavigationListener: the source's own factory
            // builds the fragment shown here.
            showUi(source.getFactory().getFragmentBuilder(activity, source), 0);
        }
    }

    /**
     * Opens the search results for query; a blank query does nothing.
     */
    void openSearch(String query) {
        // The query is trimmed before opening, e.g. "  bus " searches "bus".
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        // The keyboard is hidden before the results fragment replaces the menu.
        UiUtils.hideKeyboard(menuSearch);
        openFragment(SearchResultFragment_.builder().query(query.trim()).build());
    }

    private void bindSearch() {
        // When search is off the field is hidden and gets no listener.
        if (!Config.getInstance().isMenuSearch()) {
            menuSearch.setVisibility(View.GONE);
            return;
        }
        menuSearch.setVisibility(View.VISIBLE);
        menuSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends a down and an up event; only the down counts, so one
                // press opens one search.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    openSearch(v.getText().toString());
                    // Returning true consumes the action so the editor does not handle it again.
                    return true;
                }
                return false;
            }
        });
    }

    private void bindTheme(Config.Theme theme) {
        if (theme == null) {
            return;
        }
        View root = getView();
        // A colour of 0 counts as unset and leaves the layout background unchanged.
        if (root != null && theme.getMenuBackgroundColor() != 0) {
            root.setBackgroundColor(theme.getMenuBackgroundColor());
        }
        bindImage(menuHeader, theme.menuHeader);
        bindImage(menuFooter, theme.menuFooter);

        // Without a background URL the background view is left untouched.
        String backgroundUrl = theme.background == null ? null : theme.background.getFullUrl();
        if (StringUtils.hasLength(backgroundUrl)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuBackground.getLayoutParams();
            // With a position, only the gravity changes; the height and scale type keep the
            // layout's values.
            if (theme.backgroundPosition == null) {
                // No position: the image fills the menu.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                menuBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                switch (theme.backgroundPosition) {
                    case TOP:
                        params.gravity = Gravity.TOP;
                        break;
                    case BOTTOM:
                        params.gravity = Gravity.BOTTOM;
                        break;
                    // Any position other than TOP or BOTTOM is centred.
                    default:
                        params.gravity = Gravity.CENTER;
                        break;
                }
            }
            // Setting the params again makes the view apply the changed height and gravity.
            menuBackground.setLayoutParams(params);
            menuBackground.setVisibility(View.VISIBLE);
            Picasso.get().load(backgroundUrl).into(menuBackground);
        }
    }

    /**
     * Shows an enabled theme image; a tap opens its link, if it has one.
     */
    private void bindImage(ImageView view, final Config.Theme.MenuImage image) {
        // A missing image or an empty URL hides the view.
        String url = image == null ? null : image.getFullUrl();
        if (!StringUtils.hasLength(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        Picasso.get().load(url).into(view);
        // A click listener is attached only when the link is not empty.
        final String link = image.link == null ? null : image.link.get();
        if (StringUtils.hasLength(link)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the link to redirectDataModel wrapped in a Network item.
                    redirectDataModel(new Network(null, link, false));
                }
            });
        }
    }

    /**
     * Section rows are drawn here; module entries are created and bound by the factory of their
     * source, whose view type is the key to that factory.
     */
    static class MenuAdapter extends ArrayListRecyclerAdapter<MenuHolder, RecyclerView.ViewHolder> {

        /**
         * The section layout id doubles as its view type; any factory view type equal to it is
         * drawn as a section.
         */
        private static final int TYPE_SECTION = R.layout.lp_menu_section_item;

        /**
         * Filled in getItemViewType, which RecyclerView calls before onCreateViewHolder for that
         * type; the first factory that reports a view type keeps it.
         */
        private final SparseArray<BaseModuleFactory> factoriesByViewType = new SparseArray<>();

        @Override
        public int getItemViewType(int position) {
            MenuHolder item = getItem(position);
            if (item.isSection() || item.getSource() == null) {
                return TYPE_SECTION;
            }
            BaseModuleFactory factory = item.getSource().getFactory();
            int viewType = factory.getGenericViewType(null, item);
            if (factoriesByViewType.get(viewType) == null) {
                factoriesByViewType.put(viewType, factory);
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_SECTION) {
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(TYPE_SECTION, parent, false));
            }
            BaseModuleFactory factory = factoriesByViewType.get(viewType);
            // With no factory recorded, or a factory that returns null, the entry gets a
            // StaticMenuItemHolder.
            BaseClickableViewHolder holder = factory == null ? null : factory.createGenericViewHolder(parent, viewType);
            if (holder == null) {
                holder = new StaticMenuItemHolder(parent);
            }
            // Clicks are routed through fireOnClick to onItemClick of the fragment.
            holder.setCallback(new BaseClickableViewHolder.Callback() {
                @Override
                public void onItemClicked(int position) {
                    fireOnClick(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuHolder item = getItem(position);
            if (holder instanceof SectionViewHolder) {
                TextView title = ((SectionViewHolder) holder).title;
                title.setText(item.getTitle());
                // A colour of 0 keeps the layout's text colour.
                if (item.getColorDefault() != 0) {
                    title.setTextColor(item.getColorDefault());
                }
            } else {
                // Every other holder came from onCreateViewHolder as a BaseClickableViewHolder,
                // and only items with a source reach here, so the cast and getSource are safe.
                item.getSource().getFactory().bindGenericViewHolder((BaseClickableViewHolder) holder, null, item);
            }
        }

        static class SectionViewHolder extends RecyclerView.ViewHolder {

            final TextView title;

            SectionViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
            }
        }
    }
}
