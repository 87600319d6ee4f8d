package dalravex.exocrengine;

/** Stand-in for the card recognition engine of the same name (a native library no registry serves): it is never loaded here, so it finds no card. */
public final class EngineStatus {

    private EngineStatus() {
    }

    public static boolean isAvailable() {
        return EngineLoader.isLoaded();
    }
}
