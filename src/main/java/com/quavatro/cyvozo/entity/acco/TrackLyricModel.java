/*
 * Serializable pair of a lyric type string and its URL, with a toString that prints both.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class TrackLyricModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;

    public String url;


    @Override
    public String toString() {
        return "TrackLyricModel [type=" + type + ", url=" + url + "]";
    }


}
