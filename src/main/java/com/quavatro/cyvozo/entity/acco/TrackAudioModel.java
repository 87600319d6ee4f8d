package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

/**
 * The audio of an accompaniment track: its length in seconds and where to fetch it; new_url, when
 * set, is preferred over url, and has_full_url tells that the full song (not only a part) is served.
 */
public class TrackAudioModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;

    public String new_url;

    public boolean has_full_url;

    public int length;


    @Override
    public String toString() {
        return "TrackAudioModel [url=" + url + ", new_url=" + new_url + ", has_full_url=" + has_full_url
                + ", length=" + length + "]";
    }


}
