/*
 * Installs LeakCanary through reflection, so nothing here refers to that library's types directly;
 * reflective failures are printed and swallowed. initLeakCanary installs only when
 * isMemoryLeakPublicServer holds and the process is not LeakCanary's heap-analysis process.
 */
package com.quavatro.cyvozo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Application;

public class LeakCanaryHelper {

    public static void initLeakCanary(Application app) {
        if(isMemoryLeakPublicServer()) {
            if(!isInAnalyzerProcess(app)) {
                // This process is dedicated to LeakCanary for heap analysis.
                // You should not init your app in this process.
                installLeakCanary(app);
            }
        }
    }

    private static boolean isMemoryLeakPublicServer() {
        // Compares two different string constants, so it returns false and initLeakCanary does
        // nothing.
        return "inkepublicServer".equals("memoryLeakPublicServer");
    }

    private static void installLeakCanary(Application app) {
        try {
            invokeStatic("com.squareup.leakcanary.LeakCanary", "install", new Object[]{app});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static boolean isInAnalyzerProcess(Application app) {
        boolean in = false;
        try {
            in = (boolean) invokeStatic("com.squareup.leakcanary.LeakCanary", "isInAnalyzerProcess", new Object[]{app});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return in;
    }

    public static Object invokeStatic(String clazz, String method, Object[] args) throws Exception {
        Class clz = Class.forName(clazz);
        // Parameter types come from each argument's runtime class, so getMethod needs a public
        // static method declared with exactly those classes; a null argument throws
        // NullPointerException here.
        Class[] argsCls = new Class[args.length];
        for (int i = 0, j = args.length; i < j; i++) {
            argsCls[i] = args[i].getClass();
        }
        return clz.getMethod(method, argsCls).invoke(null, args);
    }

}
