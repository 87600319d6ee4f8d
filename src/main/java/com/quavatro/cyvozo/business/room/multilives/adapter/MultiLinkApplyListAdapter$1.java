/*
 * Click listener for one applicant row, holding the adapter and the position captured when the row
 * was bound. Each click is packaged with a join point into a closure and passed to
 * RoomVisitorAspect.aroundOnClick. onClickAdvised holds the click body, which notifies the
 * adapter's select listener.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MultiLinkApplyListAdapter$1 implements android.view.View.OnClickListener {
    final  MultiLinkApplyListAdapter outer;
    final int position;

    MultiLinkApplyListAdapter$1(MultiLinkApplyListAdapter adapter, int position) {
        this.outer = adapter;
        this.position = position;
    }
    // Click body run by the visitor aspect through the join point closure
    static final  void onClickAdvised(MultiLinkApplyListAdapter$1 clickListener, View v, JoinPoint joinPoint) {
        // Clicks that ClickUtils.isValidClick rejects are ignored. The stored position is checked
        // against the current users list because it was fixed at bind time and the list may have
        // changed since.
        if (ClickUtils.isValidClick(v)) {
            if((clickListener.outer.users != null) && (clickListener.position < clickListener.outer.users.size()) && (clickListener.outer.itemSelectListener != null)) {
                clickListener.outer.itemSelectListener.onItemSelected(clickListener.position);
            }
        }
    }
    private static JoinPoint.StaticPart clickJoinPoint;
    /**
     * Built once from the static initializer to describe onClick(View) on this class, and reused
     * for every click.
     */
    private static void initJoinPoints(){
        Factory fact = new Factory("MultiLinkApplyListAdapter.java", MultiLinkApplyListAdapter$1.class);
        clickJoinPoint = fact.makeSJP("method-execution", fact.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.adapter.MultiLinkApplyListAdapter$1", "android.view.View", "v", "", "void"), 81);
    }
    public void onClick(View v) {
        // The join point has this listener as both this and target, and the clicked view as its
        // argument.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(new LinkApplyClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }
    static{
        initJoinPoints();
    }
}
