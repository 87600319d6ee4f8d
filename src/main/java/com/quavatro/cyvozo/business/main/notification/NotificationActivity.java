/*
 * A swipe-to-close screen that shows the notification fans list. onCreate sets the layout, turns
 * on edge swiping with a screen-dependent edge size, and paints the window background from
 * getBackgroundColorRes. It then plays the slide-in animation and puts a new
 * NotifyFansListFragment into the container. finish plays the matching slide-out, and onDestroy
 * opens home or the launcher only when the activity is really finishing.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.SwipeBackActivity;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class NotificationActivity extends SwipeBackActivity implements SwipeBackLayout.SwipeBackListener {

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private NotifyFansListFragment fansFragment;
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_notifiy_layout);
        swipeBackLayout = getSwipeBackLayout();
        // Edge tracking is set here and again in every onResume. Flag 1 is passed to
        // SwipeBackLayout as is.
        swipeBackLayout.setEdgeTrackingEnabled(1);
        swipeBackLayout.addSwipeListener(this);
        int ssize = ScreenUtils.getEdgeSize(this);
        swipeBackLayout.setEdgeSize(ssize);
        // Subclasses can change the window color by overriding getBackgroundColorRes.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, getBackgroundColorRes())));
        slideInTransition();
        showFansFragment();
    }

    /**
     * show fragment
     */
    private void showFansFragment() {
        // replace rather than add, so when the activity is recreated the fresh fragment takes the
        // place of the one restored into the container instead of being stacked on top of it.
        fansFragment = new NotifyFansListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fansFragment);
        transaction.commit();
    }

    protected int getBackgroundColorRes() {
        return R.color.inke_color_29;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume, so edge swiping is on after every return to this screen,
        // whatever changed it in between.
        swipeBackLayout.setEdgeTrackingEnabled(1);
    }

    @Override
    public void onScroll(float fractionAnchor) {
    }

    @Override
    public void onSwipeClosed() {
    }

    @Override
    public void onScrollStateChange(int state, float fractionScreen) {
    }

    @Override
    public void onEdgeTouch(int edgeFlag) {
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish directly for the slide-out to take the
        // place of the default exit animation.
        slideOutTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen hands off to DMGT.openHomeOrLauncher; a recreation does not.
        if (isFinishing()) {
            DMGT.openHomeOrLauncher(this);
        }
    }

}
