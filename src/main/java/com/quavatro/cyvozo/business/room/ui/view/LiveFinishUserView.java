/*
 * Shows the end screen to a viewer: viewer count, a follow toggle for the host, and links to the
 * host's page and home. onLiveReady requests the follow relation, and relationListener hides or
 * labels the follow button from the answer. Tapping follow flips creator.isFollowing and the
 * button text at once, before any server reply. Clicks other than the home button pass through
 * RoomVisitorAspect's around advice.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.mechanism.route.DMGT;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoContriModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 直播结束普通用户的展示视图
 */
@SuppressLint("ClickableViewAccessibility")
public class LiveFinishUserView extends LiveFinishBaseView implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    protected TextView usersNumText; //人数

    private Button followButton;
    private Button gotoHomeButton;
    private Button userHomeButton;



    public LiveFinishUserView(Context context) {
        super(context);
    }

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("LiveFinishUserView.java", LiveFinishUserView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.LiveFinishUserView", "android.view.View", "v", "", "void"), 110);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.live_finish_new;
    }


    @Override
    protected void initViews() {
        super.initViews();
        //加载标题
        titleView = (TextView) findViewById(R.id.tv_title);

        //加载用户人数
        usersNumText = (TextView) findViewById(R.id.txt_users_num);

        //关注按钮
        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);

        //回首页
        gotoHomeButton = (Button) findViewById(R.id.btn_goto_home);
        // This anonymous listener calls closeFragment directly, so home taps bypass onClick and
        // RoomVisitorAspect.
        gotoHomeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        //主播主页
        userHomeButton = (Button) findViewById(R.id.btn_goto_user_home);
        userHomeButton.setOnClickListener(this);

        // The inherited portrait and nickname views share this listener and open the host page
        // like the host-home button.
        portraitView.setOnClickListener(this);
        nickView.setOnClickListener(this);
    }

    @Override
    protected void showContributions(List<LiveFinishInfoContriModel> liveFinishHostItem) {
    }

    static final void handleClick(LiveFinishUserView liveFinishUserView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.btn_follow:
                // When requireLogin returns false nothing changes. With no host, a toast is shown
                // instead.
                if (UserManager.getInstance().requireLogin(liveFinishUserView.getContext())) {
                    //主播信息
                    if (liveFinishUserView.creator == null) {
                        ToastUtils.show(ResourceUtils.getString(R.string.room_live_finish_nouser));
                        return;
                    }
                    // The new state is the opposite of the current one. It is written to creator
                    // and the button right after the request is issued, without waiting for a
                    // result.
                    boolean shouldAddFollow = !liveFinishUserView.creator.isFollowing;
                    if (liveFinishUserView.creator.isFollowing) {
                        UserInfoCtrl.getImpl().unfollowUser(liveFinishUserView.creator);
                    } else {
                        UserInfoCtrl.followUser(liveFinishUserView.creator);
                    }
                    liveFinishUserView.creator.isFollowing = shouldAddFollow;
                    liveFinishUserView.updateFollowText(liveFinishUserView.followButton, shouldAddFollow);
                    return;
                }
                return;
            // All three ids open the same host page.
            case R.id.img_portrait:
            case R.id.tv_nick:
            case R.id.btn_goto_user_home:
                liveFinishUserView.gotoUserHome();
                return ;
            default:
                return;

        }
    }

    /**
     * Opens the host's user page; nothing without a host.
     */
    void gotoUserHome() {
        // creator.id is the argument handed to DMGT.openUserHome.
        if (creator != null) {
            DMGT.openUserHome(getContext(), creator.id);
        }
    }

    @Override
    public void onClick(View view) {
        // The view, the clicked view and the join point go to RoomVisitorAspect.aroundOnClick as a
        // closure.
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        ProceedingJoinPoint linkClosureAndJoinPoint = new LiveFinishUserViewClickClosure(new Object[]{this, view, makeJP}).linkClosureAndJoinPoint(69648);
        aspectOf.aroundOnClick(linkClosureAndJoinPoint);
    }


    //设置关注按钮的文案
    private void updateFollowText(TextView follow, boolean isAlreadyFollowing) {
        if (isAlreadyFollowing) {
            follow.setText(R.string.userhome_already_followed);
        } else {
            follow.setText(R.string.room_live_finish_follow);
        }
    }

    //关注监听
    protected RelationCallback relationListener = new RelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel rel) {
            // Acts only on a non-null result whose dm_error is 0. A host already followed hides
            // the button while keeping its space, and otherwise the button shows the follow text.
            if (rel != null) {
                if (rel.dm_error == 0) {
                    creator.isFollowing = CommonUtils.isFollowRelation(rel.relation);

                    if (creator.isFollowing) {
                        followButton.setVisibility(View.INVISIBLE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                        updateFollowText(followButton, creator.isFollowing);
                    }
                }

            }
        }

        @Override
        public void onRelationError(int errorCode, String error) {

        }
    };

    @Override
    protected void onLiveReady() {
        // The relation request runs only when the inherited creator is known, and it reports to
        // relationListener.
        if (creator != null) {
            UserInfoCtrl.getImpl().getUserRelation(this.relationListener, this.creator.id);
        }
    }

    @Override
    protected void showStatistic(LiveStatisticModel model) {
        if (model != null) {
            // Appends two spaces to the viewer count before formatting it into
            // room_live_finish_users_num, and a null model leaves the text unchanged.
            usersNumText.setText(String.format(getResources()
                    .getString(R.string.room_live_finish_users_num), model.viewd_num + "  "));
        }
    }

    @Override
    protected void onLiveSummary(int code, String msg, long udid) {

    }
}
