/*
 * Opens super modules, which group other modules, and checks their tile and list layouts and their
 * error and retry path. open starts a source and waits for ModuleSuperFragment to have a view;
 * list then waits for the sub-module RecyclerView inside the fragment's container, which can
 * appear later than the fragment's own view. Sources 13 and 14 of the test configuration give the
 * tile and the list layouts. The failure test hides the stored configuration of source 13 and
 * restores it before pressing retry.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.modules.supermodule.ui.ModuleSuperFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestSupport.CmsRunner.class)
public class SuperModuleTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        DashboardManager.getInstance().clearDashboardCache();
        // Each test gets a freshly launched activity after the dashboard cache is cleared.
        activity = launch();
    }

    private View open(long sourceId) throws InterruptedException {
        activity.startModule(Config.getInstance().getSource(sourceId), false);
        waitFor(() -> top(activity) instanceof ModuleSuperFragment && top(activity).getView() != null);
        return top(activity).getView();
    }

    private static RecyclerView list(View screen) throws InterruptedException {
        // The list is looked up inside the container each time, since the fragment's view can
        // exist before the list is added.
        waitFor(() -> screen.findViewById(R.id.container).findViewById(R.id.recyclerView) != null);
        return screen.findViewById(R.id.container).findViewById(R.id.recyclerView);
    }

    @Test
    public void inTileViewTheSubModulesAreTilesThatOpenThem() throws Exception {
        View screen = open(13);
        // Sub-modules of the super module show up as tiles, including Favourites and Settings.
        assertNotNull(row(list(screen), "Favourites"));
        assertNotNull(row(list(screen), "Settings"));
        row(list(screen), "Town hall").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
    }

    @Test
    public void inListViewTheSubModulesAreListedUnderTheHeaderAndOpen() throws Exception {
        View screen = open(14);
        row(list(screen), "Favourites");
        // In list view the header image is loaded asynchronously, so the test waits until the
        // image view has a drawable.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.superImage)).getDrawable() != null);
        assertNotNull(text(screen, "Everything about the town in one place."));
        row(list(screen), "Settings").performClick();
        waitFor(() -> top(activity) instanceof SettingsFragment);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // Renaming the configuration file aside makes the super module's load fail.
        File stored = new File(AppTestSupport.cmsContent(), "modulesuper/13/configuration.json");
        File aside = new File(stored.getPath() + ".aside");
        // The rename must succeed, or the test would not be checking a failed load at all.
        assertEquals(true, stored.renameTo(aside));
        View screen;
        try {
            screen = open(13);
            waitFor(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            // The file is renamed back even if the wait fails, so the retry below and later tests
            // find it.
            aside.renameTo(stored);
        }
        screen.findViewById(R.id.retry_button).performClick();
        // After retry the list loads from the restored file and shows its Town hall entry.
        row(list(screen), "Town hall");
    }
}
