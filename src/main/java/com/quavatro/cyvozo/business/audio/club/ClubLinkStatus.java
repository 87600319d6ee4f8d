/*
 * Process-wide holder of one int link status, created lazily through the holder class.
 * AudioClubPresenter.setLinkState writes it each time its link state changes.
 */
package com.quavatro.cyvozo.business.audio.club;

public class ClubLinkStatus {
    private int status;

    private static class InstanceHolder {
        private static final ClubLinkStatus INSTANCE = new ClubLinkStatus();
    }

    public static ClubLinkStatus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ClubLinkStatus() {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isStatusOne() {
        return this.status == 1;
    }

    /**
     * Status 2 is the value of AudioClubPresenter.STATE_LINKED.
     */
    public boolean isStatusTwo() {
        return this.status == 2;
    }
}
