package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * sessions keep no cache and
 * serve nothing locally, so a page always loads from the network through its client.
 */
public class SonicEngine {

    private static SonicEngine sInstance;

    private final SonicRuntime runtime;

    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return sInstance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicEngine(runtime, config);
        }
        return sInstance;
    }

    public static synchronized SonicEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        }
        return sInstance;
    }

    public SonicRuntime getRuntime() {
        return runtime;
    }

    public SonicConfig getConfig() {
        return config;
    }

    public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        if (url == null || url.length() == 0) {
            return null;
        }
        return new SonicSession(url, sessionConfig);
    }

    /** Nothing is cached here, so there is nothing to create ahead. */
    public boolean preCreateSession(String url, SonicSessionConfig sessionConfig) {
        return false;
    }
}
