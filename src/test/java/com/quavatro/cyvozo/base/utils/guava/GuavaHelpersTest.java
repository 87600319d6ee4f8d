/*
 * Checks three helpers in the guava package: a memoized, synchronized supplier registered with
 * ServiceRegistry, the Joiner's handling of null parts, and an AbstractIterator that filters a
 * list. Each test builds its own inputs and asserts on the returned values or on the exception
 * thrown.
 */
package com.quavatro.cyvozo.base.utils.guava;

import com.quavatro.cyvozo.base.utils.service.ServiceRegistry;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Services registered through memoized suppliers are built once and found by name; joining and
 * lazy iteration follow their null and end rules.
 */
public class GuavaHelpersTest {

	@Test
	public void memoizedServiceIsBuiltOnceAndResolvedByName() {
		// Counts calls to the inner get, so the assertion below can show that two resolves built
		// only one object.
		final AtomicInteger built = new AtomicInteger();
		// Memoize sits inside the synchronized wrapper, so the first get builds the object and
		// later gets return that same one.
		Supplier<Object> supplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Object>() {
			@Override
			public Object get() {
				built.incrementAndGet();
				return new Object();
			}
		}));
		ServiceRegistry.register("test.Service", supplier);
		Object first = ServiceRegistry.resolve("test.Service");
		assertSame(first, ServiceRegistry.resolve("test.Service"));
		assertEquals(1, built.get());
		// An unknown name yields null rather than an exception.
		assertNull(ServiceRegistry.resolve("test.Unregistered"));
	}

	@Test
	public void joinerNullRules() {
		// skipNulls drops the null, so only one separator is left between the parts: "a", null,
		// "c" gives "a\nc".
		assertEquals("a\nc", Joiner.on("\n").skipNulls().join(Arrays.asList("a", null, "c")));
		assertEquals("java.io.IOException::NULL", Joiner.on("::").useForNull("NULL").join("java.io.IOException", null));
		try {
			Joiner.on(",").join(Arrays.asList("a", null));
			fail();
		} catch (NullPointerException expected) {
			// a null part needs skipNulls or useForNull
		}
	}

	@Test
	public void abstractIteratorStopsAtEndOfData() {
		final Iterator<Integer> source = Arrays.asList(1, 2, 3, 4).iterator();
		Iterator<Integer> evens = new AbstractIterator<Integer>() {
			@Override
			protected Integer computeNext() {
				while (source.hasNext()) {
					int next = source.next();
					// Odd values are consumed and dropped; with 1, 2, 3, 4 the first call skips 1
					// and returns 2.
					if (next % 2 == 0) {
						return next;
					}
				}
				// Once the source runs dry, endOfData ends the iteration, so hasNext turns false
				// and next throws, as the assertions below check.
				return endOfData();
			}
		};
		assertEquals(Integer.valueOf(2), evens.next());
		assertEquals(Integer.valueOf(4), evens.next());
		assertFalse(evens.hasNext());
		try {
			evens.next();
			fail();
		} catch (NoSuchElementException expected) {
			// past the end
		}
	}
}
