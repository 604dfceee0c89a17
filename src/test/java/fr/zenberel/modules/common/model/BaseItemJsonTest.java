/*
 * Decodes a JSON array of mixed items with the mapper configured as for HTTP, choosing each
 * subclass from its "type" field. It then round-trips the list through CacheManager. An unknown
 * type becomes a null entry instead of failing the whole array.
 */
package fr.zenberel.modules.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseItemJsonTest {

	@Test
	public void itemsOfSeveralTypesAreDecodedByTypeAndKeptThroughTheStore() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
		// The TypeReference keeps the element type as BaseItem, so each element goes through the
		// type-based decoding.
		ArrayList<BaseItem> items = mapper.readValue("["
				+ "{\"type\":\"ARTICLE\",\"id\":1,\"name\":\"Market\",\"publishDate\":\"2026-05-01T10:00:00Z\"},"
				+ "{\"type\":\"CONTACT\",\"id\":2,\"name\":\"Town hall\",\"telephone\":\"0102030405\"},"
				+ "{\"type\":\"NETWORK\",\"id\":3,\"url\":\"https://example.org\",\"openOutApp\":true},"
				+ "{\"type\":\"HOLOGRAM\",\"id\":4}]", new TypeReference<ArrayList<BaseItem>>() {
		});

		assertTrue(items.get(0) instanceof Article);
		// publishDate is parsed from the ISO text, so 2026-05-01T10:00:00Z gives year 2026.
		assertEquals(2026, ((Article) items.get(0)).getPublishDate().getYear());
		assertEquals("0102030405", ((Contact) items.get(1)).getTelephone());
		assertTrue(((Network) items.get(2)).isOpenOutApp());
		assertNull(items.get(3));

		// CacheManager has to be initialised with a context before getInstance is used.
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.getInstance().put("items", items);
		ArrayList<BaseItem> stored = CacheManager.getInstance().get("items");
		// The stored list must equal the original, including the null left by the unknown type.
		assertEquals(items, stored);
		assertEquals("https://example.org", ((Network) stored.get(2)).getUrl());
		// Clearing keeps this entry from reaching other tests.
		CacheManager.getInstance().clear();
	}
}
