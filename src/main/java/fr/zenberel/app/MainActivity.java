package fr.zenberel.app;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.app.ad.AdManager_;
import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.navigation.bottombar.BottomBarDelegate;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.login.ModuleLoginFactory;
import fr.zenberel.modules.login.ui.LoginFragment_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: loads the configuration, then shows the bars and the home screen, opens modules
 * above it with a back stack and the item a notification carries.
 */
public class MainActivity extends AbstractActivity implements NavigationListener, AppSwitchInterface {

    /**
     * Item to open once the home screen shows (extra "baseItem").
     */
    BaseItem baseItem;
    /**
     * Application whose configuration is loaded instead of the usual choice (extra "appId").
     */
    Integer appId;

    /**
     * Created in showHome, so null until the configuration has loaded; the methods below check
     * this before using the bars.
     */
    private TopBarDelegate topBarDelegate;
    private BottomBarDelegate bottomBarDelegate;
    private HomeFragment homeFragment;

    void afterViews() {
        ConfigLoaderManager configLoaderManager = new ConfigLoaderManager(this);
        ConfigLoaderManager.OnConfigurationLoaded callback = new ConfigLoaderManager.OnConfigurationLoaded() {
            // Both answers come on a worker thread.
            @Override
            public void onConfigurationLoaded() {
                // showHome touches views and fragments, so it is posted to the UI thread. The
                // update check starts at once on this worker thread.
                runOnUiThread(MainActivity.this::showHome);
                // A newer configuration on the CMS replaces the stored one in the background; the
                // next start uses it.
                configLoaderManager.checkConfigurationUpdate(Config.getInstance().getId(), new ConfigLoaderManager.OnConfigurationUpdate() {
                    // Nothing is done on any outcome: the stored configuration stays in use for
                    // this run.
                    @Override
                    public void onNewConfigurationAvailable() {
                    }

                    @Override
                    public void onConfigurationUpdateError() {
                    }

                    @Override
                    public void onConfigurationUpToDate() {
                    }
                });
            }

            @Override
            public void onConfigurationError() {
                runOnUiThread(() -> {
                    Toast.makeText(MainActivity.this, R.string.lp_app_configuration_error, Toast.LENGTH_LONG).show();
                    // Without a configuration there is nothing to show, so the activity closes
                    // after the message.
                    finish();
                });
            }
        };
        // An appId extra loads that app's configuration; otherwise the usual one is chosen.
        // Success shows home, and an error closes the activity.
        if (appId != null) {
            configLoaderManager.loadConfigurationOrTryDownload(appId, callback);
        } else {
            configLoaderManager.initializeConfiguration(callback);
        }
    }

    private void showHome() {
        // The activity may have closed while the configuration loaded; no fragment is committed
        // then.
        if (isFinishing()) {
            return;
        }
        // Every factory of the configuration is initialized before the bars and the home screen
        // are built.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.initialize(this);
        }
        topBarDelegate = new TopBarDelegate(this);
        bottomBarDelegate = new BottomBarDelegate(this);
        homeFragment = new HomeFragment();
        // commitNow, so the home fragment is in the container before anything opens above it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commitNow();

        // The notification item takes precedence over the ad; at most one of them opens.
        if (baseItem != null) {
            Config.showUi((Context) this, Config.getInstance().getDataModelUi(this, baseItem, null));
        } else if (AdManager_.getInstance_(this).isAdToDisplay()) {
            openFragment(AdFragment_.builder().build());
        }
        // A login source launched on startup opens first, as a splash screen, unless a profile is
        // stored (no builder then); a login or Skip closes it onto what is beneath.
        Source login = Config.getInstance().getFirstSourceForKey("login");
        if (login != null && ((ModuleLoginFactory) login.getFactory()).launchOnStartup(login)) {
            FragmentBuilder<?, ? extends AbstractModuleFragment> builder = login.getFactory().getFragmentBuilder(this, login);
            if (builder != null) {
                builder.arg(LoginFragment_.IS_IN_SPLASH_SCREEN_ARG, true);
                openFragment(builder.build());
            }
        }
    }

    /**
     * The chosen app's configuration is loaded (told on the UI thread): its bars and home screen
     * replace the old app's, whose dashboard is dropped; the start's item is not opened again.
     */
    @Override
    public void onAppSwitch(App app) {
        // Otherwise the old app's dashboard data could show in the new app's home.
        DashboardManager.getInstance().clearDashboardCache();
        // Every screen of the old app opened above home is removed.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        baseItem = null;
        showHome();
    }

    @Override
    public void onAppSwitchFailed() {
    }

    @Override
    public void requestNavigationBarsUpdate() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Before showHome the delegates are null and the call is ignored. Only module fragments
        // carry bar settings.
        if (topBarDelegate != null && fragment instanceof AbstractModuleFragment) {
            AbstractModuleFragment moduleFragment = (AbstractModuleFragment) fragment;
            topBarDelegate.update(moduleFragment);
            bottomBarDelegate.update(moduleFragment.getSourceId());
        }
    }

    /**
     * A bottom-bar module is shown inside the home screen; any other one opens above it.
     */
    @Override
    public void startModule(Source source, boolean clearStack) {
        // Ignored until the home screen exists.
        if (homeFragment == null) {
            return;
        }
        if (bottomBarDelegate.contains(source.getId())) {
            // The whole back stack goes, so the module shows in home with nothing above it.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            homeFragment.showModule(source.getId());
            return;
        }
        FragmentBuilder<?, ? extends AbstractModuleFragment> builder = source.getFactory().getFragmentBuilder(this, source);
        // A factory without a builder opens nothing, and the back stack is then left as it is.
        if (builder != null) {
            if (clearStack) {
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            openFragment(builder.build());
        }
    }

    /**
     * The result of an activity started by a library through this activity (the Facebook login)
     * goes on to the screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets the result whatever its request code, so each must ignore codes it
        // did not ask for.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started; events posted while stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A source reloaded by a push refreshes its bottom-bar icon (its badge).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSourceUpdate(SourceUpdateEvent event) {
        // An event can arrive before showHome has built the bars.
        if (bottomBarDelegate != null) {
            bottomBarDelegate.refresh(event.sourceId);
        }
    }
}
