/*
 * Gson maps the JSON keys count, start and contributions onto this model. ContributorPresenter
 * takes getContributions from each response: it replaces its list on refresh and appends on load
 * more. Each ContributionsBean carries an int contribution that ContributorListAdapter prints, an
 * int hide, and a UserModel that the adapter allows to be null.
 */
package com.quavatro.cyvozo.business.room.bottomvp.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class ContributorItemModel extends BaseModel{
    @SerializedName("count")
    private int count;
    @SerializedName("start")
    private int start;
    @SerializedName("contributions")
    private List<ContributionsBean> contributions;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<ContributionsBean> getContributions() {
        return contributions;
    }

    public void setContributions(List<ContributionsBean> contributions) {
        this.contributions = contributions;
    }

    /**
     * One list row, which ContributorListAdapter renders as the contribution count plus the user's
     * nickname, level icon and portrait.
     */
    public static class ContributionsBean extends  BaseModel{

        @SerializedName("hide")
        private int hide;
        @SerializedName("contribution")
        private int contribution;
        @SerializedName("user")
        private UserModel user;

        public int getContribution() {
            return contribution;
        }

        public void setContribution(int contribution) {
            this.contribution = contribution;
        }

        public int getHide() {
            return hide;
        }

        public void setHide(int hide) {
            this.hide = hide;
        }

        public UserModel getUser() {
            return user;
        }

        public void setUser(UserModel user) {
            this.user = user;
        }
    }
}
