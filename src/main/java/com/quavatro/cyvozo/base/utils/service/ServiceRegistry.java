package com.quavatro.cyvozo.base.utils.service;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import java.util.HashMap;
import java.util.Map;

/**
 * Services by name: each name holds the supplier that gives its implementation; a later
 * register of a name replaces the earlier one.
 */
public final class ServiceRegistry {

	private static final Map<String, Supplier2<?>> services = new HashMap<>();

	private ServiceRegistry() {
	}

	public static synchronized void register(String name, Supplier2<?> serviceBuilder) {
		services.put(name, serviceBuilder);
	}

	/**
	 * The service given by the supplier registered under name, or null when none is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T resolve(String name) {
		Supplier2<?> supplier;
		synchronized (ServiceRegistry.class) {
			supplier = services.get(name);
		}
		return supplier == null ? null : (T) supplier.get();
	}
}
