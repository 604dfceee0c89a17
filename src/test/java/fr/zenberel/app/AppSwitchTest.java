/*
 * Tests the town switcher screen against the CMS server that the runner starts on a temporary copy
 * of its content. The tests cover listing and searching towns, switching the app to another town
 * and back, the error shown when a load fails, and the location and refresh actions on a screen
 * built with source id 999. Each test launches a new MainActivity_ with the dashboard cache
 * cleared. It then waits with waitFor until the fragment on top of the container has a view, and
 * only then touches it. Config is a shared singleton, so the first test also checks that the town
 * it switched to is still selected after a second launch.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.appswitch.ui.AppSwitchFragment;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/**
 * The runner copies the CMS content and starts the server before Robolectric creates the
 * application, so files renamed in this class change what the app receives.
 */
@RunWith(AppTestSupport.CmsRunner.class)
public class AppSwitchTest {

    private MainActivity_ activity;

    /**
     * Clearing the dashboard cache before the launch makes the home screen build its dashboard
     * from the server, not from a copy left by an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    /**
     * Returns the switcher's root view only once the switcher is the top fragment and its view
     * exists, because the view is null until the fragment has created it.
     */
    private View open() throws InterruptedException {
        activity.startModule(Config.getInstance().getSource(18), false);
        waitFor(() -> top(activity) instanceof AppSwitchFragment && top(activity).getView() != null);
        return top(activity).getView();
    }

    @Test
    public void theAppsAreListedSearchedAndOneIsSwitchedToAndBack() throws Exception {
        View screen = open();
        RecyclerView apps = screen.findViewById(R.id.recyclerView);
        // Waiting for Saint-Cloud shows that the full list has loaded before the search narrows
        // it.
        row(apps, "Saint-Cloud");
        ((EditText) screen.findViewById(R.id.search)).setText("vauc");
        // The filtered result may arrive after setText returns, so the test polls the adapter
        // count until only one row is left.
        waitFor(() -> apps.getAdapter().getItemCount() == 1);
        row(apps, "Vaucresson").performClick();
        // Picking a town changes Config's id asynchronously, so the test waits until the id is
        // 5390 before it checks the app name.
        waitFor(() -> Config.getInstance().getId() == 5390);
        assertEquals("Vaucresson", Config.getInstance().getAppName());
        // its home shows its one tile, the other towns, and no bottom bar
        waitFor(() -> top(activity) instanceof HomeFragment && activity.findViewById(R.id.recyclerView) != null);
        // Vaucresson's home hides the bottom bar, while Garches's home shows it (checked further
        // down), so the bar follows the town selected in Config.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        // The Other towns tile on the new home opens the switcher again, and the test waits for a
        // new view before it picks Garches.
        tile(activity, "Other towns").performClick();
        waitFor(() -> top(activity) instanceof AppSwitchFragment && top(activity).getView() != null);
        row(top(activity).getView().findViewById(R.id.recyclerView), "Garches").performClick();
        waitFor(() -> Config.getInstance().getId() == 5386 && top(activity) instanceof HomeFragment);
        tile(activity, "Town hall");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        // A fresh launch must come up on the town picked last, Garches, and show its Town hall
        // tile.
        MainActivity_ started = launch();
        assertEquals("Garches", Config.getInstance().getAppName());
        tile(started, "Town hall");

        // The appswitch module's JavaScript interface answers by evaluating script in the WebView.
        // The interface is typed as Object, so getSelectedAppIds is called by reflection. The
        // evaluated script, which is also the assert message, must still contain 5390, the id
        // picked first.
        WebView web = new WebView(activity);
        Object bridge = Config.getInstance().getModuleFactory("appswitch").getJavascriptInterface(web);
        bridge.getClass().getMethod("getSelectedAppIds").invoke(bridge);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("5390"));
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        // Moving the switcher's JSON aside on the server makes its load fail. The finally block
        // moves it back so the later tests in this class receive it again.
        File stored = new File(AppTestSupport.cmsContent(), "moduleappswitch/18.json");
        File aside = new File(stored.getPath() + ".aside");
        assertTrue(stored.renameTo(aside));
        try {
            View screen = open();
            waitFor(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);
            // When the load fails, the error shows and no town row is shown at all.
            assertNull(text(screen, "Garches"));
        } finally {
            aside.renameTo(stored);
        }
    }

    @Test
    public void withoutItsSourceGrantingTheLocationOrPullingToRefreshKeepsTheScreen() throws Exception {
        // The fragment is built directly with source id 999 instead of being started through
        // startModule, so no source from Config is involved.
        activity.openFragment(AppSwitchFragment_.builder().sourceId(999).build());
        waitFor(() -> top(activity) instanceof AppSwitchFragment && top(activity).getView() != null);
        View activate = top(activity).getView().findViewById(R.id.activate_location);
        activate.performClick();
        // Robolectric records the permission request that the click made. The test grants the
        // requested permissions in the shadow application and then delivers the result itself,
        // with one GRANTED value for each of the two expected permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once location is granted, the activate button hides.
        waitFor(() -> activate.getVisibility() == View.GONE);
        // the granted location keeps the screen, and so does a pull to refresh with nothing to load
        SwipeRefreshLayout swipe = top(activity).getView().findViewById(R.id.swipe);
        // SwipeRefreshLayout keeps its refresh listener in a private field, so the test reads the
        // field by reflection and calls onRefresh directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Running what the refresh posted to the main looper before the check makes sure the
        // switcher is still on top after that work is done.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof AppSwitchFragment);
    }
}
