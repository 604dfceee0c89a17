/*
 * Checks which fragment ends up in R.id.container for several kinds of item. setUp builds a
 * Robolectric activity, starts the common support and loads the bundled XML. open shows the UI,
 * runs the main looper and returns the container's fragment. Network items open the web screen,
 * PHOTO items open the full-screen image, and a network URL in the package's deep-link scheme
 * opens the linked item instead.
 */
package fr.zenberel.modules.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.CommonTestSupport;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.deeplink.DeepLinkAnalyser;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Items opened through Config.getDataModelUi and Config.showUi in a host activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModelUiTest {

	private CommonTestSupport.HostActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(CommonTestSupport.HostActivity.class).setup().get();
		CommonTestSupport.start(activity, "http://127.0.0.1:1/api");
		CommonTestSupport.load(activity, CommonTestSupport.assetXml(activity));
	}

	private Fragment open(Object ui) {
		Config.showUi((android.content.Context) activity, ui);
		// Running the main looper's pending tasks lets the fragment transaction finish before the
		// container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void aNetworkItemOpensItsUrlInTheWebScreen() {
		Network network = new Network("Town hall", "https://example.org/hours", false);
		// The web screen's title comes from the network item's name.
		WebViewFragment fragment = (WebViewFragment) open(Config.getInstance().getDataModelUi(activity, network, null));

		assertEquals("https://example.org/hours", shadowOf(fragment.webView).getLastLoadedUrl());
		assertEquals("Town hall", fragment.getTopBarConfig().getTitle());
	}

	@Test
	public void aPhotoItemOpensFullScreen() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
		// The item is built by type from JSON; the mapper needs the app's configuration to pick
		// the subclass from "type".
		BaseItem photo = mapper.readValue("{\"type\":\"PHOTO\",\"name\":\"Market square\","
				+ "\"imageURL\":\"https://example.org/square.jpg\"}", BaseItem.class);
		FullScreenImageFragment fragment = (FullScreenImageFragment) open(Config.getInstance().getDataModelUi(activity, photo, null));

		assertEquals("https://example.org/square.jpg", fragment.url);
		assertEquals("Market square", fragment.getTopBarConfig().getTitle());
	}

	@Test
	public void deepLinksOfThePackageSchemeResolveToTheirItem() {
		// Both forms of the scheme resolve: the query form module?type=favourites gives module 3,
		// and an application-scoped article path gives article 12.
		Module module = (Module) DeepLinkAnalyser.analyse(Uri.parse("fr.zenberel.app://data/module?type=favourites"));
		assertEquals(3, module.getId());
		Article article = (Article) DeepLinkAnalyser.analyse(Uri.parse("fr.zenberel.app://application/5386/data/article/12"));
		assertEquals(12, article.getId());

		Network link = new Network("Favourites", "fr.zenberel.app://data/module/3", false);
		// Because this URL uses the package's scheme, it opens the favourites module's text screen
		// titled "favourites" instead of the web screen.
		Fragment fragment = open(Config.getInstance().getDataModelUi(activity, link, null));
		assertTrue(fragment instanceof SimpleTextFragment);
		assertEquals("favourites", ((SimpleTextFragment) fragment).getTopBarConfig().getTitle());
	}
}
