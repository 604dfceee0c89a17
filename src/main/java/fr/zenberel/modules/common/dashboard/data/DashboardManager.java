package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import androidx.collection.SparseArrayCompat;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.DashboardCustomizationInformation;
import fr.zenberel.modules.common.dashboard.rest.DashboardRepository;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Central interface to retrieve the widget list.
 */
public class DashboardManager {

    private static final String DASHBOARD_SAVED = "DASHBOARD_SAVED";
    /**
     * Keyed by the requested key, not by the configuration id, so a fallback dashboard is cached
     * under the key that was asked for.
     */
    private final SparseArrayCompat<Dashboard> dashboards = new SparseArrayCompat<>();
    private DashboardRepository repository = new DashboardRepository();
    private static DashboardManager instance;

    /**
     * Lazy creation without synchronization; it expects to be called from one thread.
     */
    public static DashboardManager getInstance() {
        if (instance == null) {
            instance = new DashboardManager();
        }

        return instance;
    }

    /**
     * Retrieve the list of widget for a given dashboard.
     * @param context the android context.
     * @param key the key of dashboard that we are interesting on.
     * @return an instance of dashboard.
     */
    public Dashboard getDashboard(Context context, int key) {

        Dashboard dashboard = dashboards.get(key);
        if (dashboard == null) {
            DashboardConfiguration dashboardConfiguration = Config.getInstance().getDashboard(key);
            if (dashboardConfiguration == null) {
                // Falls back to the first configured dashboard when the key is unknown.
                ArrayList<DashboardConfiguration> dashboardsList = Config.getInstance().getDashboards();
                if (CollectionUtils.hasItems(dashboardsList)) {
                    dashboardConfiguration = dashboardsList.get(0);
                }
            }

            // Simulate a dashboard in the case where none was defined.
            if (dashboardConfiguration == null) {
                // Placeholder with OFF customization, so loading, saving and sending are all
                // skipped for it.
                dashboardConfiguration = new DashboardConfiguration(-1, -1L, DashboardCustomization.OFF, false, false, null, null, null, null, null, null, null, 0, new ImageConfig(null), new ImageConfig(null), false);
            }

            dashboard = new Dashboard(dashboardConfiguration);
            // Must run before the dashboard is cached and sent, so the upload contains the
            // restored widgets.
            dashboard.loadCustomization();
            dashboards.put(key, dashboard);
            sendDashboardCustomization(context, dashboard);
        }

        return dashboard;
    }

    /**
     * Retrieve the first editable dashboard.
     * This should be used to retrieve a positive customizable dashboard.
     * @return an instance of editable dashboard or null if no editable dashboard is available.
     */
    public Dashboard getEditableDashboard() {

        Dashboard editableDashboard = null;

        // Walks from the end to the start without stopping, so the result is the EDIT dashboard
        // with the lowest index.
        for (int i = dashboards.size(); i > 0; --i) {
            if (dashboards.valueAt(i - 1).getConfiguration().customization == DashboardCustomization.EDIT) {
                editableDashboard = dashboards.valueAt(i - 1);
            }
        }

        return editableDashboard;
    }

    private void sendDashboardCustomization(final Context context, final Dashboard dashboard) {
        if (dashboard.getConfiguration().customization == DashboardCustomization.EDIT) {

            // The flag is persisted by Hawk, so it stays set across restarts until a change or a
            // failed upload clears it.
            boolean dashboardSaved = Hawk.get(DASHBOARD_SAVED, false);
            if (!dashboardSaved) {
                // Set before the upload starts so concurrent calls do not send twice; it is reset
                // when the upload fails.
                Hawk.put(DASHBOARD_SAVED, true);

                new Thread() {

                    @Override
                    public void run() {
                        DashboardCustomizationInformation dashboardCustomizationInformation = new DashboardCustomizationInformation();
                        dashboardCustomizationInformation.appId = String.valueOf(Config.getInstance().getId());
                        dashboardCustomizationInformation.uid = SettingsManager_.getInstance_(context).getUid();
                        // Reads the visible list on a background thread while the UI may still
                        // change it.
                        dashboardCustomizationInformation.tiles = dashboard.getAllVisibleWidgetCustomization(context);

                        repository.saveDashboard(dashboardCustomizationInformation, new ApiCache.Callback<ResponseBody>() {
                            @Override
                            public void onDataRetrieved(ResponseBody data, boolean wasInCache, Exception e) {

                            }

                            @Override
                            public void onDataNotRetrieved(Exception e) {
                                Logger.warn("", e);
                                Hawk.put(DASHBOARD_SAVED, false);
                            }
                        });

                    }
                }.start();


            }
        }

    }

    /**
     * Force the dashboard to be again send those modification on server when saved.
     */
    public void forceSendDashboardCustomization() {
        // Only clears the flag; the upload happens the next time a dashboard is built through
        // getDashboard.
        Hawk.put(DASHBOARD_SAVED, false);
    }

    /**
     * Clear the local cache (force reload when coming back on module).
     */
    public void clearDashboardCache() {
        // Saved customizations in Hawk are kept, so dashboards rebuilt later restore them.
        dashboards.clear();
    }

    /**
     * Forgets the dashboard of that key: its next visit builds it again.
     */
    public void clearDashboardCache(int key) {
        dashboards.remove(key);
    }
}
