/*
 * Shows a compact link entry bar in one of three panels: a flipper of entry types, a host entry
 * button, or an applicant count with rotating avatars. showEnterNum picks the panel from
 * presenter.isSpeaking() and LinkStateManager's applied state. Clicks go to the host callback
 * (onLinkClosed) or the user callback (onReset, onSlotRemoved) and are reported to LinkMaiTracker.
 * Presenters and callbacks come in through setters, and with no main presenter showEnterNum does
 * nothing. Detaching the view destroys the enter presenter.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkMaiTracker;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEntriesEntity;
import com.quavatro.cyvozo.business.room.link.presenter.LinkEnterPresenter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;

import java.util.List;

/**
 * 连入页面 小屏
 */
public class SmallLinkEnterView extends CustomBaseViewLinear implements View.OnClickListener, LinkContract.LinkEnterView {

    /**
     * Cycles entry-type cards every 3 seconds when there are two or more.
     */
    private ViewFlipper subFlipper;
    /**
     * Cycles up to three applicant avatars every second when there are two or more.
     */
    private ViewFlipper iconFlipper;
    private TextView applyNumText;
    private LinearLayout hostEnterLayout;
    private View linkUserInfoView;

    private LinkSlotCallback userManagerCallback;
    private LinkUserCallback hostManagerCallback;

    private LinkContract.LinkMainPresenter presenter;

    private LinkEnterPresenter enterPresenter;

    public SmallLinkEnterView(Context context) {
        super(context);
    }

    public SmallLinkEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.link_enter_small_layout;
    }

    /**
     * Entry cards slide in from the top and out at the bottom, and avatars come in from the right
     * and leave to the left. All three panels route their clicks to onClick.
     */
    @Override
    protected void initViews() {
        subFlipper = (ViewFlipper) findViewById(R.id.sub_flipper);
        subFlipper.setOnClickListener(this);
        subFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_in));
        subFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out));
        iconFlipper = (ViewFlipper) findViewById(R.id.icon_flipper);
        iconFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_right_in));
        iconFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_left_out));
        applyNumText = (TextView) findViewById(R.id.apply_num);
        hostEnterLayout = (LinearLayout) findViewById(R.id.host_enter);
        hostEnterLayout.setOnClickListener(this);
        linkUserInfoView = findViewById(R.id.link_user_info);
        linkUserInfoView.setOnClickListener(this);

    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }

    @Override
    public void setEnterPresenter(LinkEnterPresenter linkEnterPresenter) {
        this.enterPresenter = linkEnterPresenter;
    }

    /**
     * Only stops both flippers; the visibility of the panels is left unchanged. The null checks
     * cover calls made before initViews.
     */
    @Override
    public void hideView() {
        if (subFlipper != null) {
            subFlipper.stopFlipping();
        }
        if (iconFlipper != null) {
            iconFlipper.stopFlipping();
        }
    }

    @Override
    public void setManagerCallback(LinkSlotCallback userLinkManagerCallback) {
        this.userManagerCallback = userLinkManagerCallback;
    }

    @Override
    public void setHostManagerCallback(LinkUserCallback hostLinkManagerCallback) {
        this.hostManagerCallback = hostLinkManagerCallback;
    }

    @Override
    public void showEnterNum(LinkEnterNumEntity linkEnterNumEntity) {//连麦用户数量变更（连麦人数和头像）
        Logger.debug("showUserApplyNum", "连麦人数变更");
        if (presenter != null) {
            // On the speaking side a non-empty user list shows the count panel; an empty or
            // missing list falls back to the host button panel.
            if (presenter.isSpeaking()) { // 在连麦
                if (linkEnterNumEntity != null && linkEnterNumEntity.users != null && linkEnterNumEntity.users.size() > 0) {
                    Logger.debug("showUserApplyNum:",linkEnterNumEntity.users.size()+"");
                    subFlipper.setVisibility(View.GONE);
                    hostEnterLayout.setVisibility(View.GONE);
                    linkUserInfoView.setVisibility(View.VISIBLE);
                    // The count is capped at 99 and taken from n, not from the list size: n=150
                    // shows 99, n=5 shows 5.
                    int num = Math.min(99, linkEnterNumEntity.n);
                    String applyText = String.format(ResourceUtils.getString(R.string.link_apply_short), num);
                    applyNumText.setText(applyText);
                    showUserIcons(linkEnterNumEntity.users);
                }else{
                    Logger.debug("showUserApplyNum:","hostType");
                    showView();//只有主播标
                }
            } else {//用户
                // On the viewer side nothing changes unless the enter presenter and its linkModel
                // are set.
                if (enterPresenter != null && enterPresenter.linkModel != null) {
                    if (LinkStateManager.getInstance().isApplied()) {//已申请
                        // An applied viewer with no users keeps whatever panel is currently shown.
                        if (linkEnterNumEntity != null && linkEnterNumEntity.users != null && linkEnterNumEntity.users.size() > 0) {

                            subFlipper.setVisibility(View.GONE);
                            hostEnterLayout.setVisibility(View.GONE);
                            linkUserInfoView.setVisibility(View.VISIBLE);
                            int num = Math.min(99, linkEnterNumEntity.n);
                            // Uses the waiting text, where the speaking side uses the apply text,
                            // with the same 99 cap.
                            applyNumText.setText(String.format(context.getResources().getString(R.string.link_wait_short), num));
                            showUserIcons(linkEnterNumEntity.users);

                            Logger.debug("showUserApplyNum", "showinfo");
                        }
                    } else {//未申请
                        Logger.debug("showUserApplyNum", "showType");
                        // A viewer who has not applied sees the entry types held by the model's
                        // enter entity.
                        if (enterPresenter.linkModel.getEnterEntity() != null) {
                            showEntries(enterPresenter.linkModel.getEnterEntity().entries);
                        }

                    }
                }
            }
        }
    }

    /**
     * Hides the whole bar; release shows it again.
     */
    @Override
    public void refreshView() {

        setVisibility(View.GONE);
    }

    @Override
    public void release() {
        setVisibility(View.VISIBLE);
    }


    /**
     * Always makes the bar visible and switches to the entries panel. When the list is null or
     * empty, the earlier cards are kept.
     */
    @Override
    public void showEntries(List<LinkEntriesEntity> link_entries) {
        setVisibility(VISIBLE);
        subFlipper.setVisibility(View.VISIBLE);
        hostEnterLayout.setVisibility(View.GONE);
        linkUserInfoView.setVisibility(View.GONE);
        if (link_entries != null && link_entries.size() > 0) {
            // Flipping stops before the children are cleared so it does not run over removed
            // cards.
            subFlipper.stopFlipping();
            subFlipper.removeAllViews();
            for (LinkEntriesEntity linkEntriesEntity : link_entries) {
                LinkEnterSmallTypeView linkEnterSmallTypeView = new LinkEnterSmallTypeView(context);
                // A null entry still adds a blank card, so the child count matches the list size.
                if (linkEntriesEntity != null) {
                    linkEnterSmallTypeView.setData(linkEntriesEntity.title, linkEntriesEntity.icon);
                }
                subFlipper.addView(linkEnterSmallTypeView);
            }
            // A single card stays static, since flipping needs at least two children.
            if (subFlipper.getChildCount() >= 2) {//表示数量大于等于2的时候，才会开启轮播模式
                subFlipper.setAutoStart(true);
                subFlipper.setFlipInterval(3000);
                subFlipper.startFlipping();
            }
        }
    }

    /**
     * Shows only the host entry panel.
     */
    @Override
    public void showView() {
        subFlipper.setVisibility(View.GONE);
        hostEnterLayout.setVisibility(View.VISIBLE);
        linkUserInfoView.setVisibility(View.GONE);
    }


    /**
     * 三个头像的轮播
     */
    private void showUserIcons(List<LinkEnterNumEntity.User> userModels) {
        // A null or empty list leaves the avatar flipper unchanged.
        if (!CollectionUtils.isEmpty(userModels)) {
            List<LinkEnterNumEntity.User> list = userModels;
            // Keeps the first three users: five users give the first three.
            if (userModels.size() > 3) {//只取三个头像
                list = userModels.subList(0, 3);
            }
            iconFlipper.stopFlipping();
            iconFlipper.removeAllViews();
            for (LinkEnterNumEntity.User userModel : list) {
                // Null users are skipped, so fewer than three avatars can result, and a single
                // avatar does not flip.
                if (userModel != null) {
                    LinkUserIconView linkUserIconView = new LinkUserIconView(context);
                    linkUserIconView.setData(userModel);
                    iconFlipper.addView(linkUserIconView);
                }
            }
            if (iconFlipper.getChildCount() >= 2) {
                //设置控制是否可以自动启动播放
                iconFlipper.setAutoStart(true);
                //设置滚动时间间隔
                iconFlipper.setFlipInterval(1000);
                //开始轮播
                iconFlipper.startFlipping();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The click is handled only when ClickUtils.isClickValid accepts the view.
        if (ClickUtils.isClickValid(view))
            switch (view.getId()) {
                // Speaking side: calls onLinkClosed and tracks as "liver" with type 1. Viewer
                // side: calls onReset and tracks as "user" with type 1. Tracking needs the
                // callback and a known creator, and it reads enterPresenter.getLinkCount(), so
                // enterPresenter must be set by then.
                case R.id.link_user_info:
                    if (presenter != null) {
                        if (presenter.isSpeaking()) { // 连麦
                            if (hostManagerCallback != null) {
                                hostManagerCallback.onLinkClosed();
                                if (RoomManager.ins().creator != null) {
                                    LinkMaiTracker.sendMaiStatus(RoomManager.ins().roomId, RoomManager.ins().creator.id, "liver", 1,
                                            enterPresenter.getLinkCount());
                                }
                            }
                        } else {
                            if (userManagerCallback != null) {
                                userManagerCallback.onReset();
                                if (RoomManager.ins().creator != null) {
                                    LinkMaiTracker.sendMaiStatus(RoomManager.ins().roomId, RoomManager.ins().creator.id, "user", 1, enterPresenter.getLinkCount());
                                }
                            }
                        }
                    }
                    break;
                case R.id.sub_flipper://连麦点击
                    // Acts only when the whole chain down to the entries list exists.
                    if (enterPresenter != null && enterPresenter.linkModel != null && enterPresenter.linkModel.getEnterEntity() != null && enterPresenter.linkModel.getEnterEntity().entries != null) {
                        if (userManagerCallback != null) {
                            // More than one entry removes slot 0; one or zero entries removes slot
                            // 1. Example: 2 entries give onSlotRemoved(0), 1 entry gives
                            // onSlotRemoved(1).
                            if (enterPresenter.linkModel.getEnterEntity().entries.size() > 1) {
                                userManagerCallback.onSlotRemoved(0);
                            } else {
                                userManagerCallback.onSlotRemoved(1);
                            }
                            if (RoomManager.ins().creator != null) {
                                LinkMaiTracker.sendMaiStatus(RoomManager.ins().roomId, RoomManager.ins().creator.id, "user", 0, enterPresenter.getLinkCount());
                            }
                        }
                    }
                    break;
                case R.id.host_enter:
                    if (hostManagerCallback != null) {
                        hostManagerCallback.onLinkClosed();
                    }
                    // Tracking type is 0 when the link count is 0 or less and 1 otherwise: a count
                    // of 3 gives type 1.
                    if (RoomManager.ins().creator != null) {
                        if (enterPresenter != null) {
                            int type = enterPresenter.getLinkCount() <= 0 ? 0 : 1;
                            LinkMaiTracker.sendMaiStatus(RoomManager.ins().roomId, RoomManager.ins().creator.id, "liver", type,
                                    enterPresenter.getLinkCount());
                        }
                    }
                    break;

            }
    }



    /**
     * Each detach destroys the enter presenter while this view keeps its reference, so a view
     * reattached later still calls methods on the destroyed presenter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (enterPresenter != null) {
            enterPresenter.onDestroy();
        }
    }
}
