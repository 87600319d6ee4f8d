/*
 * Reads network facts for the network check: connection state and type through
 * ConnectivityManager, Wi-Fi address and gateway through WifiManager, the first non-loopback IPv4
 * address, and DNS servers from system properties. Each reader returns "" or "NONE" instead of
 * failing. It also copies the report to the clipboard or writes it to a file in the app's files
 * folder. Connectivity checks and clipboard access work on the app context from AppContexts.
 */
package com.quavatro.cyvozo.network.diagnose.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;

/**
 * What the network check reads about the device's network, and where its report goes.
 */
public final class NetworkUtils {
    /** The report file under the app's files folder. */
    public static final String REPORT_FILE = "network_diagnose_report.txt";

    private NetworkUtils() {
    }

    /**
     * Uses the app context, so it can be called without a Context at hand.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(AppContexts.getAppContext());
        return info != null && info.isConnected();
    }

    /**
     * WIFI, MOBILE, or NONE without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getWifiIp(Context context) {
        // WifiManager is taken from the application context, not the caller's context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? "" : intToIp(wifi.getConnectionInfo().getIpAddress());
    }

    public static String getWifiGateway(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        return dhcp == null ? "" : intToIp(dhcp.gateway);
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, or "".
     */
    public static String getLocalIp() {
        try {
            // Any failure, including an interface list that cannot be read, falls through to the
            // catch and ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A four-byte address is IPv4, so IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface can be read
        }
        return "";
    }

    /**
     * A DNS server from the system property net.&lt;name&gt;, such as dns1, or "".
     */
    public static String getDns(String name) {
        try {
            // SystemProperties is a hidden framework class reached by reflection; any failure
            // gives "". getDns("dns1") reads "net.dns1".
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            Object value = get.invoke(null, "net." + name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContexts.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("network diagnose", text));
        }
    }

    /**
     * Writes the report to REPORT_FILE, replacing the last one.
     */
    public static boolean saveReport(String report) {
        File file = new File(AppContexts.getAppContext().getFilesDir(), REPORT_FILE);
        // try-with-resources closes the stream even when the write fails; the file is truncated
        // and rewritten on each call.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(report.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String intToIp(int ip) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }
}
