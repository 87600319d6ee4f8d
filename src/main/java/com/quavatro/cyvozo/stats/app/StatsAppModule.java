package com.quavatro.cyvozo.stats.app;

import com.quavatro.cyvozo.mechanism.AppModule;

/**
 * The statistics module's place in ComponentManager's list. Events are reported through
 * com.quavatro.cyvozo.stats.UmengStats and the analytics SDK is set up by AppStartup, so no phase
 * needs work of its own here; it runs in the main process only, as AppModule's default says.
 */
public class StatsAppModule extends AppModule {
}
