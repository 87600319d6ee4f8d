/*
 * Renders an audio room's mic row: a creator head plus up to four link-user heads, filled from a
 * list of AudioLinkInfo, and opens user dialogs or apply flows on tap. The creator's data enters
 * through setLiveModel, and link users arrive through the LinkUsersListener callbacks
 * (setLinkInfos, onMuteChanged, onVolumeChanged). Each list change rebuilds every slot in
 * refreshSlots from the internal linkInfos copy, whose entry i drives slot i+1. A 500 ms Rx poll
 * reads voice power from whichever of VideoManager or VideoPlayer is set and toggles the creator
 * head's speaking state. Clicks go through RoomVisitorAspect before onClickBody dispatches by view
 * id. initViews must run before any setter, and release, called on detach, stops the poll and
 * drops the player references.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.ResUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioRefreshLinkListEvent;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.ResumeSignal;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmai;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AudioLinkUsersView extends CustomBaseViewRelative implements View.OnClickListener, LinkUsersListener {
    private static final String TAG = AudioLinkUsersView.class.getSimpleName();
    /**
     * Own copy of the current link users; entry i is drawn in slot i+1 by refreshSlots and opened
     * by a tap on link_user_(i+1). setLinkInfos replaces it wholesale, while onMuteChanged edits
     * entries in place.
     */
    private List<AudioLinkInfo> linkInfos = new ArrayList<>();
    private AudioRoomLinkUserHeadView creatorHead;
    private AudioRoomLinkUserHeadView linkUserHead1;
    private AudioRoomLinkUserHeadView linkUserHead2;
    private AudioRoomLinkUserHeadView linkUserHead3;
    private AudioRoomLinkUserHeadView linkUserHead4;
    private AudioRoomLinkUserHeadView[] linkUserHeads = new AudioRoomLinkUserHeadView[]{linkUserHead1, linkUserHead2, linkUserHead3, linkUserHead4};

    private VideoPlayer videoPlayer = null;
    private VideoManager videoManager;
    /**
     * Handle of the voice-power poll; startVoicePowerPolling creates a new one only when this is
     * null or unsubscribed, so at most one poll runs at a time.
     */
    private Subscription voicePowerSubscription;

    private LiveModel liveModel;
    private RoomUserInfoBaseDialog.PrivateChatListener privateChatListener;

    private AudioHorizontalScorllTextView scrollText;
    private ImageView changeButton;

    private EmptySlotClickListener emptySlotListener;

    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    /**
     * When true, setLiveModel hides the change button even for the creator; since the flag is read
     * only there, setRecord must be called before setLiveModel.
     */
    private boolean record = false;

    public void setEmptySlotClickListener(EmptySlotClickListener listener) {
        this.emptySlotListener = listener;
    }

    /**
     * Called when the room creator taps a link slot that has no user.
     */
    public interface EmptySlotClickListener {
        void onEmptySlotClick();
    }

    public AudioLinkUsersView(Context context) {
        super(context);
    }

    public AudioLinkUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_link_users;
    }

    /**
     * Needs initViews to have run, as it writes to scrollText, creatorHead and changeButton. The
     * change button shows only when the current user is the room creator and record is false. The
     * creator head's speaking state is cleared here and later driven by the voice-power poll.
     */
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        scrollText.setText(scrollText, this.liveModel.name);
        creatorHead.setImage(this.liveModel.creator.getPortrait());
        creatorHead.setNickName(this.liveModel.creator.nick);
        if (isCreator(this.liveModel.creator)) {
            changeButton.setVisibility(View.VISIBLE);
        } else {
            changeButton.setVisibility(View.GONE);
        }
        if (record) {
            changeButton.setVisibility(View.GONE);
        }
        creatorHead.setStatus(false);
        creatorHead.setInVisible();
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.PrivateChatListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    /**
     * Starts the poll if none is running; an already active subscription is kept and sees the new
     * manager on its next tick, because onNext reads the field each time.
     */
    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        startVoicePowerPolling();
    }

    /**
     * Unlike setVideoManager, this always cancels and restarts the poll, so the first tick (delay
     * 0) runs at once against the new player.
     */
    public void setmVideoPlayer(VideoPlayer mVideoPlayer) {
        this.videoPlayer = mVideoPlayer;
        unsubscribeVoicePower();
        startVoicePowerPolling();
    }

    /**
     * Cancels the poll if it is active and clears the handle in every case, so the null check in
     * startVoicePowerPolling lets a new subscription start.
     */
    private void unsubscribeVoicePower() {
        if (voicePowerSubscription != null && !voicePowerSubscription.isUnsubscribed()) {
            voicePowerSubscription.unsubscribe();
        }
        voicePowerSubscription = null;
    }

    /**
     * Teardown run from onDetachedFromWindow. It stops polling first so no later tick can switch a
     * head back on, turns every head's speaking state off, drops the manager and player, and stops
     * the title scroll. Relies on initViews having created the heads.
     */
    public void release() {
        unsubscribeVoicePower();
        creatorHead.setStatus(false);
        linkUserHead1.setStatus(false);
        linkUserHead2.setStatus(false);
        linkUserHead3.setStatus(false);
        linkUserHead4.setStatus(false);
        if (videoManager != null) {
            videoManager = null;
        }
        if (videoPlayer != null) {
            videoPlayer = null;
        }
        scrollText.stopScroll();
    }

    private void startVoicePowerPolling() {
        if (voicePowerSubscription == null || voicePowerSubscription.isUnsubscribed()) {
            // Emits a tick at once and then every 500 ms. onBackpressureDrop discards ticks the
            // main thread cannot take yet, and observeOn moves handling onto the main thread
            // because onNext touches views.
            voicePowerSubscription = Observable.
                    interval(0, 500, TimeUnit.MILLISECONDS).
                    onBackpressureDrop().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<Long>() {
                                  @Override
                                  public void onCompleted() {
                                  }

                                  @Override
                                  public void onError(Throwable e) {
                                      // An error terminates the interval stream, so polling does
                                      // not resume until a setter starts a new subscription.
                                      if (e.fillInStackTrace() != null) {
                                          Log.e("wei呼吸灯", e.fillInStackTrace().getClass().getName());
                                          e.printStackTrace();
                                      }
                                  }

                                  @Override
                                  public void onNext(Long aLong) {
                                      // VideoManager takes priority; the VideoPlayer is read only
                                      // when no manager is set. A power above 50 turns the creator
                                      // head on, so 51 lights it and 50 clears it. The getPlay
                                      // check avoids calling setStatus(true) again while the head
                                      // already reports playing.
                                      if (videoManager != null) {
                                          if (videoManager.getVoicePower() > 50) {
                                              if (!creatorHead.getPlay()) {
                                                  creatorHead.setStatus(true);
                                              }
                                          } else {
                                              creatorHead.setStatus(false);
                                          }
                                      } else if (videoPlayer != null) {
                                          if (videoPlayer.getVoicePower() > 50) {
                                              if (!creatorHead.getPlay()) {
                                                  creatorHead.setStatus(true);
                                              }
                                          } else {
                                              creatorHead.setStatus(false);
                                          }
                                      }
                                  }
                              }
                    );
        }
    }

    @Override
    public void initViews() {
        // Keeps the layout params of li_left and li_right so refreshSlots can change their margins
        // in place to widen or tighten the row.
        leftLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.li_left).getLayoutParams();
        rightLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.li_right).getLayoutParams();
        changeButton = (ImageView) findViewById(R.id.change);
        scrollText = (AudioHorizontalScorllTextView) findViewById(R.id.scrollTextView);
        // The change button and every head use this view as click listener; taps on the change
        // button fall to onClickBody's default branch unless setOnChangeBtnClickListener replaces
        // the listener.
        changeButton.setOnClickListener(this);

        creatorHead = (AudioRoomLinkUserHeadView) findViewById(R.id.link_user_0);
        creatorHead.setStatus(false);
        creatorHead.setOnClickListener(this);

        // Link heads start hidden and silent; refreshSlots decides which ones to show.
        linkUserHead1 = (AudioRoomLinkUserHeadView) findViewById(R.id.link_user_1);
        linkUserHead1.setStatus(false);
        linkUserHead1.setVisibility(GONE);
        linkUserHead1.setOnClickListener(this);

        linkUserHead2 = (AudioRoomLinkUserHeadView) findViewById(R.id.link_user_2);
        linkUserHead2.setStatus(false);
        linkUserHead2.setVisibility(GONE);
        linkUserHead2.setOnClickListener(this);

        linkUserHead3 = (AudioRoomLinkUserHeadView) findViewById(R.id.link_user_3);
        linkUserHead3.setStatus(false);
        linkUserHead3.setVisibility(GONE);
        linkUserHead3.setOnClickListener(this);

        linkUserHead4 = (AudioRoomLinkUserHeadView) findViewById(R.id.link_user_4);
        linkUserHead4.setStatus(false);
        linkUserHead4.setVisibility(GONE);
        linkUserHead4.setOnClickListener(this);
    }

    /**
     * Keys are Long values kept in ascending natural order through Long.compareTo.
     */
    private TreeMap<Long, AudioLinkInfo> linkInfoMap = new TreeMap(new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareKeys((Long) o1, (Long) o2);
        }

        public int compareKeys(Long key1, Long key2) {
            return key1.compareTo(key2);
        }
    });

    private void prepareSlots() {
    }

    @Override
    public void setLinkInfos(List<AudioLinkInfo> linkInfos) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            this.linkInfos.clear();
            refreshSlots();
        } else {
            this.linkInfos.clear();
            this.linkInfos.addAll(linkInfos);
            this.prepareSlots();
            this.refreshSlots();
        }

        EventBus.getDefault().post(new AudioRefreshLinkListEvent());
    }

    @Override
    public void onVolumeChanged(AudioLinkInfo linkInfo, int volume) {
        for (int i = 0; i < linkInfos.size(); i++) {
            if (linkInfos.get(i).u != null && linkInfos.get(i).u.id == linkInfo.u.id) {
                if (linkInfos.get(i).mute == 0x01) {
                    linkUserHeads[i].setStatus(false);
                } else {
                    if (volume > 50) {
                        if (!linkUserHeads[i].getPlay()) {
                            linkUserHeads[i].setStatus(true);
                        }
                    } else {
                        linkUserHeads[i].setStatus(false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onMuteChanged(int linkInfoId, int mute) {
        for (AudioLinkInfo linkInfo : this.linkInfos) {
            if (linkInfo == null || linkInfo.u == null) {
                continue;
            }
            if (linkInfoId == linkInfo.u.id) {
                linkInfo.mute = mute;
            }
        }
        refreshSlots();
    }

    @Override
    public void onSelfMuteChanged(int mute) {
        creatorHead.setMuteState(mute == 1);
        creatorHead.setStatus(mute == 0);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showMuteByAnchorToast(int mute) {
        if (mute == 1) {
            ToastUtils.showToast(ResUtils.getString(R.string.audio_mute_by_anchor));
        } else {
            ToastUtils.showToast(ResUtils.getString(R.string.audio_cancel_mute_by_anchor));
        }

    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onLoveValuesLoaded(List<MakeFriendAudiosLoveValue> mfLoveValueList) {
        //no-op
    }

    @Override
    public void onFinished() {
        //no-op
    }

    /**
     * Resets all four link heads to hidden and not speaking, so refreshSlots only needs to switch
     * on what the current count uses.
     */
    private void hideSlots() {
        linkUserHead1.setVisibility(GONE);
        linkUserHead1.setStatus(false);
        linkUserHead2.setVisibility(GONE);
        linkUserHead2.setStatus(false);
        linkUserHead3.setVisibility(GONE);
        linkUserHead3.setStatus(false);
        linkUserHead4.setVisibility(GONE);
        linkUserHead4.setStatus(false);
    }

    /**
     * Chooses a layout by list size. One or two users show heads 1 and 2 with 25 dp margins, while
     * three or four show all heads with -2 dp margins that pull the two sides together. An
     * unfilled visible slot gets the img_default placeholder: with three users, heads 1 to 3 are
     * filled and head 4 shows the placeholder, which onClickBody treats as an empty slot because
     * size 3 < 4. A size of 0 or above 4 leaves every link head hidden, and the margins keep their
     * earlier values.
     */
    private void refreshSlots() {
        hideSlots();
        switch (linkInfos.size()) {
            case 1:
                linkUserHead1.setVisibility(View.VISIBLE);
                linkUserHead2.setVisibility(View.VISIBLE);
                leftLayoutParams.rightMargin = DensityUtils.dp2px(this.getContext(), 25f);
                rightLayoutParams.leftMargin = DensityUtils.dp2px(this.getContext(), 25f);
                // An entry without a user gets an empty image and a blank nick. Its mute badge is
                // not touched, and its speaking state stays off from hideSlots.
                if (linkInfos.get(0).u != null) {
                    linkUserHead1.setImage(linkInfos.get(0).u.getPortrait());
                    linkUserHead1.setNickName(linkInfos.get(0).u.nick);
                    linkUserHead1.setMuteState(linkInfos.get(0).mute == 1);
                    linkUserHead1.setStatus(linkInfos.get(0).mute == 0);
                } else {
                    linkUserHead1.setImage("");
                    linkUserHead1.setNickName(" ");
                }
                linkUserHead2.setImage("img_default");
                linkUserHead2.setNickName("");
                linkUserHead2.setMuteState(false);
                linkUserHead2.setStatus(false);
                break;
            case 2:
                linkUserHead1.setVisibility(View.VISIBLE);
                linkUserHead2.setVisibility(View.VISIBLE);
                leftLayoutParams.rightMargin = DensityUtils.dp2px(this.getContext(), 25f);
                rightLayoutParams.leftMargin = DensityUtils.dp2px(this.getContext(), 25f);
                if (linkInfos.get(0).u != null) {
                    linkUserHead1.setImage(linkInfos.get(0).u.getPortrait());
                    linkUserHead1.setNickName(linkInfos.get(0).u.nick);
                    linkUserHead1.setMuteState(linkInfos.get(0).mute == 1);
                    linkUserHead1.setStatus(linkInfos.get(0).mute == 0);
                } else {
                    linkUserHead1.setImage("");
                    linkUserHead1.setNickName(" ");
                }
                if (linkInfos.get(1).u != null) {
                    linkUserHead2.setImage(linkInfos.get(1).u.getPortrait());
                    linkUserHead2.setNickName(linkInfos.get(1).u.nick);
                    linkUserHead2.setMuteState(linkInfos.get(1).mute == 1);
                    linkUserHead2.setStatus(linkInfos.get(1).mute == 0);
                } else {
                    linkUserHead2.setImage("");
                    linkUserHead2.setNickName(" ");
                }
                break;
            case 3:
                linkUserHead1.setVisibility(View.VISIBLE);
                linkUserHead2.setVisibility(View.VISIBLE);
                linkUserHead3.setVisibility(View.VISIBLE);
                linkUserHead4.setVisibility(View.VISIBLE);
                leftLayoutParams.rightMargin = -DensityUtils.dp2px(this.getContext(), 2f);
                rightLayoutParams.leftMargin = -DensityUtils.dp2px(this.getContext(), 2f);
                if (linkInfos.get(0).u != null) {
                    linkUserHead1.setImage(linkInfos.get(0).u.getPortrait());
                    linkUserHead1.setNickName(linkInfos.get(0).u.nick);
                    linkUserHead1.setMuteState(linkInfos.get(0).mute == 1);
                    linkUserHead1.setStatus(linkInfos.get(0).mute == 0);
                } else {
                    linkUserHead1.setImage("");
                    linkUserHead1.setNickName(" ");
                }
                if (linkInfos.get(1).u != null) {
                    linkUserHead2.setImage(linkInfos.get(1).u.getPortrait());
                    linkUserHead2.setNickName(linkInfos.get(1).u.nick);
                    linkUserHead2.setMuteState(linkInfos.get(1).mute == 1);
                    linkUserHead2.setStatus(linkInfos.get(1).mute == 0);
                } else {
                    linkUserHead2.setImage("");
                    linkUserHead2.setNickName(" ");
                }
                if (linkInfos.get(2).u != null) {
                    linkUserHead3.setImage(linkInfos.get(2).u.getPortrait());
                    linkUserHead3.setNickName(linkInfos.get(2).u.nick);
                    linkUserHead3.setMuteState(linkInfos.get(2).mute == 1);
                    linkUserHead3.setStatus(linkInfos.get(2).mute == 0);
                } else {
                    linkUserHead3.setImage("");
                    linkUserHead3.setNickName(" ");
                }
                linkUserHead4.setImage("img_default");
                linkUserHead4.setNickName("");
                linkUserHead4.setMuteState(false);
                linkUserHead4.setStatus(false);
                break;
            case 4:
                linkUserHead1.setVisibility(View.VISIBLE);
                linkUserHead2.setVisibility(View.VISIBLE);
                linkUserHead3.setVisibility(View.VISIBLE);
                linkUserHead4.setVisibility(View.VISIBLE);
                leftLayoutParams.rightMargin = -DensityUtils.dp2px(this.getContext(), 2f);
                rightLayoutParams.leftMargin = -DensityUtils.dp2px(this.getContext(), 2f);
                if (linkInfos.get(0).u != null) {
                    linkUserHead1.setImage(linkInfos.get(0).u.getPortrait());
                    linkUserHead1.setNickName(linkInfos.get(0).u.nick);
                    linkUserHead1.setMuteState(linkInfos.get(0).mute == 1);
                    linkUserHead1.setStatus(linkInfos.get(0).mute == 0);
                } else {
                    linkUserHead1.setImage("");
                    linkUserHead1.setNickName(" ");
                }
                if (linkInfos.get(1).u != null) {
                    linkUserHead2.setImage(linkInfos.get(1).u.getPortrait());
                    linkUserHead2.setNickName(linkInfos.get(1).u.nick);
                    linkUserHead2.setMuteState(linkInfos.get(1).mute == 1);
                    linkUserHead2.setStatus(linkInfos.get(1).mute == 0);
                } else {
                    linkUserHead2.setImage("");
                    linkUserHead2.setNickName(" ");
                }
                if (linkInfos.get(2).u != null) {
                    linkUserHead3.setImage(linkInfos.get(2).u.getPortrait());
                    linkUserHead3.setNickName(linkInfos.get(2).u.nick);
                    linkUserHead3.setMuteState(linkInfos.get(2).mute == 1);
                    linkUserHead3.setStatus(linkInfos.get(2).mute == 0);
                } else {
                    linkUserHead3.setImage("");
                    linkUserHead3.setNickName(" ");
                }
                if (linkInfos.get(3).u != null) {
                    linkUserHead4.setImage(linkInfos.get(3).u.getPortrait());
                    linkUserHead4.setNickName(linkInfos.get(3).u.nick);
                    linkUserHead4.setMuteState(linkInfos.get(3).mute == 1);
                    linkUserHead4.setStatus(linkInfos.get(3).mute == 0);
                } else {
                    linkUserHead4.setImage("");
                    linkUserHead4.setNickName(" ");
                }
                break;
            default:
                creatorHead.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing on detach ends the 500 ms poll, whose subscriber would otherwise keep ticking
        // and keep a reference to this view.
        super.onDetachedFromWindow();
        this.release();
    }

    private static JoinPoint.StaticPart clickStaticPart = null;

    /**
     * Run once by the static block at class load; it builds the static join point describing
     * execution of onClick(View), which onClick reuses for every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AudioLinkUsersView.java", AudioLinkUsersView.class);
        clickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView", "android.view.View", "v", "", "void"), 537);
    }

    static {
        initJoinPoints();
    }

    /**
     * Click handling body, run through the visitor aspect from {@link #onClick(View)}.
     */
    static final void onClickBody(AudioLinkUsersView self, View v, JoinPoint joinPoint) {
        // View ids map to positions. link_user_0 is the creator, and link_user_n opens linkInfos
        // entry n-1 when the list has at least n entries; otherwise the tap counts as an empty
        // slot, so with two users a tap on link_user_3 goes to onEmptySlotClicked. Other ids, such
        // as the change button's, do nothing.
        switch (v.getId()) {
            case R.id.link_user_0:
                if (self.liveModel != null) {
                    self.showCreatorDialog(self.liveModel.creator);
                }
                break;
            case R.id.link_user_1:
                if (self.linkInfos.size() >= 1) {
                    self.showLinkUserDialog(self.linkInfos.get(0));
                } else {
                    self.onEmptySlotClicked();
                }
                break;
            case R.id.link_user_2:
                if (self.linkInfos.size() >= 2) {
                    self.showLinkUserDialog(self.linkInfos.get(1));
                } else {
                    self.onEmptySlotClicked();
                }
                break;
            case R.id.link_user_3:
                if (self.linkInfos.size() >= 3) {
                    self.showLinkUserDialog(self.linkInfos.get(2));
                } else {
                    self.onEmptySlotClicked();
                }
                break;
            case R.id.link_user_4:
                if (self.linkInfos.size() >= 4) {
                    self.showLinkUserDialog(self.linkInfos.get(3));
                } else {
                    self.onEmptySlotClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Packs this view, the tapped view and a join point into a closure handed to
        // RoomVisitorAspect.aroundOnClick, so the click is not handled by a direct call to
        // onClickBody here.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersClickClosure closure = new com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersClickClosure(new Object[]{this, v, joinPoint});
        aspectOf.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Opens the own-profile dialog when the tapped link user is the current user. Otherwise, if
     * the current user is the room creator, it opens the regular user dialog; any other viewer
     * instead gets gift parameters updated for that link user through AudioUserLinkMicManager and
     * a radio_mai_link track event. The context must be an Activity for the dialog casts, and
     * exceptions are caught and printed.
     */
    private void showLinkUserDialog(AudioLinkInfo linkInfo) {
        //show link user dialog
        if (linkInfo == null || linkInfo.u == null) {
            return;
        }
        try {
            String liveType = "";
            if (liveModel != null) {
                liveType = liveModel.live_type;
            }

            UserModel userModel = linkInfo.u;
            if (isSelf(userModel)) {
                RoomUserInfoBaseDialog infoMyDialog = new MyRoomUserInfoDialog((Activity) context);
                infoMyDialog.setData2(userModel, true, null, liveType);
                infoMyDialog.setPrivateChatListener(privateChatListener);
                infoMyDialog.show();
            } else if (isCreator(userModel)) {
                RoomUserInfoBaseDialog infoDialog = new RoomUserInfoDialog((Activity) context);
                infoDialog.setData2(userModel, true, null, liveType);
                infoDialog.setPrivateChatListener(privateChatListener);
                infoDialog.show();
            } else { //other link user
                AudioUserLinkMicManager.getInstance().updateGiftParams(linkInfo);
                trackRadioEnter(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The room creator tapping their own head gets the own-profile dialog. Any other viewer posts
     * a ResumeSignal on the EventBus and sends a radio_mai track event instead of opening a
     * dialog.
     */
    private void showCreatorDialog(UserModel userModel) {
        if (userModel == null) {
            return;
        }
        try {
            String liveType = "";
            if (liveModel != null) {
                liveType = liveModel.live_type;
            }
            if (isCreator(userModel)) {
                RoomUserInfoBaseDialog infoMyDialog = new MyRoomUserInfoDialog((Activity) context);
                infoMyDialog.setData2(userModel, true, null, liveType);
                infoMyDialog.setPrivateChatListener(privateChatListener);
                infoMyDialog.show();

            } else { //link creator
                EventBus.getDefault().post(new ResumeSignal());
                trackRadioEnter(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when userModel is non-null and the current user's uid equals the room creator's id. The
     * argument's own id is not compared, so in effect it answers whether the viewer is the
     * creator.
     */
    protected boolean isCreator(UserModel userModel) {
        return userModel != null && liveModel != null && liveModel.creator != null && liveModel.creator.id == UserManager.getInstance().getUid();
    }

    /**
     * Compares the given user's id with the logged-in uid from UserManager.
     */
    protected boolean isSelf(UserModel userModel) {
        return userModel != null && userModel.id == UserManager.getInstance().getUid();
    }

    /**
     * Replaces this view as the change button's listener; the call is ignored when the listener is
     * null or when the button does not exist yet, that is, before initViews.
     */
    public void setOnChangeBtnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null && changeButton != null) changeButton.setOnClickListener(onClickListener);
    }

    public void setRecord(boolean record) {
        this.record = record;
    }


    /**
     * Needs liveModel to be non-null, as it reads liveModel.id; obj_uid falls back to an empty
     * string when there is no creator. The enter value separates the creator head (radio_mai) from
     * a link-user slot (radio_mai_link).
     */
    private void trackRadioEnter(boolean isMicMain) {
        TrackGiftBox trackGiftBox = new TrackGiftBox();
        trackGiftBox.obj_id = liveModel.id;
        trackGiftBox.obj_uid = liveModel.creator != null ? String.valueOf(liveModel.creator.id) : "";
        if (isMicMain)
            trackGiftBox.enter = "radio_mai";
        else
            trackGiftBox.enter = "radio_mai_link";
        Trackers.sendTrackData(trackGiftBox);
    }

    /**
     * Does nothing without a room or creator. For the creator, the tap goes to emptySlotListener,
     * which must have been set through setEmptySlotClickListener. Any other viewer gets the apply
     * dialog and a TrackRadioLianmai event carrying the room id, the creator uid, the share role
     * and pos "2".
     */
    private void onEmptySlotClicked() {
        if (liveModel == null || liveModel.creator == null) return;
        if (liveModel.creator.id == UserManager.getInstance().getUid()) {
            emptySlotListener.onEmptySlotClick();
        } else {
            AudioUserLinkMicManager.getInstance().showApplyDialog("");
            TrackRadioLianmai trackRadioLianmai = new TrackRadioLianmai();
            trackRadioLianmai.live_id = liveModel.id;
            trackRadioLianmai.live_uid = liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id);
            trackRadioLianmai.role = LiveIdentity.getShareRole(liveModel);
            trackRadioLianmai.pos = "2";
            Trackers.sendTrackData(trackRadioLianmai);
        }
    }

}
