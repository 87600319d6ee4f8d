/*
 * Hosts the task center screen as a single swipe-back page. initLayout shows TaskCenterView, and
 * showView builds it, attaches it and wires its back button. Destroying the activity hands it to
 * DMGT.gotoLauncherOrMain.
 */
package com.quavatro.cyvozo.business.user.account.task;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class TaskCenterActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    @Override
    protected void initLayout() {

        ViewParam param = new ViewParam();
        showView(TaskCenterView.class, param);
    }

    @Override
    protected void showView(Class<?> cls, ViewParam param) {
        if (cls == null) {
            return;
        }

        // The created view fills the container and its back view is bound to this activity's
        // onClick. init runs only after the view is attached and wired. The layout must contain a
        // view with id back, or findViewById returns null here.
        currentView = ViewFactory.createView(this, cls, param);
        if (currentView != null) {
            ViewGroup content = getContainer();
            content.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            currentView.findViewById(R.id.back).setOnClickListener(this);
            currentView.init();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        DMGT.gotoLauncherOrMain(this);
    }
}
