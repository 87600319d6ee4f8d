/*
 * Serializable track description grouping an id and name with audio, lyric and singer parts; the
 * id is the value AccoModel compares and hashes on.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class AccoTrackModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String name;

    public TrackAudioModel audio;
    public TrackLyricModel lyric;
    public TrackSingerModel singer;


    @Override
    public String toString() {
        return "AccoTrackModel [id=" + id + ", name=" + name + ", audio=" + audio + ", lyric=" + lyric + ", singer="
                + singer + "]";
    }


}
