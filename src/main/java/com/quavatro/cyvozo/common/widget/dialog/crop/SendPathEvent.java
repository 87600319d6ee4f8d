/*
 * Event carrying a chosen image path, posted on the default EventBus.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

public class SendPathEvent {
    public String path;

    public SendPathEvent(String path) {
        this.path = path;
    }
}
