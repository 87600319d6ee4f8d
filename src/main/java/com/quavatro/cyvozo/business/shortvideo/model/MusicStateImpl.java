/*
 * Keeps the music state in plain fields with no synchronization or validation; each setter simply
 * overwrites its value.
 */
package com.quavatro.cyvozo.business.shortvideo.model;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

public class MusicStateImpl implements MusicState {
    /**
     * Stays null, and offset stays 0, until a caller sets them; recording starts false as the Java
     * default.
     */
    private ShortVideoMusicModel music = null;
    private boolean recording;
    private long offset = 0;

    @Override
    public boolean isRecording() {
        return this.recording;
    }

    @Override
    public void setRecording(boolean recoding) {
        this.recording = recoding;
    }

    @Override
    public void setMusic(ShortVideoMusicModel music) {
        this.music = music;
    }

    @Override
    public ShortVideoMusicModel getMusic() {
        return this.music;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }
}
