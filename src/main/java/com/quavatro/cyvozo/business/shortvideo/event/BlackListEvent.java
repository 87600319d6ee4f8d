/*
 * Event object with one public flag, isSuccessful, which stays false until the sender sets it.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

public class BlackListEvent {
    public boolean isSuccessful;
}
