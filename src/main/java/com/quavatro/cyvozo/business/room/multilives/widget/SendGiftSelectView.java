/*
 * Gift-target panel for a multi-link live room with two modes sharing one layout: showLinkDetail
 * shows a single guest or host target with avatar, label, follow toggle and user-info button,
 * while showPanel shows a horizontal list of link slots to pick a recipient from. Each mode hides
 * the other's layout, and giftSelectReady records which one ran last. Clicks pass through the
 * VisitorChecker around advice via the listener classes and closures, and both slot choices and
 * user-info clicks reach the presenter, so setPresenter must come before either.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.adapter.SendGiftSelectAdapter;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SendGiftSelectView extends RelativeLayout implements View.OnClickListener, MultiLinkContract.LinkPanelView {
    public SendGiftSelectView(Context context) {
        super(context);
        // Every constructor binds the child views right away; the other methods use those fields
        // without null checks.
        initViews();
    }

    public SendGiftSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SendGiftSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private RecyclerView recyclerView;
    private RelativeLayout sendGiftToGuestLayout;
    private SimpleDraweeView guestAvatar;
    private TextView guestContent;
    private TextView userInfo;
    private TextView userFollow;
    private RelativeLayout sendGiftToHostLayout;
    private TextView sendToText;

    /**
     * Package-private so SendGiftSelectView$2 can call stopLink on it; null until setPresenter
     * runs.
     */
    MultiLinkContract.LinkPresenter presenter;
    private SendGiftSelectAdapter adapter;
    /**
     * Target of the follow toggle and the relation callback; set only by showLinkDetail.
     */
    private UserModel user;
    /**
     * Set by both showLinkDetail and showPanel; when null, toggleFollow skips tracking but still
     * follows or unfollows.
     */
    private LiveModel liveModel;

    public void initViews() {
        // With attachToRoot true the layout is added as children of this view and inflate returns
        // this view, so the lookups below search those new children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.send_gift_select_layout, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sent_select);
        sendGiftToGuestLayout = (RelativeLayout) rootView.findViewById(R.id.send_gift_to_guest);
        guestAvatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar_guest);
        guestContent = (TextView) rootView.findViewById(R.id.content_guest);
        userInfo = (TextView) rootView.findViewById(R.id.user_info);
        userFollow = (TextView) rootView.findViewById(R.id.user_follow);
        sendGiftToHostLayout = (RelativeLayout) rootView.findViewById(R.id.send_gift_to_host);
        sendToText = (TextView) rootView.findViewById(R.id.send_to);
        // Must run after recyclerView is bound, since it installs the layout manager on it.
        initLayoutManager();
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        VisitorChecker checker = VisitorChecker.aspectOf();
        // Order must match the casts in SendGiftSelectViewClickClosure: view, clicked View, join
        // point.
        Object[] state = {this, v, point};
        checker.aroundClick(new SendGiftSelectViewClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * True after showPanel, false after showLinkDetail; isPanelShowing returns it.
     */
    private boolean giftSelectReady = false;

    @Override
    public void showLinkDetail(final LiveLinkModel liveLinkModel, LiveModel liveModel) {
        // Returns before touching any state when there is no model or user, so the previous target
        // stays on screen.
        if (liveLinkModel == null || liveLinkModel.user == null)
            return;
        this.user = liveLinkModel.user;
        this.liveModel = liveModel;
        // Switching to single-target mode: the flag drops and the guest layout replaces the slot
        // list.
        giftSelectReady = false;
        sendGiftToGuestLayout.setVisibility(VISIBLE);
        sendGiftToHostLayout.setVisibility(GONE);
        // Builds a 50 by 50 sized avatar URL before loading it into the drawee with the default
        // cache.
        String url = ImageUrlBuilder.buildSizedUrl(liveLinkModel.user.getPortrait(), 50, 50);
        ImageLoader.loadImage(guestAvatar, url, ImageRequest.CacheChoice.DEFAULT);
        // Slot -1 marks the host; other slots are zero-based and shown one-based, so slot 2 is
        // labelled guest number 3.
        if (liveLinkModel.slot == -1) {
            guestContent.setText("送给主持：" + liveLinkModel.user.nick);
        } else {
            guestContent.setText("送给" + (liveLinkModel.slot + 1) + "号嘉宾：" + liveLinkModel.user.nick);
        }
        // The relation loads asynchronously; userRelationCallback updates the follow button when
        // it arrives.
        UserInfoCtrl.getImpl().getUserRelation(userRelationCallback, liveLinkModel.user.id);
        // New listeners are set on every call, and the user-info listener keeps this
        // liveLinkModel, so a click acts on the model shown last.
        userFollow.setOnClickListener(new SendGiftSelectView$1(this));

        userInfo.setOnClickListener(new SendGiftSelectView$2(this, liveLinkModel));
    }

    /**
     * Results are applied only when dm_error is 0, and to whichever user the field holds when the
     * result arrives; errors leave the follow button as it is.
     */
    private UserService.RelationCallback userRelationCallback = new UserService.RelationCallback() {
        @Override
        public void onRelationError(int errCode, String errString) {
        }

        @Override
        public void onRelationLoaded(UserRelationModel userRelationModel) {
            if (userRelationModel != null && userRelationModel.dm_error == 0) {
                if (null != user) {
                    user.relation = userRelationModel.relation;
                    // isFollowing is derived from the new relation so toggleFollow picks the right
                    // branch on the next tap.
                    user.isFollowing = CommonUtils.isFollowRelation(user.relation);
                    CommonUtils.applyFollowStyle(userFollow, user.relation);
                }
            }
        }
    };

    @Override
    public boolean isPanelShowing() {
        return giftSelectReady;
    }

    @Override
    public void showPanel(ReqExtraParam extraParam, LiveModel liveModel, List<LiveLinkModel> links) {
        // The flag and liveModel are set before the null check, so a null extraParam still makes
        // isPanelShowing return true while the adapter and layouts stay unchanged.
        giftSelectReady = true;
        this.liveModel = liveModel;
        if (extraParam == null) return;
        // The adapter is built once, on the first call with a non-null extraParam; later calls
        // refresh it in place.
        if (adapter == null) {
            adapter = new SendGiftSelectAdapter(getContext(), liveModel, links, slotClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            // Later calls pass a check model carrying extraParam's link_id, with link_num as the
            // slot; the first call passes neither.
            LiveLinkModel theCheckModel = new LiveLinkModel();
            theCheckModel.link_id = extraParam.link_id;
            theCheckModel.slot = extraParam.link_num;
            adapter.updateLinks(liveModel, links, theCheckModel);
        }
        // Switching to slot-list mode: the single-target layout hides.
        sendGiftToGuestLayout.setVisibility(GONE);
        sendGiftToHostLayout.setVisibility(VISIBLE);
    }

    /**
     * Package-private so SendGiftSelectView$1 can call it from its click advice; nothing happens
     * unless requireLogin returns true and a target user is set.
     */
    final void toggleFollow() {
        if (!UserManager.getInstance().requireLogin(getContext()) || this.user == null) {
            return;
        }

        // isFollowing picks the branch: a followed user is unfollowed, otherwise followed. Each
        // branch sends a tracking event first, only when liveModel is known.
        if (this.user.isFollowing) {
            if (liveModel != null) {
                LegacyTrackers.sendFollowAction(user.id, RoomManager.ins().from.getName(),
                        "2", liveModel.id, liveModel.live_type, "liver", "", "mlive");
            }
            UserInfoCtrl.getImpl().unfollowUser(this.user, new UserService.FollowCallback() {
                @Override
                public void onStart() {
                    // Disabled during the request so repeated taps cannot start a second one;
                    // every outcome below enables it again.
                    userFollow.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollow) {

                    // The flag flips only if the reported status shows the unfollow took effect;
                    // otherwise the button is just enabled again.
                    if (!isFollow) {
                        user.isFollowing = false;
                        updateFollowButton(userFollow, user.isFollowing);
                    }
                    userFollow.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.unfollow_fail));
                    userFollow.setEnabled(true);
                }
            });
        } else {
            if (liveModel != null) {
                LegacyTrackers.sendFollowAction(user.id, RoomManager.ins().from.getName(),
                        "1", liveModel.id, liveModel.live_type, "liver", "", "mlive");
            }
            UserInfoCtrl.followUser(this.user, new UserService.FollowCallback() {
                @Override
                public void onStart() {
                    userFollow.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollow) {
                    // Mirror of the unfollow branch: the flag becomes true only when the reported
                    // status is followed.
                    if (isFollow) {
                        user.isFollowing = true;
                        updateFollowButton(userFollow, user.isFollowing);
                    }
                    userFollow.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.follow_fail));
                    userFollow.setEnabled(true);
                }
            });
        }
    }

    /**
     * Keeps user.relation in step with the button: CommonUtils.updateFollowButton returns the new
     * relation, which is stored before the style is applied. Does nothing when there is no user.
     */
    private void updateFollowButton(final TextView follow, boolean isFollow) {
        if (user == null) {
            return;
        }

        user.relation = CommonUtils.updateFollowButton(follow, user.relation, isFollow);
        CommonUtils.applyFollowStyle(follow, user.relation);
    }

    /**
     * Called by the adapter when a slot is checked; needs the presenter set, since every checked
     * model that has a user is reported.
     */
    private SendGiftSelectAdapter.OnItemCheckListener slotClickListener = new SendGiftSelectAdapter.OnItemCheckListener() {
        @Override
        public void onItemChecked(int position, LiveLinkModel model) {
            if (model == null || model.user == null) {
                return;
            }
            // Position 0 is the host entry and gets the fixed label; other positions get the
            // formatted guest label.
            if (position == 0) {
                sendToText.setText(R.string.send_to_host);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.inke_color_12));
                // The slot is shown one-based: slot 0 formats as 1.
                String name = String.format(getContext().getString(R.string.send_to_who), (model.slot + 1));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
                try {
                    // Colors the single character at index 2. setSpan throws if the formatted text
                    // is shorter than 3 characters; the exception is logged and reported, and the
                    // text is still shown uncolored.
                    spannableStringBuilder.setSpan(colorSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    CrashReport.postCatchedException(e);
                }
                sendToText.setText(spannableStringBuilder);
            }
            // Position 0 reports the host choice as true; for example position 2 holding slot 1
            // reports false with that model's link and user ids.
            presenter.reportLinkState(position == 0, model.link_id, model.user.id, model.slot);
        }
    };
    /**
     * Run by SendGiftSelectViewClickClosure inside the around advice; no view id has its own case,
     * so each click ends at break.
     */
    static final void onClickAdvice(SendGiftSelectView sendGiftSelectView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    static {
        // Fills clickJoinPoint when the class loads, before onClick can read it.
        initAspect();
    }

    private static void initAspect() {
        Factory factory = new Factory("SendGiftSelectView.java", SendGiftSelectView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.SendGiftSelectView", "android.view.View", "v", "", "void"), 121);
    }

    /**
     * No initializer, so the value set by the static block is kept even though this declaration
     * comes after it.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

}
