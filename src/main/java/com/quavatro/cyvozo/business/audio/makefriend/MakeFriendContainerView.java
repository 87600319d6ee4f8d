/*
 * Drives an audio room's eight-seat link-mic panel. setLinkInfos stores the seat list and
 * getScoreList fetches love scores, and then refreshLinkUsers binds each user to the seat view
 * chosen by its dis_slt, writes the score, marks the head and last honors and clears seats left
 * empty. A 500 ms Rx timer polls the voice power of the VideoManager, or of the VideoPlayer when
 * no manager is set, and sets speaking state on the signed-in user's seat or on the breath light.
 * EventBus handlers update scores, room-type buttons and love-value resets, but they receive
 * nothing until registerEventBus runs; setLiveModel must run before any network, click or event
 * path that reads liveModel.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import com.quavatro.cyvozo.network.http.response.BeanResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioRefreshLinkListEvent;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioHorizontalScorllTextView;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.AudioFriendChangeClassesEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.AudioFriendClassesEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.LiveUid;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendSioMessage;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiAnnouncementDialog;
import com.quavatro.cyvozo.business.room.multilives.model.LiveModelHolder;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncement;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLabel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmai;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 语音连麦容器
 */
public class MakeFriendContainerView extends CustomBaseViewLinear implements View.OnClickListener, LinkUsersListener, MakeFriendLinkUserView.LinkUserClickListener {

    private TextView announcementText;
    private AudioHorizontalScorllTextView titleText;
    private Button roomTypeButton, type1Button, type2Button;
    private ImageView changeButton;
    private MakeFriendLinkHostHeadBreathLightView breathLightView;
    private LiveModel liveModel;
    private View breathContainer;
    private VideoManager videoManager;
    private VideoPlayer videoPlayer;
    /**
     * Last self-mute state from setMuteState; the voice timer reads it so a muted user is never
     * marked as speaking.
     */
    private boolean isMuted;
    /**
     * Set by setRecord and read only by setLiveModel, where it hides every edit control whatever
     * the role, so it must be set before setLiveModel to take effect.
     */
    private boolean isRecording;
    private ImageView muteIconView;

    /**
     * Current link-mic users; the refresh and event paths change dis_slt, love_value and mute on
     * these entries in place.
     */
    private List<AudioLinkInfo> linkInfoList = new ArrayList<>();
    /**
     * Handle of the 500 ms voice-power poll; startVoiceTimer treats null or unsubscribed as no
     * timer running.
     */
    private Subscription voiceTimer;
    private AudioLinkUsersView.EmptySlotClickListener emptySlotListener;

    /**
     * Lets setLiveModel set the type buttons' visibility only on its first call, so later calls do
     * not undo what AudioFriendClassesEvent set.
     */
    private boolean needInitButtons = true;
    Boolean isShown = true;

    // 连麦位置的View的集合
    private MakeFriendLinkUserView linkUserView1, linkUserView2, linkUserView3, linkUserView4,
            linkUserView5, linkUserView6, linkUserView7, linkUserView8, myLinkUserView;

    /**
     * Seat views indexed by display slot, dis_slt 0 to 7; the array length is the bound used by
     * isValidSlot.
     */
    private MakeFriendLinkUserView[] linkUserViews = {linkUserView1, linkUserView2, linkUserView3, linkUserView4,
            linkUserView5, linkUserView6, linkUserView7, linkUserView8};

    /**
     * Scores from the last score response; updateLoveValue and getLoveHonor match them to users by
     * uid.
     */
    private List<MakeFriendAudiosLoveValue> loveValues = new ArrayList<>();
    private int pendingKickUserId; // 只是暂时记录一下 踢出某人后刷新使用
    /**
     * Handed to the user-info dialogs that showUserInfo opens.
     */
    private RoomUserInfoBaseDialog.OnUserActionListener privateChatListener;

    public MakeFriendContainerView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.make_friend_container_layout;
    }

    @Override
    protected void initViews() {
        announcementText = (TextView) findViewById(R.id.tv_announcement);
        // Viewers tap the announcement text to open the announcement dialog; setLiveModel shows
        // this text only to non-creators.
        announcementText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncement(false);
            }
        });

        changeButton = (ImageView) findViewById(R.id.change);
        // The change icon is shown only to the room creator; it calls showAnnouncement(true),
        // which posts a LiveModelHolder event instead of opening a dialog.
        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncement(true);
            }
        });

        titleText = (AudioHorizontalScorllTextView) findViewById(R.id.make_friend_title_text);

        // Each of the eight seats reports its clicks back to this container.
        linkUserView1 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView1);
        linkUserView1.setiClickLinkUserView(this);

        linkUserView2 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView2);
        linkUserView2.setiClickLinkUserView(this);

        linkUserView3 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView3);
        linkUserView3.setiClickLinkUserView(this);

        linkUserView4 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView4);
        linkUserView4.setiClickLinkUserView(this);

        linkUserView5 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView5);
        linkUserView5.setiClickLinkUserView(this);

        linkUserView6 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView6);
        linkUserView6.setiClickLinkUserView(this);

        linkUserView7 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView7);
        linkUserView7.setiClickLinkUserView(this);

        linkUserView8 = (MakeFriendLinkUserView) findViewById(R.id.linkUserView8);
        linkUserView8.setiClickLinkUserView(this);

        roomTypeButton = (Button) findViewById(R.id.btn_room_type);
        // Only the room-type button is routed through onClick; the two type buttons get no
        // listener here.
        roomTypeButton.setOnClickListener(this);

        type1Button = (Button) findViewById(R.id.tv_type1);
        type2Button = (Button) findViewById(R.id.tv_type2);

        // Draws the initial seat state; refreshLinkUsers guards against a null linkInfoList.
        refreshLinkUsers();
    }

    @Override
    public void onHeadClick(AudioLinkInfo info, int postion) {
        // A head tap on a seat with no user is handled like an empty-seat tap; otherwise it goes
        // to the user-info or gift path.
        if (info == null) {
            handleSlotClick(postion);
        } else {
            showUserInfo(info);
        }
    }

    @Override
    public void onUserInfoClick(AudioLinkInfo info) {
        // Opens the love-value list for the tapped user and passes the viewer's role code from
        // getAudienceType.
        MakeFriendLoveValueListDialog dialog = new MakeFriendLoveValueListDialog(getContext(), getAudienceType()
                , liveModel, info);
        dialog.show();
    }

    @Override
    public void onEmptyViewClick(int postion) {
        handleSlotClick(postion);
    }

    /**
     * 该接口用来定义当前链接的用户的身份
     * 1 : 直播间主播
     * 2 : 该用户为连麦用户
     * 3 : 该用户为普通观众
     *
     * @return 返回当前观众的身份
     */
    public int getAudienceType() {
        // The creator check comes first, so a creator who also holds a seat still gets 1.
        // Otherwise any entry whose user id equals the signed-in uid gives 2, and entries with a
        // null user are skipped.
        if (isLiveCreator(UserManager.getInstance().getUser())) {
            return 1;
        }
        for (int i = 0; i < linkInfoList.size(); i++) {
            if (linkInfoList.get(i).u != null && linkInfoList.get(i).u.id == UserManager.getInstance().getUid()) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Needs titleText from initViews and a non-null liveModel, because name and creator are read
     * at once.
     */
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        titleText.setText(titleText, liveModel.name);

        // Creators get the change icon and the room-type button; viewers get the announcement text
        // and no type buttons until AudioFriendClassesEvent shows them.
        if (isLiveCreator(this.liveModel.creator)) {
            changeButton.setVisibility(View.VISIBLE);
            announcementText.setVisibility(View.GONE);
            // Type-button visibility is set only on the first call; later calls change only the
            // announcement controls.
            if (needInitButtons) {
                needInitButtons = false;
                type1Button.setVisibility(View.GONE);
                type2Button.setVisibility(View.GONE);
                roomTypeButton.setVisibility(VISIBLE);
            }
        } else {
            changeButton.setVisibility(View.GONE);
            announcementText.setVisibility(View.VISIBLE);
            if (needInitButtons) {
                needInitButtons = false;
                type1Button.setVisibility(View.GONE);
                type2Button.setVisibility(View.GONE);
                roomTypeButton.setVisibility(View.GONE);
            }
        }
        // Recording overrides the role-based layout and hides every edit control, including the
        // ones shown just above.
        if (isRecording) {
            changeButton.setVisibility(View.GONE);
            type1Button.setVisibility(View.GONE);
            type2Button.setVisibility(View.GONE);
            roomTypeButton.setVisibility(View.GONE);
        }
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    /**
     * True only when userModel, liveModel and its creator are all non-null and the creator's id
     * equals the signed-in uid; userModel's own id is not compared.
     */
    protected boolean isLiveCreator(UserModel userModel) {
        if (userModel != null && liveModel != null && liveModel.creator != null) {
            return liveModel.creator.id == UserManager.getInstance().getUid();
        } else {
            return false;
        }
    }

    /**
     * Synchronized with updateSpeakingState. Muting stops the breath light at once, while unmuting
     * only hides the icon and leaves the next timer tick to restart breathing.
     */
    public synchronized void setMuteState(boolean mute) {
        isMuted = mute;
        if (mute) {
            if (breathLightView != null) {
                breathLightView.stopBreathing();
            }
            if (muteIconView != null) {
                muteIconView.setVisibility(View.VISIBLE);
            }
        } else {
            if (muteIconView != null) {
                muteIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When isPlay is false and the signed-in user holds a seat, that seat's speaking status is
     * set. In every other case the breath light is used, if present, and its visibility first
     * follows breathContainer.
     */
    public synchronized void updateSpeakingState(boolean speaking, boolean isPlay) {
        if (myLinkUserView != null && !isPlay) {
            if (speaking) {
                myLinkUserView.setStatus(true);
            } else {
                myLinkUserView.setStatus(false);
            }
        } else if (breathLightView != null) {
            breathLightView.setVisibility(breathContainer.getVisibility());
            if (speaking) {
                if (breathLightView != null) {
                    breathLightView.startBreathing();
                }
            } else {
                if (breathLightView != null) {
                    breathLightView.stopBreathing();
                }
            }
        }
    }

    /**
     * Read only by setLiveModel, so call this before setLiveModel.
     */
    public void setRecord(boolean isRecord) {
        isRecording = isRecord;
    }

    /**
     * Cancels before starting, so a new player always gets a fresh timer; the timer still prefers
     * videoManager when one is set.
     */
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
        cancelVoiceTimer();
        startVoiceTimer();
    }

    @Override
    public void setLinkInfos(List<AudioLinkInfo> list) {
        // Both branches clear the list and refresh; the empty case only skips the copy. The list
        // holds the same AudioLinkInfo objects as the caller's, and later steps change them.
        if (CollectionUtils.isEmpty(list)) {
            linkInfoList.clear();
            refreshLinkUsers();
        } else {
            linkInfoList.clear();
            linkInfoList.addAll(list);
            refreshLinkUsers();
        }

        // 刷新UserLinkListDialog
        EventBus.getDefault().post(new AudioRefreshLinkListEvent());

        // After the seats are redrawn the score request runs, and it triggers a second refresh
        // when it succeeds. Needs liveModel set.
        getScoreList();
    }

    private void getScoreList() {
        // On success the response data goes straight to the score handler, which redraws the
        // seats. Failures are ignored, and the seats keep the scores drawn from the previous score
        // list.
        LiveNetManager.getMakeFriendAudiosScore(new HttpCallback<BeanResponse<MakeFriendAudiosScoreEvent>>() {
            @Override
            public void onSuccess(BeanResponse<MakeFriendAudiosScoreEvent> rsp) {
                if (rsp.getData() != null) {
                    onEventMainThread(rsp.getData());
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        }, liveModel.id, UserManager.getInstance().getUid()).subscribe(new DefaultSubscriber("MakeFriendContainerView-->getScoreList"));
    }

    /**
     * 去寻找 linkList 哪些已结占用麦位
     * 以及自己或者下一个人要占什么地位
     */
    private int findIdleSlot(int idle, List<AudioLinkInfo> linkInfoList) {
        // Marks the slots held by entries with a valid dis_slt; entries still at -1 hold nothing.
        boolean[] dis = {false, false, false, false, false, false, false, false};
        int disIdle = -1;
        for (int i = 0; i < linkInfoList.size(); i++) {
            if (isValidSlot(linkInfoList.get(i).dis_slt)) {
                dis[linkInfoList.get(i).dis_slt] = true;
            }
        }

        // Returns the idle-th free slot counting from slot 0, or -1 when fewer slots are free.
        // Example: with slots 0 and 2 taken, idle 1 gives 1 and idle 2 gives 3; with all eight
        // taken the result is -1.
        for (int i = 0, y = 0; i < dis.length && y < idle; i++) {
            if (dis[i] == false) {
                y++;
                disIdle = i;
            }
        }
        return disIdle;
    }

    /**
     * Valid slots run from 0 to linkUserViews.length - 1, so -1 and larger values are rejected.
     */
    private boolean isValidSlot(int slot) {
        return slot >= 0 && slot < linkUserViews.length;
    }

    private void refreshLinkUsers() {
        // A null list leaves every seat as it is.
        if (linkInfoList == null) {
            return;
        }

        GeoLocation loc = GeoLocation.getInstance();
        String userLocation = loc.country;

        // Slots holding the last and the head honor; -1 means no seat gets that label.
        int lastPosition = -1;  // 排行榜中最后的id
        int firstPosition = -1;
        // Reset on each pass and set again only if the signed-in user is found in a valid slot, so
        // updateSpeakingState falls back to the breath light once the user leaves the seats.
        myLinkUserView = null;

        // Records which slots got a user on this pass; slots left false are cleared afterwards.
        boolean[] dis = {false, false, false, false, false, false, false, false};
        for (int i = 0; i < linkInfoList.size(); i++) {
            if (linkInfoList.get(i).u == null) {
                continue;
            }
            // An unplaced user takes the lowest slot that no entry holds. The slot is written
            // back, so the next unplaced user gets a different one. If all eight slots are held,
            // the value stays -1 and the user is skipped below.
            if (linkInfoList.get(i).dis_slt == -1) {
                linkInfoList.get(i).dis_slt = findIdleSlot(1, linkInfoList);
            }
            if (!isValidSlot(linkInfoList.get(i).dis_slt)) {
                continue;
            }

            MakeFriendLinkUserView view = linkUserViews[linkInfoList.get(i).dis_slt];
            if (linkInfoList.get(i).u.id == UserManager.getInstance().getUid()) {
                myLinkUserView = view;
            }

            view.bindData(linkInfoList.get(i), userLocation);
            dis[linkInfoList.get(i).dis_slt] = true;
            // Writes the user's score from loveValues into the entry, or 0 if there is none,
            // before it is shown.
            int value = updateLoveValue(linkInfoList.get(i));
            String honor = getLoveHonor(linkInfoList.get(i));
            view.setLinkValueText(value);

            /**
             * 遍历一遍 得到排行榜中是第一还是最后
             */

            if (honor != null) {
                // If several users carry the same honor, the last one in list order wins.
                // getLoveHonor returns an empty string for a uid with no score entry, and that
                // matches neither case.
                if (honor.equals("head")) {
                    firstPosition = linkInfoList.get(i).dis_slt;
                } else if (honor.equals("last")) {
                    lastPosition = linkInfoList.get(i).dis_slt;
                }
            }
        }

        // 设置对应的label
        for (int i = 0; i < linkUserViews.length; i++) {
            // Every seat gets a label on each pass, so a stale head or last mark is reset to 0.
            if (i == firstPosition) {
                //设置对应的head的排行榜的label的状态
                linkUserViews[i].setLabel(1);
            } else if (i == lastPosition) {
                linkUserViews[i].setLabel(2);
            } else {
                linkUserViews[i].setLabel(0);
            }
            // Unfilled seats are bound with null to clear any user drawn there before.
            if (!dis[i]) {
                linkUserViews[i].bindData((AudioLinkInfo) null, null);
            }
        }
    }

    @Override
    public void onVolumeChanged(AudioLinkInfo linkInfo, int volume) {
        // Updates only the first entry whose user id matches. A muted entry (mute 1) is never
        // shown speaking; otherwise a volume above 50 counts as speaking, so 51 lights the seat
        // and 50 does not. linkInfo and its user must be non-null.
        for (int i = 0; i < linkInfoList.size(); i++) {
            if (linkInfoList.get(i).u != null && linkInfoList.get(i).u.id == linkInfo.u.id) {
                if (!isValidSlot(linkInfoList.get(i).dis_slt)) {
                    break;
                }
                if (linkInfoList.get(i).mute == 1) {
                    linkUserViews[linkInfoList.get(i).dis_slt].setStatus(false);
                } else {
                    if (volume > 50) {
                        linkUserViews[linkInfoList.get(i).dis_slt].setStatus(true);
                    } else {
                        linkUserViews[linkInfoList.get(i).dis_slt].setStatus(false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onMuteChanged(int uid, int mute) {
        // Updates every matching entry, then redraws so the seats pick up the new mute flag.
        for (AudioLinkInfo info : linkInfoList) {
            if (info != null && info.u != null && uid == info.u.id) {
                info.mute = mute;
            }
        }

        refreshLinkUsers();
    }

    @Override
    public void onSelfMuteChanged(int mute) {
        // Mute 1 means muted; any other value unmutes.
        setMuteState(mute == 1);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showMuteByAnchorToast(int mute) {
        // Mute 1 shows the muted-by-anchor text; any other value shows the cancelled text.
        if (mute == 1) {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_mute_by_anchor));
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_cancel_mute_by_anchor));
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onLoveValuesLoaded(List<MakeFriendAudiosLoveValue> loveValueList) {
    }

    @Override
    public void onFinished() {
    }

    /**
     * Used by handleSlotClick only for the room creator; without it, a creator's tap falls through
     * to the linking or apply branches.
     */
    public void setEmptySlotClickListener(AudioLinkUsersView.EmptySlotClickListener emptySlotClickListener) {
        emptySlotListener = emptySlotClickListener;
    }

    /**
     * Guarded so that repeated calls register only once; the onEventMainThread handlers below
     * receive nothing until this runs.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Unlike setVideoPlayer, this does not cancel a running timer, because that timer reads
     * videoManager on every tick.
     */
    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        startVoiceTimer();
    }

    /**
     * Always leaves voiceTimer null, so startVoiceTimer will create a new one.
     */
    private void cancelVoiceTimer() {
        if (voiceTimer != null && !voiceTimer.isUnsubscribed()) {
            voiceTimer.unsubscribe();
        }
        voiceTimer = null;
    }

    private void startVoiceTimer() {
        // Does nothing while a timer is live, so at most one poll runs at a time.
        if (voiceTimer == null || voiceTimer.isUnsubscribed()) {
            // Ticks start at once and then come every 500 ms. Late ticks are dropped rather than
            // queued, and the handler runs on the Android main thread, where the views are
            // changed.
            voiceTimer = Observable.interval(0, 500, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged. Rx ends the subscription here, and polling stays
                    // stopped until startVoiceTimer runs again.
                    if (e.fillInStackTrace() != null) {
                        Log.e("ming呼吸灯", e.fillInStackTrace().getClass().getName());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(Long aLong) {
                    // videoManager takes priority and uses the own-seat path (isPlay false);
                    // videoPlayer is used only when no manager is set (isPlay true). Power above
                    // 50 means speaking unless muted; a muted user above 50 gets no update at all,
                    // and at 50 or below speaking is cleared.
                    if (videoManager != null) {
                        if (videoManager.getVoicePower() > 50) {
                            if (!isMuted) {
                                updateSpeakingState(true, false);
                            }
                        } else {
                            updateSpeakingState(false, false);
                        }
                    } else if (videoPlayer != null) {

                        if (videoPlayer.getVoicePower() > 50) {
                            if (!isMuted) {
                                updateSpeakingState(true, true);
                            }
                        } else {
                            updateSpeakingState(false, true);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Each detach releases the timer and clears the speaking state.
        super.onDetachedFromWindow();
        releaseResources();
    }

    /**
     * Stops polling before clearing both speaking paths and all eight seat statuses. With the
     * manager and player dropped, a restarted timer changes nothing until new ones are set.
     */
    public void releaseResources() {
        cancelVoiceTimer();
        updateSpeakingState(false, false);
        updateSpeakingState(false, true);
        titleText.stopScroll();

        linkUserView1.setStatus(false);
        linkUserView2.setStatus(false);
        linkUserView3.setStatus(false);
        linkUserView4.setStatus(false);
        linkUserView5.setStatus(false);
        linkUserView6.setStatus(false);
        linkUserView7.setStatus(false);
        linkUserView8.setStatus(false);
        if (videoManager != null) {
            videoManager = null;
        }
        if (videoPlayer != null) {
            videoPlayer = null;
        }
        if(muteIconView != null){
            muteIconView.setVisibility(View.GONE);
        }
    }

    private void showUserInfo(AudioLinkInfo link) {
        // Needs a user; onHeadClick sends empty seats to handleSlotClick instead.
        if (link == null || link.u == null) {
            return;
        }
        // The context is cast to Activity; any exception in this block is caught and printed.
        try {
            String live_type = "";
            if (liveModel != null) {
                live_type = liveModel.live_type;
            }
            UserModel userModel = link.u;
            // Your own seat opens the self dialog. When isLiveCreator holds, which means the
            // viewer is the creator, the standard user dialog opens. Every other viewer gets the
            // gift box aimed at this seat, plus a tracking event.
            if (isSelf(userModel)) {
                RoomUserInfoBaseDialog myUserInfoDialog = new MyRoomUserInfoDialog((Activity) context);
                myUserInfoDialog.setData2(userModel, true, null, live_type);
                myUserInfoDialog.setPrivateChatListener(privateChatListener);
                myUserInfoDialog.show();
            } else if (isLiveCreator(userModel)) {
                RoomUserInfoBaseDialog userInfoDialog = new RoomUserInfoDialog((Activity) context);
                userInfoDialog.setData2(userModel, true, null, live_type);
                userInfoDialog.setPrivateChatListener(privateChatListener);
                userInfoDialog.show();
            } else {//礼物盒子
                AudioUserLinkMicManager.getInstance().updateGiftParams(link);
                sendGiftBoxTrack(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isSelf(UserModel userModel) {
        return userModel != null && userModel.id == UserManager.getInstance().getUid();
    }

    /**
     * enter is radio_mai for the main mic and radio_mai_link for a linked seat.
     */
    private void sendGiftBoxTrack(boolean isMainMic) {
        TrackGiftBox data = new TrackGiftBox();
        data.obj_id = liveModel.id;
        data.obj_uid = liveModel.creator != null ? String.valueOf(liveModel.creator.id) : "";
        if (isMainMic) {
            data.enter = "radio_mai";
        } else {
            data.enter = "radio_mai_link";
        }
        Trackers.sendTrackData(data);
    }

    private void handleSlotClick(final int postion) {
        // With no room or creator nothing happens. After that the order matters: a creator with a
        // listener never applies, a user already linking asks to move to the tapped position, and
        // anyone else gets the apply dialog and a tracking event with pos 2.
        if (liveModel == null || liveModel.creator == null) {
            return;
        }

        // 房主点击空连麦位
        if (liveModel.creator.id == UserManager.getInstance().getUid() && emptySlotListener != null) {
            emptySlotListener.onEmptySlotClick();
        } else if (AudioUserLinkMicManager.getInstance().isLinking()) {
            AudioLinkSender.getInstance().sendChangeDisSlot(UserManager.getInstance().getUid(), postion);
        } else {
            AudioUserLinkMicManager.getInstance().showApplyDialog("");

            TrackRadioLianmai data = new TrackRadioLianmai();
            data.live_id = liveModel.id;
            data.live_uid = liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id);
            data.role = LiveIdentity.getShareRole(liveModel);
            data.pos = "2";
            Trackers.sendTrackData(data);
        }
    }

    /**
     * Removes the mute icon and breath light from the activity's decor view, an Android
     * FrameLayout; nothing is removed if context is not an Activity. The breath light is reset
     * before removal.
     */
    public void removeOverlayViews() {
        if (muteIconView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(muteIconView);
        }
        if (breathLightView != null) {
            breathLightView.reset();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                decorView.removeView(breathLightView);
            }
        }
        if (muteIconView != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                decorView.removeView(muteIconView);
            }
        }
    }

    /**
     * 分数改变时候
     * 算好head和last换图片
     * 刷新分数
     */

    public void onEventMainThread(MakeFriendAudiosScoreEvent event) {
        // Replaces the whole score list; a null score list leaves it empty, so every seat shows 0.
        loveValues.clear();
        if (event.getScore() != null) {
            loveValues.addAll(event.getScore());
        }
        refreshLinkUsers();
    }

    /**
     * Every LiveUid event opens the clear dialog.
     */
    public void onEventMainThread(LiveUid event) {
        showClearDialog(event);
    }

    private void showClearDialog(final LiveUid event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Item 0 clears only the user named in the event; item 1 clears everyone, passed on as uid
        // -1.
        final String[] Items = new String[]{"清空当前主播", "全部清空"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (which == 0) {
                    kickLinkUser(event.liveId, event.uid);
                } else {
                    kickLinkUser(event.liveId, -1);
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 清空之后刷新连麦头像界面的分数
     */
    public void onEventMainThread(MakeFriendSioMessage event) {
        // Only an errorCode of 0 counts. A pendingKickUserId of -1 zeroes every entry; otherwise
        // only the first entry with that uid is zeroed, and nothing is redrawn if no entry
        // matches.
        if (event.errorCode == 0) {
            if (pendingKickUserId != -1) {
                for (AudioLinkInfo info : linkInfoList) {
                    if (info.u != null && info.u.id == pendingKickUserId) {
                        info.love_value = 0;
                        refreshLinkUsers();
                        return;
                    }
                }
            } else {
                for (AudioLinkInfo info : linkInfoList) {
                    info.love_value = 0;
                }
                refreshLinkUsers();
            }
        }
    }

    /**
     * 设置Button的text
     * 设置Button的显示隐藏
     */

    public void onEventMainThread(AudioFriendClassesEvent event) {
        // Needs liveModel set. The creator sees the single room-type button with the class name;
        // viewers see both type buttons with the name on the second.
        if (event == null) {
            return;
        }
        if (isLiveCreator(liveModel.creator)) {
            type1Button.setVisibility(View.GONE);
            type2Button.setVisibility(View.GONE);
            roomTypeButton.setVisibility(View.VISIBLE);
            roomTypeButton.setText(event.name);
        } else {
            type1Button.setVisibility(View.VISIBLE);
            type2Button.setVisibility(View.VISIBLE);
            roomTypeButton.setVisibility(View.GONE);
            type2Button.setText(event.name);
        }
    }

    public void onEventMainThread(AudioFriendChangeClassesEvent event){
    }

    private void kickLinkUser(String liveId, int uid) {
        // Kept so the MakeFriendSioMessage handler knows which entry to zero. A single uid is sent
        // as it is; -1 is sent as the array {0}, while pendingKickUserId stays -1 to mean
        // everyone.
        pendingKickUserId = uid;
        if (uid != -1) {
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{uid});
        } else {
            AudioLinkSender.getInstance().resetLoveValue(UserManager.getInstance().getUid(), liveId, new int[]{0});
        }
    }

    /**
     * 从分数列表中取出该连麦用户的分数并写入, 没有则置零
     */
    private int updateLoveValue(AudioLinkInfo link) {
        // The link must have a non-null user. The first matching uid wins; with no match the
        // entry's love_value is reset to 0, so a uid of 7 with no entry in loveValues shows 0.
        for (MakeFriendAudiosLoveValue lv : loveValues) {
            if (lv.getUid() == link.u.id) {
                link.love_value = lv.getScore();
                return link.love_value;
            }
        }
        link.love_value = 0;
        return 0;
    }

    /**
     * Gives the first match's honor, or an empty string when no score entry matches.
     */
    private String getLoveHonor(AudioLinkInfo link) {
        String result = "";
        for (MakeFriendAudiosLoveValue lv : loveValues) {
            if (lv.getUid() == link.u.id) {
                result = lv.getHonor();
                break;
            }
        }
        return result;
    }

    public void showVideoViews() {

        // The mute icon comes back only if isMuted is still true, while hideVideoViews hides both
        // overlays regardless.
        isShown = true;

        if (breathLightView != null) {
            breathLightView.setVisibility(View.VISIBLE);
        }
        if (muteIconView != null) {
            if (isMuted) {
                muteIconView.setVisibility(View.VISIBLE);
            } else {
                muteIconView.setVisibility(View.GONE);
            }
        }
    }

    public void hideVideoViews() {

        isShown = false;

        if (breathLightView != null) {
            breathLightView.setVisibility(View.GONE);
        }
        if (muteIconView != null) {
            muteIconView.setVisibility(View.GONE);
        }
    }

    public void setOnChangeBtnClickListener(OnClickListener listener) {
    }

    /**
     * 公告
     */
    private void showAnnouncement(boolean change) {
        // Overwrites live_type on the liveModel before the event or dialog gets it. With change
        // true, a LiveModelHolder event is posted and the button is tracked; with false, the
        // announcement dialog opens and a click is tracked.
        liveModel.live_type = "audiolive";
        if (change) {
            EventBus.getDefault().post(new LiveModelHolder(liveModel));
            trackAnnouncementShown();
        } else {
            MultiAnnouncementDialog dialog = new MultiAnnouncementDialog(getContext(), liveModel);
            dialog.show();
            trackAnnouncementClick();
        }
    }

    private void trackAnnouncementShown() {
        TrackLiveAnnouncement data = new TrackLiveAnnouncement();
        data.button = "1";
        data.live_type = "mradio";
        Trackers.sendTrackData(data);
    }

    private void trackAnnouncementClick() {
        TrackLiveAnnouncementClick data = new TrackLiveAnnouncementClick();
        data.live_type = "mradio";
        Trackers.sendTrackData(data);
    }

    /************************************** 点击部分 **************************************/

    @Override
    public void onClick(View v) {
        // Only the room-type button is handled; it opens the change dialog and tracks the tap with
        // the room id.
        switch (v.getId()) {
            case R.id.btn_room_type:
                showChangeRoomTypeDialog();

                TrackRadioLabel trackRadioLabel = new TrackRadioLabel();
                trackRadioLabel.live_id = liveModel.id;
                Trackers.sendTrackData(trackRadioLabel);

                break;
            default:
                break;
        }
    }

    private void showChangeRoomTypeDialog() {
        // The dialog gets only the room id.
        MakeFriendChangeRoomTypeDialog dialog = new MakeFriendChangeRoomTypeDialog(getContext(), liveModel.id);
        dialog.show();
    }


}
