/*
 * Hosts the app-switch screen. Once the views are bound, it looks up the configured source by
 * `sourceId`, builds that source's module fragment with its theme id, places it in the container,
 * and tints the status bar with the theme's primary color. Back navigation does nothing until at
 * least one app has been selected. A successful switch finishes the activity, and a failed switch
 * leaves it open.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.res.TypedArray;
import android.graphics.Color;

import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.api.builder.FragmentBuilder;

@EActivity(resName = "lp_appswitch_container")
public class AppSwitchActivity extends AbstractActivity implements AppSwitchInterface {

    @AfterViews
    protected void afterViews() {

        Source source = Config.getInstance().getSource(sourceId);
        // With no matching source no fragment is attached, but the status bar is still colored
        // below.
        if (source != null) {

            // The source's factory may return no builder, and then the container stays empty.
            FragmentBuilder fragmentBuilder = source.getFactory().getFragmentBuilder(this, source);
            if (fragmentBuilder != null) {
                fragmentBuilder.arg("themeId", source.getThemeId());

                AbstractModuleFragment fragment = (AbstractModuleFragment) fragmentBuilder.build();

                // `replace` swaps out whatever fragment is already in the container, so running
                // this again does not stack a second fragment.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, null)
                        .commit();

            }

        }

        setStatusBarColor();

    }

    @Override
    public void onBackPressed () {

        // A fresh manager pointed at the same source reads the current app selection; with an
        // empty selection the back press is swallowed, so the user cannot leave before picking an
        // app.
        AppSwitchManager manager = new AppSwitchManager();
        manager.setSourceId(sourceId);

        if (manager.getSelectedApps().size() > 0) {
            super.onBackPressed();
        }

    }

    @Override
    public void onAppSwitch(App app) { this.finish(); }


    private void setStatusBarColor () {
        // Reads the primary color attribute from the activity theme, falling back to white when it
        // is not defined; `recycle` must follow the read.
        TypedArray attr = this.obtainStyledAttributes(new int[]{fr.zenberel.modules.common.R.attr.zenberel_color_primary});
        int primaryColor = attr.getColor(0, Color.WHITE);
        attr.recycle();

        TopBarDelegate.setStatusBarColor(this, primaryColor);
        TopBarDelegate.setStatusBarText(this, false);
    }

    @Override
    public void onAppSwitchFailed() { }

}
