/*
 * Copies Android memory figures into plain holder objects: system RAM from
 * ActivityManager.getMemoryInfo, one process's PSS from getProcessMemoryInfo, and the heap from
 * Runtime. The two Context-based getters give up with null when the context or the ActivityManager
 * service is missing. The heap getter needs neither and always returns a filled object.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * System memory, the app's PSS and its Dalvik heap. Each getter returns null when it cannot tell.
 */
public class MemoryUtils {

    /** System RAM, in bytes. */
    public static class RamMemoryInfo {
        public long totalMem;
        public long availMem;
        public long lowMemThreshold;
        public boolean isLowMemory;
    }

    /** The app's proportional set size, in KB. */
    public static class PssInfo {
        public int totalPss;
        public int dalvikPss;
        public int nativePss;
        public int otherPss;
    }

    /** The Dalvik heap, in bytes. */
    public static class DalvikHeapMem {
        public long maxMem;
        public long freeMem;
        public long allocated;
    }

    public static RamMemoryInfo getRamMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // A fresh MemoryInfo is filled in place by getMemoryInfo; threshold is the availMem level
        // below which the system counts memory as low, and lowMemory tells whether that is the
        // case now.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        RamMemoryInfo info = new RamMemoryInfo();
        info.totalMem = memoryInfo.totalMem;
        info.availMem = memoryInfo.availMem;
        info.lowMemThreshold = memoryInfo.threshold;
        info.isLowMemory = memoryInfo.lowMemory;
        return info;
    }

    public static PssInfo getAppPssInfo(Context context, int pid) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Exactly one pid is asked for, so index 0 is the only entry that matters; a null, empty
        // or null-first result yields null instead of an object with zeros.
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return null;
        }
        Debug.MemoryInfo memoryInfo = infos[0];
        PssInfo info = new PssInfo();
        info.totalPss = memoryInfo.getTotalPss();
        info.dalvikPss = memoryInfo.dalvikPss;
        info.nativePss = memoryInfo.nativePss;
        info.otherPss = memoryInfo.otherPss;
        return info;
    }

    public static DalvikHeapMem getAppDalvikHeapMem() {
        Runtime runtime = Runtime.getRuntime();
        DalvikHeapMem heapMem = new DalvikHeapMem();
        heapMem.maxMem = runtime.maxMemory();
        heapMem.freeMem = runtime.freeMemory();
        // Heap in use is what the runtime has claimed minus what is still free inside it: with 64
        // MB claimed and 16 MB free, allocated is 48 MB; maxMem is the ceiling the heap may grow
        // to, not what it holds now.
        heapMem.allocated = runtime.totalMemory() - runtime.freeMemory();
        return heapMem;
    }
}
