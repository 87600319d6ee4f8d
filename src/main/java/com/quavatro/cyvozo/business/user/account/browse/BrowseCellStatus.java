/*
 * Gson-mapped, serializable record of one live status entry, carrying a user id, a live id and a
 * contribution count that are read from the JSON keys uid, liveid and contribution.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrowseCellStatus implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("liveid")
    private String liveid;
    /**
     * A primitive int, so it reads 0 when the key is absent rather than null.
     */
    @SerializedName("contribution")
    private int contribution;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public int getContribution() {
        return contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }
}
