package com.quavatro.cyvozo.mechanism.config;

/**
 * AppConfig under the name some classes use: the same values.
 */
public class AppConfig2 extends AppConfig {
    private AppConfig2() {
    }
}
