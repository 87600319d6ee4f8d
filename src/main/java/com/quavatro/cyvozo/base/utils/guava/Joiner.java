/*
 * Each Joiner is immutable: skipNulls and useForNull return a new one with the same separator, and
 * every join overload ends in the Iterator version, which does the work.
 */
package com.quavatro.cyvozo.base.utils.guava;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Joins the string forms of parts with a separator. A null part throws unless skipNulls (left
 * out) or useForNull (written as the given text) is chosen.
 */
public final class Joiner {

	private final String separator;
	private final boolean skipNulls;
	private final String nullText;

	private Joiner(String separator, boolean skipNulls, String nullText) {
		this.separator = Preconditions.checkNotNull(separator);
		this.skipNulls = skipNulls;
		this.nullText = nullText;
	}

	public static Joiner on(String separator) {
		return new Joiner(separator, false, null);
	}

	public static Joiner on(char separator) {
		return on(String.valueOf(separator));
	}

	/**
	 * skipNulls and useForNull replace each other rather than combine, so the later call decides
	 * how nulls are treated.
	 */
	public Joiner skipNulls() {
		return new Joiner(separator, true, null);
	}

	public Joiner useForNull(String nullText) {
		return new Joiner(separator, false, Preconditions.checkNotNull(nullText));
	}

	public String join(Iterable<?> parts) {
		return join(parts.iterator());
	}

	public String join(Iterator<?> parts) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		while (parts.hasNext()) {
			Object part = parts.next();
			if (part == null) {
				if (skipNulls) {
					continue;
				}
				// With neither option chosen, nullText is null, so this throws
				// NullPointerException and ends the join.
				part = Preconditions.checkNotNull(nullText);
			}
			// The separator goes only before a kept part, so a skipped null leaves no doubled
			// separator: Joiner.on(',').skipNulls().join("a", null, "b") gives "a,b", and
			// useForNull("-") gives "a,-,b".
			if (!first) {
				builder.append(separator);
			}
			builder.append(part instanceof CharSequence ? (CharSequence) part : part.toString());
			first = false;
		}
		return builder.toString();
	}

	public String join(Object[] parts) {
		return join(Arrays.asList(parts));
	}

	public String join(Object first, Object second, Object... rest) {
		Object[] all = new Object[rest.length + 2];
		all[0] = first;
		all[1] = second;
		System.arraycopy(rest, 0, all, 2, rest.length);
		return join(all);
	}
}
