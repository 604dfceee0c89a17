/*
 * Adds, looks up, toggles and lists favourites through FavoriteUserPreferenceManager once the
 * common support has started and loaded the bundled XML. isSupported is checked only after that
 * load. Favourites are matched by kind of item and by id, and a second add of the same item is not
 * stored twice.
 */
package fr.zenberel.modules.common.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.zenberel.modules.common.CommonTestSupport;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteUserPreferenceManagerTest {

	/**
	 * Sets the id on the given instance and returns that same instance, so a fresh item can be
	 * built inline.
	 */
	private static BaseItem item(BaseItem item, long id) {
		item.setId(id);
		return item;
	}

	@Test
	public void anItemIsAddedReadBackAndRemoved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CommonTestSupport.start(context, "http://127.0.0.1:1/api");
		CommonTestSupport.load(context, CommonTestSupport.assetXml(context));
		assertTrue(FavoriteUserPreferenceManager.isSupported());

		FavoriteUserPreferenceManager.add(context, item(new Article(), 7));
		FavoriteUserPreferenceManager.add(context, item(new Article(), 7));
		assertTrue(FavoriteUserPreferenceManager.contains(context, item(new Article(), 7)));
		// same id, other kind of item
		assertFalse(FavoriteUserPreferenceManager.contains(context, item(new Contact(), 7)));
		// Two adds of article 7 still give one favourite.
		assertEquals(1, FavoriteUserPreferenceManager.getFavoriteItems(context).size());

		// Toggling an item that is present removes it and returns false.
		assertFalse(FavoriteUserPreferenceManager.toggle(context, item(new Article(), 7)));
		assertFalse(FavoriteUserPreferenceManager.contains(context, item(new Article(), 7)));
		assertTrue(FavoriteUserPreferenceManager.getFavoriteItems(context).isEmpty());
	}
}
