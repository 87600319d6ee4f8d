/*
 * Lists a live room's users in pages of 20; a scroll listener calls loadMoreUsers to append the
 * next page. TypeParam events arriving on the main thread either fade the content in or dismiss
 * the dialog. dismissSafely unregisters from EventBus if registered, cancels any running fade, and
 * dismisses only while the host activity is not finishing or destroyed.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiUserListAdapter;
import com.quavatro.cyvozo.business.room.ui.params.TypeParam;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

public class MultiUserListDialog extends CommonDialog {

    private String liveId;
    /**
     * The scroll listener compares this against the adapter's item count; paging stops once the
     * count reaches it.
     */
    long totalCount;


    private ObjectAnimator fadeAnimator;

    private HttpCallback<ObjectResponse<LiveUsersResultModel>> userListCallback;
    MultiUserListAdapter adapter;
    private View contentView;

    protected MultiUserListDialog() {
        super(null);
    }

    final void loadMoreUsers() {
        // The next page starts at the current item count, so 20 loaded rows request offset 20 for
        // 20 more. adapter and userListCallback are dereferenced here.
        int start = adapter.getItemCount();
        LiveNetManager.fetchLiveUsers(userListCallback, liveId, start, 20).subscribe();
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(TypeParam tp) {
        if (tp == null) {
            return;
        }
        // Types 0 and 2 fade the content in, 1 and 3 dismiss, and any other type is ignored.
        switch (tp.type) {
            case 0:
            case 2:
                fadeInContent();
                break;
            case 1:
            case 3:
                dismissSafely();
                break;
        }
    }

    private void fadeInContent() {
        // Nothing animates without a content view or while the dialog is hidden.
        if (this.contentView == null || !isShowing()) {
            return;
        }
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        this.fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView, alphaHolder);
        fadeAnimator.setDuration(200).start();
    }

    public MultiUserListDialog dismissSafely() {
        unregisterEventBus();
        // Cancelling stops an unfinished fade before the window goes away.
        if (this.fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (isShowing()) {
            // The cast assumes the dialog's context is a ContextWrapper; its base context drives
            // the activity check.
            ContextWrapper context = (ContextWrapper) getContext();
            Context baseContext = context.getBaseContext();
            // only dismiss while the hosting activity is still alive
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                if (!activity.isFinishing()) {
                    // Activity.isDestroyed exists only from API 17, so older versions rely on the
                    // isFinishing check alone.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        dismiss();
                    } else if (!activity.isDestroyed()) {
                        dismiss();
                    }
                }
            } else {
                // A base context that is not an Activity is dismissed without further checks.
                dismiss();
            }
        }

        // Returns this so calls can be chained.
        return this;
    }
}
