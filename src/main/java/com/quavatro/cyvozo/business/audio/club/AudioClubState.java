/*
 * A process-wide holder for the club's last status value. isActive reports whether the stored
 * value equals AudioClubPresenter.STATE_LINKED, and setStatus overwrites it with no checks.
 */
package com.quavatro.cyvozo.business.audio.club;

public class AudioClubState {
    private AudioClubState() {
    }

    public static AudioClubState getInstance() {
        return AudioClubState.SingletonHolder.INSTANCE;
    }

    /**
     * 服务器状态
     */
    private int status;

    public void setStatus(final int status) {
        this.status = status;
    }

    public boolean isActive() {
        return status == AudioClubPresenter.STATE_LINKED;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this nested class.
     */
    private static class SingletonHolder {
        private static final AudioClubState INSTANCE = new AudioClubState();
    }

}
