/*
 * Starts the app process: it builds the global client settings, sets up crash reporting, logging,
 * storage, images, location and analytics, then registers every module factory and gives each a
 * start-up callback. The order inside onCreate matters: ClientConfig is set before Crashlytics
 * reads its kiosk flag, and all factories, both the subclass's and the shared ones, are registered
 * in Config before the final loop asks Config for them. The launch counter is read from default
 * shared preferences and bumped once per process start. Subclasses only supply their own factories
 * through getModulesFactories.
 */
package fr.zenberel.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.app.analytics.FirebaseAnalyticsService;
import fr.zenberel.app.dashboard.ModuleDashboardFactory;
import fr.zenberel.modules.appswitch.ModuleAppSwitchFactory;
import fr.zenberel.modules.article.ModuleArticleFactory;
import fr.zenberel.modules.classicsocial.ModuleClassicSocialFactory;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.ImageUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.NotificationUtils;
import fr.zenberel.modules.common.utils.PreferenceUtils;
import fr.zenberel.modules.favourites.ModuleFavouritesFactory;
import fr.zenberel.modules.login.ModuleLoginFactory;
import fr.zenberel.modules.menu.ModuleMenuFactory;
import fr.zenberel.modules.notifications.ModuleNotificationFactory;
import fr.zenberel.modules.settings.SettingFactory;
import fr.zenberel.modules.video.ModuleVideoFactory;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.Bean;

import timber.log.Timber;

public abstract class AbstractApplication extends Application {
    /**
     * Preference key shared by the write in onCreate and the read in getLaunchCount, so both must
     * use this constant.
     */
    private static final String LAUNCH_COUNT_KEY = "zenberelLaunchCountKey";
    /**
     * System property that points the API root at another server (such as the CMS stand-in).
     */
    public static final String ROOT_URL_PROPERTY = "zenberel.rootUrl";

    /**
     * Injected by AndroidAnnotations; used in onCreate for default values, so it must be set
     * before onCreate runs.
     */
    @Bean
    SettingsManager settingsManager;
    @Bean
    LocationManager locationManager;

    /**
     * Set to true part-way through onCreate, after the client config exists and before the rest of
     * start-up.
     */
    public boolean appLaunched = false;

    /**
     * Factories returned here are registered before the shared modules, and must not be null since
     * the loop walks the array directly.
     */
    protected abstract BaseModuleFactory[] getModulesFactories();

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationUtils.createBaseNotificationChannels(this);

        // Init specific ClientConfig for this app
        ClientConfig.set(
                new ClientConfig(
                        BuildConfig.PARENT_APP_ID,
                        BuildConfig.APP_ID,
                        System.getProperty(ROOT_URL_PROPERTY, "https://appli.example/app/api"),
                        "CITY",
                        BuildConfig.SKIPLUS_RESORT_ID,
                        "EU",
                        false,
                        BuildConfig.UNIT_MEASUREMENT,
                        BuildConfig.UNIT_TEMPERATURE,
                        ClientConfig.MODE_APP,
                        false
                )
        );

        appLaunched = true;

        LanguageHelper.init(this, SettingsManager_.getInstance_(this).getSelectedLocale());

        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("package", getApplicationContext().getPackageName());
        // Reads the config set just above, so moving this before ClientConfig.set would read no
        // instance.
        Crashlytics.setString("kiosk", String.valueOf(ClientConfig.getInstance().kiosk));

        Timber.tag("CityApp");
        Timber.plant(new CrashReportingTree());

        // Bitwise test of the debuggable flag, so web content debugging is switched on only for
        // debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Save the amount of application launches
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // Reads the stored count and writes it back plus one: the first launch reads the default 0
        // and stores 1, the next stores 2.
        preferenceUtils.putInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1);

        Hawk.init(this).setEncryption(new NoEncryption()).build();
        CacheManager.init(this);
        JodaTimeAndroid.init(this);
        settingsManager.initDefaultValues();

        ImageUtils.initPicasso(this);
        locationManager.connectLocationClient();

        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance();

        // A failing analytics service is only logged, so start-up continues without it.
        try {
            analyticsHelper.addService(new FirebaseAnalyticsService(this));
        } catch (Exception ex) {
            Logger.warn("Add Google Analytics", ex);
        }


        // Init & register app modules & utils modules
        BaseModuleFactory[] modulesFactories = getModulesFactories();

        for (BaseModuleFactory factory : modulesFactories) {
            Config.registerModuleFactory(factory);
        }

        Config.registerModuleFactory(new ModuleArticleFactory());
        Config.registerModuleFactory(new ModuleVideoFactory());
        Config.registerModuleFactory(new SettingFactory());
        Config.registerModuleFactory(new ModuleMenuFactory());
        Config.registerModuleFactory(new ModuleFavouritesFactory());
        Config.registerModuleFactory(new ModuleNotificationFactory());
        Config.registerModuleFactory(new ModuleAppSwitchFactory());
        Config.registerModuleFactory(new ModuleLoginFactory());
        Config.registerModuleFactory(new ModuleClassicSocialFactory());
        Config.registerModuleFactory(new ModuleDashboardFactory());
        initializeBeaconConnecthings();

        // Runs after all registrations, including any done by the beacon module, so every
        // registered factory gets onAppCreate once here.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onAppCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        locationManager.disconnectLocationClient();
        closeCacheDatabase();
    }

    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached so classes in secondary dex files can
		// load before onCreate.
		MultiDex.install(this);
	}

    private void closeCacheDatabase() {
        CacheManager.getInstance().closeDb();
    }

    /**
     * Returns 0 when nothing has been stored yet; called during onCreate, this gives the count
     * before the current launch.
     */
    public int getLaunchCount() {
        return PreferenceManager
                .getDefaultSharedPreferences(this)
                .getInt(LAUNCH_COUNT_KEY, 0);
    }

    // The beacon module is optional, so it is looked up by reflection
    private void initializeBeaconConnecthings() {
        // invoke with a null target calls a static method taking the Application; a missing class
        // is the expected case and is only logged, while the other reflection failures print a
        // stack trace and start-up goes on.
        try {
            Class<?> factoryClass = Class.forName("fr.zenberel.modules.beaconconnecthings.ModuleBeaconConnecthingsFactory");
            Method initMethod = factoryClass.getMethod("initializeBeaconConnecthings", Application.class);
            initMethod.invoke(null, this);
        } catch (ClassNotFoundException e) {
            Logger.info("Module 'beaconconnecthings' not used in this app");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
