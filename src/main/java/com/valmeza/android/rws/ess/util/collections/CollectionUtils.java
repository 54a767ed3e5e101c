/*
 * Null-tolerant emptiness checks for collections and maps, plus in-place sorting of a list by
 * readable bean properties. Every emptiness helper reduces to a null-or-isEmpty test, so null and
 * an empty container give the same answer. The varargs sort builds an ascending key for each name
 * and passes them to the key-array overload. That overload sorts with Collections.sort and returns
 * the same list it was given.
 */
package com.valmeza.android.rws.ess.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;

@SuppressWarnings("unchecked")
public class CollectionUtils {

	/**
	 * Shared transformer that hands back its input unchanged.
	 */
	public static final Transformer NOP_TRANSFORMER = TransformerUtils.nopTransformer();

	public static boolean isEmptyMap(Map<?, ?> target){
		return target == null || target.isEmpty();
	}

	public static <E> boolean isEmptyCollection(Collection<E> target) {
		return target == null || target.isEmpty();
	}

	public static <E> boolean isNotEmptyCollection(Collection<E> target){
		return !isEmptyCollection(target);
	}

	public static boolean isEmpty(Collection<?> target) {
		return target == null || target.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> target) {
		return !isEmpty(target);
	}

	public static boolean isEmptyList(List<?> target) {
		return isEmpty(target);
	}

	public static boolean isEmptySet(Set<?> target) {
		return isEmpty(target);
	}

	public static boolean isNullOrEmpty(Collection<?> target) {
		return isEmpty(target);
	}

	public static boolean isNullOrEmpty(Map<?, ?> target) {
		return isEmptyMap(target);
	}

	/**
	 * Sorts the list by the given bean properties; each key holds the property name
	 * and whether to sort ascending. Properties that cannot be read compare as equal.
	 */
	public static <C extends List<O>, O> C sortByFields(C collection, final Pair<String, Boolean>[] sortKeys) throws Exception {
		// Keys are tried in order and the first property that differs decides. With keys (price,
		// true) and (name, false), two items of equal price fall back to name in descending order.
		// Any exception ends the comparison as 0, including a null value or a property that is not
		// Comparable, and an exception on an early key also skips the later keys.
		Collections.sort(collection, new Comparator<O>() {
			public int compare(O o1, O o2) {
				try {
					int value;
					for (Pair<String, Boolean> sortKey : sortKeys) {
						value = ((Comparable<Object>) PropertyUtils.getProperty(o1, sortKey.getFirst())).compareTo(PropertyUtils.getProperty(o2, sortKey.getFirst()));

						if (value != 0) {
							// True keeps the natural result and false negates it.
							return sortKey.getSecond() ? value : -value;
						}
					}
				} catch (Exception e) {
				}
				return 0;
			}
		});

		return collection;
	}


	public static <C extends List<O>, O> C sortByFields(C collection, String ... fields) throws Exception {
		List<Pair<String, Boolean>> sortKeys = new ArrayList<Pair<String, Boolean>>(fields.length);

		for (String field : fields) {
			sortKeys.add(new Pair<String, Boolean>(field, true));
		}

		// A generic array cannot be created directly, so the list is copied into a raw Pair array
		// and cast.
		return sortByFields(collection, (Pair<String, Boolean>[]) sortKeys.toArray(new Pair[sortKeys.size()]));
	}

	public static <C extends List<O>, O> C sortByProperties(C collection, String ... properties) throws Exception {
		return sortByFields(collection, properties);
	}
}
