/*
 * Opens, one after another, every module the configured menu can start inside the app, going back
 * to the home screen before each one. A module counts as opened once its fragment's view has been
 * laid out. The test then checks that the opened modules' factory keys include a fixed set of
 * keys.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.menu.MenuHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestSupport.CmsRunner.class)
public class EveryModuleTest {

    @Test
    public void everyModuleOfTheMenuOpensFromTheHomeScreen() throws Exception {
        DashboardManager.getInstance().clearDashboardCache();
        MainActivity_ activity = launch();
        List<String> opened = new ArrayList<>();
        for (MenuHolder holder : Config.getInstance().getMenuHolders()) {
            Source source = holder.getSource();
            // Menu entries without a source, and those flagged to open outside the app, are
            // skipped.
            if (source == null || source.getBoolean("openOutApp", false)) {
                continue;
            }
            // Source 1 with true returns to the home screen, and the wait makes sure it is on top
            // before the next module starts.
            activity.startModule(Config.getInstance().getSource(1), true);
            waitFor(() -> top(activity) instanceof HomeFragment);
            activity.startModule(source, false);
            // bottom-bar modules open inside the home screen, the others above it
            waitFor(() -> {
                Fragment shown = top(activity) instanceof HomeFragment
                        ? top(activity).getChildFragmentManager().findFragmentById(R.id.pager) : top(activity);
                // A width above zero means the view has been laid out, not just created.
                return shown != null && shown.getView() != null && shown.getView().getWidth() > 0;
            });
            opened.add(source.getFactory().getKey());
        }
        // containsAll needs each listed key only once, so extra or repeated keys still pass, and
        // the failure message lists the keys that did open.
        assertTrue(opened.toString(), opened.containsAll(List.of("favourites", "article", "web", "dynamic", "supermodule",
                "appswitch", "socialplus", "employment", "municipalstaff", "video", "weather", "survey", "inform")));
    }
}
