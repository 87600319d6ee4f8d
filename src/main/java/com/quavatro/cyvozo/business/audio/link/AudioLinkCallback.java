/*
 * Single callback reporting a change in audio link status, carrying text, codes, an index and ids.
 */
package com.quavatro.cyvozo.business.audio.link;

public interface AudioLinkCallback {
    void onLinkStatusChanged(String text, int code, String message, int index, long id, String extra);
}
