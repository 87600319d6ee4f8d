/*
 * Adds the host side of linked-mic handling on top of AbstractLinkObserver. A direct event
 * accepted by LinkEventMatcher.isGuessGrab becomes a GrabMicMessage carrying err, content, slt and
 * version. The pushed types "scs" and "ecs", which the base class leaves unmatched, both report
 * their "adr" through onStreamAddressChanged. This class ignores all other events and types.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkEventMatcher;
import com.quavatro.cyvozo.business.room.link.msg.GrabMicMessage;

import org.json.JSONObject;

public class HostLinkObserver extends AbstractLinkObserver {
    private HostLinkEventListener hostListener;

    @Override
    public void setListener(LinkMicEventListener linkMicEventListener) {
        super.setListener(linkMicEventListener);
        // Throws ClassCastException if the listener is not a HostLinkEventListener, after the base
        // field has already been set.
        this.hostListener = (HostLinkEventListener) linkMicEventListener;
    }

    @Override
    public void handleEventMessage(String event, JSONObject json) {
        if (json != null) {
            int err = -1;
            JSONObject baseJson = json.optJSONObject("b");
            String content = null;
            if (baseJson != null) {
                err = baseJson.optInt("err", -1);
                content = baseJson.optString("c", null);
            }
            if (LinkEventMatcher.isGuessGrab(event)) {
                Logger.infoRecord(true, "BaseLinkObserver 主播邀请了连麦， event : %s json : %s", event, json.toString());
                // slt and version default to 0 when absent, while err defaults to -1 through the
                // "b" fallback above.
                int slt = json.optInt("slt");
                long version = json.optLong("version");
                if (this.hostListener != null) {
                    GrabMicMessage grabMicMessage = new GrabMicMessage(err, content);
                    grabMicMessage.errorCode = err;
                    grabMicMessage.msg = content;
                    grabMicMessage.slt = slt;
                    grabMicMessage.version = version;
                    this.hostListener.onGrabMic(grabMicMessage);
                }
            }
        }
    }

    @Override
    public void handleTypedMessage(String type, JSONObject jsonObject) {
        if (jsonObject != null) {
            // "scs" and "ecs" reach the same callback with the item's "adr", an empty string when
            // absent, so the listener cannot tell from the call which type arrived.
            if ("scs".equalsIgnoreCase(type)) {
                Logger.infoRecord(true, "BaseLinkObserver 主播上麦非连麦流切换连麦流， type : %s json : %s", type, jsonObject.toString());
                String adr = jsonObject.optString("adr");
                if (this.hostListener != null) {
                    this.hostListener.onStreamAddressChanged(adr);
                }
            } else if ("ecs".equalsIgnoreCase(type)) {
                Logger.infoRecord(true, "BaseLinkObserver 所有观众都下麦主播连麦流切非连麦流， type : %s json : %s", type, jsonObject.toString());
                String adr = jsonObject.optString("adr");
                if (this.hostListener != null) {
                    this.hostListener.onStreamAddressChanged(adr);
                }
            }
        }
    }
}
