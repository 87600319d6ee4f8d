package dalravex.exocrengine;

import android.content.Context;

/** Stand-in for the card recognition engine of the same name (a native library no registry serves): it is never loaded here, so it finds no card. */
public final class EngineLoader {

    private EngineLoader() {
    }

    public static boolean load(Context context) {
        return false;
    }

    public static void unload() {
    }

    public static boolean isLoaded() {
        return false;
    }
}
