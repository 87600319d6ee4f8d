/*
 * Click listener for one crowd cell that keeps the cell holder, the adapter and the user shown in
 * the cell. On a click it builds an AspectJ join point and passes RoomVisitorAspect's around
 * advice a closure. The closure reaches onClickAdvice, which reports the captured user to the
 * adapter's item-click callback.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RoomCrowdAdapter$CellHolder$1 implements View.OnClickListener {
    /**
     * Built once when the class loads, so each click only creates a fresh join point from it.
     */
    private static JoinPoint.StaticPart clickPointcut;
    final RoomCrowdAdapter.CellHolder holder;
    final RoomCrowdAdapter adapter;
    /**
     * Captured when the listener is made, so a click reports the user bound at that time. A later
     * rebind must install a new listener to report a different user.
     */
    final UserModel user;

    static {
        initPointcuts();
    }

    private static void initPointcuts() {
        Factory factory = new Factory("RoomCrowdAdapter.java", RoomCrowdAdapter$CellHolder$1.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.RoomCrowdAdapter$CellHolder$1", "android.view.View", "v", "", "void"), 124);
    }

    RoomCrowdAdapter$CellHolder$1(RoomCrowdAdapter.CellHolder cellHolder, RoomCrowdAdapter adapter, UserModel userModel) {
        this.holder = cellHolder;
        this.adapter = adapter;
        this.user = userModel;
    }

    // Body of onClick, invoked through the aspect closure
    static final void onClickAdvice(RoomCrowdAdapter$CellHolder$1 clickListener, View view, JoinPoint joinPoint) {
        // The callback is looked up at click time, so changes after binding take effect. With none
        // set the click is dropped.
        if (clickListener.adapter.onItemClickListener != null) {
            clickListener.adapter.onItemClickListener.onItemClick(clickListener.user);
        }
    }

    // The click is routed through the visitor aspect
    @Override
    public void onClick(View v) {
        // The listener instance serves as both this and target, and the clicked view is the single
        // join-point argument.
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, v);
        RoomVisitorAspect instance = RoomVisitorAspect.getInstance();
        Object[] objArr = new Object[]{this, v, joinPoint};
        instance.aroundOnClick(new RoomCrowdCellClickClosure(objArr).linkClosureAndJoinPoint(69648));
    }
}
