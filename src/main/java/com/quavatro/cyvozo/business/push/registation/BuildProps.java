/*
 * Detects the device's ROM and reads Android system properties, caching both for the life of the
 * process. getRomInfo builds a RomInfo once from Build fields and from getRomVersion, which probes
 * vendor property keys through getProperty. getProperty keeps results in a map guarded by
 * propLock, tries the hidden SystemProperties API by reflection, and falls back to running
 * getprop.
 */
package com.quavatro.cyvozo.business.push.registation;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.push.OppoPushManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BuildProps {
	@Nullable private static volatile RomInfo romInfoCache = null;
	private static final Map<String, String> propCache = new HashMap<>();
	private static final Object propLock = new Object();

	@NonNull public static RomInfo getRomInfo() {
		// The volatile field is read once; two threads racing on the first call may each build a
		// RomInfo, and the later write is kept.
		RomInfo romInfo = romInfoCache;
		if (romInfo == null) {
			String brand = Build.BRAND;
			String model = Build.MODEL;
			Pair<String, String> romVersion = getRomVersion();
			String rom = romVersion.first;
			String version = romVersion.second;
			romInfoCache = romInfo = new RomInfo(brand, model, rom, version);
		}
		return romInfo;
	}

	@NonNull private static Pair<String, String> getRomVersion() {
		final Map<String, String> romMaps = CollectionUtils.toMap(
				CollectionUtils.pair("ro.build.version.emui", "EMUI"),
				CollectionUtils.pair("ro.miui.ui.version.name", "MIUI"),
				CollectionUtils.pair("ro.build.version.opporom", "OPPO"),
				CollectionUtils.pair("ro.vivo.os.version", "VIVO")
		);
		for (Map.Entry<String, String> keyRomEntry : romMaps.entrySet()) {
			String key = keyRomEntry.getKey();
			String rom = keyRomEntry.getValue();
			String version = getProperty(key);
			// The first key with a non-empty value decides the ROM, e.g. ro.miui.ui.version.name =
			// "V12" gives ("MIUI", "V12"); which key is tried first follows the map's iteration
			// order.
			if (!TextUtils.isEmpty(version)) {
				return CollectionUtils.pair(rom, version);
			}
		}
		// No vendor key set: on API 29 this yields ("ANDROID", "V29").
		return CollectionUtils.pair("ANDROID", ("V" + Build.VERSION.SDK_INT));
	}

	// Cached lookup: SystemProperties first, then the getprop command
	@Nullable public static String getProperty(@NonNull String prop) {
		String propertyValue;
		synchronized (propLock) {
			// containsKey rather than a null check, so a cached null or empty result is returned
			// without repeating either lookup.
			if (propCache.containsKey(prop)) {
				return propCache.get(prop);
			}
		}
		// The lock is not held during the lookups, so two threads may look up the same key; the
		// last put wins.
		propertyValue = getSystemProperty(prop);
		if (TextUtils.isEmpty(propertyValue)) {
			propertyValue = getPropertyFromGetprop(prop);
		}
		synchronized (propLock) {
			propCache.put(prop, propertyValue);
		}
		return propertyValue;
	}

	@Nullable private static String getSystemProperty(@NonNull String prop) {
		String property;
		try {
			Class sysPropClass = Class.forName("android.os.SystemProperties");
			Method get = sysPropClass.getMethod("get", String.class, String.class);
			// The "" default turns a missing property into an empty string, which sends
			// getProperty to the getprop fallback.
			property = (String) get.invoke(null, prop, "");
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure, such as the class or method being absent, is treated like a missing
			// property.
			property = "";
		}
		return property;
	}

	@Nullable private static String getPropertyFromGetprop(@NonNull String prop) {
		String propertyValue = "";
		BufferedReader inputStream = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + prop);
			p.waitFor();
			inputStream = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			// Only the first output line is kept; readLine gives null when getprop printed
			// nothing, so null can be returned.
			propertyValue = inputStream.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
		return propertyValue;
	}

	public static boolean isEmui() {
		return !TextUtils.isEmpty(getProperty("ro.build.version.emui"));
	}

	public static final class RomInfo implements ProguardKeep {
		public final String brand, model, rom, version;
		/**
		 * Evaluated at construction, so with the cached instance it is read once per process;
		 * field names become JSON keys when RegisterManager serializes this object.
		 */
		public final int support_opush = OppoPushManager.isSupported() ? 1 : 0;
		private RomInfo(String brand, String model, String rom, String version) {
			this.brand = brand;
			this.model = model;
			this.rom = rom;
			this.version = version;
		}
		@Override public String toString() {
			return "RomInfo{" +
					"brand='" + brand + '\'' +
					", model='" + model + '\'' +
					", rom='" + rom + '\'' +
					", version='" + version + '\'' +
					'}';
		}
	}
}
