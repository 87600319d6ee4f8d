/*
 * Click listener for the footer row of the search-tip list. onClick wraps the listener, the view
 * and a join point for this method in a SearchTipSecondClickClosure and hands it to
 * RoomVisitorAspect.aroundOnClick. performClick reports to the adapter's tip listener with no tip
 * and the all flag true, so the receiver can tell a footer click from a tip click.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SearchTipAdapter$2 implements View.OnClickListener {
    /**
     * Join point description for onClick, built once per class in the static initializer.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final SearchTipAdapter adapter;

    static {
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("SearchTipAdapter.java", SearchTipAdapter$2.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.SearchTipAdapter$2", "android.view.View", "v", "", "void"), 56);
    }

    SearchTipAdapter$2(SearchTipAdapter adapter) {
        this.adapter = adapter;
    }

    // Body of onClick, run by the aspect through the closure
    static final void performClick(SearchTipAdapter$2 listener, View view, JoinPoint point) {
        // A null tip with true is the only combination sent from the footer.
        listener.adapter.tipClickListener.onTipClick(null, true);
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new SearchTipSecondClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }

}
