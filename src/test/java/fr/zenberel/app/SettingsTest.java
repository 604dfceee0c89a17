/*
 * Exercises the settings screen from the home tile: the rows it lists and what each one opens, a
 * sub list built through the fragment's action, and the version selector that appears when the
 * configuration lists several versions. openSettings taps the Settings tile and waits until the
 * list has bound rows, then returns the fragment's root view for row and text lookups. Activities
 * started by a row are not run; nextStarted takes their intents from the shadowed application, one
 * per call, and a test builds the activity itself when it must look inside. Each test clears the
 * dashboard cache first so the home screen is rebuilt from the configuration.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.settings.SettingsItemText;
import fr.zenberel.modules.common.ui.SimpleTextFragment;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.common.utils.StorageUtil;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestSupport.CmsRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        DashboardManager.getInstance().clearDashboardCache();
    }

    /**
     * Waits for at least one bound child, so row lookups right after do not run against an empty
     * list.
     */
    private static View openSettings(MainActivity_ activity) throws InterruptedException {
        tile(activity, "Settings").performClick();
        waitFor(() -> top(activity) instanceof SettingsFragment && top(activity).getView() != null
                && ((RecyclerView) top(activity).getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        return top(activity).getView();
    }


    /**
     * Each call removes the intent it returns, so calls must follow the clicks in the same order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theSettingsListTheirRowsAndOpenMailUrlTutorialAndDevInfo() throws Exception {
        MainActivity_ activity = launch();
        View settings = openSettings(activity);
        // With the single-version configuration there is no version selector row; the last test
        // adds one.
        assertNull(text(settings, "Versions"));

        row((RecyclerView) settings.findViewById(R.id.recyclerView), "Contact us").performClick();
        // Both mail rows start an intent whose data is a mail address, read here as the
        // scheme-specific part.
        assertEquals("contact@appli.example", nextStarted().getData().getSchemeSpecificPart());
        row((RecyclerView) settings.findViewById(R.id.recyclerView), "Report an issue").performClick();
        assertEquals("support@appli.example", nextStarted().getData().getSchemeSpecificPart());

        row((RecyclerView) settings.findViewById(R.id.recyclerView), "Tutorial").performClick();
        Intent tutorial = nextStarted();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is built from the captured intent, since starting activities is only
        // recorded under Robolectric.
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        assertEquals("Discover the app", ((TextView) screen.findViewById(R.id.tutorialTitle)).getText().toString());
        assertEquals("file:///android_asset/icons/home.png",
                shadowOf((WebView) screen.findViewById(R.id.tutorialWebView)).getLastLoadedUrl());
        screen.findViewById(R.id.tutorialNext).performClick();
        assertEquals("file:///android_asset/icons/services.png",
                shadowOf((WebView) screen.findViewById(R.id.tutorialWebView)).getLastLoadedUrl());
        // The Next button is gone after one tap, so the tutorial here ends on its second page.
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialNext).getVisibility());

        // the version row: the fourth tap shows the developer information and copies it
        View version = row((RecyclerView) settings.findViewById(R.id.recyclerView), "1.1 (2020073015)");
        for (int i = 0; i < 3; i++) {
            version.performClick();
        }
        // After three taps no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());
        version.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("1.1 (2020073015)"));

        row((RecyclerView) settings.findViewById(R.id.recyclerView), "Terms of use").performClick();
        waitFor(() -> top(activity) instanceof WebViewFragment && top(activity).getView() != null);
        // The terms page is loaded in a WebViewFragment; the web view id comes from the common
        // module's resources.
        assertEquals("https://appli.example/cgu/en", shadowOf((WebView) top(activity).getView()
                .findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aSubListShowsItsOwnRowsAndATextRowItsText() throws Exception {
        MainActivity_ activity = launch();
        openSettings(activity);
        SettingsFragment settings = (SettingsFragment) top(activity);
        // A sub list is shown directly through the fragment's action with one text row, without
        // going through a settings row.
        settings.getAction().onDisplaySubList("Account", Collections.singletonList(new SettingsItemText("About", "Made in Garches")));
        // The wait needs a different top fragment whose view already shows the About row.
        waitFor(() -> top(activity) != settings && top(activity).getView() != null && text(top(activity).getView(), "About") != null);
        // Contact us is missing, so the sub list shows only the rows it was given, not the main
        // settings.
        assertNull(text(top(activity).getView(), "Contact us"));

        row((RecyclerView) top(activity).getView().findViewById(R.id.recyclerView), "About").performClick();
        waitFor(() -> top(activity) instanceof SimpleTextFragment && top(activity).getView() != null);
        assertNotNull(text(top(activity).getView(), "Made in Garches"));
    }

    @Test
    public void severalVersionsGiveAVersionSelector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A multipleVersions block with two entries and their English names is added right after
        // the opening app tag of the bundled configuration.
        String xml = MainActivityTest.IOUtilsHolder.asset(context).replace("<app>", "<app><multipleVersions>"
                + "<entry id=\"5386\" name=\"city\"/><entry id=\"5390\" name=\"beta\"/><translations>"
                + "<i18n name=\"city\" lang=\"en\">Garches</i18n><i18n name=\"beta\" lang=\"en\">Garches beta</i18n>"
                + "</translations></multipleVersions>");
        // The edited copy is stored privately under the main app id; the test relies on the launch
        // reading this stored file instead of the asset.
        FileUtils.writeStringToFile(StorageUtil.privateFile(context, "data_5386.xml"), xml, StandardCharsets.UTF_8);

        View settings = openSettings(launch());
        assertNotNull(text(settings, "Versions"));
        // The selector shows the English name of the city entry.
        assertNotNull(text(settings, "Garches"));
    }
}
