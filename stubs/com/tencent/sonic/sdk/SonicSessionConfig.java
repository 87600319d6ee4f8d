package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * a session's options.
 */
public class SonicSessionConfig {

    boolean supportLocalServer;

    public static class Builder {

        private final SonicSessionConfig target = new SonicSessionConfig();

        public Builder setSupportLocalServer(boolean enable) {
            target.supportLocalServer = enable;
            return this;
        }

        public SonicSessionConfig build() {
            return target;
        }
    }
}
