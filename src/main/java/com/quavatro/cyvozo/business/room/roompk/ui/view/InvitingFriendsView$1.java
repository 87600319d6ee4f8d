/*
 * Click listener for the back button of InvitingFriendsView. onClick does not act itself: it
 * builds a join point for the click and hands it, packed with the listener and the view, to
 * VisitorChecker.aroundOnClick. onBackClick holds the back action, which pops the top PK dialog
 * fragment through PkDialogController.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class InvitingFriendsView$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    final InvitingFriendsView outer;

    static {
        initStaticParts();
    }

    InvitingFriendsView$1(InvitingFriendsView outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
        VisitorChecker.newInstance().aroundOnClick(new InvitingFriendsClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));

    }

    static final void onBackClick(InvitingFriendsView$1 listener, View view, JoinPoint joinPoint) {
        // Casts the outer view's context to FragmentActivity, so the view must have been created
        // with an activity of that type.
        FragmentManager fragmentManager = ((FragmentActivity) listener.outer.context).getSupportFragmentManager();
        PkDialogController.getInstance().removeTopFragment(fragmentManager);
    }

    private static void initStaticParts() {
        // Runs once from the static block, so onClickStaticPart is ready before any onClick builds
        // its join point from it.
        Factory factory = new Factory("InvitingFriendsView.java", InvitingFriendsView$1.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.InvitingFriendsView$1", "android.view.View", "view", "", "void"), 79);
    }

}
