/*
 * Lists the app versions of a source in city or mountain mode, with search, selection and
 * favorites. `afterViews` sets up the horizontal menu and the adapter, then loads the
 * configuration through `AppSwitchManager`. `onDataRetrieved` keeps the list, and `refreshDisplay`
 * filters it by the search text, sorts it by distance and then alphabetically, and toggles the
 * permission and menu views. Picking or favoriting a version updates the selected app ids stored
 * by `ConfigLoaderManager`, re-sends the push registration and refreshes the screen. Picking a
 * version also opens the loading fragment.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.Collections2;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.notifications.core.push.PushManager;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@EFragment(resName = "lp_appswitch")
public class AppSwitchFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<AppVersion>>, ArrayListRecyclerAdapter.OnClickListener<AppVersion> {

    /**
     * A full list of at most 40 versions counts as fully displayed, which hides the permission
     * panel. For example, 41 versions with an empty search and no location permission show the
     * panel.
     */
    private static final int MAX_APP_FORCE_DISPLAY = 40;

    @ViewById
    ViewGroup horizontalMenuContainer;

    @ViewById
    View data;

    @ViewById
    View permissions;

    @ViewById
    EditText search;

    @ViewById
    View activateLocation;

    @ViewById
    TextView title;

    @ViewById
    TextView searchLabel;

    @ViewById
    TextView geolocationMessage;

    /**
     * `CITY` is used when no mode argument is passed.
     */
    @FragmentArg
    Mode mode = Mode.CITY;

    private AppSwitchManager manager = new AppSwitchManager();

    private AppSwitchMenu menuDelegate;
    private AppVersionAdapter adapter;

    @Bean
    LocationManager locationManager;

    /**
     * Removing an item from the menu only redraws the screen. Clicking a menu item goes through
     * the same path as a list click, with position -1.
     */
    private final AppSwitchMenu.RemoveItemCallback itemRemoveCallback = (id) -> { AppSwitchFragment.this.refreshDisplay(); };
    private final AppSwitchMenu.ClickItemCallback clickItemCallback = (version) -> { AppSwitchFragment.this.onItemClick(-1, version); };

    private final AppVersionAdapter.FavoriteCallback favoriteCallback = new AppVersionAdapter.FavoriteCallback() {
        @Override
        public void addToFavorite(int versionId) { AppSwitchFragment.this.addToFavorite(versionId); }

        @Override
        public void removeFromFavorite(int versionId) { AppSwitchFragment.this.removeFromFavorite(versionId); }
    };

    /**
     * Stays null until the first data arrives; `refreshDisplay` skips the list work while it is
     * null.
     */
    private List<AppVersion> versions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch);
    }

    @Override
    protected void setupTopBarConfig(Context themeableContext) {
        super.setupTopBarConfig(themeableContext);

        int[] attr = new int[]{R.attr.zenberel_color_primary};
        // Resolves the primary color from the fragment's theme reference, or uses transparent when
        // the attribute is absent.
        TypedArray a = themeableContext.getTheme().obtainStyledAttributes(themeReference, attr);
        int primaryColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();

        topBarConfig.setStatusBarBackgroundColor(primaryColor);
        topBarConfig.setHasDarkStatusBarTexts(false);
        // The top bar is hidden while its status bar color and light text settings are still
        // applied.
        topBarConfig.setVisible(false);
    }

    @AfterViews
    @Override
    protected void afterViews() {

        // The menu is created before the source check, so `refreshDisplay` can call
        // `menuDelegate.refresh` even when no source exists.
        this.menuDelegate = new AppSwitchMenu(horizontalMenuContainer);

        Source source = Config.getInstance().getSource(sourceId);
        // With no source the adapter stays unset and nothing is loaded, so a later pull to
        // refresh or location permission result leaves the empty list alone.
        if (source == null) { return; }

        menuDelegate.setSource(source);
        menuDelegate.setRemoveItemCallback(this.itemRemoveCallback);
        menuDelegate.setClickItemCallback(this.clickItemCallback);
        menuDelegate.setMode(this.mode);
        horizontalMenuContainer.addView(menuDelegate.itemView);

        adapter = new AppVersionAdapter(getContext());
        UiUtils.addGrayDivider(recyclerView);

        // The manager must point at the source before `load` asks it for the configuration.
        manager.setSourceId(sourceId);

        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        adapter.setMode(this.mode);
        adapter.setFavoriteCallback(this.favoriteCallback);
        // The user location is given to the adapter only when permission is already held;
        // otherwise `onRequestLocationPermissionResult` sets it later.
        if (checkLocationPermission()) {
            adapter.setUserLocation(locationManager.getLastKnownLocation());
        }

        // Each text change re-filters the list already loaded in memory; no new request is made.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshDisplay();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        setupMode();
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    private void setupMode() {

        // city / mountain mode

        title.setText(this.mode == Mode.CITY ? R.string.lp_appswitch_city_title : R.string.lp_appswitch_mountain_title);
        searchLabel.setText(this.mode == Mode.CITY ? R.string.lp_appswitch_city_search_label : R.string.lp_appswitch_mountain_search_label);
        search.setHint(this.mode == Mode.CITY ? R.string.lp_appswitch_city_search_hint : R.string.lp_appswitch_mountain_search_hint);
        geolocationMessage.setHint(this.mode == Mode.CITY ? R.string.lp_appswitch_city_geolocation_message : R.string.lp_appswitch_mountain_geolocation_message);
    }


    @Override
    protected void load(int strategy) {

        // The adapter is null only when `afterViews` found no source, so nothing is fetched.
        if (adapter == null) { return; }

        // The loading state is shown only when the list is empty, so a refresh with data on screen
        // keeps that data visible.
        if (adapter.getItemCount() == 0) {
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        }

        this.manager.getConfiguration(strategy, this);
    }


    @Override
    public void onDataRetrieved(List<AppVersion> versions, boolean fromCache, Exception err) {

        // Sorts the received list in place by distance from the last known location before it is
        // stored.
        CollectionUtils.sortByNearestElements(locationManager.getLastKnownLocation(), versions);

        this.versions = versions;
        refreshDisplay();

        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception err) {
        stateDelegate.error(err);
    }


    @Override
    protected void onRequestLocationPermissionResult (boolean granted) {

        if (granted && adapter != null) {
            adapter.setUserLocation(locationManager.getLastKnownLocation());
        }

        refreshDisplay();
    }


    @Click
    void activateLocation() { requestLocationPermission(); }

    private void refreshDisplay() {

        List<AppVersion> displayedVersions;
        boolean filter = false;
        boolean all = false;
        if (this.versions != null) {

            // With search text, the standardized text builds a predicate and the matches are
            // copied into a new list. Without search text, the stored list itself is sorted and
            // shown.
            if (StringUtils.hasLength(search.getText().toString())) {
                displayedVersions = new ArrayList<>(Collections2.filter(versions, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
                filter = true;
            }
            else {
                displayedVersions = this.versions;
            }

            // Orders versions by distance, breaking ties alphabetically.
            Collections.sort(displayedVersions, CollectionUtils.getDistanceComparator(locationManager.getLastKnownLocation()).compound(CollectionUtils.getOrderingByAlpha()));
            adapter.replaceAll(displayedVersions);
            // a filtered list, or a short enough full list, counts as fully displayed
            all = filter || (this.versions.size() <= MAX_APP_FORCE_DISPLAY);
        }

        // The permission panel shows only for an unfiltered list longer than the threshold while
        // location permission is missing. For example, 120 versions with no search show it, and
        // typing any text hides it.
        permissions.setVisibility(!all && !checkLocationPermission() ? View.VISIBLE : View.GONE);
        // The selected-apps menu is visible only when the manager reports at least one selected
        // app.
        horizontalMenuContainer.setVisibility(CollectionUtils.hasItems(this.manager.getSelectedApps()) ? View.VISIBLE : View.GONE);
        activateLocation.setVisibility(checkLocationPermission() ? View.GONE : View.VISIBLE);

        menuDelegate.refresh();
    }


    @Override
    public void onItemClick(int position, AppVersion item) {

        //add app to selected apps
        List<Integer> appIds = ConfigLoaderManager.getSelectedAppIds();
        // A missing stored list starts empty. An id that is already present is neither added again
        // nor saved again.
        if (appIds == null) { appIds = new ArrayList<>(); }
        if (!appIds.contains(item.getId())) {
            appIds.add(item.getId());
            ConfigLoaderManager.setSelectedApps(appIds);
        }

        // Opens the loading screen for the chosen version, passing the current theme.
        openFragment(AppSwitchLoadingFragment_.builder().themeId(this.themeId).app(new App(item.getId())).build());

        // update notifications subscriptions
        PushManager pushManager = PushManager_.getInstance_(this.getContext());
        // Re-sending the registration lets the notification subscriptions follow the new
        // selection.
        pushManager.forceSendRegistration(pushManager.getRegistrationId());

        refreshDisplay();
    }


    /**
     * Same selection update as `onItemClick`, without opening the loading screen.
     */
    private void addToFavorite (int versionId) {
        List<Integer> appIds = ConfigLoaderManager.getSelectedAppIds();
        if (appIds == null) { appIds = new ArrayList<>(); }
        if (!appIds.contains(versionId)) {
            appIds.add(versionId);
            ConfigLoaderManager.setSelectedApps(appIds);
        }

        // update notifications subscriptions
        PushManager pushManager = PushManager_.getInstance_(this.getContext());
        pushManager.forceSendRegistration(pushManager.getRegistrationId());

        refreshDisplay();
    }

    private void removeFromFavorite (int versionId) {
        List<Integer> appIds = ConfigLoaderManager.getSelectedAppIds();
        if (appIds == null) { appIds = new ArrayList<>(); }
        // Boxing the id makes `remove` delete the value instead of an index; for example, id 3
        // removes the entry 3, not the fourth element. The list is saved even when the id was
        // absent.
        appIds.remove(Integer.valueOf(versionId));

        ConfigLoaderManager.setSelectedApps(appIds);

        // update notifications subscriptions
        PushManager pushManager = PushManager_.getInstance_(this.getContext());
        pushManager.forceSendRegistration(pushManager.getRegistrationId());

        refreshDisplay();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-reads the stored selection so the favorite marks match it after returning to this
            // screen.
            adapter.refreshSelectedApps();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {

        // Back first clears a non-empty search and reports the press as handled; clearing the text
        // fires the watcher, which refreshes the list.
        if (StringUtils.hasLength(search.getText().toString())) {
            search.setText("");
            return true;
        }

        return super.onBackPressed();
    }

}
