/*
 * Keeps the user's favorite items as one list in the shared CacheManager under a fixed key. Each
 * change reads the whole list, edits it and writes the whole list back. Items match through the
 * list's contains and remove, so BaseItem equality decides what counts as a duplicate.
 */
package fr.zenberel.modules.common.favorite;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.ArrayList;

public class FavoriteUserPreferenceManager {

	private static final String FAVORITE_KEY = "favorites";

	public static void add(Context context, BaseItem item) {
		if (item == null) {
			return;
		}
		// A missing or unreadable list starts empty, so the first add writes a one-element list.
		ArrayList<BaseItem> favoriteItems = getFavoriteItems(context);
		if (favoriteItems == null) {
			favoriteItems = new ArrayList<>();
		}
		// Duplicates are never added, and nothing is written when the item is already present.
		if (!favoriteItems.contains(item)) {
			favoriteItems.add(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favoriteItems);
		}
	}

	public static void remove(Context context, BaseItem item) {
		if (item == null) {
			return;
		}
		ArrayList<BaseItem> favoriteItems = getFavoriteItems(context);
		// With no stored list there is nothing to remove, so nothing is written.
		if (favoriteItems != null) {
			favoriteItems.remove(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favoriteItems);
		}
	}

	public static boolean contains(Context context, BaseItem item) {
		if (item == null) {
			return false;
		}
		ArrayList<BaseItem> favoriteItems = getFavoriteItems(context);
		return favoriteItems != null && favoriteItems.contains(item);
	}

	/**
	 * Add if not present in the list, remove otherwise
	 *
	 * @return true if the item is added, false if remove
	 */
	public static boolean toggle(Context context, BaseItem item) {
		if (item == null) {
			return false;
		}
		ArrayList<BaseItem> favoriteItems = getFavoriteItems(context);
		if (favoriteItems == null) {
			favoriteItems = new ArrayList<>();
		}
		// Example: toggling the same item twice first adds it and returns true, then removes it
		// and returns false, writing the list each time.
		if (!favoriteItems.contains(item)) {
			favoriteItems.add(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favoriteItems);
			return true;
		} else {
			favoriteItems.remove(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favoriteItems);
			return false;
		}
	}

	public static ArrayList<BaseItem> getFavoriteItems(Context context) {
		// A stored value that is not an ArrayList, or any other failure while reading the cache,
		// yields null rather than an exception.
		try {
			return (ArrayList<BaseItem>) CacheManager.getInstance().get(FAVORITE_KEY);
		} catch (Throwable throwable) {
			return null;
		}
	}

	/**
	 * Check if at least one favorite source is configured
	 *
	 * @return true if a source is configured
	 */
	public static boolean isSupported() {
		// Support depends only on the configuration, not on whether any favorite is stored.
		return Config.getInstance().getFirstSourceForKey("favourites") != null;
	}
}
