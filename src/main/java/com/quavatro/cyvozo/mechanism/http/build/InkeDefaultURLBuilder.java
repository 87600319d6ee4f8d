package com.quavatro.cyvozo.mechanism.http.build;

/**
 * The URL builder that most param classes name: the app's InkeURLBuilder (host-table URLs,
 * common params, cache key, two retries), under the name those classes use.
 */
public class InkeDefaultURLBuilder extends InkeURLBuilder {
}
