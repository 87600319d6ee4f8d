/*
 * Event carrying a host stream's resolution string, encoder and bitrate as public fields; toString
 * renders all three on one line.
 */
package com.quavatro.cyvozo.business.room.debuglive.event;

public class LiveHostStreamStatusEvent {
    public int encoder;
    public int bitrate;
    public String resolution;

    public LiveHostStreamStatusEvent(String resolution, int encoder, int bitrate) {
        this.resolution = resolution;
        this.encoder = encoder;
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return "LiveHostStreamStatusEvent{" +
                "encoder=" + encoder +
                ", bitrate=" + bitrate +
                ", resolution='" + resolution + '\'' +
                '}';
    }
}
