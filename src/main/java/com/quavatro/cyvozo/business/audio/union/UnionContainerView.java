/*
 * Keeps eight seat views in a container and fills them from three lists: the linked users, the
 * seat models and the score entries that carry love values and honors. Data arrives through
 * EventBus main-thread events, which are received only while the view is attached, or through the
 * public setters. setUsersAndSeats replaces the seats and users and redraws the seat images. When
 * there are users it also asks the network for scores and redraws them, and a score response or
 * love-value event redraws them again with values and head/last labels. Seat clicks go to the
 * UnionSeatListener, and getPosition gives emoji rendering the inset rectangle of a user's seat
 * image.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.event.AudioUsersAndSeatsEvent;
import com.quavatro.cyvozo.business.audio.club.event.AudioVolumeEvent;
import com.quavatro.cyvozo.business.audio.club.event.MakeFriendLoveValueEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.union.callback.LinkUserView;
import com.quavatro.cyvozo.business.audio.union.callback.UnionSeatListener;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.render.EmojiRenderContract;
import com.quavatro.cyvozo.render.RenderUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦用户展示容器.
 */
public class UnionContainerView extends CustomBaseViewLinear implements UnionLinkUserView.OnLinkUserClickListener, EmojiRenderContract.RectProvider {

    //UI
    private List<LinkUserView> linkUserViews;//头像组
    /**
     * These fields are used only through linkUserViews, whose list order 1 to 8 is the index that
     * slotToIndex produces.
     */
    private UnionLinkUserView linkUserView1;
    private UnionLinkUserView linkUserView2;
    private UnionLinkUserView linkUserView3;
    private UnionLinkUserView linkUserView4;
    private UnionLinkUserView linkUserView5;
    private UnionLinkUserView linkUserView6;
    private UnionLinkUserView linkUserView7;
    private UnionLinkUserView linkUserView8;


    //Data
    private LiveModel liveModel;
    private List<AudioLinkInfo> linkInfos = new ArrayList<>();//正在连麦的用户列表
    private List<LinkSeatModel> linkSeats = new ArrayList<>();//连麦座位列表
    /**
     * Score entries are matched to users by uid. Each one gives a love value and an honor string,
     * of which only "head" and "last" change the display.
     */
    private List<MakeFriendAudiosLoveValue> loveValues = new ArrayList<>();

    //event callback
    private UnionSeatListener eventListener;


    /**
     * Only this constructor sets vertical orientation; the two attribute constructors do not set
     * it here.
     */
    public UnionContainerView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public UnionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a repeated attach from registering the same subscriber twice, which
        // EventBus treats as an error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // reset also empties linkUserViews and drops the listener. After a detach, every refresh,
        // volume or mute update finds no views and does nothing until initViews fills the list
        // again.
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_container_layout;
    }

    public void setUnionContainerEventListener(UnionSeatListener iUnionContainerEventListener) {
        this.eventListener = iUnionContainerEventListener;
    }

    /**
     * Each view is added in slot order, so list position i serves dis_slt i+1. The closing
     * refreshLinkUsers runs on empty data, which clears all eight seats and sets their labels to
     * 0.
     */
    @Override
    protected void initViews() {
        linkUserViews = new ArrayList<>();
        linkUserView1 = (UnionLinkUserView) findViewById(R.id.linkUserView1);
        linkUserView1.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView1);

        linkUserView2 = (UnionLinkUserView) findViewById(R.id.linkUserView2);
        linkUserView2.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView2);

        linkUserView3 = (UnionLinkUserView) findViewById(R.id.linkUserView3);
        linkUserView3.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView3);

        linkUserView4 = (UnionLinkUserView) findViewById(R.id.linkUserView4);
        linkUserView4.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView4);

        linkUserView5 = (UnionLinkUserView) findViewById(R.id.linkUserView5);
        linkUserView5.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView5);

        linkUserView6 = (UnionLinkUserView) findViewById(R.id.linkUserView6);
        linkUserView6.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView6);

        linkUserView7 = (UnionLinkUserView) findViewById(R.id.linkUserView7);
        linkUserView7.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView7);

        linkUserView8 = (UnionLinkUserView) findViewById(R.id.linkUserView8);
        linkUserView8.setiClickLinkUserView(this);
        linkUserViews.add(linkUserView8);

        refreshLinkUsers();
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * Turns off the speaking status of every seat, then empties the view list and all three data
     * lists and removes the listener. The seat views keep whatever user they last showed.
     */
    public void reset() {
        //reset linkUserViews
        for (LinkUserView linkUserView : linkUserViews) {
            linkUserView.setStatus(false);
        }

        if (linkUserViews != null && !linkUserViews.isEmpty()) {
            linkUserViews.clear();
        }

        if (!linkInfos.isEmpty()) {
            linkInfos.clear();
        }

        if (!linkSeats.isEmpty()) {
            linkSeats.clear();
        }

        if (!loveValues.isEmpty()) {
            loveValues.clear();
        }

        this.eventListener = null;
    }

    /**
     * 刷新头像展示.
     */
    private void refreshLinkUsers() {
        // Works in two passes. The first puts each user whose u is set into view dis_slt - 1 with
        // its love value, and records which views hold the "head" and "last" honors. The second
        // sets label 1 for head, 2 for last and 0 otherwise, and clears every view no user filled.
        // Example: users at dis_slt 2 and 5 fill views 1 and 4, and views 0, 2, 3, 5, 6 and 7 get
        // setLinkInfo(null).
        if (linkInfos != null && linkUserViews != null && !linkUserViews.isEmpty()) {
            //默认什么也不显示
            int headIndex = -1;
            int lastIndex = -1;
            final boolean[] refresh = new boolean[linkUserViews.size()];//判断是否需要把连麦用户更新到指定位置
            int numberOfUsers = linkInfos.size();
            for (int i = 0; i < numberOfUsers; i++) {
                if (linkInfos.get(i).u == null) {//连麦用户列表出现空的用户数据
                    continue;
                }

                //根据linkUser的disSlot更新该用户显示的位置
                int index = slotToIndex(linkInfos.get(i).dis_slt);
                // A user whose slot falls outside 1 to the number of views is skipped and shown
                // nowhere.
                if (index >= 0 && index < linkUserViews.size()) {
                    LinkUserView linkUserView = linkUserViews.get(index);
                    linkUserView.setLinkInfo(linkInfos.get(i));
                    linkUserView.setLinkValueText(loveValueOf(linkInfos.get(i)));
                    refresh[index] = true;

                    //设置标记
                    String honor = honorOf(linkInfos.get(i));
                    // honorOf returns an empty string when no score entry matches, and that
                    // matches neither honor. If two users carry the same honor, the later one in
                    // linkInfos gets the label.
                    if (honor != null) {
                        if (honor.equals("head")) {
                            headIndex = index;
                        } else if (honor.equals("last")) {
                            lastIndex = index;
                        }
                    }
                }
            }

            //设置标记
            for (int i = 0; i < linkUserViews.size(); i++) {
                if (i == headIndex) {
                    linkUserViews.get(i).setLabel(1);
                } else {
                    if (i == lastIndex) {
                        linkUserViews.get(i).setLabel(2);
                    } else {
                        linkUserViews.get(i).setLabel(0);
                    }
                }

                if (!refresh[i]) {
                    linkUserViews.get(i).setLinkInfo(null);
                }

            }//for

        }//if
    }

    /**
     * 服务端的disSlot从1开始, 对应展示位置的索引为disSlot-1.
     */
    private int slotToIndex(int disSlot) {
        // Example: dis_slt 1 gives index 0, while dis_slt 0 gives -1, which every caller rejects
        // with its range check.
        int resultIndex = disSlot - 1;

        return resultIndex;
    }

    /**
     * View i gets the self value of the seat model whose dis_slt is i+1, or 0 when no seats are
     * loaded or none matches.
     */
    private void refreshSeatImages() {

        if (CollectionUtils.isEmpty(linkUserViews)) {
            return;
        }

        int viewSize = linkUserViews.size();

        for (int i = 0; i < viewSize; i++) {
            LinkUserView view = linkUserViews.get(i);
            if (view != null) {
                int disSlot = i+1;
                int seatIndex = seatIdForSlot(disSlot);
                IKLog.debug("refreshPositionImage dis_slot:%s:seat:%s", i, seatIndex);
                view.setSeat(seatIndex);
            }
        }
    }

    /**
     * The first non-null seat with a matching dis_slt wins, and null entries are skipped.
     */
    private int seatIdForSlot(int slot) {
        if (CollectionUtils.isEmpty(linkSeats)) {
            return 0;
        }
        int seatSize = linkSeats.size();
        for (int i = 0; i < seatSize; i++) {
            LinkSeatModel model = linkSeats.get(i);
            if (model == null) {
                continue;
            }

            if (model.dis_slt == slot) {
                return model.self;
            }

        }
        return 0;
    }

    /**
     * A matching score entry overwrites the user's love_value, so the value stays on the
     * AudioLinkInfo even after loveValues is replaced. With no match, the last stored love_value
     * is returned.
     */
    private int loveValueOf(AudioLinkInfo audioLinkInfo) {
        for (MakeFriendAudiosLoveValue value : loveValues) {
            if (value.getUid() == audioLinkInfo.u.id) {
                audioLinkInfo.love_value = value.getScore();
                return audioLinkInfo.love_value;
            }
        }

        return audioLinkInfo.love_value;
    }

    /**
     * The honor of the first entry with the same uid is passed on unchanged, so the caller still
     * checks it for null.
     */
    private String honorOf(AudioLinkInfo audioLinkInfo) {
        for (MakeFriendAudiosLoveValue value : loveValues) {
            if (value.getUid() == audioLinkInfo.u.id) {
                String honor = value.getHonor();
                return honor;
            }
        }

        return "";
    }

    //---------------------------------------------------------------------------//
    //头像事件回调 START:
    //---------------------------------------------------------------------------//

    @Override
    public void onHeadClick(AudioLinkInfo audioLinkInfo, int type) {
        if (eventListener != null) {
            eventListener.onHeadClick(audioLinkInfo, type);
        }
    }

    @Override
    public void onInfoClick(AudioLinkInfo audioLinkInfo) {
        if (eventListener != null) {
            eventListener.onInfoClick(audioLinkInfo);
        }
    }

    @Override
    public void onEmptyClick(int position) {
        // An empty seat is reported to the listener as a seat click, using the position the seat
        // view supplied.
        if (eventListener != null) {
            eventListener.onSeatClick(position);
        }
    }

    //---------------------------------------------------------------------------//
    //头像事件回调:(END)
    //---------------------------------------------------------------------------//
    public void onEventMainThread(AudioUsersAndSeatsEvent event) {
        setUsersAndSeats(event.users, event.seats);
    }

    public void setUsersAndSeats(List<AudioLinkInfo> linkInfos, List<LinkSeatModel> seats) {
        //同时需更新座位展示
        setLinkSeats(seats);
        refreshSeatImages();

        if (CollectionUtils.isEmpty(linkInfos)) {
            this.linkInfos.clear();
            refreshLinkUsers();
        } else {
            this.linkInfos.clear();
            this.linkInfos.addAll(linkInfos);
            // The score request is asynchronous. The refresh below draws with the previous
            // loveValues and each user's stored love_value, and setLoveValues redraws when the
            // response arrives.
            getScoreList(); // 拿到用户信息再刷新
            refreshLinkUsers();
        }
    }

    private void setLinkSeats(List<LinkSeatModel> seats) {
        this.linkSeats.clear();
        // seats must not be null, because addAll throws on a null collection.
        this.linkSeats.addAll(seats);
    }

    public void onEventMainThread(AudioVolumeEvent event) {
        updateVolume(event.info, event.volume);
    }

    /**
     * Finds the user by uid in linkInfos and lights the seat only when the user is not muted (mute
     * != 1) and the volume is above 50. For example, volume 60 lights it and 50 turns it off. If
     * the user's slot has no view, the search ends with nothing changed.
     */
    public void updateVolume(AudioLinkInfo info, int volume) {
        for (int i = 0; i < linkInfos.size(); i++) {
            if (linkInfos.get(i).u != null && linkInfos.get(i).u.id == info.u.id) {
                int index = slotToIndex(linkInfos.get(i).dis_slt);
                if (index < 0 || index >= linkUserViews.size()) {
                    break;
                }
                if (linkInfos.get(i).mute == 1) {
                    linkUserViews.get(index).setStatus(false);
                } else {
                    if (volume > 50) {
                        linkUserViews.get(index).setStatus(true);
                    } else {
                        linkUserViews.get(index).setStatus(false);
                    }
                }

                break;
            }
        }
    }

    public void onEventMainThread(UserMuteEvent event) {
        updateUserMute(event.uid, event.mute);
    }

    /**
     * One linked user's mute state changed: the seat showing that user follows it.
     */
    public void updateLinkUser(AudioLinkInfo info, int mute) {
        if (info != null && info.u != null) {
            updateUserMute(info.u.id, mute);
        }
    }

    /**
     * Matches on the user each view is showing rather than on linkInfos, so a user not on any seat
     * is ignored. Only the first matching view is updated.
     */
    private void updateUserMute(int uid, int mute) {
        for (LinkUserView viewPresenter : linkUserViews) {
            if (viewPresenter.getLinkInfo() != null && viewPresenter.getLinkInfo().u.id == uid) {
                viewPresenter.setMute(mute);
                break;
            }
        }
    }

    /**
     * liveModel must be set before this runs, since its id is read when the request is built. On
     * failure the current love values and seat display stay as they are.
     */
    private void getScoreList() {
        IKLog.info("ClubLogger_AudioClubMessageObserve getScoreList--->");
        LiveNetManager.getMakeFriendAudiosScore(new HttpCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                onScoreResponse((BeanResponse) response);
            }

            @Override
            public void onFail(int code, String msg) {
                // 获取数据失败, 仍然可以显示麦位
            }

            /**
             * 获取完成后回调.
             */
            public void onScoreResponse(BeanResponse<MakeFriendAudiosScoreEvent> rsp) {
                if (rsp.getData() != null) {
                    setLoveValues(rsp.getData().getScore());
                }
            }

        }, liveModel.id, UserManager.getInstance().getUid()).subscribe(new DefaultSubscriber("MakeFriendContainerView-->getScoreList"));



    }

    //---------------------------------------------------------------------------//
    //头像的情侣值/勋章展示
    //---------------------------------------------------------------------------//
    //EventBus BEGIN //


    public void onEventMainThread(MakeFriendLoveValueEvent event) {
        setLoveValues(event.loveValues);
    }

    /**
     * Replaces the whole list. A null argument clears it, which removes all honors, while love
     * values already written onto users stay.
     */
    public void setLoveValues(List<MakeFriendAudiosLoveValue> loveValues) {
        this.loveValues.clear();
        if (loveValues != null) {
            this.loveValues.addAll(loveValues);
        }
        IKLog.info("ClubLogger_AudioClubMessageObserve update love--->" + this.loveValues.size() + "    " + this.loveValues.toString());
        refreshLinkUsers();
    }

    //EventBus END //

    @Override
    public Rect getPosition(int uid) {
        AudioLinkInfo mInfo = null;
        for (int i = 0; i < linkInfos.size(); i++) {
            AudioLinkInfo linkInfo = linkInfos.get(i);
            if (linkInfo != null && linkInfo.u != null && linkInfo.u.id == uid) {
                mInfo = linkInfo;
                break;
            }
        }

        if (mInfo == null) {
            return null;
        }

        int index = slotToIndex(mInfo.dis_slt);
        if (index < 0 || index >= linkUserViews.size()) {
            return null;
        }
        View mView = ((View) linkUserViews.get(index)).findViewById(R.id.linkUserPositionImage);
        if (mView == null) {
            return null;
        }

        // 取座位图片的区域, 四周各缩进6dp
        Rect linkRect = getViewRect(mView);
        int padding = (int) AndroidUnit.DP.toPx(6);
        return new Rect(linkRect.left + padding, linkRect.top + padding, linkRect.right - padding, linkRect.bottom - padding);
    }

    public Rect getViewRect(View view) {
        return RenderUtils.getRectInParent(this, view);
    }

}
