/*
 * Shows a link entry icon with a badge, based on the room's apply list and the user's link status.
 * Setting the live model fetches the apply list over the network; each answer replaces the stored
 * list and calls refreshView, and so does each status callback. Managers, creators and the room
 * owner see the applicant count on the badge. Other users see an icon for their own status, with
 * idle and applied corrected by whether their uid is in the list.
 */
package com.quavatro.cyvozo.business.audio.link.audience.linkbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.ClubPermissionManager;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AudioUserLinkNewBtn extends CustomBaseViewLinear implements AudioUserLinkMicManager.LinkStatusListener {
    private BadgeView badge;
    private ImageView enterIcon;
    /**
     * Last reported status. refreshView may move it between 0 and 1 for non-privileged users.
     */
    private int linkStatus = 0;
    private List<LinkApplyUserEntity> applyUsers = new ArrayList<>();
    /**
     * When null, refreshView treats the user as privileged, and loadApplyUsers does nothing.
     */
    private LiveModel liveModel;

    public AudioUserLinkNewBtn(Context context) {
        super(context);
    }

    public AudioUserLinkNewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewLinear
    protected int getLayoutId() {
        return R.layout.audio_room_user_link_container_new;
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewLinear
    protected void initViews() {
        this.enterIcon = (ImageView) findViewById(R.id.enter_icon);
        this.badge = (BadgeView) findViewById(R.id.badgeView);
    }

    public void setLiveModel(LiveModel model) {
        this.liveModel = model;
        // Loads right away, so setting a model also triggers one network fetch and refresh.
        loadApplyUsers();
    }

    public void loadApplyUsers() {
        if (this.liveModel == null) {
            return;
        }
        AudioClubNetManager.getLinkApplyList(this.liveModel.id).subscribe(rsp -> {
            // A missing response or result leaves the previous list and icon untouched.
            if (rsp == null || rsp.getResult() == null) {
                return;
            }
            List<LinkApplyUserEntity> list = rsp.getResult().list;
            // A null or empty list still clears the stored users, so the badge hides on refresh.
            this.applyUsers.clear();
            if (!CollectionUtils.isEmpty(list)) {
                this.applyUsers.addAll(list);
            }
            refreshView();
        });
    }

    private void refreshView() {
        // Club managers, club creators, and the room's own creator take the badge branch. A
        // missing model takes it too.
        if (ClubPermissionManager.isManager() || ClubPermissionManager.isCreator() || this.liveModel == null || this.liveModel.isCreator()) {
            if (this.applyUsers.size() > 0) {
                // With any applicants, the linking icon and a count badge replace the status icon.
                // Example: three applicants show the badge text "3".
                this.enterIcon.setImageResource(R.drawable.inke_link_user_linking);
                this.badge.setText(formatBadgeText(this.applyUsers.size()));
                this.badge.show();
                return;
            }
            this.badge.hide();
            setIconForStatus(this.linkStatus);
            return;
        }
        this.badge.hide();
        // Only 0 and 1 are corrected from the list. Example: status 0 with the user's uid listed
        // becomes 1; status 1 with the uid gone returns to 0; status 2 is kept.
        if (this.linkStatus == 0 && isApplied()) {
            this.linkStatus = 1;
        } else if (this.linkStatus == 1 && !isApplied()) {
            this.linkStatus = 0;
        }
        setIconForStatus(this.linkStatus);
    }

    private String formatBadgeText(int number) {
        // Zero or a negative count gives an empty text. Any positive count is shown in full, so
        // 150 shows as "150".
        if (number <= 0) {
            return "";
        }
        if (number < 100) {
            return String.valueOf(number);
        }
        return String.valueOf(number);
    }

    private void setIconForStatus(int status) {
        // Any status other than 0, 1 or 2 keeps the current icon.
        switch (status) {
            case 0:
                this.enterIcon.setImageResource(R.drawable.inke_link_user_init);
                return;
            case 1:
                this.enterIcon.setImageResource(R.drawable.inke_link_user_applied);
                return;
            case 2:
                this.enterIcon.setImageResource(R.drawable.inke_link_user_linking);
                return;
            default:
                return;
        }
    }

    private boolean isApplied() {
        // Scans the list in order for an entry whose id equals the current user's uid, skipping
        // null entries.
        if (CollectionUtils.isEmpty(this.applyUsers)) {
            return false;
        }
        int size = this.applyUsers.size();
        for (int i = 0; i < size; i++) {
            LinkApplyUserEntity entity = this.applyUsers.get(i);
            if (entity != null && entity.id == UserManager.getInstance().getUid()) {
                return true;
            }
        }
        return false;
    }

    @Override // com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager.LinkStatusListener
    public void onStatusChanged(int preStatus, int newStatus) {
        // The new status is stored even if it equals the old one, and refreshView may then adjust
        // it from the list.
        this.linkStatus = newStatus;
        refreshView();
    }
}
