/*
 * Describes mutable music selection state: a recording flag, the chosen music and a long offset.
 */
package com.quavatro.cyvozo.business.shortvideo.model;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

public interface MusicState {
    boolean isRecording();

    void setRecording(boolean recording);

    void setMusic(ShortVideoMusicModel music);

    ShortVideoMusicModel getMusic();

    void setOffset(long offset);

    long getOffset();
}
