/*
 * One song entry with remote and local audio locations and a saved playback position.
 */
package com.quavatro.cyvozo.business.room.entity;

import android.text.TextUtils;

/**
 * @Descrip: 音乐item
 */

public class LiveMusicModel {
    public int id;
    public String song_name;
    public String singer;
    public String audio_url;
    public String local_path;
    public long play_posion;

    /**
     * Maps a null or empty name to "", so callers never receive null.
     */
    public String getSongName(){
        return TextUtils.isEmpty(song_name) ? "" : song_name;
    }
}
