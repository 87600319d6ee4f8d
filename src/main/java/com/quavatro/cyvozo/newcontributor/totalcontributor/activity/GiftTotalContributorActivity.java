/*
 * Shows one anchor's all-time gift contributor list. initLayout reads the user id, source and
 * UserModel from the intent, then wraps the user as creator of a new LiveModel. showView uses that
 * to build a type-4 GiftNormalContributorView, loads it, attaches it full size and marks it ready.
 * While the activity lives it is registered on EventBus, so a CloseEvent finishes it and a
 * SwipeBackEvent turns swipe-back on or off; swipe-back starts disabled.
 */
package com.quavatro.cyvozo.newcontributor.totalcontributor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.newcontributor.event.CloseEvent;
import com.quavatro.cyvozo.newcontributor.event.SwipeBackEvent;
import com.quavatro.cyvozo.newcontributor.normalcontributor.view.GiftNormalContributorView;

import de.greenrobot.event.EventBus;

/**
 * 当前主播总贡献榜
 *
 */
public class GiftTotalContributorActivity extends OnePageSwipebackActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        // EventBus rejects a second register of the same subscriber with an exception, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only on a real finish, not on recreation, before leaving for home or the launcher.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void showView(Class<?> clazz, ViewParam param) {
        // A null class shows nothing; any other class gets the same type-4 contributor view.
        if (clazz == null) {
            return;
        }
        GiftNormalContributorView view = new GiftNormalContributorView(this, 4);
        currentView = view;
        view.setViewParam(param);
        //设置来源
        view.setFrom(param.soucreFrom);
        view.onLoad();
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Marked ready only after the view is loaded and attached to the container.
        view.markReady();

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the slide-out applies to this closing transition.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    protected void initLayout() {
        // A missing extra gives 0. Example: with no "userid" extra, 0 != -1 is true, so startup is
        // tracked whenever the config setting is false.
        int userid = getIntent().getIntExtra("userid", 0);
        String str = getIntent().getStringExtra("from");
        UserModel userModel = getIntent().getParcelableExtra(UserModel.class.getName());
        if (userid != -1 && !AppConfig.setting.getValue()) {
            StartupTracker.trackStartup(2);
        }
        ViewParam vp = new ViewParam();
        Bundle data = new Bundle();
        data.putParcelable(UserModel.class.getName(), userModel);
        // The list view reads its data as the anchor's live model (creator): the anchor's ranking of all time.
        LiveModel anchorLive = new LiveModel();
        anchorLive.creator = userModel;
        vp.data = anchorLive;
        vp.soucreFrom = str;
        vp.extras = data;
        showView(GiftNormalContributorView.class, vp);
        // Swipe-back starts disabled, and only a SwipeBackEvent can enable it again.
        this.setSwipeBackEnable(false);
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        super.setSwipeBackEnable(enable);
    }



    public void onEventMainThread(CloseEvent event){
        finish();
    }

    public void onEventMainThread(SwipeBackEvent event){
        if(null!=event){
            setSwipeBackEnable(event.enable);
        }
    }
}
