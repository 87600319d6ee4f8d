/*
 * Hosts a single page showing a room's gift contributor list. start() packs the LiveModel and rank
 * type into the intent, and initLayout() builds the list view from that LiveModel, puts it in the
 * container and turns swipe-back off. A SwipeBackEvent from EventBus can later switch swipe-back
 * on or off. The activity registers with EventBus in onCreate and unregisters in onDestroy, where
 * a finishing activity also opens the home screen or launcher.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.newcontributor.event.SwipeBackEvent;
import com.quavatro.cyvozo.newcontributor.normalcontributor.view.RoomGiftContributorListView;

import de.greenrobot.event.EventBus;

public class GiftNormalContributorActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    /**
     * Puts the LiveModel under "livemodel" and the rank type under "type_rank"; liveModel must
     * implement Parcelable, or the cast throws.
     */
    public static void start(Context context, LiveModel liveModel, int type) {
        Intent intent = new Intent(context, GiftNormalContributorActivity.class);
        intent.putExtra("livemodel", (Parcelable) liveModel);
        intent.putExtra("type_rank", type);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.empyt_anim);
        // The isRegistered check keeps EventBus from throwing when the same instance would
        // register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initLayout() {
        // Reads back the model stored by start(); it becomes the list view's data.
        LiveModel livemodel = getIntent().getParcelableExtra("livemodel");
        ViewParam vp = new ViewParam();
        vp.data = livemodel;
        showView(com.quavatro.cyvozo.newcontributor.normalcontributor.view.RoomGiftContributorListView.class, vp);
        //  关闭滑动返回手势
        setSwipeBackEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Opens the home screen or launcher when this activity is closed, not when it is recreated.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void showView(Class<?> viewClass, ViewParam params) {
        if (viewClass == null) {
            return;
        }
        // The created view is cast to RoomGiftContributorListView, so viewClass must be that class
        // or a subclass.
        RoomGiftContributorListView appView = (RoomGiftContributorListView) ViewFactory.createView(this, viewClass, params);
        currentView = appView;
        if (appView != null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.container);
            // The list fills the container both ways.
            container.addView(appView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is attached to the container before markReady and onShow are called on it.
            appView.markReady();
            appView.onShow();
            // The back button gets its listener only when a view was created.
            View view = findViewById(R.id.back);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim,
                R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        super.setSwipeBackEnable(enable);
    }
    /**
     * 收到滑动返回手势开关事件，启用或禁用滑动返回功能
     */
    public void onEventMainThread(SwipeBackEvent event) {
        // Null events are ignored; otherwise swipe-back follows the event's enable flag, replacing
        // the disabled default set in initLayout.
        if (event != null)
            setSwipeBackEnable(event.enable);
    }
}
