/*
 * Click listener for the cancel text of MatchingView. onClick builds a join point for the click
 * and hands it, with the listener and the view, to VisitorChecker.aroundOnClick. onCancelClick
 * holds the cancel action, which asks the outer view's presenter to load matching.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MatchingView$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    final MatchingView outer;

    static {
        initStaticParts();
    }

    MatchingView$1(MatchingView outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
        VisitorChecker.newInstance().aroundOnClick(new MatchingClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));

    }

    static final void onCancelClick(MatchingView$1 listener, View view, JoinPoint joinPoint) {
        // Reads presenter from the outer view, so MatchingView.setPresenter must run before a
        // cancel click.
        listener.outer.presenter.loadMatching();
    }

    private static void initStaticParts() {
        // Runs once from the static block, so the static part exists before the first onClick.
        Factory factory = new Factory("MatchingView.java", MatchingView$1.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.MatchingView$1", "android.view.View", "view", "", "void"), 46);
    }

}
