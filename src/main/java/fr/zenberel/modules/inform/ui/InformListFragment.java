package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.ui.adapter.SheetAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The InformListFragment class is used to show all the InformSheet in a list
 */
public class InformListFragment extends BaseRecyclerViewFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, ArrayListRecyclerAdapter.OnClickListener<InformSheet> {

    private static final int CONFIGURATION_REQUEST_CODE = 5646;
    private static final int FILTER_REQUEST_CODE = 684;
    private GoogleMap map;

    /**
     * Instance of the manager.
     */
    protected InformManager manager;

    private InformConfiguration configuration;

    private ArrayList<InformSheet> sheets;

    /**
     * The user filter
     */
    private ArrayList<Status> filter;

    /**
     * The filtered sheet
     */
    private ArrayList<InformSheet> filteredSheets = new ArrayList<>();

    private SheetAdapter adapter;

    /**
     * Must return the fragment view. A map fragment is added to the map container.
     *
     * @param inflater           the inflater to use
     * @param container          the container of our view
     * @param savedInstanceState the saved state
     * @return the fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lp_inform_list_fragment, container, false);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().mapToolbarEnabled(false));
        getChildFragmentManager()
                     .beginTransaction()
                     .add(R.id.map_container, mapFragment)
                     .commit();
        mapFragment.getMapAsync(this);

        return view;

    }

    /**
     * Defines the top bar title
     */
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.lp_inform_my_inform));
    }

    /**
     * Once the view is created we need to start the load of the data
     */
    @Override
    protected void afterViews() {
        UiUtils.addGrayDivider(recyclerView);
        // Prepares whatever sheets are already held (none on first creation) so the map can show
        // them before the configuration and network data arrive.
        sort();
        addDraft();
        filter();
        manager.setSourceId(sourceId);
        refreshUI();
        // The adapter is created only once the configuration arrives, so refreshUI before that
        // point updates the map but not the list; the first load runs from this callback so the
        // sheets are fetched with a configuration.
        manager.retrieveConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<InformConfiguration>() {
            @Override
            public void onDataRetrieved(InformConfiguration data, boolean fromCache, Exception error) {
                configuration = data;
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        adapter = new SheetAdapter(InformListFragment.this, configuration, manager);
                        recyclerView.setAdapter(adapter);
                    }
                });
                // Runs on the callback thread, not the UI thread; load and its refreshUI rely on
                // the generated subclass to post UI work to the main thread.
                load(CacheStrategy.ASYNC_IF_NEEDED);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        stateDelegate.error(e);
                    }
                });

            }
        });

        // no email configured yet: open the configuration screen
        if (!StringUtils.hasLength(manager.getProfile().getEmail())) {
            openConfiguration();
        }
    }

    @Override
    protected void load(int cacheStrategy) {
        UserProfile userProfile = manager.getProfile();

        manager.retrieveSheets(userProfile.getEmail(), cacheStrategy, configuration, getContext(), new InformManager.OnSheetsRetrieved() {

            /**
             * We retrieve the data list and set it on the adapter
             * @param data the data list
             * @param fromCache flag to know if the data come from the cache or network
             * @param e error if we have one
             */
            @Override
            public void onSuccess(ArrayList<InformSheet> data, boolean fromCache, Exception e) {
                sheets = data;
                sort();
                addDraft();
                filter();
                refreshUI();
                stateDelegate.setState(UIStateDelegate.UIState.DATA);
            }

            @Override public void onFail(Exception e) {
                stateDelegate.error(e);
            }

            @Override public void onEmailValidationRequire() {
                if (getContext() != null) {
                    stateDelegate.error(getContext().getResources().getString(R.string.lp_inform_email_confirmation_message));
                }
            }
        });
    }

    /**
     * Open the configuration screen
     */
    private void openConfiguration() {
        startActivityForResult(new Intent(getContext(), InformConfigurationActivity.class), CONFIGURATION_REQUEST_CODE);
    }

    /**
     * Sort sheets by date desc
     */
    private void sort() {

        if (sheets == null) {
            sheets = new ArrayList<>();
        }

        // Sheets without a date come after the dated ones.
        Collections.sort(sheets, (o1, o2) -> {
            if (o1.getDate() == null || o2.getDate() == null) {
                return Boolean.compare(o1.getDate() == null, o2.getDate() == null);
            }
            return Long.compare(o2.getDate().getMillis(), o1.getDate().getMillis());
        });
    }

    /**
     * Check if a inform draft exist. If a draft exists, add it as the first inform in
     * the list.
     */
    private void addDraft() {

        if (sheets == null) {
            sheets = new ArrayList<>();
        }

        InformSheet draft = manager.getCurrentSheet();

        if (draft != null && configuration != null) {
            ArrayList<InformCategory> list = configuration.getCategories(draft.getCategory());
            // The draft is shown only when its category path resolves and the last category in it
            // has no subcategories, that is, when a leaf category was chosen.
            if (CollectionUtils.hasItems(list) && !CollectionUtils.hasItems(list.get(list.size() - 1).getCategories())) {
                // Inserted after sort() so the draft stays first whatever its date; calling
                // addDraft twice on the same list would add it twice.
                sheets.add(0, draft);
            }
        }
    }

    /**
     * Initialize the menu
     *
     * @param menu     menu object in which we will add the new menu items
     * @param inflater the inflater used to get the menu views
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lp_inform_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handle the menu item selection
     *
     * @param item the clicked menu item
     * @return true if the item action has been handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuFilter) {
            // Before the configuration is in, the chooser has no status to offer.
            Intent intent = StatusChooserActivity_.intent(getContext()).statuses(configuration != null ? configuration.getStatuses() : null).get();
            if (CollectionUtils.hasItems(filter)) {
                ArrayList<String> list = new ArrayList<>();
                for (Status status : filter) {
                    list.add(status.getKey());
                }
                // The current selection is sent back under the same key the result is read from,
                // so the chooser opens with it preselected.
                intent.putExtra("SELECTED_CATEGORIES_IDS", list);
            }
            startActivityForResult(intent, FILTER_REQUEST_CODE);
            return true;
        }

        if (item.getItemId() == R.id.menuConfiguration) {
            openConfiguration();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set filteredSheets based on filter
     */
    private void filter() {
        if (!CollectionUtils.hasItems(filter)) {
            // With no filter this is the same list object as sheets, so a later addDraft also
            // shows up in filteredSheets.
            filteredSheets = sheets;
        }
        else {
            filteredSheets = new ArrayList<>();
            for (InformSheet sheet : sheets) {
                if (filter.contains(sheet.getStatus())) {
                    filteredSheets.add(sheet);
                }
            }
        }
    }


    /**
     * Refresh the list and the map
     */
    protected void refreshUI() {
        if (isActivityFinished()) {
            return;
        }

        // Both checks are needed: the adapter is built from the configuration and does not exist
        // until the configuration callback has run.
        if (adapter != null && configuration != null) {
            adapter.setSheets(filteredSheets);
        }

        refreshMapMarkers();
    }

//////////////////////////
////     MAPS
//////////////////////////

    /**
     * Called when the map is ready. To avoid problems when the map needs to be reloaded, we need to
     * check that we are attached to the activity.
     *
     * @param googleMap the google map
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (isActivityFinished()) {
            return;
        }

        this.map = googleMap;
        refreshMapMarkers();
    }

    /**
     * Method used to refresh the map markers and move the camera over them.
     */
    public void refreshMapMarkers() {
        // Checks sheets rather than filteredSheets because filteredSheets starts as an empty list
        // and is never null.
        if (map == null || sheets == null) {
            return;
        }
        map.clear();
        map.setOnMarkerClickListener(this);
        LatLngBounds bounds = null;
        for (InformSheet sheet : filteredSheets) {
            // Sheets without a position or a status are left off the map, since the marker colour
            // comes from the status.
            if (sheet.getLatLng() != null && sheet.getStatus() != null) {
                if (bounds == null) {
                    // A bounds made from a single point has zero size; the max zoom preference
                    // below stops the camera from zooming all the way in on it.
                    bounds = new LatLngBounds(sheet.getLatLng(), sheet.getLatLng());
                }
                else {
                    bounds = bounds.including(sheet.getLatLng());
                }

                MarkerOptions options = new MarkerOptions().position(sheet.getLatLng())
                                                           .icon(MapUtils.getColoredLocationIcon(getContext(), sheet.getStatus().getColor()));
                Marker marker = map.addMarker(options);
                marker.setTag(sheet);
            }
        }
        if (bounds != null) {
            map.setMaxZoomPreference(16.0f);
            // 32 is the padding in pixels around the bounds. newLatLngBounds without a map size
            // needs the map to be laid out, which is the case once onMapReady has fired.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 32));
        }
        else {
            // Without any placed sheet, the camera falls back to the default client zoom.
            map.moveCamera(MapUtils.getZoomOnClient());
        }
    }

    /**
     * When a marker is clicked, we retrieve the associated sheet and open the detail
     *
     * @param marker the marker that has been clicked
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is always an InformSheet set in refreshMapMarkers; position 0 is passed because
        // onItemClick does not use it.
        onItemClick(0, (InformSheet) marker.getTag());
        return true;
    }

    /**
     * Apply the status filter chosen by the user, or reload the sheets when we come back from
     * the configuration screen
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST_CODE && data != null) {
            ArrayList<String> selection = data.getStringArrayListExtra("SELECTED_CATEGORIES_IDS");
            ArrayList<Status> selectedStatuses = null;
            // Ids that match no configured status are dropped; if no result list or configuration
            // is available the filter becomes null and every sheet is shown again.
            if (selection != null && configuration != null && configuration.getStatuses() != null) {
                selectedStatuses = new ArrayList<>();
                for (String id : selection) {
                    for (Status status : configuration.getStatuses()) {
                        if (StringUtils.equals(status.getKey(), id)) {
                            selectedStatuses.add(status);
                            break;
                        }
                    }
                }
            }
            filter = selectedStatuses;
            filter();
            refreshUI();
        }
        else if (requestCode == CONFIGURATION_REQUEST_CODE) {
            load(CacheStrategy.ASYNC_ONLY);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

//////////////////////////
////     TOUCH
//////////////////////////

    @Override
    public void onItemClick(int position, InformSheet sheet) {
        if (sheet != null) {
            // The last category in the resolved path is the one passed to the detail screen; a
            // sheet whose category resolves to nothing is not opened.
            ArrayList<InformCategory> categories = configuration.getCategories(sheet.getCategory());
            if (categories.size() > 0) {
                startFragment(InformDetailFragment_.builder()
                                                  .sheet(sheet)
                                                  .configuration(configuration)
                                                  .category(categories.get(categories.size() - 1))
                                                  .sourceId(sourceId));
            }
        }
    }
}
