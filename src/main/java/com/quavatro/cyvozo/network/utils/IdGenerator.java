/*
 * Hands out positive ids from one shared counter; when incrementing overflows to a negative value,
 * the counter restarts at 1.
 */
package com.quavatro.cyvozo.network.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

	private static AtomicInteger counter = new AtomicInteger(0);
	
	public static synchronized int nextId() {
		int result = counter.incrementAndGet();
		if (result < 0) {
			counter.getAndSet(0);
			result = counter.incrementAndGet();
		}
		return result;
	}
}
