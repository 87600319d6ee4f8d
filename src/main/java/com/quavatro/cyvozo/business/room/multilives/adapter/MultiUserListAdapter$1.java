/*
 * Shared click listener for every user row of MultiUserListAdapter. A click becomes a join point
 * that is wrapped, together with the listener and the view, in a closure for
 * RoomVisitorAspect.aroundOnClick. onClickAdvised then maps the view to a row and reports it to
 * the adapter's OnItemClickListener.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MultiUserListAdapter$1 implements android.view.View.OnClickListener {
    final  MultiUserListAdapter outer;

    MultiUserListAdapter$1(MultiUserListAdapter adapter) {
        this.outer = adapter;
    }
    // Click body run by the visitor aspect through the join point closure
    static final  void onClickAdvised(MultiUserListAdapter$1 clickListener, View view, JoinPoint joinPoint) {
        if (ClickUtils.isValidClick(view)) {
            // The position is looked up at click time, so it stays correct after rows move.
            // RecyclerView returns -1 (NO_POSITION) for a view that is not currently bound, and
            // the check below rejects it.
            int position = clickListener.outer.recyclerView.getChildAdapterPosition(view);
            if ((clickListener.outer.users != null) && (position >= 0) && (position < clickListener.outer.users.size()) && (clickListener.outer.itemClickListener != null)) {
                // Passes both the index and the UserModel at that index.
                clickListener.outer.itemClickListener.onItemClick(position, clickListener.outer.users.get(position));
            }
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    private static void initJoinPoints(){
        Factory fact = new Factory("MultiUserListAdapter.java", MultiUserListAdapter$1.class);
        clickJoinPoint = fact.makeSJP("method-execution", fact.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.adapter.MultiUserListAdapter$1", "android.view.View", "view", "", "void"), 69);
    }

    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new UserListClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static{
        initJoinPoints();
    }

}
