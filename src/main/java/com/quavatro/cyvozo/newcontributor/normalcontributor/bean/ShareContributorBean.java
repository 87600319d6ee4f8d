/*
 * Carries one contributor entry for sharing: a contributor type string, a user model, a gift
 * contributor list model, an optional share URL and a flag for whether the entry is the viewer's
 * own. Four constructors fill different subsets of these fields, and the setters can change any
 * field afterwards.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.bean;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so serializing an instance fails unless the
 * user model and gift list model objects it holds are serializable too.
 */
public class ShareContributorBean implements ProguardKeep, Serializable{

    private String contributorType;
    private UserModel userModel;
    private GiftContributorListModel giftContributorListModel;
    private String shareUrl;
    /**
     * Defaults to false when a constructor does not take it.
     */
    private boolean isMySelf;

    public boolean isMySelf() {
        return isMySelf;
    }

    /**
     * Because the field and getter are both named isMySelf, bean tools see the property as
     * "mySelf", which is why the setter is setMySelf.
     */
    public void setMySelf(boolean mySelf) {
        isMySelf = mySelf;
    }

    public String getContributorType() {
        return contributorType;
    }

    public void setContributorType(String contributorType) {
        this.contributorType = contributorType;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public GiftContributorListModel getGiftContributorListModel() {
        return giftContributorListModel;
    }

    public void setGiftContributorListModel(GiftContributorListModel giftContributorListModel) {
        this.giftContributorListModel = giftContributorListModel;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Leaves isMySelf false.
     */
    public ShareContributorBean(String contributorType, UserModel userModel, GiftContributorListModel giftContributorListModel, String shareUrl) {
        this.contributorType = contributorType;
        this.userModel = userModel;
        this.giftContributorListModel = giftContributorListModel;
        this.shareUrl = shareUrl;
    }

    /**
     * Leaves every reference null and isMySelf false.
     */
    public ShareContributorBean() {
    }

    /**
     * Leaves shareUrl null.
     */
    public ShareContributorBean(String contributorType, UserModel userModel, GiftContributorListModel giftContributorListModel, boolean isMySelf) {
        this.contributorType = contributorType;
        this.userModel = userModel;
        this.giftContributorListModel = giftContributorListModel;
        this.isMySelf = isMySelf;
    }
    /**
     * The only constructor that sets all five fields.
     */
    public ShareContributorBean(String contributorType, UserModel userModel, GiftContributorListModel giftContributorListModel, String shareUrl,boolean isMySelf) {
        this.contributorType = contributorType;
        this.userModel = userModel;
        this.giftContributorListModel = giftContributorListModel;
        this.shareUrl = shareUrl;
        this.isMySelf = isMySelf;
    }
}
