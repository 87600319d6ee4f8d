/*
 * Reports whether code runs in the app's main process by comparing the current process name with
 * the package name. The check runs on first use and is memoized behind a synchronized supplier, so
 * later calls return the cached value. A second supplier tests for the ":pushservice" process name
 * the same way.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.android.Processes;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

public class ProcessChecker {
	private static Supplier<Boolean> mainProcessSupplier = Suppliers
			.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
				@Override
				public Boolean get() {
					return checkProcess();
				}

				private Boolean checkProcess() {
					return HashUtils.isEqual(Processes.getProcessName(), AppContextUtils
							.getPackageName());

				}
			}));
	private static Supplier<Boolean> pushProcessSupplier = Suppliers
			.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
				@Override
				public Boolean get() {
					return checkProcess();
				}

				private Boolean checkProcess() {
					return HashUtils.isEqual(Processes.getProcessName(), AppContextUtils
							.getPackageName() + ":pushservice");
				}
			}));

	public static boolean isMainProcess() {
		return mainProcessSupplier.get();
	}
	
}
