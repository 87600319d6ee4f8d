/*
 * Runs the system ping command on a fixed pool of nine named threads and reports a host's average
 * round-trip time to the native layer through SDKToolkit.completePing. Nothing is reported when
 * the output lacks a summary line or the command throws an IOException.
 */
package com.quavatro.meelivevideo.utilities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingLite {
    /**
     * Threads are named PingLite0, PingLite1 and so on; at most nine pings run at once, and
     * further calls wait in the pool's queue.
     */
    static ExecutorService cachedThreadPool = Executors.newFixedThreadPool(9,
            new ThreadFactory() {
                AtomicInteger atomic = new AtomicInteger();

                public Thread newThread(Runnable r) {
                    return new Thread(r, "PingLite" + atomic.getAndIncrement());
                }
            });

    public static void ping(final String ip) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Sends four echo requests with a time-to-live of 128.
                String cmd = "ping -c 4 -t 128 " + ip;
                try {
                    Process process = Runtime.getRuntime().exec(cmd);
                    BufferedReader bufferReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String cmdline = "";
                    long timeBegin = System.currentTimeMillis();
                    while (true) {
                        String line = bufferReader.readLine();
                        if (line == null)
                            break;
                        cmdline += line;
                        // The 6-second limit is checked only after a line arrives, so it ends
                        // reading early but does not interrupt a readLine that is still waiting.
                        if (System.currentTimeMillis() - timeBegin > 6000)
                            break;
                    }
                    bufferReader.close();
                    process.destroy();

                    if (cmdline.contains("min/avg/max")) {
                        // Captures the integer part of the average: for "rtt min/avg/max/mdev =
                        // 10.123/25.456/40.789/5.000 ms" the group is "25".
                        Pattern p = Pattern.compile(
                                "(?<=min/avg/max)(?:\\D+)(?:[\\d.]+)/([\\d]+)\\.(?:\\d*)/(?:[\\d.]+)/", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = p.matcher(cmdline);
                        if (matcher.find() && matcher.groupCount() == 1) {
                            String result = matcher.group(1);
                            SDKToolkit.completePing(ip, result);
                            return;
                        }
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }
}
