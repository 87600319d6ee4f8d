/*
 * Holds one browse history row plus any live status merged in from the network. id, uid,
 * updateTime and userInfo are filled from the database row. liveId and contribution are set by the
 * repository when a fetched status matches the uid, and otherwise keep their defaults.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class BrowseHistoryItem {

    private int uid;
    private String updateTime;
    private UserModel userInfo;
    private int id;
    private String liveId;
    private int contribution;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public UserModel getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserModel userInfo) {
        this.userInfo = userInfo;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getContribution() {
        return this.contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    /**
     * Equality rests on the row id alone, so two items with the same id but different live status
     * count as equal; hashCode returns id to stay consistent with that.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof BrowseHistoryItem)) {
                result = false;
            } else {
                BrowseHistoryItem that = (BrowseHistoryItem) o;
                if (this.getId() != that.getId()) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.getId();
    }
}
