package fr.zenberel.modules.common.utils;

public final class EnumUtils {

	/**
	 * An enum constant identified by a key, for {@link #fromKey}.
	 */
	public interface KeyEnum {
		String getKey();
	}

	private EnumUtils() {
	}

	/**
	 * The constant of that name; a null or unknown name gives defaultValue.
	 */
	public static <E extends Enum<E>> E safeValueOf(Class<E> type, String name, E defaultValue) {
		if (name == null) {
			return defaultValue;
		}
		try {
			// The match is exact and case-sensitive.
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * The first value whose key equals key, or null.
	 */
	public static <E extends KeyEnum> E fromKey(E[] values, String key) {
		for (E value : values) {
			// A null key matches a constant whose getKey() returns null.
			if (StringUtils.equals(value.getKey(), key)) {
				return value;
			}
		}
		return null;
	}
}
