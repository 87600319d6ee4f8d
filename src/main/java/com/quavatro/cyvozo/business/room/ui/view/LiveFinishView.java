/*
 * Shows the end-of-live screen: a container that swallows touches, with a title, viewer count, a
 * gain figure for the broadcaster's own live, share icons, a follow button and a finish button.
 * Data arrives through three callbacks. relationCallback takes a live result, stores its creator
 * in anchor and asks for the follow relation, followCallback then sets anchor.isFollowing and
 * restyles the follow button, and statisticCallback fills in the gain and viewer count. The
 * callbacks write into views found by initViews, and setGain writes only after setIsSelf(true) has
 * enabled it. Clicks go through onClick to RoomVisitorAspect, and handleClick then routes them by
 * view id to the listener or to the follow logic.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.ui.listener.ResultCallback;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint({"ClickableViewAccessibility"})
public class LiveFinishView extends CustomBaseViewLinear implements View.OnClickListener {
    // Receives the share-icon messages and the close request from handleClick; every use is
    // null-checked, so a view without a listener ignores those clicks.
    protected RoomFragmentView listener = null;
    private Button finishButton;
    private boolean isSecret = false;
    protected View gainLine;
    protected View gainCountLayout;
    protected TextView gainView;
    protected TextView viewerCountView;
    protected TextView titleView;
    private LiveInfoPoller shareHelper = null;
    private View shareTipView;
    private View shareContainer;
    private Button followButton;
    private View container;
    // Set only by setIsSelf; while false, setGain leaves the gain text untouched.
    private boolean gainEnabled = false;

    // Creator of the live, filled in by relationCallback; the follow click reads and flips its
    // isFollowing, and shows a toast instead while it is still null.
    protected UserModel anchor = null;

    // Stores the creator before requesting the relation, so followCallback finds anchor set when
    // it writes isFollowing.
    private ResultCallback<LiveResultModel> relationCallback = new ResultCallback<LiveResultModel>() {
        @Override
        public void onResult(LiveResultModel result) {
            LiveModel liveModel = result.live;
            anchor = liveModel.creator;
            if (anchor != null) {
                UserInfoCtrl.getImpl().getUserRelation(followCallback, anchor.id);
            }
        }
    };

    protected RelationCallback followCallback = new RelationCallback() {

        @Override
        public void onRelationLoaded(UserRelationModel result) {
            // A null result or a nonzero dm_error leaves both anchor and the button as they were;
            // relation errors are ignored as well.
            if (result != null && result.dm_error == 0) {
                anchor.isFollowing = CommonUtils.isFollowRelation(result.relation);
                updateFollowButton(followButton, anchor.isFollowing);
            }
        }

        @Override
        public void onRelationError(int error_code, String error_msg) {
        }
    };

    private HttpCallback<ObjectResponse<LiveStatisticModel>> statisticCallback = new HttpCallback<ObjectResponse<LiveStatisticModel>>() {

        @Override
        public void onSuccess(ObjectResponse<LiveStatisticModel> response) {
            LiveStatisticModel model = response.getData();
            // Only an error-free payload updates the screen; the gain goes through setGain, so it
            // stays unwritten on someone else's live.
            if (model != null && model.dm_error == 0) {
                setGain(model.gold_num);
                viewerCountView.setText(Integer.toString(model.viewd_num));
            }
        }

        @Override
        public void onFail(int error_code, String error_msg) {
        }
    };

    // When anchorIsFollow is true, picks the pressed background, the followed text colour and the
    // already-followed label; otherwise the default background, the follow colour and the follow
    // label. The last setTextColor call decides the colour shown.
    private void updateFollowButton(TextView textView, boolean anchorIsFollow) {
        textView.setBackgroundResource(
                anchorIsFollow ? R.drawable.btn_startlive_p : R.drawable.bg_btn_startlive);

        if (anchorIsFollow) {
            textView.setTextColor(context.getResources().getColor(R.color.inke_color_12));
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.txt_rec_complete);
            textView.setTextColor(csl);
        }

        textView.setTextColor(context.getResources()
                                     .getColor(anchorIsFollow ? R.color.inke_color_12 : R.color.txt_rec_complete));
        textView.setText(anchorIsFollow ? R.string.userhome_already_followed : R.string.room_live_finish_follow);
    }


    // A secret live hides the share row and its tip with GONE; the null checks skip this while
    // those views have not been found.
    public LiveFinishView(Context context, boolean isSecret) {
        super(context);
        this.isSecret = isSecret;
        if (shareContainer != null)
            shareContainer.setVisibility(isSecret ? View.GONE : View.VISIBLE);
        if (shareTipView != null)
            shareTipView.setVisibility(isSecret ? View.GONE : View.VISIBLE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_finish;
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.live_finish_container);
        // Returning true consumes every touch, so it never reaches views beneath the finish
        // screen.
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        viewerCountView = (TextView) findViewById(R.id.txt_users_num);
        gainView = (TextView) findViewById(R.id.txt_my_gain);
        gainCountLayout = findViewById(R.id.linear_live_finish_gain_count);
        gainLine = findViewById(R.id.view_num_line);
        shareContainer = findViewById(R.id.share_container);
        shareTipView = findViewById(R.id.txt_share_tip);
        weiboView = (ImageView) findViewById(R.id.img_weibo);
        weiboView.setOnClickListener(this);
        wechatView = (ImageView) findViewById(R.id.img_wechat);
        wechatView.setOnClickListener(this);
        friendCircleView = (ImageView) findViewById(R.id.img_friendcircle);
        friendCircleView.setOnClickListener(this);
        qqView = (ImageView) findViewById(R.id.img_qq);
        qqView.setOnClickListener(this);
        qqZoneView = (ImageView) findViewById(R.id.img_qqzone);
        qqZoneView.setOnClickListener(this);
        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
    }

    // A null or empty title keeps the previous text.
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    // Example: after setIsSelf(false), setGain(250) changes nothing; after setIsSelf(true) it
    // shows "250".
    public void setGain(int gainCount) {
        if (gainEnabled) {
            gainView.setText(Integer.toString(gainCount));
        }
    }

    // On your own live the follow button is hidden and the gain row is shown, with the gain that
    // setGain writes. On someone else's live it is the other way round.
    protected void setIsSelf(boolean isSelf) {
        gainEnabled = isSelf;
        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        gainView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        gainCountLayout.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        gainLine.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    private ImageView weiboView;
    private ImageView wechatView;
    private ImageView friendCircleView;
    private ImageView qqView;
    private ImageView qqZoneView;


    // Static description of onClick, built once in the static block and reused to create each
    // click's JoinPoint.
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LiveFinishView.java", LiveFinishView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.LiveFinishView", "android.view.View", "v", "", "void"), 234);
    }

    // Static, so the view is passed in explicitly. Each share icon sends "record" to a different
    // listener method: weibo to showToast, wechat to showWarning, friend circle to showError, qq
    // to showInfo and qq zone to showHint.
    final static void handleClick(LiveFinishView view, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.img_weibo:
                if (view.listener != null) {
                    view.listener.showToast("record");
                }
                break;

            case R.id.img_wechat:
                if (view.listener != null) {
                    view.listener.showWarning("record");
                }
                break;

            case R.id.img_friendcircle:
                if (view.listener != null) {
                    view.listener.showError("record");
                }
                break;

            case R.id.img_qq:
                if (view.listener != null) {
                    view.listener.showInfo("record");
                }
                break;

            case R.id.img_qqzone:
                if (view.listener != null) {
                    view.listener.showHint("record");
                }
                break;

            case R.id.btn_follow:
                // Stops when requireLogin returns false, leaving the follow state untouched.
                if (!UserManager.getInstance().requireLogin(view.getContext())) {
                    return;
                }
                if (view.anchor == null) {
                    ToastUtils.show(ResourceUtils.getString(R.string.room_live_finish_nouser));
                    return;
                }
                // The current state picks the request: a followed anchor is unfollowed, otherwise
                // followed.
                if (view.anchor.isFollowing) {
                    UserInfoCtrl.getImpl().unfollowUser(view.anchor);
                } else {
                    UserInfoCtrl.followUser(view.anchor);
                }
                // The state is flipped locally right after the request, so the button changes
                // without waiting for a reply. Example: isFollowing false leads to followUser,
                // then becomes true and the button shows the already-followed label.
                view.anchor.isFollowing = !view.anchor.isFollowing;
                view.updateFollowButton(view.followButton, view.anchor.isFollowing);
                break;

            case R.id.btn_finish:
                // The finish button only forwards the close request; the view itself does not
                // hide.
                if (view.listener != null) {
                    view.listener.onRoomClosed();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final View onClick = v;

        // The click is dispatched through the visitor aspect, which runs handleClick.
        JoinPoint linkClosureAndJoinPoint = Factory.makeJP(onClickJoinPoint, this, this, onClick);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        // The closure receives this view, the clicked view and the join point in this order,
        // matching handleClick's parameters.
        Object[] objects = {this, onClick, linkClosureAndJoinPoint};
        roomVisitorAspect.aroundOnClick((new LiveFinishViewClickClosure(objects)).linkClosureAndJoinPoint(69648));
    }
}
