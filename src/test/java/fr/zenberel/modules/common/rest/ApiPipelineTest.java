/*
 * Runs ItemRepository.getItems against a MockWebServer and checks decoding, storing and
 * revalidation. Each test instance creates its server and points ClientConfig at it in a field
 * initializer, before the repository is built. setUp initialises CacheManager, and tearDown clears
 * it and shuts the server down. Result turns the callback into a latch that the get helper waits
 * on.
 */
package fr.zenberel.modules.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.item.core.rest.ItemRepository;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.rest.exception.HttpErrorException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GET through ItemRepository (BaseRepository, ApiServiceBuilder, ApiCache) against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiPipelineTest {

	/**
	 * An envelope with one dynamic item whose nested data is an Article. The extra "unknown" field
	 * checks that an unrecognised field doesn't stop decoding.
	 */
	private static final String BODY = "{\"data\":[{\"id\":\"tile1\",\"title\":\"Pool\",\"unknown\":1,"
			+ "\"data\":{\"type\":\"ARTICLE\",\"id\":7,\"name\":\"Opening hours\"}}]}";

	private MockWebServer server;
	/**
	 * Field initializers run in order, so server and ClientConfig are already set when
	 * ItemRepository is constructed.
	 */
	private final ItemRepository repository = newRepository();

	private ItemRepository newRepository() {
		server = new MockWebServer();
		// The root URL is the server's /api address with any trailing slash removed, so request
		// paths start at /api/.
		ClientConfig.set(new ClientConfig(1, 1, server.url("/api").toString().replaceAll("/$", ""), ClientConfig.CUSTOMER_CITY,
				0, null, false, ClientConfig.UNIT_MEASUREMENT_METERS, ClientConfig.UNIT_TEMPERATURE_CELSIUS, ClientConfig.MODE_APP, false));
		return new ItemRepository();
	}

	@Before
	public void setUp() {
		CacheManager.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		CacheManager.getInstance().clear();
		server.shutdown();
	}

	static class Result<T> implements ApiCache.Callback<T> {
		/**
		 * Counted down by whichever callback arrives; either one ends the wait.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		T data;
		boolean wasInCache;
		Exception error;

		@Override
		public void onDataRetrieved(T data, boolean wasInCache, Exception e) {
			this.data = data;
			this.wasInCache = wasInCache;
			done.countDown();
		}

		@Override
		public void onDataNotRetrieved(Exception e) {
			error = e;
			done.countDown();
		}
	}

	private Result<List<DynamicItem>> get(int strategy) throws InterruptedException {
		Result<List<DynamicItem>> result = new Result<>();
		repository.getItems(5L, "pools", strategy, result);
		// Fails the test if neither callback arrives within 10 seconds.
		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		return result;
	}

	@Test
	public void getIsDecodedCachedAndRevalidated() throws Exception {
		server.enqueue(new MockResponse().setBody(BODY).setHeader("Cache-Control", "max-age=600").setHeader("ETag", "\"v1\""));

		Result<List<DynamicItem>> first = get(CacheStrategy.ASYNC_IF_NEEDED);
		assertEquals(false, first.wasInCache);
		assertEquals("tile1", first.data.get(0).getId());
		Article article = (Article) first.data.get(0).getData();
		assertEquals(7L, article.getId());
		assertEquals("/api/moduledynamictile/5/categories/pools/items", server.takeRequest().getPath());
		// The cached answer is keyed by the full request URL.
		assertNotNull(CacheManager.getInstance().get(server.url("/api/moduledynamictile/5/categories/pools/items").toString()));

		// still fresh by max-age: answered from the store, no request
		Result<List<DynamicItem>> second = get(CacheStrategy.ASYNC_IF_NEEDED);
		assertTrue(second.wasInCache);
		assertEquals(article, second.data.get(0).getData());
		// Still one request in all: the second call never reached the server.
		assertEquals(1, server.getRequestCount());

		// the server says not modified: the cached answer is served
		server.enqueue(new MockResponse().setResponseCode(304));
		// ASYNC_ONLY goes to the server even while the entry is fresh. It sends the stored ETag,
		// and on a 304 the callback reports the stored data as coming from the cache.
		Result<List<DynamicItem>> revalidated = get(CacheStrategy.ASYNC_ONLY);
		assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
		assertTrue(revalidated.wasInCache);
		assertEquals("tile1", revalidated.data.get(0).getId());
	}

	@Test
	public void httpErrorReachesOnDataNotRetrieved() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":\"down\"}"));

		Result<List<DynamicItem>> result = get(CacheStrategy.ASYNC_ONLY);
		assertNull(result.data);
		// The error arrives as an HttpErrorException carrying the status and the raw body.
		assertEquals(500, ((HttpErrorException) result.error).getCode());
		assertEquals("{\"error\":\"down\"}", ((HttpErrorException) result.error).getBody());
	}
}
