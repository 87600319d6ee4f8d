// Stand-in for the desugar runtime's ThrowableExtension, which no registry serves: the app's code
// calls it to print a caught exception.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
