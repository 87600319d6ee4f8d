package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * the engine's options.
 */
public class SonicConfig {

    public static class Builder {

        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
