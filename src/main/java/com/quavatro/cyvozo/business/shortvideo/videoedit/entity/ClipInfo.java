/*
 * Plain holder for a media path with a start time and duration, all set by the constructor and
 * left public.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.entity;

public class ClipInfo {

    public String path;

    public long startTime;

    public long duration;

    public ClipInfo(String path, long startTime, long duration) {
        this.path = path;
        this.startTime = startTime;
        this.duration = duration;
    }
}
