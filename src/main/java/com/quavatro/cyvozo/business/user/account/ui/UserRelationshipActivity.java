/*
 * Hosts UserRelationshipView, passing the from and type extras through a Bundle, and widens the
 * swipe-back edge. It registers with the default EventBus when the layout is built and unregisters
 * when destroyed. TouchEvents delivered on the main thread are accepted and ignored.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.user.account.event.TouchEvent;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRelationshipView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

public class UserRelationshipActivity extends OnePageSwipebackActivity {

    private ViewParam viewParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fifth of the screen width becomes the swipe-back edge; on a screen 1080 pixels wide
        // that is 216.
        int width = DensityUtils.getScreenWidth(UserRelationshipActivity.this) / 5;
        this.getSwipeBackLayout().setEdgeSize(width);

    }

    @Override
    protected void initLayout() {
        viewParam = new ViewParam();
        viewParam.extras = new Bundle();
        final Intent intent = this.getIntent();
        // With no intent the view still gets an empty Bundle.
        if (intent != null) {
            viewParam.extras.putString("from", intent.getStringExtra("from"));
            viewParam.extras.putString("type", intent.getStringExtra("type"));
        }
        showView(UserRelationshipView.class, viewParam);

        // The check keeps a second initLayout from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        super.setSwipeBackEnable(enable);
    }

    public void onEventMainThread(TouchEvent touchEvent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        // The guard pairs with the registration in initLayout, so a destroy before any
        // registration does nothing here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
