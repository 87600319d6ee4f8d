/*
 * Event object carrying a single int, positon, which stays zero unless assigned.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

public class DelectCommentSuccessEvent {
    public int positon;
}
