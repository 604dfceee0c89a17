package fr.zenberel.modules.common.utils;

import com.orhanobut.hawk.Hawk;

import java.util.Set;

/**
 * User choices stored as sets of identifiers, kept in Hawk (initialised by the application).
 */
public final class UserPreferencesManager {

	/**
	 * @return the set stored under key, or null when nothing is stored
	 */
	public Set<String> getIdentifiers(String key) {
		// The cast is unchecked, so a value of another type under key fails at the caller.
		return Hawk.get(key);
	}
}
