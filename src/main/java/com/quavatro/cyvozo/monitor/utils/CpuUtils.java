/*
 * Reads Linux procfs and sysfs files to report core count, CPU temperature, per-core frequencies
 * and the app's share of total CPU time. Each frequency reader takes the leading digits of a
 * cpufreq file. When that yields 0 or no number, it falls back to the first "cpu MHz" line of
 * /proc/cpuinfo through parseFileForValue and extractValue. getCPUInfo keeps static state between
 * calls: two open stat files and the previous totals. Its first call only records a baseline and
 * returns null; each later call reports usage over the interval since the previous one.
 */
package com.quavatro.cyvozo.monitor.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.model.cpu.CpuDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CpuUtils {
    /**
     * Totals from the previous getCPUInfo call, in clock ticks; null until a first call has stored
     * them.
     */
    private static Long lastCpuTime = null;
    private static Long lastAppCpuTime = null;
    /**
     * Opened on first use and then kept open; later calls seek to the start and re-read, since
     * procfs regenerates the contents on each read.
     */
    private static RandomAccessFile procStatFile;
    private static RandomAccessFile appStatFile;

    /**
     * 获取Cpu核心数
     *
     * @return cpu数目
     */
    public static int getNumCores() {
        //Local class to list only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            /**
             * The whole name must match, so cpu0 and cpu12 are accepted while cpufreq and cpuidle
             * are not.
             */
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int count = 0;

        // listFiles returns null if the directory cannot be listed; files.length then throws
        // NullPointerException, which the catch turns into a count of 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            count = files.length;
        } catch (Exception e) {
            MonitorLogger.d("CPU Count: Failed.");
            ThrowableExtension.printStackTrace(e);
            //Default to return 1 core
            count = 1;
        }

        return count;
    }

    /**
     * 获取Cpu温度信息
     *
     * @return cpu温度，单位：摄氏度
     */
    public static double getCpuTemperature() {
        BufferedReader bfReader = null;

        // -1 is the not-available value, returned as -1.0 when the file is missing.
        int temperature = -1;
        double cpuTemperature = temperature;

        File dir = new File("/sys/class/thermal/thermal_zone0/temp");
        if (!dir.exists() || !dir.isFile()) {
            MonitorLogger.e("getCpuTemperature: no target file");
            return temperature;
        }

        try {
            bfReader = new BufferedReader(new FileReader(dir));
            String line;
            while ((line = bfReader.readLine()) != null) {
                // Blank lines are skipped and only the first non-empty line is parsed; any read or
                // parse error is caught below.
                if (line.length() == 0) {
                    continue;
                }

                temperature = Integer.parseInt(line);
                break;
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (Throwable e) {
                    // close failures are ignored
                }
            }
        }

        // The temperature in Milli-Centigrade
        cpuTemperature = (double) temperature / 1000.0d;

        // E.g. a reading of 45000 is returned as 45.0.
        return cpuTemperature;
    }

    /**
     * 获取CPU最大频率（单位KHZ）
     * <p/>
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq" 存储最大频率
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_min_freq" 存储最小频率
     *
     * @param cpuid cpu number
     * @return cpu max freq in kHz
     */
    public static int getCPUMaxFreqKHz(int cpuid) {
        // 0 means no frequency was found; an IOException anywhere below ends the method with the
        // value reached so far.
        int maxFreq = 0;

        try {
            String filename
                    = "/sys/devices/system/cpu/cpu" + cpuid + "/cpufreq/cpuinfo_max_freq";
            File cpuInfoMaxFreqFile = new File(filename);
            if (cpuInfoMaxFreqFile.exists()) {
                byte[] buffer = new byte[128];
                // A file that exists but cannot be opened throws here, and the outer catch turns
                // that into 0 without trying /proc/cpuinfo.
                FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);

                try {
                    // A single read of at most 128 bytes; the value is expected at the start, e.g.
                    // "1804800\n".
                    stream.read(buffer);

                    int endIndex = 0;

                    // Trim the first number out of the byte buffer.
                    while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                            && endIndex < buffer.length) {
                        endIndex++;
                    }

                    // Only the leading digits are kept, so "1804800\n" gives 1804800. With no
                    // leading digit the string is empty, and its parse failure leads to the
                    // fallback.
                    String str = new String(buffer, 0, endIndex);
                    Integer freqBound = Integer.parseInt(str);

                    maxFreq = freqBound;
                } catch (NumberFormatException e) {
                    // Fall through and use /proc/cpuinfo.
                } finally {
                    stream.close();
                }
            }

            if (maxFreq == 0) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");

                int freqBound = 0;

                try {
                    // The fallback ignores cpuid and uses the first "cpu MHz" line in the file,
                    // truncated to whole MHz and scaled to kHz, e.g. 1800.000 gives 1800000.
                    freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                } finally {
                    stream.close();
                }

                // Only a positive fallback replaces the 0; if nothing is found the method returns
                // 0.
                if (freqBound > maxFreq)
                    maxFreq = freqBound;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return maxFreq;
    }

    /**
     * 获取CPU最小频率（单位KHZ）
     * <p/>
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq" 存储最大频率
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_min_freq" 存储最小频率
     *
     * @param cpuid cpu number
     * @return cpu min freq in kHz
     */
    public static int getCPUMinFreqKHz(int cpuid) {
        int minFreq = 0;

        try {
            String filename
                    = "/sys/devices/system/cpu/cpu" + cpuid + "/cpufreq/cpuinfo_min_freq";
            File cpuInfoMaxFreqFile = new File(filename);
            if (cpuInfoMaxFreqFile.exists()) {
                byte[] buffer = new byte[128];
                FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);

                try {
                    stream.read(buffer);

                    int endIndex = 0;

                    // Trim the first number out of the byte buffer.
                    while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                            && endIndex < buffer.length) {
                        endIndex++;
                    }

                    String str = new String(buffer, 0, endIndex);
                    Integer freqBound = Integer.parseInt(str);

                    minFreq = freqBound;
                } catch (NumberFormatException e) {
                    // Fall through and use /proc/cpuinfo.
                } finally {
                    stream.close();
                }
            }

            // The fallback reads the same first "cpu MHz" line as the max reader, so when both
            // fall back they return the same figure.
            if (minFreq == 0) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");

                int freqBound = 0;

                try {
                    freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                } finally {
                    stream.close();
                }

                if (freqBound > minFreq)
                    minFreq = freqBound;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return minFreq;
    }

    /**
     * 获取当前CPU的频率（单位：KHZ）
     *
     * @param cpuid cpu number
     * @return cpu cur freq in kHz
     */
    public static int getCPUCurFreqKHz(int cpuid) {
        int curFreq = 0;

        try {
            String filename
                    = "/sys/devices/system/cpu/cpu" + cpuid + "/cpufreq/cpuinfo_cur_freq";
            File cpuInfoMaxFreqFile = new File(filename);
            // Unlike the max and min readers, an unreadable file is skipped here and goes to the
            // /proc/cpuinfo fallback instead of ending in the outer catch with 0.
            if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                byte[] buffer = new byte[128];
                FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);

                try {
                    stream.read(buffer);

                    int endIndex = 0;

                    // Trim the first number out of the byte buffer.
                    while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                            && endIndex < buffer.length) {
                        endIndex++;
                    }

                    String str = new String(buffer, 0, endIndex);
                    Integer freqBound = Integer.parseInt(str);

                    curFreq = freqBound;
                } catch (NumberFormatException e) {
                    // Fall through and use /proc/cpuinfo.
                } finally {
                    stream.close();
                }
            }

            if (curFreq == 0) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");

                int freqBound = 0;

                try {
                    freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                } finally {
                    stream.close();
                }

                if (freqBound > curFreq)
                    curFreq = freqBound;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return curFreq;
    }

    /**
     * Returns the number after the first line that starts with textToMatch within the first 1024
     * bytes. It returns 0 when there is no match, when the stream is at its end (read gives -1),
     * or when parsing fails.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {

        byte[] buffer = new byte[1024];

        try {
            // Read up to 1024 bytes of the CPU file
            int length = stream.read(buffer);

            for (int i = 0; i < length; i++) {
                // Check we've matched ...\n, or we're at 0
                if (buffer[i] == '\n' || i == 0) {
                    // Step past the newline so matching starts on the next line's first byte; at i
                    // == 0 the first byte itself is tested.
                    if (buffer[i] == '\n') i++;

                    // Iterate through finding chars in textToMatch
                    for (int j = i; j < length; j++) {
                        // Real char we're looking to match
                        int matchChar = j - i;

                        if (buffer[j] != textToMatch.charAt(matchChar)) {
                            // doesnt match, read forward to find another \n
                            break;
                        }

                        // If we've matched to the end, read the next few
                        // characters and return
                        if (matchChar == textToMatch.length() - 1) {
                            // j is the index of the last matched character, e.g. the 'z' of "cpu
                            // MHz", so extractValue scans the rest of that line.
                            return extractValue(buffer, j);
                        }
                    }
                }
            }

        } catch (IOException | NumberFormatException e) {
            // Also catches the NumberFormatException that extractValue throws when a digit run
            // does not fit in an int.
            return 0;
        }

        return 0;
    }

    /**
     * Scans from index to the end of the line for the first run of digits (48 to 57 are '0' to
     * '9') and parses it; a line with none gives 0. The run stops at a '.', so ": 1800.000" yields
     * 1800.
     */
    private static int extractValue(byte[] buffer, int index) {
        int retValue = 0;

        while (index < buffer.length
                && buffer[index] != '\n') {
            if (buffer[index] >= 48
                    && buffer[index] <= 57) {
                int start = index;
                index++; // increment the index so we don't recheck the value of buffer[index] in the while-decl
                while (index < buffer.length
                        && buffer[index] >= 48
                        && buffer[index] <= 57) {
                    index++;
                }

                // This constructor takes a high byte of 0, turning each byte into the char with
                // the same code, which is enough for ASCII digits.
                String str = new String(buffer, 0, start, index - start);
                // failing on parsing str shouldn't happen
                retValue = Integer.parseInt(str);
                break;
            }
            index++;
        }

        return retValue;
    }

    /**
     * Returns the raw totals plus the app's share of total CPU time since the previous call, as
     * text with two decimals in rate. It returns null on the first call or when the system total
     * has not grown.
     */
    public static CpuDetail getCPUInfo() {
        CpuDetail cpuDetail = new CpuDetail();
        try {
            if (procStatFile == null || appStatFile == null) {
                procStatFile = new RandomAccessFile("/proc/stat", "r");
                appStatFile = new RandomAccessFile("/proc/" + ProcessUtils.getCurrentPid() + "/stat", "r");
            } else {
                procStatFile.seek(0L);
                appStatFile.seek(0L);
            }

            String procStatString = procStatFile.readLine();
            String appStatString = appStatFile.readLine();

            // The first line is "cpu" followed by two spaces, so splitting on one space leaves an
            // empty [1]; [2] to [8] are the user, nice, system, idle, iowait, irq and softirq
            // ticks.
            String procStats[] = procStatString.split(" ");
            String appStats[] = appStatString.split(" ");

            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3])
                    + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5])
                    + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);

            // Zero-based fields 13 and 14 of the process stat line are utime and stime, the ticks
            // this process spent in user and kernel mode.
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

            double sampleRate = 0;

            cpuDetail.cpuTime = cpuTime;
            cpuDetail.appTime = appTime;

            if (lastCpuTime != null || lastAppCpuTime != null) {
                // The system total must have grown so the division below has a positive
                // denominator, e.g. 100 app ticks over 400 total ticks gives 0.25, stored as
                // "0.25".
                if (lastCpuTime < cpuTime) {
                    sampleRate = (double) (appTime - lastAppCpuTime) / (double) (cpuTime - lastCpuTime);

                    try {
                        DecimalFormat dFormat = new DecimalFormat("#0.00");
                        String value = dFormat.format(sampleRate);

                        cpuDetail.rate = value;
                    } catch (Exception e) {
                        cpuDetail.rate = sampleRate + "";
                    }

                    // Both the success path and the no-growth path store the new totals, so the
                    // next call measures from this sample.
                    lastCpuTime = cpuTime;
                    lastAppCpuTime = appTime;
                } else {
                    lastCpuTime = cpuTime;
                    lastAppCpuTime = appTime;

                    cpuDetail.rate = sampleRate + "";
                    cpuDetail = null;
                }
            } else {
                lastCpuTime = cpuTime;
                lastAppCpuTime = appTime;

                cpuDetail.rate = sampleRate + "";
                cpuDetail = null;
            }
        } catch (Exception e) {
            // On an exception the object built so far is returned instead of null, possibly
            // without a rate, and the stored totals keep whatever was last written.
            ThrowableExtension.printStackTrace(e);
        }

        return cpuDetail;
    }
}
