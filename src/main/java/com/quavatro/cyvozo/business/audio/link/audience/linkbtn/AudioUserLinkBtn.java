/*
 * Renders a link entry button that follows link status callbacks. Normally it shows a default
 * panel whose title, icon and background depend on status 0, 1 or 2. For a club manager with
 * pending applicants, it instead shows an applicant panel with a waiting count and a flipper that
 * rotates their avatars. Both panels live in one inflated layout and are switched by visibility.
 * The flipper is rebuilt on each manager refresh and cleared when the default panel returns while
 * it is flipping.
 */
package com.quavatro.cyvozo.business.audio.link.audience.linkbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubPermissionManager;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.room.link.ui.LinkUserIconView;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AudioUserLinkBtn extends CustomBaseViewLinear implements AudioUserLinkMicManager.LinkStatusListener {
    private SimpleDraweeView enterIcon;
    private TextView enterTitle;
    private ViewFlipper flipper;
    private TextView applyNum;
    private View linkUserInfo;
    private LinearLayout defaultEnter;
    /**
     * Last status received. When the applicant panel is showing, it is recorded without restyling
     * the default panel.
     */
    private int status = 0;
    /**
     * Applicants read by onStatusChanged; their count drives the manager-only panel.
     */
    private List<MultiLinkApplyUserEntity> applyUsers = new ArrayList<>();

    public AudioUserLinkBtn(Context context) {
        super(context);
    }

    public AudioUserLinkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewLinear
    protected int getLayoutId() {
        return R.layout.audio_room_user_link_container;
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewLinear
    protected void initViews() {
        this.flipper = (ViewFlipper) findViewById(R.id.icon_flipper);
        // The animations are set once here and reused each time the flipper is rebuilt.
        this.flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.inke_icon_right_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.inke_icon_left_out));
        this.applyNum = (TextView) findViewById(R.id.apply_num);
        this.linkUserInfo = findViewById(R.id.link_user_info);
        this.enterIcon = (SimpleDraweeView) findViewById(R.id.enter_icon);
        this.enterTitle = (TextView) findViewById(R.id.enter_title);
        this.defaultEnter = (LinearLayout) findViewById(R.id.default_enter);
    }

    private void showDefaultEnter() {
        // The default panel and the applicant panel are never shown together.
        this.linkUserInfo.setVisibility(View.GONE);
        this.defaultEnter.setVisibility(View.VISIBLE);
    }

    private void showUserInfo() {
        this.linkUserInfo.setVisibility(View.VISIBLE);
        this.defaultEnter.setVisibility(View.GONE);
    }

    private void showApplyUsers(List<MultiLinkApplyUserEntity> userModels) {
        // An empty or null list returns early and leaves the current flipper contents in place.
        if (CollectionUtils.isEmpty(userModels)) {
            return;
        }
        List<MultiLinkApplyUserEntity> modelList = userModels;
        // At most three avatars are shown. subList is a view over the caller's list, not a copy.
        if (userModels.size() > 3) {
            modelList = userModels.subList(0, 3);
        }
        // Stopping and clearing before adding keeps repeated calls from stacking duplicate icons.
        this.flipper.stopFlipping();
        this.flipper.removeAllViews();
        for (MultiLinkApplyUserEntity user : modelList) {
            // Null entries are skipped, so fewer than three icons may be added.
            if (user != null) {
                LinkUserIconView linkUserIconView = new LinkUserIconView(this.context);
                linkUserIconView.setImageUrl(user.getPortrait());
                this.flipper.addView(linkUserIconView);
            }
        }
        // Flipping only starts with two or more icons. Example: five applicants give three icons
        // that flip every 1000 ms; one applicant gives one static icon.
        if (this.flipper.getChildCount() >= 2) {
            this.flipper.setAutoStart(true);
            this.flipper.setFlipInterval(1000);
            this.flipper.startFlipping();
        }
    }

    private void updateStatus(int newStatus) {
        // Always switches back to the default panel first, so the applicant panel is hidden
        // whatever the status.
        showDefaultEnter();
        this.status = newStatus;
        // Statuses 0 and 1 share icon and background and differ only in title. Any other value is
        // stored but leaves the panel as it was.
        switch (newStatus) {
            case 0:
                this.enterTitle.setText("申请连麦");
                ImageLoader.displayResource(this.enterIcon, R.drawable.inke_link_user_init, false);
                this.defaultEnter.setBackgroundResource(R.drawable.inke_link_enter_small_bg);
                return;
            case 1:
                this.enterTitle.setText("已申请");
                ImageLoader.displayResource(this.enterIcon, R.drawable.inke_link_user_init, false);
                this.defaultEnter.setBackgroundResource(R.drawable.inke_link_enter_small_bg);
                return;
            case 2:
                this.enterTitle.setText("连麦中");
                ImageLoader.displayResource(this.enterIcon, R.drawable.icon_linking, false);
                this.defaultEnter.setBackgroundResource(R.drawable.inke_linking_enter_small_bg);
                return;
            default:
                return;
        }
    }

    @Override // com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager.LinkStatusListener
    public void onStatusChanged(int preStatus, int newStatus) {
        // Only managers see applicants. Everyone else always gets the status-styled default panel.
        if (ClubPermissionManager.isManager()) {
            if (this.applyUsers.size() > 0) {
                showUserInfo();
                // The count text uses the full list size, even though at most three avatars are
                // shown.
                this.applyNum.setText(this.applyUsers.size() + "人等待中");
                showApplyUsers(this.applyUsers);
                // The status is recorded but the default panel is not restyled, because it is
                // hidden here.
                this.status = newStatus;
                return;
            }
            // Only a flipping flipper is cleared. A single static icon never started flipping, so
            // it stays.
            if (this.flipper.isFlipping()) {
                this.flipper.stopFlipping();
                this.flipper.removeAllViews();
            }
            updateStatus(newStatus);
            return;
        }
        if (this.flipper.isFlipping()) {
            this.flipper.stopFlipping();
            this.flipper.removeAllViews();
        }
        updateStatus(newStatus);
    }
}
