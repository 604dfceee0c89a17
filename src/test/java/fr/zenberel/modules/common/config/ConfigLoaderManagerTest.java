/*
 * Tests how ConfigLoaderManager picks, loads and refreshes the app configuration, with a local
 * HTTP server standing in for the content server. The server answers every request with the status
 * and body last given to serve and records the request paths. Each test first sets up stores,
 * client settings and the module factories through CommonTestSupport.start, pointing the root URL
 * at the server. Loader callbacks arrive on other threads, so each call gets an Outcome whose
 * latch the test waits on before reading which callback came. Configuration files are written
 * under the app's private storage with stored to steer which version is loaded.
 */
package fr.zenberel.modules.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.CommonTestSupport;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.utils.StorageUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Built per test on the Robolectric application, so its reads and writes go to that test's
	 * private storage.
	 */
	private final ConfigLoaderManager manager = new ConfigLoaderManager(context);
	private final List<String> requests = new ArrayList<>();
	/**
	 * Bound to port 0 so the system picks a free port; the real port is read back when the root
	 * URL is built.
	 */
	private HttpServer server;
	/**
	 * Volatile because the handler reads status and body on the server's thread while the test
	 * thread sets them.
	 */
	private volatile int status;
	private volatile String body;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context on the root path answers every request the same way, whatever the path.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is sent up front, so an empty body still gives a complete response.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The root URL ends in /api, which is why recorded request paths start with it.
		CommonTestSupport.start(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	@After
	public void tearDown() {
		// A zero delay stops the server without waiting for open exchanges.
		server.stop(0);
	}

	private void serve(int status, String body) {
		this.status = status;
		this.body = body;
	}

	/** Records which callback came, either of loading or of updating. */
	static class Outcome implements ConfigLoaderManager.OnConfigurationLoaded, ConfigLoaderManager.OnConfigurationUpdate {
		/**
		 * One count suffices, since each Outcome serves a single loader call.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String result;

		/**
		 * Each callback maps to one label, so a test compares a plain string to tell which
		 * callback arrived.
		 */
		private void end(String result) {
			this.result = result;
			done.countDown();
		}

		String await() throws InterruptedException {
			// Fails if no callback arrives within 20 seconds, rather than hanging.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return result;
		}

		@Override public void onConfigurationLoaded() { end("loaded"); }
		@Override public void onConfigurationError() { end("error"); }
		@Override public void onNewConfigurationAvailable() { end("new"); }
		@Override public void onConfigurationUpdateError() { end("update error"); }
		@Override public void onConfigurationUpToDate() { end("up to date"); }
	}

	/**
	 * The file name matches what the loader reads and what the refresh test checks after a
	 * download.
	 */
	private File stored(int appId) {
		return StorageUtil.privateFile(context, "data_" + appId + ".xml");
	}

	@Test
	public void loadsTheBundledConfiguration() throws Exception {
		Outcome outcome = new Outcome();
		manager.initializeConfiguration(outcome);
		// With no stored file written, this test expects the loader to fall back on the bundled
		// configuration.
		assertEquals("loaded", outcome.await());

		Config config = Config.getInstance();
		assertEquals(CommonTestSupport.APP_ID, config.getId());
		assertEquals("Garches", config.getAppName());
		assertEquals("favourites", config.getSource(3).getFactory().getKey());
		assertEquals("dashboard", config.getLaunchOnStartup().getFactory().getKey());
		assertEquals(4, config.getTopBar().getIconNumber());
		assertEquals(3, config.getBottomBar().getIconNumber());
		assertEquals(4, config.getDashboards().get(0).getWidgetHolders().size());
		MenuHolder entry = config.getMenuHolders().get(1);
		assertEquals("Favourites", entry.getTitle());
		// Loading also records the loaded id as the current version in Hawk.
		assertEquals(Integer.valueOf(CommonTestSupport.APP_ID), Hawk.get("CURRENT_VERSION_ID"));
	}

	@Test
	public void aReloadedFileKeepsItsSourcesAndAShortcutSectionHasNone() throws Exception {
		Outcome bundled = new Outcome();
		manager.initializeConfiguration(bundled);
		assertEquals("loaded", bundled.await());
		// The source is kept from the first load to compare with the one after the reload.
		Source favourites = Config.getInstance().getSource(3);

		// Marking menu 101 as a shortcut makes it the first shortcut holder, which should then be
		// a section.
		String xml = CommonTestSupport.assetXml(context).replace("<menu id=\"101\" type=\"section\"",
				"<menu id=\"101\" type=\"section\" shortcut=\"true\"");
		FileUtils.writeStringToFile(stored(CommonTestSupport.APP_ID), xml, StandardCharsets.UTF_8);
		Outcome reloaded = new Outcome();
		manager.initializeConfiguration(reloaded);
		assertEquals("loaded", reloaded.await());
		// The hash set lookup uses equals and hashCode, so the source from the reload must be
		// equal to the earlier one.
		assertTrue(new HashSet<>(List.of(favourites)).contains(Config.getInstance().getSource(3)));
		assertTrue(Config.getInstance().getMenuShortcutHolders().get(0).isSection());
		assertFalse(Config.getInstance().isModuleUsed("none"));
	}

	@Test
	public void aForcedIdAndTheLatestStartedVersionChooseTheFile() throws Exception {
		String xml = CommonTestSupport.assetXml(context);
		FileUtils.writeStringToFile(stored(42), xml.replace("Garches", "Version 42"), StandardCharsets.UTF_8);
		// Forcing id 42 makes the loader read data_42.xml, recognisable by its changed app name.
		ConfigLoaderManager.forceAppId(42);
		Outcome forced = new Outcome();
		manager.initializeConfiguration(forced);
		assertEquals("loaded", forced.await());
		assertEquals("Version 42", Config.getInstance().getAppName());

		// without forcing, the entry whose start date passed most recently wins
		Hawk.delete("FORCED_VERSION_TIMESTAMP");
		// Start dates 1000 and 2000 have passed and Long.MAX_VALUE never will, so 43 is the latest
		// started entry and 44 is skipped.
		String versions = "<app><multipleVersions><entry id=\"42\" startDate=\"1000\" name=\"old\"/>"
				+ "<entry id=\"43\" startDate=\"2000\" name=\"current\"/>"
				+ "<entry id=\"44\" startDate=\"" + Long.MAX_VALUE + "\" name=\"future\"/></multipleVersions>";
		FileUtils.writeStringToFile(stored(CommonTestSupport.APP_ID), xml.replace("<app>", versions), StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(stored(43), xml.replace("Garches", "Version 43"), StandardCharsets.UTF_8);
		// Starting from the main app id makes the loader read the version list stored under that
		// id.
		ConfigLoaderManager.setLastUseAppId(CommonTestSupport.APP_ID);
		Outcome chosen = new Outcome();
		manager.initializeConfiguration(chosen);
		assertEquals("loaded", chosen.await());
		assertEquals("Version 43", Config.getInstance().getAppName());
	}

	@Test
	public void aMalformedFileThatCantBeRefreshedReportsAnError() throws Exception {
		// A truncated document cannot be parsed, and the 404 below leaves no downloaded copy to
		// fall back on.
		FileUtils.writeStringToFile(stored(CommonTestSupport.APP_ID), "<data><sources>", StandardCharsets.UTF_8);
		serve(404, "");
		Outcome outcome = new Outcome();
		manager.loadConfigurationOrTryDownload(CommonTestSupport.APP_ID, outcome);
		assertEquals("error", outcome.await());
	}

	@Test
	public void refreshReplacesTheFileOnlyWithADifferentValidOne() throws Exception {
		String xml = CommonTestSupport.assetXml(context);
		String renamed = xml.replace("Garches", "Garches 2");
		serve(200, renamed);
		Outcome update = new Outcome();
		manager.checkConfigurationUpdate(CommonTestSupport.APP_ID, update);
		assertEquals("new", update.await());
		// The update request asks for the Android configuration of app 5386 with parent 0.
		assertEquals("/api/dataxml/5386/ANDROID/?parent=0", requests.get(0));
		// A valid download that differs from the current file replaces the stored file.
		assertEquals(renamed, FileUtils.readFileToString(stored(CommonTestSupport.APP_ID), StandardCharsets.UTF_8));

		serve(200, renamed);
		Outcome same = new Outcome();
		manager.checkConfigurationUpdate(CommonTestSupport.APP_ID, same);
		// Serving the same text again reports up to date, since nothing changed.
		assertEquals("up to date", same.await());

		serve(200, "<data><broken");
		Outcome broken = new Outcome();
		manager.checkConfigurationUpdate(CommonTestSupport.APP_ID, broken);
		assertEquals("update error", broken.await());
		// The broken answer gives an update error and leaves the stored file as the last valid
		// download.
		assertEquals(renamed, FileUtils.readFileToString(stored(CommonTestSupport.APP_ID), StandardCharsets.UTF_8));
		// The renamed text must differ from the bundled one, or the first refresh would have had
		// nothing new to report.
		assertFalse(renamed.equals(xml));
	}
}
