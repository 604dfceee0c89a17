package fr.zenberel.modules.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.ui.SimpleTextFragment_;
import fr.zenberel.modules.common.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.androidannotations.api.builder.FragmentBuilder;
import org.apache.commons.io.IOUtils;

/**
 * What the application does at start (stores, client settings, factories of the sources in
 * data_5386.xml), for tests of common that run without the application classes.
 */
public final class CommonTestSupport {

	/**
	 * This matches the bundled asset data_5386.xml read by assetXml.
	 */
	public static final int APP_ID = 5386;

	/** A module factory of a given key whose screen is a simple text. */
	public static class KeyFactory extends BaseModuleFactory {
		private final String key;

		public KeyFactory(String key) {
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
			return SimpleTextFragment_.builder().title(key);
		}
	}

	/** An activity hosting module fragments in common's container. */
	public static class HostActivity extends AbstractActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so it applies to everything created there.
			setTheme(fr.zenberel.app.R.style.AppTheme);
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.container);
			setContentView(container);
		}
	}

	/**
	 * Stores and caches are set up before the client settings and factories. Call this before
	 * loading a configuration.
	 */
	public static void start(Context context, String rootUrl) {
		Hawk.init(context).setEncryption(new NoEncryption()).build();
		CacheManager.init(context);
		ImageUtils.initPicasso(context.getApplicationContext());
		ClientConfig.set(new ClientConfig(0, APP_ID, rootUrl, ClientConfig.CUSTOMER_CITY, 0, null, false,
				ClientConfig.UNIT_MEASUREMENT_METERS, ClientConfig.UNIT_TEMPERATURE_CELSIUS, ClientConfig.MODE_APP, false));
		// the app's own factories stay registered after an app test: only these are wanted here
		try {
			// Fails with IllegalStateException if Config has no static field of this name.
			java.lang.reflect.Field factories = Config.class.getDeclaredField("modulesFactories");
			factories.setAccessible(true);
			((java.util.Map<?, ?>) factories.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Only these four keys have factories after the clear.
		for (String key : new String[]{"dashboard", "slidingmenu", "favourites", "settings"}) {
			Config.registerModuleFactory(new KeyFactory(key));
		}
	}

	/**
	 * Returns the bundled configuration as UTF-8 text.
	 */
	public static String assetXml(Context context) throws Exception {
		try (InputStream in = context.getAssets().open("data_" + APP_ID + ".xml")) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/** Loads a configuration the way ConfigLoaderManager does, on the calling thread. */
	public static Config load(Context context, String xml) throws Exception {
		// The instance is replaced only after loadData returns, so a load that throws leaves the
		// previous one in place.
		Config config = Config.newInstance();
		config.loadData(APP_ID, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context);
		Config.setInstance(config);
		return config;
	}
}
