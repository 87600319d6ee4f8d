/*
 * Shows a share activity tip popup at most once a day, anchored to the share area of a
 * RoomOperView. attachOperView stores the view and runs the check. If the template has share-mark
 * content and no tip was shown today, then after 1500 ms a 5000 ms popup appears, but only when
 * the share container is visible and the oper view reaches the bottom of the screen; the show time
 * is then recorded. onStop and onDetach dismiss the popup.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.LifecycleHandler;
import com.quavatro.cyvozo.business.room.ui.view.RoomOperView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareMarkModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class ShareTipController extends BaseRoomModule {

    private RoomOperView operView;

    private TipPopup tipDialog;

    public ShareTipController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    public void attachOperView(RoomOperView oper_container) {
        this.operView = oper_container;

        runPendingActions();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping closes any popup still showing before its 5000 ms run out.
        dismissTip();
    }

    private void runPendingActions() {
        // HAS_CLIPPING_TIP is set to true and saved on the first call; later calls find it true
        // and skip the write.
        boolean hasClippingTip = PreferenceManager.getInstance().getBoolean("HAS_CLIPPING_TIP", false);
        if (!hasClippingTip) {
            PreferenceManager.getInstance().putBoolean("HAS_CLIPPING_TIP", true);
            PreferenceManager.getInstance().save();
        }

        ShareMarkModel model = TemplateManager.getInstance().getShareMark();
        if (model != null && !TextUtils.isEmpty(model.content)) {
            LocalCacheFactory.PrefLong lastShowTime = LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
            // The stored time defaults to 0 when never set, so the first check compares against
            // the epoch and counts as a different day.
            boolean isSameDay = DateUtils.isSameDay(System.currentTimeMillis(), lastShowTime.get());

            // 分享活动提示每天最多展示一次
            if (!isSameDay) {
                String tip = model.content;
                // Visibility and position are checked inside the delayed task, 1500 ms later, not
                // when it is scheduled.
                new LifecycleHandler(this).postDelayed(() -> {
                    if (operView != null && operView.shareContainer.getVisibility() == View.VISIBLE) {
                        int[] location = new int[2];
                        operView.getLocationOnScreen(location);

                        // location[1] is the view's top on screen; e.g. with screen height 1920
                        // and view height 120, the top must be at 1800 or lower, so the view
                        // reaches the bottom of the screen.
                        if (location[1] >= ScreenUtils.getScreenHeight(ResourceUtils.getAppContext()) - operView.getHeight()) {
                            tipDialog = TipDialogs.showTipPopUpWithDuration(getRoomActivity(), operView.shareContainer, tip, 5000, true, TipPopup.DEFAULT_TYPE);

                            // The time is saved only when the popup is actually shown, so a
                            // skipped attempt leaves today's tip still available.
                            LocalCacheFactory.PrefLong lastShowTime1 = LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L);
                            lastShowTime1.set(System.currentTimeMillis());

                        }
                    }
                }, 1500L);
            }
        }
    }

    @Override
    public void onDetach() {
        dismissTip();
    }

    private void dismissTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }
}
