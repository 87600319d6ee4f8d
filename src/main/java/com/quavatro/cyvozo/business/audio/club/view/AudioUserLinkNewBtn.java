/*
 * A compact room button that shows the current user's link state and, for managers, a badge
 * counting pending link applications. updateLiveStatus stores the live id and status, then fetches
 * the apply list. When the response arrives, refreshView picks the manager or the normal layout
 * using ClubPermissions.isManager. While the view is attached, EventBus events change the status,
 * update the user's mute icon, or reload the list. Status 0 shows the wide background, 1 shows an
 * applied icon (normal users only), and 2 shows a mic or mute icon; any other value leaves the
 * view as it was.
 */
package com.quavatro.cyvozo.business.audio.club.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.event.LinkApplyRefreshEvent;
import com.quavatro.cyvozo.business.audio.club.event.LinkApplyUpdateEvent;
import com.quavatro.cyvozo.business.audio.club.event.LinkStateChangeEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class : 申请、管理连麦button
 */

public class AudioUserLinkNewBtn extends CustomBaseViewLinear {

    private RelativeLayout bgLayout;
    private ImageView statusImage;
    private BadgeView badgeView;
    private RelativeLayout rootLayout;

    private String liveId;
    /**
     * Link state, either passed to updateLiveStatus or taken from a LinkStateChangeEvent. Only 0,
     * 1 and 2 change the layout.
     */
    private int status = 0;
    /**
     * Refilled in place on each successful fetch. Only its size is used, for the manager badge.
     */
    private List<LinkApplyUserEntity> applyUsers = new ArrayList<>();
    /**
     * 1 selects the mic icon and any other value the mute icon. It changes only through a
     * UserMuteEvent for the current uid.
     */
    private int mute = 0;

    public AudioUserLinkNewBtn(Context context) {
        super(context);
    }

    public AudioUserLinkNewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_user_link_container_new;
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_link_root);
        badgeView = (BadgeView) findViewById(R.id.badgeView);
        bgLayout = (RelativeLayout) findViewById(R.id.lay_bg);
        statusImage = (ImageView) findViewById(R.id.img_status);
        // Stays hidden until status 1 or 2 is applied.
        statusImage.setVisibility(GONE);
    }

    public void updateLiveStatus(String liveid, int status) {
        this.liveId = liveid;
        this.status = status;
        // The view refreshes only after the request answers, not here. With an empty liveid
        // nothing is fetched and the old state stays on screen.
        loadApplyList();
    }

    public void loadApplyList() {
        // A null response or null data returns early and keeps the previous applyUsers. A null or
        // empty list clears them, which hides the manager badge. Errors are only logged and leave
        // the view unchanged.
        if (!TextUtils.isEmpty(liveId)) {
            AudioClubNetManager.getLinkApplyList(liveId)
                    .subscribe(rsp -> {
                        if (rsp == null || rsp.getData() == null) {
                            return;
                        }
                        final List<LinkApplyUserEntity> list = rsp.getData().list;
                        applyUsers.clear();
                        if (!CollectionUtils.isEmpty(list)) {
                            applyUsers.addAll(list);
                        }
                        refreshView();
                    }, throwable -> IKLog.debug(throwable.getMessage()));
        }
    }

    private void refreshView() {
        // applyManagerStatus has no case for 1, so status 1 for a manager keeps whatever layout
        // was applied last.
        if (ClubPermissions.isManager()) {
            refreshManagerMode();
        } else {
            refreshNormalMode();
        }
    }

    private void refreshNormalMode() {
        // Normal users never see the application count.
        badgeView.hide();
        applyNormalStatus(status);
    }

    private void applyNormalStatus(int status) {
        switch (status) {
            case 0:
                bgLayout.setVisibility(VISIBLE);
                statusImage.setVisibility(GONE);
                // Sizes are in dp and converted to pixels: 73dp with the background for status 0,
                // 33dp with just the icon for the other statuses.
                setRootWidth(DensityUtils.dip2px(getContext(), 73.0F));
                break;
            case 1:
                bgLayout.setVisibility(GONE);
                statusImage.setVisibility(VISIBLE);
                statusImage.setImageResource(R.drawable.inke_link_user_applied);
                setRootWidth(DensityUtils.dip2px(getContext(), 33.0F));
                break;
            case 2:
                bgLayout.setVisibility(GONE);
                statusImage.setVisibility(VISIBLE);
                // Uses the stored mute value, so the icon matches the last UserMuteEvent for this
                // user.
                setAudioMute(false, mute);
                setRootWidth(DensityUtils.dip2px(getContext(), 33.0F));
                break;
            default:
                break;
        }
    }

    /**
     * 设置麦克风的状态
     */
    public final void setAudioMute(boolean isManager, int mute) {
        // Managers and users get different drawables. For example, a manager with mute 1 gets the
        // manage mic icon, and a user with mute 0 gets the user mute icon. The image is set even
        // while statusImage is hidden.
        int btnResId;
        if (mute == 1) {
            btnResId = isManager ? R.drawable.inke_link_manage_mic : R.drawable.inke_link_user_mic;
        } else {
            btnResId = isManager ? R.drawable.inke_link_manage_mute : R.drawable.inke_link_user_mute;
        }
        statusImage.setImageResource(btnResId);
    }

    private void refreshManagerMode() {
        // For example, 5 pending applications show "5" on the badge; an empty or null list hides
        // it.
        if (applyUsers != null && applyUsers.size() > 0) {
            badgeView.setText(formatBadgeText(applyUsers.size()));
            badgeView.show();
        } else {
            badgeView.hide();
        }
        applyManagerStatus(status);
    }

    private String formatBadgeText(int num) {
        String txt = "";
        // Any positive count, including 100 or more, becomes its plain decimal text, so 150 shows
        // "150". Zero or less gives no text.
        if (num <= 0) {
            txt = "";
        } else if (num > 0 && num < 100) {
            txt = String.valueOf(num);
        } else {
            txt = String.valueOf(num);
        }
        return txt;
    }

    private void applyManagerStatus(int status) {
        switch (status) {
            case 0:
                bgLayout.setVisibility(VISIBLE);
                statusImage.setVisibility(GONE);
                setRootWidth(DensityUtils.dip2px(getContext(), 73.0F));
                break;
            case 2:
                bgLayout.setVisibility(GONE);
                statusImage.setVisibility(VISIBLE);
                setAudioMute(true, mute);
                setRootWidth(DensityUtils.dip2px(getContext(), 33.0F));
                break;
            default:
                break;
        }
    }

    private void setRootWidth(int width) {
        // Skipped if initViews has not found the root layout.
        if (rootLayout != null) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = width;
            rootLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a re-attached view from registering twice. Unregistering on detach stops
        // events from reaching a view that is off screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * onEventMainThread delivers on the main thread, so the views can be changed here directly.
     * Only the status changes; applyUsers stays as it was from the last fetch.
     */
    public void onEventMainThread(LinkStateChangeEvent event) {
        status = event.currentState;
        refreshView();
    }

    public void onEventMainThread(UserMuteEvent event) {
        // Only the signed-in user's mute events count. The icon is updated at once, even while
        // statusImage is hidden under status 0.
        if (event.uid == UserManager.getInstance().getUid()) {
            mute = event.mute;
            setAudioMute(ClubPermissions.isManager(), mute);
        }
    }

    /**
     * Both the refresh and the update events refetch the whole list rather than editing it
     * locally.
     */
    public void onEventMainThread(LinkApplyRefreshEvent event) {
        loadApplyList();
    }

    public void onEventMainThread(LinkApplyUpdateEvent event) {
        loadApplyList();
    }

}
