/*
 * Room header showing the anchor's portrait, verification icon, name, numeric or special id, and a
 * follow button whose hide sequence also shrinks the whole view. setCreator fills the views and
 * resets the button to hidden. setFollowShow(true) reveals the button, and setFollowShow(false)
 * runs a fade-in, hold and shrink sequence. That sequence's listener hides the button, animates
 * this view's width down by collapseWidthPx, and then notifies the linked RoomUsersView.
 * resetFollowButton and onDetachedFromWindow cancel both animators. Clicks pass through
 * RoomVisitorAspect, and handleFollowClick either opens a guard purchase flow or follows the
 * anchor and sends a tracking event.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.guard.dialog.GuardBuyDialog;
import com.quavatro.cyvozo.business.room.guard.manager.GuardSwitchManager;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.privilege.guard.GuardWebDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.GuardRelation;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 房间 - 主播信息
 */
public class AnchorView extends CustomBaseViewLinear implements View.OnClickListener {

    protected TextView followButton;
    private SimpleDraweeView headView;
    private SimpleDraweeView certificateView;

    private ImageView vipView;
    private TextView nameView;

    private TextView idView;
    private ImageView idIconView;

    private TextView tipView;

    private boolean isRecord;
    /**
     * True only between setFollowShow(true) and the start of the hide sequence;
     * startFollowAnimation checks it, so a second hide request does nothing.
     */
    private boolean followShown;
    /**
     * Set when the fade sequence starts and cleared when the width collapse ends or the button is
     * reset; while it is true, startFollowAnimation won't build a new sequence.
     */
    private boolean followLoading;

    private String from;
    private String nick;
    private String roomId;
    private String liveId;
    private UserModel creator;

    private int hostId;
    private LiveModel liveModel;
    private GuardRelation guardRelation;

    /**
     * Pixels removed from this view's width once the follow button is gone, computed once from 27
     * through DensityUtils.dip2px with the app context. For example, if the conversion yields 54,
     * a 200-pixel-wide view ends at 146.
     */
    private static final int collapseWidthPx = DensityUtils.dip2px(ResourceUtils.getAppContext(),27f);

    private AnimatorSet fadeAnimatorSet;
    private ValueAnimator widthAnimator;
    /**
     * Held weakly so this view does not keep the users view alive; that view is told
     * onAnchorCollapsed when the width collapse finishes.
     */
    private WeakReference<RoomUsersView> roomUsersViewRef;

    public void setRoomUsersViewWeakReference(RoomUsersView roomUsersViewWeakReference){
        roomUsersViewRef = new WeakReference<>(roomUsersViewWeakReference);
    }

    public AnchorView(Context context) {
        super(context);
    }

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_anchor;
    }

    @Override
    protected void initViews() {
        headView = (SimpleDraweeView) findViewById(R.id.anchor_head);
        certificateView = (SimpleDraweeView) findViewById(R.id.anchor_certificate);
        vipView = (ImageView) findViewById(R.id.img_user_vip);
        nameView = (TextView) findViewById(R.id.anchor_name);
        followButton = (TextView) findViewById(R.id.tv_follow);
        idView = (TextView) findViewById(R.id.inke_id);
        idIconView = (ImageView) findViewById(R.id.iv_id_icon);
        tipView = (TextView) findViewById(R.id.inke_tip);
        followButton.setOnClickListener(this);

        setBackgroundResource(R.drawable.shape_bg_room_anchor);
    }

    /**
     * A null creator is still stored, which makes later follow clicks return early, but the
     * displayed views keep their old content.
     */
    public void setCreator(UserModel creator) {

        this.creator = creator;

        if (creator != null) {

            tipView.setVisibility(GONE);
            
            idView.setText(String.valueOf(creator.id));
            this.nick = creator.nick;
            nameView.setText(nick);
            ImageLoader2.displayBannerDp(creator.getPortrait(), headView, R.drawable.default_head, 33, 33);
            CommonUtils.setUserVerifiedIcon(certificateView,creator.rank_veri,new Object[0]);

            // Clearing followShown and resetting puts the button back to hidden, full size and
            // wrap-content width, so a new anchor never inherits a half-run hide animation or a
            // collapsed width.
            this.followShown = false;
            resetFollowButton();

            //如果有靓号图片
            if(TextUtils.isEmpty(creator.good_id)){
                idIconView.setBackgroundResource(R.drawable.at);
            }else{
                idIconView.setBackgroundResource(R.drawable.good_number_icon);
                idView.setText(creator.good_id);
            }
        }
    }

    /////
    // Vip 图标
    ////////////////////
    public ImageView getVipView() {
        return vipView;
    }

    /**
     * Showing is immediate and re-enables the button, which handleFollowClick disables after a
     * follow; hiding is animated and only happens if a show came before it.
     */
    public void setFollowShow(boolean followShow) {
        if (followShow) {
            this.followShown = true;
            followButton.setVisibility(VISIBLE);
            followButton.setText(ResourceUtils.getString(R.string.follow));
            followButton.setBackgroundResource(R.drawable.room_follow_new);
            followButton.setEnabled(true);
        } else {
            startFollowAnimation();
        }
    }

    private void startFollowAnimation() {
        // followShown is cleared before the loading check, so even when a sequence is already
        // running, this call uses up the shown state.
        if (this.followShown && followButton.getVisibility() == VISIBLE) {
            this.followShown = false;

            if (!followLoading) {
                fadeAnimatorSet = new AnimatorSet();

                // 0-->1
                ObjectAnimator alphaShow = ObjectAnimator.ofFloat(followButton, "alpha", 0f, 1f);
                alphaShow.setDuration(300);

                // keep
                ObjectAnimator alphaKeep = ObjectAnimator.ofFloat(followButton, "alpha", 1f, 1f);
                alphaKeep.setDuration(1000);

                // 1-->0
                ObjectAnimator alphaHide = ObjectAnimator.ofFloat(followButton, "scaleX", 1f, 0f);
                alphaHide.setDuration(300);
                ObjectAnimator alphaHide2 = ObjectAnimator.ofFloat(followButton, "scaleY", 1f, 0f);
                alphaHide2.setDuration(300);
                // The hide step scales X and Y from 1 to 0 together over 300 ms rather than
                // changing alpha, so resetFollowButton must restore scale as well as alpha.
                AnimatorSet hideAnimatorSet = new AnimatorSet();
                hideAnimatorSet.playTogether(alphaHide, alphaHide2);

                // The total run is 300 + 1000 + 300 = 1600 ms. The type-1 listener shows the
                // loading background when the set starts; when it ends, the listener hides the
                // button and starts the width collapse.
                fadeAnimatorSet.playSequentially(alphaShow, alphaKeep, hideAnimatorSet);
                fadeAnimatorSet.addListener(new AnchorViewAnimatorListener(this, 1));
                fadeAnimatorSet.start();
            }
        }
    }

    /**
     * Only type 1, the follow fade, changes anything: it blanks the text and swaps in the
     * follow_up_new background for the rest of the sequence.
     */
    private void showFollowLoading(int animType) {
        switch(animType) {
            case 1:
                followLoading = true;
                followButton.setText("");
                followButton.setBackgroundResource(R.drawable.follow_up_new);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 chains into the width collapse. Type 2 ends the whole hide flow by clearing
     * followLoading and notifying RoomUsersView.
     */
    private void handleAnimationEnd(int animType) {
        switch (animType) {
            case 1:
                followButton.setVisibility(GONE);
                followButton.clearAnimation();
                animateCollapseWidth();
                break;
            case 2:
                followLoading = false;
                clearAnimation();
                // The users view may already have been collected, in which case nobody is
                // notified.
                if (roomUsersViewRef != null && roomUsersViewRef.get() != null) {
                    roomUsersViewRef.get().onAnchorCollapsed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates the LinearLayout width from the current width to that width minus collapseWidthPx
     * over 1000 ms, for example from 200 to 146 pixels with a 54-pixel collapse. The layout params
     * are captured once and rewritten on each frame, so this needs a LinearLayout parent.
     */
    private void animateCollapseWidth() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        int start = getWidth();
        int end = start - collapseWidthPx;
        // Reached only when collapseWidthPx is zero or negative; the end handling then runs at
        // once, with no animation.
        if (start <= end) {
            handleAnimationEnd(2);
        } else {
            widthAnimator = ObjectAnimator.ofInt(start, end);
            widthAnimator.setDuration(1000);
            widthAnimator.addListener(new AnchorViewAnimatorListener(this, 2));
            // Each frame writes the animated int into the same params object and reapplies it, so
            // the parent lays this view out again.
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    if (layoutParams != null) {
                        layoutParams.width = (int) animation.getAnimatedValue();
                        setLayoutParams(layoutParams);
                    }
                }
            });
            widthAnimator.start();
        }
    }

    /**
     * Listeners are removed before cancel because cancelling still delivers onAnimationEnd. That
     * callback would otherwise hide the button and start a new width collapse in the middle of the
     * reset.
     */
    private void resetFollowButton() {
        if (fadeAnimatorSet != null) {
            fadeAnimatorSet.removeAllListeners();
            fadeAnimatorSet.cancel();
            fadeAnimatorSet = null;
        }
        if (widthAnimator != null) {
            widthAnimator.removeAllUpdateListeners();
            widthAnimator.removeAllListeners();
            widthAnimator.cancel();
            widthAnimator = null;
        }
        clearAnimation();
        // Restores wrap-content width to undo any collapse; this assumes the view already has
        // LinearLayout params.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);

        followButton.setVisibility(GONE);
        followButton.clearAnimation();
        followButton.setText(ResourceUtils.getString(R.string.follow));
        followButton.setBackgroundResource(R.drawable.room_follow_new);
        // A cancelled or finished sequence can leave alpha partway or scale at 0, so all three are
        // put back to 1 before the button can be shown again.
        followButton.setAlpha(1f);
        followButton.setScaleX(1f);
        followButton.setScaleY(1f);
        followLoading = false;
    }

    private static JoinPoint.StaticPart onClickPart;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AnchorView.java", AnchorView.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.AnchorView", "android.view.View", "v", "", "void"), 331);
    }

    @Override
    public void onClick(View view) {
        // The click itself runs inside RoomVisitorAspect.aroundOnClick. The closure carries this
        // view, the clicked view and the join point, the same three values handleFollowClick
        // takes.
        JoinPoint point = Factory.makeJP(onClickPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new AnchorViewClickClosure(new Object[]{
                this, view, point
        }).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only the follow button is handled. Login is required first, and a missing creator or a fast
     * repeat click stops here. If the button's text equals the guard label, the click opens the
     * guard purchase instead of following; otherwise it follows the creator.
     */
    static final void handleFollowClick(AnchorView anchorView, View view, JoinPoint point) {

        switch (view.getId()) {
            case R.id.tv_follow:
                // 未登录处理
                if (!UserManager.getInstance().requireLogin(anchorView.getContext())) {
                    return;
                }

                if (anchorView.creator == null) {
                    return;
                }
                if (ClickUtils.isFastDoubleClick(anchorView.followButton)) {
                    break;
                }

                // GuardSwitchManager's switch chooses between the native GuardBuyDialog and a web
                // page built from guardRelation's href.
                if (anchorView.followButton.getText() != null 
                        && anchorView.followButton.getText().equals(ResourceUtils.getString(R.string.anchor_room_guard))) {     //点击守护
                    if (GuardSwitchManager.getInstance().isSwitchOpen()) {      //开关打开
                        GuardBuyDialog mGuardBuyDialog = new GuardBuyDialog(anchorView.getContext());
                        mGuardBuyDialog.setRoomInfo(anchorView.hostId, anchorView.roomId);
                        mGuardBuyDialog.setTrackInfo(GuardTrackLogger.getLiveType(anchorView.liveModel), "live_guard");
                        mGuardBuyDialog.show();
                    } else {                                                    //开关关闭
                        if (anchorView.guardRelation != null && !TextUtils.isEmpty(anchorView.guardRelation.getHref())) {
                            GuardWebDialog guardWebDialog = new GuardWebDialog(anchorView.getContext());
                            // The query is appended directly onto the href, so the href has to end
                            // with a separator such as ? or &. For host 7 and live id "a1", the
                            // suffix is publisher=7&live_id=a1.
                            guardWebDialog.handleWebKitParam(new WebKitParam(anchorView.guardRelation.getHref() + "publisher=" + anchorView.hostId + "&live_id=" + anchorView.liveId));
                            guardWebDialog.show();
                        }

                    }

                    return;
                }

                // Disabled so the follow can't be sent again; in this class, setFollowShow(true)
                // is what enables it again.
                anchorView.followButton.setEnabled(false);

                // RoomManager's flag is shared room state, so the heartbeat is sent only on the
                // first follow until something else clears the flag.
                if (!RoomManager.ins().hasFollowedHost) {
                    RoomSocketSender.sendHeartbeat();
                    RoomManager.ins().hasFollowedHost = true;
                }

                UserInfoCtrl.followUser(anchorView.creator);

                // Replay rooms report with "2" and no live type. Live rooms report with "1" plus
                // the model's live_type, which defaults to "live" when no LiveModel was set.
                if (anchorView.isRecord) {
                    LegacyTrackers.sendFollowAction(anchorView.creator.id, anchorView.from, "1", anchorView.roomId, "2", "liver", "1");
                } else {
                    String live_type = "live";
                    if (null != anchorView.liveModel) {
                        live_type = anchorView.liveModel.live_type;
                    }
                    LegacyTrackers.sendFollowAction(anchorView.creator.id, anchorView.from, "1", anchorView.roomId, "1", "liver", "1", live_type);
                }


                break;
            default:
                break;
        }
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * 设置是否是直播回看的房间
     * @param isRecord
     */
    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    /**
     * 设置房间id
     * @param id
     */
    public void setRoomId(String id) {
        this.roomId = id;
    }

    /**
     * 设置关注的按钮来源
     * @param from
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Stops both animators and drops them when the view leaves the window, so no animation keeps
     * updating a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fadeAnimatorSet != null) {
            fadeAnimatorSet.cancel();
            fadeAnimatorSet.removeAllListeners();
            fadeAnimatorSet = null;
        }

        if (widthAnimator != null) {
            widthAnimator.cancel();
            widthAnimator.removeAllUpdateListeners();
            widthAnimator.removeAllListeners();
            widthAnimator = null;
        }
    }

    /**
     * Holds the view weakly so a running animator does not keep it alive. animType 1 marks the
     * follow fade set and 2 the width collapse, and both start and end events are routed back to
     * the view by that type. Cancel and repeat events are ignored.
     */
    private static class AnchorViewAnimatorListener implements Animator.AnimatorListener {
        private WeakReference<AnchorView> anchorRef;
        private int animType;

        AnchorViewAnimatorListener(AnchorView anchor, int animType) {
            super();
            this.anchorRef = new WeakReference<>(anchor);
            this.animType = animType;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            AnchorView anchor = anchorRef.get();
            if (anchor != null) {
                anchor.showFollowLoading(animType);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AnchorView anchor = anchorRef.get();
            if (anchor != null) {
                anchor.handleAnimationEnd(animType);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
