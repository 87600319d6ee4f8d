/*
 * Shows an AccoSearchListView inside a RightShowDialog and closes on a back or cancel click or on
 * a dispatched message. The constructor inflates the layout, prepares the list, makes the dialog
 * its click listener and registers a MessageDispatcher listener. That listener unregisters itself
 * before dismissing, and onDetachedFromWindow unregisters again, so the listener is removed
 * however the dialog goes away. Clicks enter onClick, which hands a closure to
 * RoomVisitorAspect.aroundOnClick; the button handling lives in handleClick, reached through
 * AccoSearchListDialogClickClosure.run.
 */
package com.quavatro.cyvozo.business.room.acco.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.acco.ui.AccoSearchListView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint({"InflateParams"})
public class AccoSearchListDialog extends Dialog implements View.OnClickListener {
    // Set once by the static initializer, so it exists before any instance can receive a click.
    private static JoinPoint.StaticPart onClickJoinPoint;

    // Ignores all message arguments and unregisters before dismissing, so later messages no longer
    // reach this dialog.
    private MessageListener messageListener = new MessageListener() {
        @Override // com.quavatro.cyvozo.mechanism.event.MessageListener
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            AccoSearchListDialog.this.unregisterListener();
            AccoSearchListDialog.this.dismiss();
        }
    };
    private AccoSearchListView searchListView;

    static {
        initJoinPoints();
    }

    public AccoSearchListDialog(Context context) {
        super(context, R.style.RightShowDialog);
        // Inflated with a null parent, which is why InflateParams is suppressed on the class.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_acco_search_list, null));
        // The layout must hold an AccoSearchListView under R.id.search_list; a view of another
        // type fails the cast, and a missing one fails on the next line.
        this.searchListView = (AccoSearchListView) findViewById(R.id.search_list);
        this.searchListView.initView();
        // The dialog receives the list's clicks, so back and cancel buttons inside the list end up
        // in handleClick.
        this.searchListView.setClickListener(this);
        this.searchListView.onShow();
        registerListener();
    }

    // message 3009 closes this dialog
    private void registerListener() {
        MessageDispatcher.getInstance().register(3009, this.messageListener);
    }

    private void unregisterListener() {
        MessageDispatcher.getInstance().unregister(3009, this.messageListener);
    }

    @Override // android.app.Dialog
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers dismissals that bypass the message listener, such as a back or cancel click.
        unregisterListener();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Packs this dialog, the view and a per-call join point into a closure and passes it to
        // aroundOnClick; handleClick runs only when that advice runs the closure.
        RoomVisitorAspect.getInstance().aroundOnClick(new AccoSearchListDialogClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(AccoSearchListDialog accoSearchListDialog, View v, JoinPoint joinPoint) {
        // Back and cancel both dismiss; any other id is ignored and the join point is not used.
        switch (v.getId()) {
            case R.id.back:
            case R.id.btn_cancel:
                accoSearchListDialog.dismiss();
                return;
            default:
                return;
        }
    }

    private static void initJoinPoints() {
        // Builds the static signature of onClick(View) that makeJP turns into a per-call join
        // point.
        Factory factory = new Factory("AccoSearchListDialog.java", AccoSearchListDialog.class);
        onClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.acco.ui.dialog.AccoSearchListDialog", "android.view.View", "v", "", "void"), 81);
    }
}
