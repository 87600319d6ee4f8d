/*
 * Click listener for one banner page. It keeps the owning adapter and the page position. On a
 * click it builds an AspectJ join point and passes RoomVisitorAspect's around advice a closure.
 * The closure leads to onClickAdvice, which forwards the view and position to the adapter's
 * item-click callback.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ImageBannerBasePagerAdapter$1 implements View.OnClickListener {
    /**
     * Static-part descriptor of the onClick execution, built once when the class loads, so each
     * click only creates a fresh join point around it.
     */
    private static JoinPoint.StaticPart clickPointcut;
    final ImageBannerBasePagerAdapter adapter;
    /**
     * Page index fixed when the listener is created, and reported unchanged on every click.
     */
    final int pos;

    static {
        initPointcuts();
    }

    private static void initPointcuts() {
        Factory factory = new Factory("ImageBannerBasePagerAdapter.java", ImageBannerBasePagerAdapter$1.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.ImageBannerBasePagerAdapter$1", "android.view.View", "v", "", "void"), 72);
    }

    ImageBannerBasePagerAdapter$1(ImageBannerBasePagerAdapter adapter, int i) {
        this.adapter = adapter;
        this.pos = i;
    }

    // Body of onClick, invoked through the aspect closure
    static final void onClickAdvice(ImageBannerBasePagerAdapter$1 clickListener, View view, JoinPoint joinPoint) {
        // The listener is read at click time, not at construction, so one set or cleared after the
        // page was built still applies. With none set, the click does nothing.
        if (((ImageBannerBasePagerAdapter) clickListener.adapter).onItemClickListener != null) {
            ((ImageBannerBasePagerAdapter) clickListener.adapter).onItemClickListener.onItemClick(view, clickListener.pos);
        }
    }

    // The click is routed through the visitor aspect
    @Override
    public void onClick(View v) {
        // The listener instance serves as both this and target of the join point, and the clicked
        // view is its one argument.
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, v);
        RoomVisitorAspect instance = RoomVisitorAspect.getInstance();
        Object[] objArr = new Object[]{this, v, joinPoint};
        instance.aroundOnClick(new ImageBannerClickClosure(objArr).linkClosureAndJoinPoint(69648));
    }
}
