/*
 * Guesses whether the device is an emulator. isEmulator first checks Build strings against known
 * emulator names, and looks for device and library files only when none of them match. One match
 * of either kind is enough, so a real device with a matching string is also reported as an
 * emulator.
 */
package com.quavatro.cyvozo.base.utils.anti.emulator;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the app runs on an emulator, from the build's names and from files that only
 * emulators have.
 */
public final class FindEmulator {
	/**
	 * hasEmulatorFiles checks these paths in this order.
	 */
	private static final String[] EMULATOR_FILES = {
			"/dev/socket/qemud",
			"/dev/qemu_pipe",
			"/system/lib/libc_malloc_debug_qemu.so",
			"/sys/qemu_trace",
			"/system/bin/qemu-props",
			"/dev/socket/genyd",
			"/dev/socket/baseband_genyd"
	};

	private FindEmulator() {
	}

	public static boolean isEmulator() {
		return hasEmulatorBuild() || hasEmulatorFiles();
	}

	static boolean hasEmulatorBuild() {
		// String.valueOf turns a null Build field into "null", so none of the checks below can
		// throw.
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		String product = String.valueOf(Build.PRODUCT);
		return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
				|| model.contains("google_sdk") || model.contains("Emulator")
				|| model.contains("Android SDK built for")
				|| String.valueOf(Build.MANUFACTURER).contains("Genymotion")
				|| (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
				|| hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
				|| product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
				|| product.contains("vbox86p");
	}

	static boolean hasEmulatorFiles() {
		// Stops at the first path that exists.
		for (String path : EMULATOR_FILES) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
