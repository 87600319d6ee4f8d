/*
 * Identifies the phone's system variant by querying system properties through a getprop
 * subprocess, falling back to Build fields. isRom works out a name on its first call and caches it
 * in a static field. Later calls compare against that cached name, so the subprocesses run only
 * once.
 */
package com.quavatro.cyvozo.common.audio;

import android.os.Build;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * rom.
 */
public class RomUtils {
    public static boolean isDefaultRom() {
        return isRom("");
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    private static String romName;
    private static String romVersion;

    /**
     * The probes run in order and the first non-empty property wins, so a device reporting the
     * EMUI property is named EMUI even if later properties exist. If none is set, a DISPLAY
     * containing FLYME in any case gives FLYME; otherwise the upper-cased manufacturer is used.
     */
    public static boolean isRom(String type) {
        if (romName != null) {
            return romName.equals(type);
        }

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
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(type);
    }


    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Each call starts a process and reads only the first output line; with no output
            // line, readLine gives null.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            IKLog.error("", "Unable to read prop " + propName, ex);
            // Null is returned on a launch or read failure, and isRom treats it like an empty
            // value.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
