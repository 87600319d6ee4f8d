/*
 * Holds a JSON string exactly as given, with no parsing or checks.
 */
package com.quavatro.cyvozo.mechanism.recorder;

public class JsonPayload {

    public String json;

    public JsonPayload(String json) {
        this.json = json;
    }
}
