/*
 * Checks app start-up and the main activity under the plain Robolectric runner. It covers the
 * application's injected managers and launch count, the home screen opening a tile module, a start
 * intent carrying an item, and a full-screen ad timed by its displayingTime. The ad test writes a
 * changed configuration straight into private storage and puts the ad image in the cache directory
 * before launching, so the activity finds both on start.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.app.ad.AdManager_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.common.utils.StorageUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * Runs under the plain Robolectric runner, not the CmsRunner used by the other tests here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {


    @Before
    public void setUp() {
        // dashboards are kept between screens, and here between tests
        DashboardManager.getInstance().clearDashboardCache();
    }

    @Test
    public void theApplicationStarts() {
        // The application instance Robolectric created for this test.
        CMSApplication_ application = (CMSApplication_) RuntimeEnvironment.getApplication();
        assertNotNull(application.settingsManager);
        assertNotNull(application.locationManager);
        assertNotNull(Config.getInstance().getModuleFactory("dashboard"));
        // A fresh application in a new test counts exactly one launch.
        assertEquals(1, application.getLaunchCount());
        // the planted crash reporting tree takes the generic calls too
        Timber.wtf("%d loaded", 100);
        Timber.log(android.util.Log.WARN, "no args");
    }

    @Test
    public void theLauncherShowsTheHomeScreenAndOpensATileModule() throws Exception {
        MainActivity_ activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        assertTrue(top(activity) instanceof HomeFragment);
        // contentEquals is used because the toolbar title is a CharSequence and may not be a
        // String.
        waitFor(() -> "Garches".contentEquals(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());

        tile(activity, "Discover").performClick();
        waitFor(() -> top(activity) instanceof DashboardFragment);
        // The Discover tile opens the dashboard for source 6.
        assertEquals(6, ((DashboardFragment) top(activity)).getSourceId());

        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment);
    }

    @Test
    public void aNotificationStartOpensItsItem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
        // A start intent carrying a baseItem and an appId opens that item's address in a
        // WebViewFragment instead of leaving home on top.
        intent.putExtra("baseItem", new Network("Town hall", "https://example.org/hours", false));
        intent.putExtra("appId", 5386);
        MainActivity_ activity = launch(intent);

        waitFor(() -> top(activity) instanceof WebViewFragment);
        assertEquals("https://example.org/hours", shadowOf(((WebViewFragment) top(activity)).getView()
                .<android.webkit.WebView>findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theAdShowsAndClosesAfterItsTime() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Adds an ad block as the first child of the app element, shown for 3000 ms with version
        // 2.
        String xml = IOUtilsHolder.asset(context).replace("<app>",
                "<app><ad><url>https://example.org/ad.png</url><displayingTime>3000</displayingTime><version>2</version></ad>");
        FileUtils.writeStringToFile(StorageUtil.privateFile(context, "data_5386.xml"), xml, StandardCharsets.UTF_8);
        // Named after the ad version written above and filled from a bundled icon, so the image is
        // already in the cache.
        File image = new File(context.getCacheDir(), "ad_2");
        FileUtils.copyInputStreamToFile(context.getAssets().open("icons/home.png"), image);

        MainActivity_ activity = launch(new Intent(context, MainActivity_.class));
        waitFor(() -> top(activity) instanceof AdFragment);
        waitFor(() -> ((AdFragment) top(activity)).image.getDrawable() != null);
        // At 2500 of the 3000 ms the ad must still be on top; another 500 ms reaches its time and
        // home replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(top(activity) instanceof AdFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> top(activity) instanceof HomeFragment);
    }

    /**
     * Reads the bundled data_5386.xml asset as UTF-8 text; try-with-resources closes the stream
     * even if the read fails.
     */
    static class IOUtilsHolder {
        static String asset(android.content.Context context) throws Exception {
            try (java.io.InputStream in = context.getAssets().open("data_5386.xml")) {
                return org.apache.commons.io.IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
    }
}
