/*
 * Declares the interfaces that split multi-guest mic linking in a live room into views, a
 * presenter and a room-state holder. Both LinkPanelView and LinkView receive a LinkPresenter
 * through setPresenter. The presenter exposes a LinkRoomState through getRoomState. That state
 * holds the current LiveModel and a list of LiveLinkModel entries, which can be looked up by list
 * position or by slot number. LinkMicListener and LinkStateView are the callback sides that report
 * mute, rank, love-value, slot and link-status changes. fetchFriendScore returns an rx Observable
 * rather than a value, so callers must subscribe to receive the score event.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.support.annotation.Px;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

import rx.Observable;

public interface MultiLinkContract {

    public interface LinkMicListener {
        int getMute();

        List<MakeFriendRankModel> getRankList();

        void onLinkUser(LiveLinkModel liveLinkModel);

        void onLoveValue(MakeFriendAudiosLoveValue loveValue);

        void onMessageText(String text);

        void onRankList(List<MakeFriendRankModel> rankList);

        void onSlotChanged(int slot);

        void setSlotSize(@Px int width, @Px int height);
    }

    public interface LinkPanelView {
        boolean isPanelShowing();

        void setPresenter(LinkPresenter linkPresenter);

        void showLinkDetail(LiveLinkModel liveLinkModel, LiveModel liveModel);

        void showPanel(ReqExtraParam reqExtraParam, LiveModel liveModel, List<LiveLinkModel> links);
    }

    public interface LinkPresenter {
        void applyLinkRequest(ReqExtraParam reqExtraParam, boolean enable);

        LinkRoomState getRoomState();

        long getVersion();

        int getLinkSlot();

        boolean isGuest();

        boolean isLinking();

        /**
         * Takes the same four arguments, in the same order, as LinkRoomState.requestLink.
         */
        void reportLinkState(boolean state, String content, long time, int slot);

        void sendMicCommand(String command, int slot, int value, int type);

        void stopLink();
    }

    public interface LinkRoomState {
        void addLink(LiveLinkModel liveLinkModel);

        void clearLinks();

        /**
         * Tests a slot number against a caller-supplied array of slots, so it does not have to
         * consult the stored links.
         */
        boolean containsSlot(int[] slots, int slot);

        Observable<MakeFriendAudiosScoreEvent> fetchFriendScore(String liveId, int slot);

        ReqExtraParam getExtraParam();

        /**
         * The index here is a position in the list returned by getLinks, not a slot number; use
         * getLinkBySlot to look a link up by slot.
         */
        LiveLinkModel getLinkAt(int index);

        LiveLinkModel getLinkBySlot(int slot);

        int getLinkCount();

        LiveLinkModel getCurrentLink();

        List<LiveLinkModel> getLinks();

        LiveModel getLiveModel();

        /**
         * This is a second ReqExtraParam getter alongside getExtraParam; both return the same
         * type.
         */
        ReqExtraParam getRequestExtraParam();

        void refreshLinks();

        void removeLink(int slot);

        void requestLink(boolean state, String content, long time, int slot);

        /**
         * Takes the live model and the link list together, so both can be replaced in one call.
         */
        void updateLiveAndLinks(LiveModel liveModel, List<LiveLinkModel> links);
    }

    public interface LinkStateView {
        void resetLinks();

        void setLinkEnabled(boolean enabled);

        void setLinkStatus(int status);
    }

    public interface LinkView {
        void attachEnterView(MultiLinkEnterView multiLinkEnterView, ViewGroup viewGroup);

        List<MakeFriendRankModel> getRankListAt(int slot);

        int getVideoViewCount();

        void hideSlot(int slot);

        void refreshView();

        void setPresenter(LinkPresenter linkPresenter);

        void setSlotEmpty(int slot);

        void setSlotMuted(int slot, boolean muted);

        void setSlotPosition(int slot, int position);

        void showApplyUser(MultiLinkApplyUserEntity multiLinkApplyUserEntity);

        void showLinkUser(LiveLinkModel liveLinkModel);

        void showLinkUsers(List<LiveLinkModel> links);

        /**
         * Takes a list of links plus a slot number, unlike showLinkUsers, which takes the list
         * alone.
         */
        void showLinkUsersAt(List<LiveLinkModel> links, int slot);

        void showLoveValue(int slot, MakeFriendAudiosLoveValue loveValue);

        void showRankList(int slot, List<MakeFriendRankModel> rankList);

        void updateSlotState(int slot, int state);
    }
}
