/*
 * Presenter shared by the host and audience sides of a multi-user link room. It holds the link
 * store, the room version, the host and guest flags and the views, and routes incoming data to
 * them. updateLiveModel seeds the store and the link view once per initialization. Score fetches,
 * mute messages and follow-relation replies then look up users in the store's links and redraw the
 * matching slot. release drops the gift callback, cancels tracked score fetches and clears the
 * initialized flag, so a later updateLiveModel can seed the room again.
 */
package com.quavatro.cyvozo.business.room.multilives.presenter;

import android.support.annotation.Px;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiFollowRelationResult;
import com.quavatro.cyvozo.business.room.multilives.link.LinkStoreImpl;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseMultiLivePresenter implements MultiLinkContract.LinkPresenter {
	//presenter 对应的多人聊天面板
	private	MultiLinkContract.LinkPanelView selectGiftView;
	//多人聊天送礼回调接口
	private	MultiLinkViewCallback sendGiftCallback;
	//当前直播间多人聊天信息
	private MultiLinkContract.LinkRoomState linkStore = new LinkStoreImpl();
	//当前的直播间版本
	private long version;
	//当前的直播间subscriptions管理
	private CompositeSubscription subscriptions = new CompositeSubscription();
	//当前房间是否包含pk/连麦信息
	private boolean multiLive = false;
	//是否初始化
	private boolean initialized = false;
	//初始化前收到的mute消息
    private ArrayList<MuteMessage> muteMessages=new ArrayList<>();
	//是否为连麦嘉宾
	private boolean guest = false;
	//是否为主播
	private boolean host = false;
    //多人聊天UI接口
    private MultiLinkContract.LinkView view;

    /**
     * Registers itself on the view before keeping it, so a null view fails here. A null liveModel
     * marks the room as not multi-live until updateLiveModel says otherwise.
     */
    public BaseMultiLivePresenter(LiveModel liveModel, MultiLinkContract.LinkView view, boolean host) {
        view.setPresenter(this);
        this.view = view;
        this.multiLive = liveModel != null ? liveModel.isMultiLive() : false;
        this.host = host;
    }
    
	/**
	 * 是否为连麦嘉宾
	 */
	@Override
    public boolean isGuest() {
        return guest;
    }
    
	
	/**
	 * 设置是否为连麦嘉宾
	 */
    public void setGuest(boolean shouldGuest) {
        guest = shouldGuest;
    }
    
	/**
	 * 获取当前版本
	 */
    @Override
    public long getVersion() {
        return version;
    }
    
	/**
	 * 设置当前版本
	 */
    public void setVersion(long version) {
        this.version = version;
    }
    
	/**
	 * 判断消息版本是否比当前版本旧
	 *
	 * @param version
	 */
    public boolean checkVersion(long version) {
        boolean result;
        // True means the message is stale. For example, with a current version of 5, a message at
        // version 3 returns true and is logged, while a message at 5 or 6 returns false.
        result = this.version > version;
        if (result) {
            Logger.infoRecord(true, "MultiLinkMessageObserver_BaseMultiLivePresenter", new Object[]{"checkVersion------version is old---CurrentVersion = " + this.version + " messageVersion =  " + version});
        }
        return result;
    }
    
	/**
	 * 设置多人聊天送礼回调接口
	 *
	 * @param iSendGiftSelectCallback
	 */
	public BaseMultiLivePresenter setSendGiftCallback(MultiLinkViewCallback iSendGiftSelectCallback) {
        this.sendGiftCallback = iSendGiftSelectCallback;
        return this;
    }
    
	/**
	 * 绑定view
	 *
	 * @param selectGiftView
	 */
    public BaseMultiLivePresenter attachSelectGiftView(MultiLinkContract.LinkPanelView selectGiftView) {
        // A null panel keeps any previously attached panel. The callback is bound only when both
        // are present, so setSendGiftCallback must come before this call for the binding to
        // happen.
        if (selectGiftView != null) {
            selectGiftView.setPresenter(this);
            this.selectGiftView = selectGiftView;
        }
        if (this.sendGiftCallback != null && this.selectGiftView != null) {
            this.sendGiftCallback.bindView((View) this.selectGiftView);
        }
        return this;
    }
    
	/**
	 * 获取送礼面板
	 */
    public MultiLinkContract.LinkPanelView getSelectGiftView() {
        if (selectGiftView == null) {
            return null;
        }
        return selectGiftView;
    }
    
	/**
	 * 设置slot的初始位置
	 *
	 * @param l
	 * @param t
	 */
    public void setPosition(@Px int l, @Px int t) {
        view.setSlotPosition(l, t);
    }
    
	/**
	 * 直播间是否有连麦/pk
	 */
	@Override
	public boolean isLinking() {
        return multiLive;
    }
    
	/**
	 * 直播间结束多人聊天
	 */
    @Override
    public void stopLink() {
        sendGiftCallback.onDestroy2();
    }
    
	/**
	 * 更新当前直播间live/embarkUsers信息
	 *
	 * @param liveModel
	 * @param liveLinkModels
	 */
    public void updateLiveModel(LiveModel liveModel, List<LiveLinkModel> liveLinkModels, int isMute) {
        // This runs only until the first call with a multi-live model succeeds. A non-multi-live
        // model updates the flag but leaves initialized false, so a later call can still seed the
        // store and the view.
        if (!initialized && liveModel != null) {
            multiLive = liveModel.isMultiLive();
            if (multiLive) {
                linkStore.updateLiveAndLinks(liveModel, liveLinkModels);
                if (view != null) {
                    view.showLinkUsersAt(liveLinkModels, isMute);
                }
                // Follow relations are fetched only on the audience side and only when at least
                // one user is linked.
                if (!host && !CollectionUtils.isEmpty(liveLinkModels)) {
                    loadFollowRelations(liveLinkModels);
                }
                initialized = true;
            }
        }
    }
    
	/**
	 * 获取多人聊天房间状态
	 */
	@Override
	public MultiLinkContract.LinkRoomState getRoomState() {
        return linkStore;
    }
    
	/**
	 * 释放slot位置
	 *
	 * @param slotNum
	 */
    public void releaseSlot(int slotNum) {
        linkStore.getLinkAt(slotNum);
    }
    
	/**
	 * 加载心动值并更新指定用户所在麦位
	 *
	 * @param slotNum
	 */
	@Override
	public void sendMicCommand(String live_id, int linkUserID, int slotNum, int rank) {
        // Fetches the scores for the room and shows only the entry whose uid equals linkUserID, at
        // the slot the caller gave. The subscription is tracked so release can cancel it.
        Subscription subscription = linkStore.fetchFriendScore(live_id, rank).doOnNext(new Action1<MakeFriendAudiosScoreEvent>() {
            @Override
            public void call(MakeFriendAudiosScoreEvent event) {
                applyScoreEventToUser(event);
            }
            
            public void applyScoreEventToUser(MakeFriendAudiosScoreEvent event) {
                updateUserScore(event, linkUserID, slotNum);
            }
        }).subscribe();
        subscriptions.add(subscription);
    }
    
	/**
	 * 加载用户心动值
	 *
	 * @param live_id
	 * @param rank
	 */
    public void loadLoveScore(String live_id, int rank) {
        // Like sendMicCommand, except each score entry is drawn at the slot of the link whose user
        // has the same id.
        Subscription subscription = linkStore.fetchFriendScore(live_id, rank).doOnNext(new Action1<MakeFriendAudiosScoreEvent>() {
            @Override
            public void call(MakeFriendAudiosScoreEvent event) {
                applyScoreEventToLinks(event);
            }
            
            public void applyScoreEventToLinks(MakeFriendAudiosScoreEvent event) {
                updateLinkScores(event);
            }
        }).subscribe();
        subscriptions.add(subscription);
    }
    
	/**
	 * 更新用户心动值排行榜
	 *
	 * @param byUser
	 * @param fromUid
	 * @param slotNum
	 */
    private void updateUserScore(MakeFriendAudiosScoreEvent byUser, int fromUid, int slotNum) {
        if (byUser == null || CollectionUtils.isEmpty(byUser.getScore())) {
            return;
        }
        for (int i = 0; i < byUser.getScore().size(); i++) {
            MakeFriendAudiosLoveValue score = byUser.getScore().get(i);
            // There is no break, so each matching entry is drawn in turn and the last match is
            // what remains visible.
            if (score.getUid() == fromUid) {
                view.showLoveValue(slotNum, score);
                view.showRankList(slotNum, score.getRankList());
            }
        }
    }
    
	/**
	 * 更新实时排行
	 *
	 * @param byRank
	 */
    public void updateLinkScores(MakeFriendAudiosScoreEvent byRank) {
        if (byRank == null || CollectionUtils.isEmpty(byRank.getScore())) {
            return;
        }
        for (int i = 0; i < byRank.getScore().size(); i++) {
            MakeFriendAudiosLoveValue score = byRank.getScore().get(i);
            // The links are read again for every score entry. Entries whose uid matches no linked
            // user draw nothing, and only the first link with a matching user id is updated.
            List<LiveLinkModel> linkModels = getRoomState().getLinks();
            if (!CollectionUtils.isEmpty(linkModels)) {
                LiveLinkModel find;
                for (int j = 0; j < linkModels.size(); j++) {
                    find = linkModels.get(j);
                    if (find.getLinkUserId() == score.getUid()) {
                        view.showLoveValue(find.slot, score);
                        view.showRankList(find.slot, score.getRankList());
                        break;
                    }
                }
            }
        }
    }
    
	/**
	 * 记录/切换多人聊天信息状态
	 *
	 * @param isHost
	 * @param numId
	 * @param slot
	 */
	@Override
	public void reportLinkState(boolean isHost, String numId, long broadcasterId, int slot) {
		//请求麦位信息
        getRoomState().requestLink(isHost, numId, broadcasterId, slot);
		//通知送礼回调
        if (sendGiftCallback != null) {
            // The callback is told to show after the store request, and only if a callback is set.
            sendGiftCallback.onShow();
        }
    }
    
	/**
	 * 麦位操作
	 *
	 * @param extraParam：多人聊天麦位信息
	 * @param isActivity：是否以主播样式展示面板
	 */
	@Override
	public void applyLinkRequest(ReqExtraParam extraParam, boolean isActivity) {
        // With isActivity true, the full panel is shown with all links. Otherwise a single detail
        // is shown: the store's current link for a host request, or the link at
        // extraParam.link_num for anyone else.
        if (extraParam != null) {
            //获取MultiLinkContract.LinkPanelView
            MultiLinkContract.LinkPanelView linkPanel = getSelectGiftView();
            if (linkPanel != null) {
                if (isActivity) {
                    linkPanel.showPanel(extraParam, getRoomState().getLiveModel(), linkStore.getLinks());
                } else {
                    if (extraParam.isHost) {
                        linkPanel.showLinkDetail(linkStore.getCurrentLink(), getRoomState().getLiveModel());
                    } else {
                        linkPanel.showLinkDetail(linkStore.getLinkBySlot(extraParam.link_num), getRoomState().getLiveModel());
                    }
                }
            }
            //多人聊天房间请求更新/要求回调callback
            if (this.sendGiftCallback != null) {
                // The store request and the hiding of the callback both depend on the callback
                // being set. Without a callback, the panel is shown but no link request is sent.
                getRoomState().requestLink(extraParam.isHost, extraParam.link_id, extraParam.rcv, extraParam.link_num);
                this.sendGiftCallback.onHide();
            }
        }
    }
    
	/**
	 * 释放资源
	 */
	public void release() {
        sendGiftCallback = null;
        // clear() cancels pending score fetches but keeps the composite usable, so score fetches
        // started after release() still deliver.
        subscriptions.clear();
        // Clearing these flags lets the next updateLiveModel seed the store and the view again.
        initialized = false;
        guest = false;
        releaseViews();
    }
    
	/**
	 * 刷新多人聊天房间
	 */
    private void releaseViews() {
        // The store and the link view are each refreshed when present, returning the room display
        // to its reset state.
        if (linkStore != null) {
            linkStore.refreshLinks();
        }
        if (view != null) {
            view.refreshView();
        }
    }
    
	/**
	 * 添加多人聊天mute
	 *
	 * @param muteMessage
	 */
    public void onMuteMessage(MuteMessage muteMessage) {
        // Messages that arrive before initialization are also kept in muteMessages. Processing
        // still continues below, against whatever links the store holds.
        if (!initialized) {
            muteMessages.add(muteMessage);
        }
        if (muteMessage == null || linkStore == null) {
            return;
        }
        // The store's current link is checked first. Otherwise the first link whose user id equals
        // op_uid gets the mute state, and later duplicates are ignored.
        LiveLinkModel currentLink = linkStore.getCurrentLink();
        if (currentLink != null && currentLink.user != null && currentLink.user.id == muteMessage.op_uid) {
            int slot = currentLink.slot;
            view.updateSlotState(slot, muteMessage.mute);
        } else {
            if(linkStore.getLinks()!=null){
                int links = linkStore.getLinks().size();
                if (links>0) {//查看连麦用户信息
                    for (LiveLinkModel link : linkStore.getLinks()) {
                        if (link != null && link.user != null && link.user.id == muteMessage.op_uid) {
                            int slot = link.slot;
                            view.updateSlotState(slot, muteMessage.mute);
                            return;
                        }
                    }
                }
            }

        }
    }
    
	/**
	 * 显示进场view
	 */
    public void showEnterView(MultiLinkEnterView enterView, ViewGroup contentView) {
        if (view != null) {
            view.attachEnterView(enterView, contentView);
        }
    }
    
    @Override
    public int getLinkSlot(){
        // The slot count is the number of video views the link view holds.
        return view.getVideoViewCount();
    }
    /**
     * 关注数据信息处理
     *
     * @param liveLinkModels 关注用户数据信息
     */
    public void loadFollowRelations(final List<LiveLinkModel> liveLinkModels) {
        if(!CollectionUtils.isEmpty(liveLinkModels)) {
            // Joins the link user ids with commas and no trailing comma. For example, users 11, 22
            // and 33 become "11,22,33".
            String user_ids = "";
            for (int i = 0; i < liveLinkModels.size(); i++) {
                LiveLinkModel liveLinkModel = liveLinkModels.get(i);
                if (i == liveLinkModels.size() - 1)
                    user_ids += liveLinkModel.getLinkUserId();
                else
                    user_ids += liveLinkModel.getLinkUserId() + ",";
            }
            MultiLinkNetManager.getFollowRelations(new HttpCallback() {
                @Override
                public void onSuccess(BaseHttpResponse baseHttpResponse) {
                    // The generic response is cast to a follow-relation response before it is
                    // handled.
                    handleFollowRelations((ObjectResponse<MultiFollowRelationResult>) baseHttpResponse);
                }

                public void handleFollowRelations(ObjectResponse<MultiFollowRelationResult> rsp) {
                    if (rsp != null && rsp.getData() != null) {
                        MultiFollowRelationResult multi = rsp.getData();
                        List<MultiFollowRelationResult.FollowRelationEntity> relations = multi.relations;
                        if (relations != null && relations.size() > 0) {
                            for (MultiFollowRelationResult.FollowRelationEntity entity : relations) {
                                for (LiveLinkModel linkModel : liveLinkModels) {
                                    // A link user counts as followed when the relation is
                                    // "following" or "mutual". The flag is set on the list passed
                                    // in, so the caller's models change in place.
                                    if (entity.user.id == linkModel.getLinkUserId() && !TextUtils.isEmpty(entity.relation) && ("following".equals(entity.relation) || "mutual".equals(entity.relation))) {
                                        linkModel.isFollow = true;
                                    }
                                }
                            }
                            // The view is redrawn only when at least one relation came back.
                            view.showLinkUsers(liveLinkModels);
                        }
                    }

                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    // On failure the error is only logged, and the links keep their current follow
                    // flags.
                    Logger.infoRecord(true, "MultiLinkMessageObserver getFollowRelation fail code = " + errCode + " msg = " + errMsg, new Object[0]);
                }
            }, user_ids).subscribe();

        }


    }
}
