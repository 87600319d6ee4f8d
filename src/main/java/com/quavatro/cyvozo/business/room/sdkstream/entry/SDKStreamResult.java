package com.quavatro.cyvozo.business.room.sdkstream.entry;

/**
 * One instruction to the stream SDK, as a push or a room message carries it; its type names the
 * action ("stream_action" asks the stream to act).
 */
public class SDKStreamResult {
    public String type;

    public String getType() {
        return type;
    }
}
