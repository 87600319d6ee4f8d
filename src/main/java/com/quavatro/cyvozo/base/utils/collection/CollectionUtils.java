package com.quavatro.cyvozo.base.utils.collection;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * Null-safe checks on collections, and small builders for pairs, maps and mapped lists.
 */
public class CollectionUtils {

	protected CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	public static <K, V> Pair<K, V> pair(K key, V value) {
		return Pair.create(key, value);
	}

	public static <K, V> Pair<K, V> entry(K key, V value) {
		return Pair.create(key, value);
	}

	/**
	 * A map of the pairs' firsts to their seconds; a later pair with the same first wins.
	 */
	@SafeVarargs
	public static <K, V> Map<K, V> toMap(Pair<K, V>... pairs) {
		Map<K, V> map = new HashMap<>();
		if (pairs != null) {
			for (Pair<K, V> pair : pairs) {
				map.put(pair.first, pair.second);
			}
		}
		return map;
	}

	@SafeVarargs
	public static <K, V> Map<K, V> mapOf(Pair<K, V>... pairs) {
		return toMap(pairs);
	}

	/**
	 * A new list of func applied to each item, in the order of the source; a null source gives an
	 * empty list.
	 */
	public static <T, R> List<R> map(Iterable<? extends T> source, Func1<? super T, ? extends R> func) {
		List<R> result = new ArrayList<>();
		if (source != null) {
			for (T item : source) {
				result.add(func.call(item));
			}
		}
		return result;
	}

	public static <T, R> List<R> transform(Iterable<? extends T> source, Func1<? super T, ? extends R> func) {
		return map(source, func);
	}
}
