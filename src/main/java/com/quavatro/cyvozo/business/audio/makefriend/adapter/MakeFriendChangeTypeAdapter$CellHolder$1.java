/*
 * Click listener for one row of the change-type list, holding that row's holder and item. onClick
 * does not act directly: it builds an AspectJ join point, packs this listener, the view and that
 * join point into a CellHolderClickClosure, and passes it to RoomVisitorAspect.aroundOnClick. When
 * the aspect proceeds, the closure calls handleClick, which forwards the bound item to the
 * adapter's OnItemClickListener.
 */
package com.quavatro.cyvozo.business.audio.makefriend.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MakeFriendChangeTypeAdapter$CellHolder$1 implements View.OnClickListener {
    /**
     * Used at click time to reach the outer adapter and its current listener.
     */
    final MakeFriendChangeTypeAdapter.CellHolder holder;
    /**
     * The item bound when this listener was made, sent unchanged to onItemClick.
     */
    final MakeFriendChangeTypeModel.Item data;
    // Join point of onClick, passed to the visitor aspect
    private static JoinPoint.StaticPart joinPointPart;

    static {
        // Runs once at class load, so joinPointPart is ready before any onClick builds a join
        // point from it.
        initStaticPart();
    }

    MakeFriendChangeTypeAdapter$CellHolder$1(MakeFriendChangeTypeAdapter.CellHolder holder, MakeFriendChangeTypeModel.Item item) {
        this.holder = holder;
        this.data = item;
    }

    private static void initStaticPart() {
        Factory factory = new Factory("MakeFriendChangeTypeAdapter.java", MakeFriendChangeTypeAdapter$CellHolder$1.class);
        joinPointPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.adapter.MakeFriendChangeTypeAdapter$CellHolder$1", "android.view.View", "v", "", "void"), 78);
    }

    static final void handleClick(MakeFriendChangeTypeAdapter$CellHolder$1 clickListener, View v, JoinPoint point) {
        // The listener is read from the adapter at click time, so one set after binding still
        // applies; with none set the click does nothing.
        if(clickListener.holder.getAdapter().listener != null) {
            clickListener.holder.getAdapter().listener.onItemClick(clickListener.data);
        }

    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(joinPointPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        CellHolderClickClosure closure = new CellHolderClickClosure(new Object[]{this, v, point});
        // The aspect receives a ProceedingJoinPoint tied to the closure; handleClick runs when the
        // aspect proceeds.
        aspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }
}
