/*
 * Shows one dashboard as a grid of widget views and turns taps, drags and menu choices into
 * changes to that dashboard. The arguments are read in onCreate. The dashboard comes from
 * setDashboard, or else from DashboardManager by key in onViewCreated, which also builds the
 * adapter, the grid, and the drag helper for customizable dashboards. Each change (customization
 * result, add, remove, reorder) is applied to the Dashboard first, then refresh pushes its visible
 * holders to the adapter. Customization screens are started for a result: customizedHolder
 * remembers the holder between startCustomization and onActivityResult. The adapter gives each
 * holder its own view type so that its widget view is never shared.
 */
package fr.zenberel.modules.common.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseCustomizableActivity;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.dashboard.data.StaticTileAdapter;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.tile.TileDecorator;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

/**
 * Grid of the tiles of a dashboard. Each tile is the widget view of its module; a tap runs the
 * widget's own action, else opens the widget's customization screen while it is not customized,
 * else starts the module.
 * <p>
 * Customizable dashboards: in EDIT and MOVE mode a long press lets the user drag a tile to
 * reorder; in EDIT mode releasing a removable tile without moving it offers to remove it, and the
 * menu offers to add a tile.
 * <p>
 * Built with {@link #builder()} (dashboard from {@link DashboardManager} by key) or directly with
 * {@link #setDashboard(Dashboard)}.
 */
public class DashboardFragment extends AbstractModuleFragment {

    static final String KEY_ARG = "dashboardKey";
    private static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    private static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    private static final String IS_CUSTOMIZABLE_ARG = "customizable";
    private static final String SOURCE_ID_ARG = "sourceIdArg";
    private static final String TOP_IMAGE_ARG = "moduleTopImage";
    private static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    private static final String ANALYTICS_ARG = "analytics";
    private static final String THEME_ID_ARG = "themeId";

    /**
     * Extras read from the result intent of a customization screen in onActivityResult.
     */
    private static final String RESPONSE_WIDGET_ID_ARG = "responseWidgetIdArg";
    private static final String RESPONSE_ITEM_ID_ARG = "responseItemIdArg";
    private static final String RESPONSE_CATEGORY_ID_ARG = "responseCategoryIdArg";

    /**
     * Lets onActivityResult tell its own customization results apart; results with any other
     * request code go to the base class.
     */
    private static final int REQUEST_CUSTOMIZE_WIDGET = 4210;

    /**
     * Stays 0 when the arguments carry no key.
     */
    private int key;
    private Dashboard dashboard;
    /**
     * Once true, each onViewCreated takes the dashboard from DashboardManager again, whereas a
     * dashboard given through setDashboard is kept as given.
     */
    private boolean dashboardFromManager;
    private boolean clearStack = true;
    /**
     * Holder whose customization screen is open.
     */
    private WidgetHolder customizedHolder;

    private RecyclerView recyclerView;
    private DashboardAdapter adapter;

    public DashboardFragment() {
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Takes effect only if called before onViewCreated; with no dashboard set, the fragment takes
     * one from DashboardManager by key.
     */
    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * @param clearStack whether starting a module from a tile clears the back stack (default true)
     */
    public void setClearStack(boolean clearStack) {
        this.clearStack = clearStack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Before super: the base class builds the top bar from the arguments.
        injectFragmentArguments();
        super.onCreate(savedInstanceState);
    }

    private void injectFragmentArguments() {
        // Only the keys that are present are copied, so a missing key leaves the field at its
        // current value.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.containsKey(KEY_ARG)) {
            key = args.getInt(KEY_ARG);
        }
        if (args.containsKey(SOURCE_ID_ARG)) {
            sourceId = args.getLong(SOURCE_ID_ARG);
        }
        if (args.containsKey(OVERRIDE_TITLE_ARG)) {
            overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
        }
        if (args.containsKey(TOP_IMAGE_ARG)) {
            topImage = args.getString(TOP_IMAGE_ARG);
        }
        if (args.containsKey(MODULE_MESSAGE_ARG)) {
            moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
        }
        if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
            isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
        }
        if (args.containsKey(ANALYTICS_ARG)) {
            analytics = args.getString(ANALYTICS_ARG);
        }
        if (args.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
            openWithoutAnimation = args.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
        }
        if (args.containsKey(THEME_ID_ARG)) {
            themeId = args.getInt(THEME_ID_ARG);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_dashboard_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cache is cleared only on the first view of a fragment that was given no dashboard; later
        // views skip this because dashboard is no longer null.
        if (dashboard == null) {
            // A new dashboard screen rebuilds its dashboard, which sends it again if it changed
            // meanwhile; the screen shown again after others takes the one they left.
            DashboardManager.getInstance().clearDashboardCache(key);
            dashboardFromManager = true;
        }
        if (dashboardFromManager) {
            dashboard = DashboardManager.getInstance().getDashboard(requireContext(), key);
        }
        // From here on dashboard must be non-null, whether it was given through setDashboard or
        // fetched.
        DashboardConfiguration configuration = dashboard.getConfiguration();

        loadBackground(view.findViewById(R.id.background), configuration);

        // The single converted value is used by both the adapter and the TileDecorator, so the
        // tiles and the gaps between them use the same spacing.
        int padding = TileUtil.convertPadding(getResources(), configuration.padding);
        adapter = new DashboardAdapter(padding);
        // The adapter supplies both the number of grid columns and, through the lookup, the span
        // of each item.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), adapter.getColumnsNumber());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TileDecorator(padding));
        // A change animation would build a second widget view for the tile, which loads again
        // and reports a change again.
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Only EDIT and MOVE dashboards get drag handling; on OFF dashboards taps are the only
        // tile interaction.
        if (configuration.customization != DashboardCustomization.OFF) {
            new ItemTouchHelper(new TileTouchCallback()).attachToRecyclerView(recyclerView);
        }

        refresh();
    }

    private void loadBackground(ImageView background, DashboardConfiguration configuration) {
        // findViewById gives null when the inflated layout has no background view.
        if (background == null) {
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ImageConfig image = landscape ? configuration.landscapeBackground : configuration.portraitBackground;
        // A missing image, or a load that gives no request, leads to the else branch, which clears
        // any drawable the view was holding.
        RequestCreator request = image != null ? image.load(background.getContext(), false) : null;
        if (request != null) {
            // Picasso's fit waits for the view's size and resizes to it; centerCrop fills that
            // size, cropping the overflow.
            request.fit().centerCrop().into(background);
        } else {
            background.setImageDrawable(null);
        }
    }

    /**
     * Shows the visible widgets of the dashboard again, and the add entry of the menu.
     */
    private void refresh() {
        // Every change in this class (customization result, add, remove) goes through here, so the
        // grid always shows the dashboard's current visible list.
        adapter.replaceAll(dashboard.getVisibleWidgetHolders());
        if (getActivity() != null) {
            // Makes onCreateOptionsMenu run again, so the add entry follows showAddButton after
            // each change; skipped when the fragment has no activity.
            getActivity().invalidateOptionsMenu();
        }
    }

    // region Tile clicks

    private void onTileClicked(BaseWidgetView view) {
        // Precedence: customization screen for an uncustomized holder, then the view's own click
        // actions, then starting the module.
        Activity activity = getActivity();
        WidgetHolder holder = adapter.getItem(view.getAdapterPosition());
        if (activity == null || holder == null) {
            return;
        }
        // If the factory offers no customization screen (null builder), the tap falls through to
        // the normal action even though the holder is not customized.
        if (!holder.isCustomized()) {
            IntentBuilder<? extends ActivityIntentBuilder<?>> builder =
                    holder.getSource().getFactory().getCustomizableIntentBuilder(activity, holder);
            if (builder != null) {
                startCustomization(holder, builder);
                return;
            }
        }
        if (view.hasCustomClickActions()) {
            // Requires the activity to implement ModuleFragmentListener; any other activity fails
            // on this cast.
            view.customClickActions((ModuleFragmentListener) activity);
        } else {
            startModule(activity, holder.getSource());
        }
    }

    private void startModule(Activity activity, Source source) {
        // clearStack is passed on only to NavigationListener activities; the factory path does not
        // receive it.
        if (activity instanceof NavigationListener) {
            ((NavigationListener) activity).startModule(source, clearStack);
        } else {
            source.getFactory().startModule(source, (ModuleFragmentListener) activity);
        }
    }

    private void startCustomization(WidgetHolder holder, IntentBuilder<? extends ActivityIntentBuilder<?>> builder) {
        // Set before the screen starts, because the result arrives later in onActivityResult; it
        // is lost if the fragment is recreated meanwhile, which findVisibleHolder covers.
        customizedHolder = holder;
        startActivityForResult(builder.get(), REQUEST_CUSTOMIZE_WIDGET);
    }

    /**
     * A finished customization gives the holder its item and category; the holder is then added to
     * the dashboard (add flow) or saved with it, and its widget view is built again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CUSTOMIZE_WIDGET) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        WidgetHolder holder = customizedHolder;
        // Cleared before any check, so a cancelled or failed result cannot leave a stale holder
        // for a later result.
        customizedHolder = null;
        if (resultCode != BaseCustomizableActivity.RESPONSE_CODE_FINISHED || data == null || dashboard == null) {
            return;
        }
        // A result without a widget id gives -1.
        int widgetId = data.getIntExtra(RESPONSE_WIDGET_ID_ARG, -1);
        // The remembered holder is used only when its id matches the result; otherwise, for
        // example when customizedHolder was lost, the first matching visible holder that is not
        // customized yet is used.
        if (holder == null || holder.getId() != widgetId) {
            holder = findVisibleHolder(widgetId);
        }
        if (holder == null) {
            return;
        }
        // An extra that is absent sets null.
        holder.setItemId(data.getStringExtra(RESPONSE_ITEM_ID_ARG));
        holder.setCategoryId(data.getStringExtra(RESPONSE_CATEGORY_ID_ARG));
        // A visible holder is being re-customized after a tap, so the dashboard is re-sorted and
        // sent now; a holder that is not visible came from the add dialog and becomes visible
        // here.
        if (dashboard.getVisibleWidgetHolders().contains(holder)) {
            dashboard.reOrder();
            DashboardManager.getInstance().forceSendDashboardCustomization();
        } else {
            dashboard.addVisibleWidget(holder);
        }
        // adapter is null until onViewCreated has run.
        if (adapter != null) {
            // Must come before refresh so that the following bind builds a widget view showing the
            // new item and category.
            adapter.rebuildView(holder);
            refresh();
        }
    }

    /**
     * First visible holder with that widget id that is not customized yet (when the fragment was
     * recreated while the customization screen was open).
     */
    private WidgetHolder findVisibleHolder(int widgetId) {
        // Returns the first match: with visible holders [id 7 customized, id 7 not customized] and
        // widgetId 7, the second one is returned.
        for (WidgetHolder holder : dashboard.getVisibleWidgetHolders()) {
            if (holder.getId() == widgetId && !holder.isCustomized()) {
                return holder;
            }
        }
        return null;
    }

    // endregion

    // region Edition

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // dashboard is still null before onViewCreated, and then no add entry is shown.
        if (dashboard != null && dashboard.showAddButton()) {
            menu.add(Menu.NONE, R.id.lp_common_dashboard_add, Menu.NONE, R.string.lp_common_dashboard_add_tile);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.lp_common_dashboard_add) {
            showAddDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddDialog() {
        // The list is captured once, so which in the click callback indexes the same list the
        // names came from; an empty list shows the title with no items.
        final List<WidgetHolder> candidates = dashboard.getInvisibleWidgetHolders();
        String[] names = new String[candidates.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = candidates.get(i).getName();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lp_common_dashboard_add_tile)
                .setItems(names, (dialog, which) -> addWidget(candidates.get(which)))
                .show();
    }

    /**
     * A widget with a customization screen is added once customized.
     */
    private void addWidget(WidgetHolder holder) {
        // A factory builder means the holder is added only after its customization finishes (see
        // onActivityResult); a null builder adds it at once.
        IntentBuilder<? extends ActivityIntentBuilder<?>> builder =
                holder.getSource().getFactory().getCustomizableIntentBuilder(requireActivity(), holder);
        if (builder != null) {
            startCustomization(holder, builder);
        } else if (dashboard.addVisibleWidget(holder)) {
            refresh();
        }
    }

    private void confirmRemove(final WidgetHolder holder) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.lp_common_dashboard_remove_tile, holder.getName()))
                .setPositiveButton(R.string.lp_common_dashboard_remove, (dialog, which) -> {
                    // Removal goes by uuid, and the grid is refreshed only if something was
                    // removed.
                    if (dashboard.removeVisibleWidget(holder.getUuid())) {
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Saves the order the tiles have in the grid.
     */
    private void saveOrder() {
        // These are the adapter's own items, already rearranged by onMove, so positions become
        // orders: grid [C, A, B] after dragging C to the front gives C=0, A=1, B=2.
        List<WidgetHolder> holders = adapter.getItems();
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).setOrder(i);
        }
        // The dashboard is re-sorted with the new orders before it is sent.
        dashboard.reOrder();
        DashboardManager.getInstance().forceSendDashboardCustomization();
    }

    private class TileTouchCallback extends ItemTouchHelper.Callback {

        /**
         * Reset when a drag starts, set by any onMove, and read in clearView to tell a reorder
         * from a long press without movement.
         */
        private boolean moved;

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Dragging is allowed in all four directions; 0 swipe flags means tiles are never
            // swiped away.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // A holder that is being laid out or removed has no adapter position, and the move is
            // refused.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            List<WidgetHolder> holders = adapter.getItems();
            // Remove, then insert at the target: [A, B, C] moving from 0 to 2 gives [B, C] and
            // then [B, C, A], which is what notifyItemMoved(0, 2) tells the grid.
            holders.add(to, holders.remove(from));
            adapter.notifyItemMoved(from, to);
            moved = true;
            // Returning true tells ItemTouchHelper that the move happened, so it goes on tracking
            // the drag from the new position.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // No swipe direction is enabled.
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag resets the flag; on release this is called with the idle
            // state and a null holder.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                moved = false;
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // A drag with moves saves the order, in both EDIT and MOVE mode; a long press released
            // in place offers removal only in EDIT mode.
            if (moved) {
                saveOrder();
            } else if (dashboard.getConfiguration().customization == DashboardCustomization.EDIT) {
                WidgetHolder holder = adapter.getItem(viewHolder.getAdapterPosition());
                // Tiles without a tile view, or not marked removable, ignore a release in place.
                if (holder != null && holder.getTileView() != null && holder.getTileView().isRemovable()) {
                    confirmRemove(holder);
                }
            }
        }
    }

    // endregion

    /**
     * Each widget holder gets its own view type, so its widget view, built by its module, is
     * never rebound to another holder.
     */
    private class DashboardAdapter extends StaticTileAdapter<WidgetHolder> {

        /**
         * Two-way map between holder uuid and view type; nextViewType only grows, so a type is
         * never handed to a second holder.
         */
        private final Map<String, Integer> viewTypes = new HashMap<>();
        private final Map<Integer, WidgetHolder> holders = new HashMap<>();
        private int nextViewType;

        DashboardAdapter(int padding) {
            super(requireContext(), padding, dashboard.getDefaultRowHeight());
        }

        @Override
        public int getItemViewType(int position) {
            // Types are assigned on first sight: uuids a and b get 0 and 1, and after
            // rebuildView(a) the next call for a gives 2.
            WidgetHolder holder = getItem(position);
            Integer viewType = viewTypes.get(holder.getUuid());
            if (viewType == null) {
                viewType = nextViewType++;
                viewTypes.put(holder.getUuid(), viewType);
                holders.put(viewType, holder);
            }
            return viewType;
        }

        @NonNull
        @Override
        public BaseWidgetView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView asks getItemViewType before it creates a view, so the holder for this
            // type has already been stored.
            final WidgetHolder holder = holders.get(viewType);
            final BaseWidgetView view = holder.getSource().getFactory().getWidgetView(holder, parent);
            if (view.getWidgetHolder() == null) {
                // Some factories return the view without giving it its holder.
                view.init(holder);
            }
            // The change is posted because notifying while RecyclerView computes a layout throws
            // an IllegalStateException; indexOf finds the holder's current position after drags,
            // and -1 means the tile is gone.
            view.setWidgetViewListener(() -> recyclerView.post(() -> {
                int position = getItems().indexOf(holder);
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }));
            // The listener reads the position at click time, so it stays correct after the tile
            // was moved.
            view.itemView.setOnClickListener(v -> onTileClicked(view));
            if (dashboard.getConfiguration().customization != DashboardCustomization.OFF) {
                // A long press starts a drag (TileTouchCallback): its release is no tap.
                view.itemView.setOnLongClickListener(v -> true);
            }
            return view;
        }

        /**
         * The next bind of holder builds a new widget view.
         */
        void rebuildView(WidgetHolder holder) {
            // Old views of the dropped type may stay in the recycled pool, but no position asks
            // for that type again, so they are never reused.
            Integer viewType = viewTypes.remove(holder.getUuid());
            if (viewType != null) {
                holders.remove(viewType);
            }
        }
    }

    /**
     * Builder in the style of the generated fragment builders; the module factory adds the common
     * arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DashboardFragment> {

        @Override
        public DashboardFragment build() {
            DashboardFragment fragment_ = new DashboardFragment();
            // Arguments set through the methods below become the fragment's arguments, read back
            // by injectFragmentArguments in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * @param key id of the dashboard in the configuration; an unknown id shows the first one
         */
        public FragmentBuilder_ key(int key) {
            args.putInt(KEY_ARG, key);
            return this;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        /**
         * Read back with getInt, like key, and applied only when present.
         */
        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }
    }
}
