/*
 * Identifies the device's ROM family from vendor build properties read through getprop, falling
 * back to Build.DISPLAY and then the manufacturer. isRom detects once and caches the name and
 * version in static fields for later calls.
 */
package com.quavatro.cyvozo.common.helper;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;

public class RomUtils {
	
	private static String romName;
	private static String romVersion;

	public static boolean isUnknownRom() {
		return isRom("");
	}
	
	public static boolean isFlyme() {
		return isRom("FLYME");
	}
	
	public static boolean isRom(String target) {

		// After the first call the cached name answers directly, so no further getprop processes
		// are started.
		if (romName != null) {
			return romName.equals(target);
		}
		// Properties are tried in order; the first non-empty one decides the name and version, and
		// later checks are skipped.
		if (!TextUtils.isEmpty(romVersion = getSystemProperty(""))) {
			romName = "";
		} else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
			romName = "EMUI";
		} else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
			romName = "OPPO";
		} else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
			romName = "VIVO";
		} else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
			romName = "SMARTISAN";
		} else {
			romVersion = Build.DISPLAY;
			if (romVersion.toUpperCase().contains("FLYME")) {
				romName = "FLYME";
			} else {
				// When neither a property nor the display string matched, the upper-cased
				// manufacturer becomes the name.
				romVersion = "unknown";
				romName = Build.MANUFACTURER.toUpperCase();
			}
		}
		return romName.equals(target);
	}

	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the shell getprop tool and keeps only the first line of its output; null is
			// returned if the command cannot run.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Logger.error("", "Unable to read prop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return line;
	}
}
