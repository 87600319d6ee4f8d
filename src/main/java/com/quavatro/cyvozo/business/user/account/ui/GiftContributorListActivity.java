/*
 * Hosts one user's gift-contributor list in a swipe-back activity. The user id and starting tab
 * come from intent extras. initLayout passes the id to a RoomGiftContributorListView built by
 * ViewFactory, and showView adds that view to the container by hand. The activity stays registered
 * on the default EventBus while alive, and each TouchEvent switches swipe-back on or off, which
 * starts disabled. Closing slides the page out to the right, and onDestroy routes through
 * DMGT.gotoLauncherOrMain.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.AppPrefs;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.view.RoomGiftContributorListView;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.event.TouchEvent;
import com.quavatro.cyvozo.mechanism.log.AppStartupLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

public class GiftContributorListActivity extends OnePageSwipebackActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);

        // greenrobot EventBus throws if a subscriber registers twice, so the check guards a
        // repeated onCreate path.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initLayout() {
        // A missing extra gives 0. Only an explicit -1, or a set launchFlag, skips the startup
        // log.
        int userid = getIntent().getIntExtra("userid", 0);
        if (userid != -1 && !AppPrefs.launchFlag.get()) {
            AppStartupLogger.sendBasicStartup(2);
        }
        ViewParam vp = new ViewParam();
        vp.data = userid;
        showView(RoomGiftContributorListView.class, vp);
        // Swipe-back starts off, and only a TouchEvent turns it back on.
        setSwipeBackEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMGT.gotoLauncherOrMain(this);

        // The same check on unregister avoids an error when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected void showView(Class<?> cls, ViewParam param) {
        // A null class shows nothing and leaves currentView unchanged.
        if (cls == null) {
            return;
        }
        RoomGiftContributorListView v =
                (RoomGiftContributorListView) ViewFactory.createView(this, cls, param);
        currentView = v;
        if (v != null) {
            // A missing extra selects tab 1. The tab is set before the view is attached.
            int index = getIntent().getIntExtra("type_rank", 1);
            v.selectTab(index);
            ViewGroup container = (ViewGroup) findViewById(R.id.container);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is added by hand, so its lifecycle is driven here: onResume first, then
            // onShow, once.
            v.onResume();
            v.onShow();
            // The back listener is only set when a view was created, so a null from the factory
            // leaves the button without this handler.
            View backButton = findViewById(R.id.back);
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after finish so it applies to this closing, mirroring the
        // slide-in set in onCreate.
        this.overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        super.setSwipeBackEnable(enable);
    }


    /**
     * greenrobot EventBus calls this method on the main thread by its name. event.touch decides
     * whether swipe-back is enabled.
     */
    public void onEventMainThread(TouchEvent event) {

        if (null != event) {
            setSwipeBackEnable(event.touch);
        }
    }


}
