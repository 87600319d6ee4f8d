/*
 * Carries a map of string parameters in params, which is null until a caller assigns it.
 */
package com.quavatro.cyvozo.mechanism.event;

import java.util.Map;

public class MapEvent {
    public Map<String, String> params;
}
