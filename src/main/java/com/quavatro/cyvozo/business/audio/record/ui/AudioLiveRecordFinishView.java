/*
 * Finish screen shown after a recorded audio room, with a viewer or replay count, a follow toggle
 * for the room's creator, a replay button and a finish button. setLive stores the fragment and
 * creator, then requests the follow relation (skipped for the logged-in user's own room) and the
 * replay count; their callbacks update the follow button and the count text. Clicks pass through
 * RoomVisitorAspect's around advice via FinishViewAdviceClosure into the static handleClick, which
 * replays through ReplayListener, toggles following or leaves the room through the fragment.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.base.ui.AudioLiveFinishBaseView;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordViewedNumber;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.SpanUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("ClickableViewAccessibility") public class AudioLiveRecordFinishView extends AudioLiveFinishBaseView implements View.OnClickListener {
    private Button followButton;
    private Button finishButton;
    private TextView usersNumText;
    /**
     * Optional; when null a replay button click does nothing.
     */
    private ReplayListener replayListener;
    private View replayButton;

    public AudioLiveRecordFinishView(Context context) {
        super(context);
    }

    public void setReplayListener(ReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    @Override protected int getLayoutId() {
        return R.layout.audio_live_record_finish;
    }

    @Override protected void initViews() {
        usersNumText = (TextView) this.findViewById(R.id.txt_users_num);
        followButton = (Button) this.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        finishButton = (Button) this.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        replayButton = this.findViewById(R.id.btn_replay);
        replayButton.setOnClickListener(this);
    }

    /**
     * No-op override: this view ignores statistics and live-stopped notices, and its count comes
     * only from setUserNum and viewedNumCallback.
     */
    @Override protected void showStatistic(LiveStatisticModel liveStatistic) {
    }

    @Override protected void onLiveStopped(int code, String result, long t) {
    }

    /**
     * A true flag hides the replay button entirely (GONE, so it takes no space).
     */
    public void setRecordBad(boolean isRecordBad) {
        replayButton.setVisibility(isRecordBad ? View.GONE : View.VISIBLE);
    }

    /**
     * Requires initViews to have run, as setIsSelf touches followButton; with a null currentLive
     * only the fragment is stored and creator keeps its prior value. currentLive.creator must be
     * non-null because its id is read directly.
     */
    public void setLive(String live_id, AudioLiveRoomBaseFragment fragment, LiveModel currentLive) {
        this.fragment = fragment;
        if (currentLive != null) {
            creator = currentLive.creator;
            // Own room when the creator id equals the logged-in uid: the follow button is hidden
            // and no relation request is made.
            boolean isSelf = currentLive.creator.id == UserManager.getInstance().getUid();
            setIsSelf(isSelf);
            if (!isSelf) {
                UserInfoCtrl.getImpl().getUserRelation(relationCallback, currentLive.creator.id);
            }
            // 加载回放次数
            LiveRecordCtrl.getRecordViewedNumber(viewedNumCallback, live_id).subscribe();
        }
    }

    protected void setIsSelf(boolean isSelf) {
        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes the count into the users_num string with the number coloured inke_color_1; a later
     * successful viewedNumCallback overwrites it with the replay count.
     */
    public void setUserNum(int liveViewers) {
        SpanUtils.setNumberColor(usersNumText, R.string.room_live_record_finish_users_num, liveViewers, context.getResources().getColor(R.color.inke_color_1));
    }

    private static JoinPoint.StaticPart onClickJoinPoint;
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioLiveRecordFinishView.java", AudioLiveRecordFinishView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordFinishView",
                "android.view.View", "v", "", "void"), 186);
    }

    /**
     * As in the error view, the click becomes a join point and closure for
     * RoomVisitorAspect.aroundOnClick; handleClick runs only if that advice proceeds.
     */
    @Override public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new FinishViewAdviceClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(AudioLiveRecordFinishView target, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.btn_replay:
                if (target.replayListener != null) {
                    target.replayListener.onReplay();
                }
                break;
            case R.id.btn_follow:
                // Following needs a logged-in user; when requireLogin returns false nothing else
                // happens.
                if (UserManager.getInstance().requireLogin(target.getContext())) {
                    if (target.creator == null) {
                        ToastUtils.show(AppContextUtils.getString(R.string.room_live_finish_nouser));
                        return;
                    }
                    // The request is chosen from the current flag, then the flag is flipped and
                    // the button redrawn at once without waiting for a reply: e.g. isFollowing
                    // false calls followUser, becomes true and shows the already-followed label.
                    if (target.creator.isFollowing) {
                        UserInfoCtrl.getImpl().unfollowUser(target.creator);
                    } else {
                        UserInfoCtrl.followUser(target.creator);
                    }
                    target.creator.isFollowing = !target.creator.isFollowing;
                    target.updateFollowButton(target.followButton, target.creator.isFollowing);
                }
                break;
            case R.id.btn_finish:
                if (target.fragment != null) {
                    target.fragment.leaveRoom();
                }
                break;
        }
    }

    /**
     * Ignores a null response, null data, a nonzero dm_error and failures, leaving the count text
     * as it was; otherwise shows viewed_num with the same colouring as setUserNum.
     */
    private HttpCallback<ObjectResponse<LiveRecordViewedNumber>> viewedNumCallback = new HttpCallback<ObjectResponse<LiveRecordViewedNumber>>() {
        @Override public void onSuccess(ObjectResponse<LiveRecordViewedNumber> response) {
            handleResponse(response);
        }

        public void handleResponse(ObjectResponse<LiveRecordViewedNumber> rsp) {
            if (rsp == null) return;
            LiveRecordViewedNumber model = rsp.getData();
            if (model == null || model.dm_error != 0) return;
            SpanUtils.setNumberColor(usersNumText, R.string.room_live_record_finish_users_num, model.viewed_num, context.getResources().getColor(R.color.inke_color_1) );
        }

        @Override public void onFail(int code, String msg) {

        }
    };

    /**
     * Only a reply with dm_error 0 sets creator.isFollowing from the relation and redraws the
     * button; errors leave the button as it is.
     */
    protected RelationCallback relationCallback = new RelationCallback() {
        @Override public void onRelationLoaded(UserRelationModel response) {
            if (response != null && response.dm_error == 0) {
                creator.isFollowing = CommonUtils.isFollowRelation(response.relation);
                updateFollowButton(followButton, creator.isFollowing);
            }
        }

        @Override public void onRelationError(int code, String msg) {
        }
    };

    /**
     * Picks background, text colour and label from isFollowed: true gives btn_startlive_p,
     * inke_color_12 and userhome_already_followed; false gives bg_btn_startlive and the
     * room_live_finish_follow label.
     */
    private void updateFollowButton(TextView follow, boolean isFollowed) {

        follow.setBackgroundResource(isFollowed ? R.drawable.btn_startlive_p : R.drawable.bg_btn_startlive);
        if (isFollowed) {
            follow.setTextColor(context.getResources().getColor(R.color.inke_color_12));
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.txt_rec_complete);
            follow.setTextColor(csl);
        }
        follow.setTextColor(context.getResources().getColor(isFollowed ? R.color.inke_color_12 : R.color.txt_rec_complete));
        follow.setText(isFollowed ? R.string.userhome_already_followed : R.string.room_live_finish_follow);
    }

    /**
     * Called from handleClick when btn_replay is clicked and a listener has been set.
     */
    public interface ReplayListener {
        public void onReplay();
    }
}
