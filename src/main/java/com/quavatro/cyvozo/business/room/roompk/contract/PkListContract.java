/*
 * Declares three view callbacks for PK list screens: PkStatusView reports status and toggle
 * changes, RankingView receives income ranking and user relation entities, and InvitingView
 * receives invited friends plus accept and decline events for single items.
 */
package com.quavatro.cyvozo.business.room.roompk.contract;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;

/**
 * PK榜单相关控件操作接口
 */

public interface PkListContract {
    public interface PkStatusView {
        public void onStatusRefresh();

        public void setPk();

        public void onStatusChanged(int status);

        public void onPkToggled(boolean isPkOpened);

    }

    /**
     * 收入排行榜, View层
     */
    public interface RankingView {
        public void setRanking(RankingEntity rankingModel);

        public void setNoData();

        public void setUserRelations(UserRelationEntity userRelationEntity);
    }

    /**
     * PK邀请通知View, View层
     */
    public interface InvitingView {
        public void setInvitingFriends(InvitingFriendsEntity invitingFriendsModel);
        public void setNoData();

        public void setPk();

        /**
         * Accept and decline identify the item by an int position rather than by an entity.
         */
        public void onInviteAccepted(int position);

        public void onInviteDeclined(int position);
    }
}
