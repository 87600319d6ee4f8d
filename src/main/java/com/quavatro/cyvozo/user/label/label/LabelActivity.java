/*
 * Hosts a single LabelShowView page inside R.id.container and closes itself when the back control
 * is clicked. Clicks do not act directly: onClick builds an AspectJ join point and passes control
 * to RoomVisitorAspect's around advice, which reaches handleClick through
 * LabelActivityClickClosure. The static initializer builds the onClick static part once, before
 * any click can use it.
 */
package com.quavatro.cyvozo.user.label.label;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LabelActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // No ViewParam is passed, so the label page gets no extras and looks up the logged-in user
        // by itself.
        Class<?> clazz = LabelShowView.class;
        ViewParam vp = null;
        showPageView(clazz, vp);
    }

    protected void showPageView(Class<?> cl, ViewParam vp) {
        if (cl == null) {
            return;
        }
        // The view is added to R.id.container at full size both ways, then
        // built and told it was shown, in that order.
        CyvoZoBaseView mainView = ViewFactory.createView(this, cl, vp);
        // currentView is assigned before the null check, so a failed createView leaves it null and
        // adds nothing to the layout.
        this.currentView = mainView;
        if (mainView != null) {
            ViewGroup root = (ViewGroup) this.findViewById(R.id.container);
            root.addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainView.initView();
            mainView.onViewShown();
        }
    }

    @Override
    public void onClick(View v) {
        // the click runs through the aspect's around advice, which calls handleClick via the closure
        JoinPoint jp = Factory.makeJP(onClickPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, jp};
        aspect.aroundClick(new LabelActivityClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LabelActivity.java", LabelActivity.class);
        onClickPart = factory
                .makeSJP("method-execution",
                        factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.user.label.label.LabelActivity", "android.view.View", "v", "", "void"), 58);
    }

    private static JoinPoint.StaticPart onClickPart;

    /**
     * Reached only through the closure's run; any view id other than R.id.back is ignored.
     */
    final static void handleClick(LabelActivity theHandler, View v, JoinPoint jp) {
        switch (v.getId()) {
            case R.id.back:
                theHandler.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
