/*
 * Click listener for one search-tip row, made for each bind and holding the tip text it reports.
 * onClick does not run the handler itself. It packs the listener, the clicked view and a join
 * point for this method into a SearchTipClickClosure and hands that to
 * RoomVisitorAspect.aroundOnClick. performClick forwards the tip to the adapter's tip listener
 * with the all flag false.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SearchTipAdapter$1 implements View.OnClickListener {
    /**
     * Describes the onClick execution join point; it is built once in the static initializer and
     * shared by every instance.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final SearchTipAdapter adapter;
    final String tip;

    static {
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("SearchTipAdapter.java", SearchTipAdapter$1.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.SearchTipAdapter$1", "android.view.View", "v", "", "void"), 48);
    }

    SearchTipAdapter$1(SearchTipAdapter adapter, String str) {
        this.adapter = adapter;
        this.tip = str;
    }

    // Body of onClick, run by the aspect through the closure
    static final void performClick(SearchTipAdapter$1 listener, View view, JoinPoint point) {
        // The adapter's listener is read at click time, so a listener set after this row was bound
        // still gets the click.
        listener.adapter.tipClickListener.onTipClick(listener.tip, false);
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new SearchTipClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }

}
