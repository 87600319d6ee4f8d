/*
 * Click handler for one share cell. onClick does not share directly: it builds an AspectJ join
 * point and a ShareClickClosure holding this listener, the view and the join point, then gives the
 * linked closure to RoomVisitorAspect.aroundOnClick. Running the closure calls handleClick, which
 * shares the dialog's data through the item and then dismisses the dialog when the item asks for
 * it.
 */
package com.quavatro.cyvozo.widget.share;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ShareItemClickListener implements View.OnClickListener {

    final ShareDialog owner;
    final ShareItem shareItem;

    ShareItemClickListener(ShareDialog owner, ShareItem shareItem) {
        this.owner = owner;
        this.shareItem = shareItem;
    }

    /**
     * Built once in the static initializer, before any onClick can pass it to Factory.makeJP.
     */
    private static JoinPoint.StaticPart clickJoinPoint;


    private static void initJoinPoint() {
        Factory factory = new Factory("ShareDialog.java", ShareItemClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.widget.share.ShareDialog$1", "android.view.View", "v", "", "void"), 72);
    }

    /**
     * Shares first and dismisses second.
     */
    static final void handleClick(ShareItemClickListener shareItemClickListener, View v, JoinPoint joinPoint) {
        shareItemClickListener.shareItem.share(shareItemClickListener.owner, shareItemClickListener.owner.getShareData());
        if (shareItemClickListener.shareItem.shouldDismissOnClick()) {
            shareItemClickListener.owner.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ShareItemClickListener.clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, joinPoint};
        aspect.aroundOnClick(new ShareClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    static {
        ShareItemClickListener.initJoinPoint();
    }
}
