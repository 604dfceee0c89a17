package fr.zenberel.modules.common.utils;

import android.location.Location;
import android.util.SparseArray;

import com.google.common.collect.Ordering;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CollectionUtils {

	public interface AlphaSortable {
		String getName();
	}

	public interface LocalizedObject {
		double getLatitude();

		double getLongitude();
	}

	public interface ListFilter<E> {
		/**
		 * @return true to keep the item
		 */
		boolean filter(E item);
	}

	private CollectionUtils() {
	}

	public static boolean hasItems(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return !hasItems(c);
	}

	public static <E> List<E> filter(Collection<E> source, ListFilter<E> filter) {
		List<E> result = new ArrayList<>();
		// source and filter must not be null. The result is a new list in source order.
		for (E item : source) {
			if (filter.filter(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public static <E> List<E> filterNull(List<E> source) {
		// Keeps the order. A null source throws.
		List<E> result = new ArrayList<>(source.size());
		for (E item : source) {
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Values in key order; null gives null.
	 */
	public static <E> List<E> toList(SparseArray<E> sparse) {
		if (sparse == null) {
			return null;
		}
		List<E> result = new ArrayList<>(sparse.size());
		// SparseArray indexes run in ascending key order.
		for (int i = 0; i < sparse.size(); i++) {
			result.add(sparse.valueAt(i));
		}
		return result;
	}

	/**
	 * A sorted copy; null gives an empty list.
	 */
	public static <T extends AlphaSortable> List<T> sortByAlpha(List<T> list) {
		if (list == null) {
			return new ArrayList<>();
		}
		return getOrderingByAlpha().sortedCopy(list);
	}

	/**
	 * Sorts the list in place, nearest first. Without a location the order is kept.
	 */
	public static void sortByNearestElements(Location from, List<? extends LocalizedObject> list) {
		if (list != null) {
			// Collections.sort is stable, so equal distances, and every element when from is null,
			// keep their order.
			Collections.sort(list, getDistanceComparator(from));
		}
	}

	/**
	 * Nearest to from first. A null from makes every pair equal.
	 */
	public static Ordering<LocalizedObject> getDistanceComparator(Location from) {
		// Distances are recomputed for every comparison, and from is read when the list is sorted.
		return Ordering.<Float>natural().onResultOf(o -> from == null ? 0f
				: LocationUtils.distance(from.getLatitude(), from.getLongitude(), o.getLatitude(), o.getLongitude()));
	}

	/**
	 * By name, ignoring case and accents, nulls first.
	 */
	public static Ordering<AlphaSortable> getOrderingByAlpha() {
		Collator collator = Collator.getInstance();
		// PRIMARY strength ignores case and accents. The collator uses the default locale.
		collator.setStrength(Collator.PRIMARY);
		// The inner nullsFirst handles null names. The outer one handles null items.
		return Ordering.from(collator).<String>nullsFirst().<AlphaSortable>onResultOf(AlphaSortable::getName).nullsFirst();
	}

	/**
	 * Same size and equal elements, in order; two nulls are equal.
	 */
	public static boolean equals(List<?> a, List<?> b) {
		return Objects.equals(a, b);
	}
}
