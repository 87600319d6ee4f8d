/*
 * Plain holder for a video's duration, rotation, bit rate and dimensions, all as ints.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

public class SHortVideoInfo {

    public int duration;
    public int rotation;
    public int bitRate;
    public int videoHeight;
    public int videoWidth;
}
