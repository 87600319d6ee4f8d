/*
 * Click listener for a gallery adapter holder that reports the tapped item to the adapter's item
 * listener. onClick does not act directly. It builds an AspectJ join point, packs itself, the view
 * and that join point into a BaseHolderClickClosure, and hands the closure to RoomVisitorAspect's
 * around advice. When the closure runs, handleClick applies a fast-double-click guard and calls
 * onItemClick with the holder's current adapter position.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GalleryAdapter$BaseHolder$1 implements View.OnClickListener {
    /**
     * Static description of the onClick execution, built once in the static initializer and reused
     * for every click's join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    final GalleryAdapter.BaseHolder holder;
    final GalleryAdapter adapter;
    final GalleryMediaItem data;

    static {
        initJoinPoint();
    }

    GalleryAdapter$BaseHolder$1(GalleryAdapter.BaseHolder holder, GalleryAdapter adapter, GalleryMediaItem item) {
        this.holder = holder;
        this.adapter = adapter;
        this.data = item;
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("GalleryAdapter.java", GalleryAdapter$BaseHolder$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.gallery.GalleryAdapter$BaseHolder$1", "android.view.View", "v", "", "void"), 152);
    }

    static final void handleClick(GalleryAdapter$BaseHolder$1 ajc$this, View v, JoinPoint joinPoint) {
        // Taps that ClickUtils flags as repeats, and clicks made while no listener is set, are
        // dropped without feedback.
        if (!ClickUtils.isFastDoubleClick(v) && ajc$this.adapter.onItemClickListener != null) {
            ajc$this.adapter.onItemClickListener.onItemClick(ajc$this.holder.getAdapterPosition(), ajc$this.data);
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(ajc$tjp_0, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] objArr = new Object[]{this, v, makeJP};
        aspectOf.aroundOnClick(new BaseHolderClickClosure(objArr).linkClosureAndJoinPoint(69648));
    }
}
