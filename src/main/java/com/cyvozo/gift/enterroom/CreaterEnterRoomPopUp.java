/*
 * PopupWindow that lists queued enter events from an EnterRoomEffectsQueue in an
 * EnterRoomListView. While it is shown, it dims the host Activity's window to alpha 0.4. Its
 * dismiss listener restores alpha 1.0 and cancels any pending auto-dismiss. scheduleDismiss posts
 * a message that dismisses it after 3000 ms, and cancelDismiss removes that message.
 */
package com.cyvozo.gift.enterroom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.enterroom.cache.EnterRoomEffectsQueue;
import com.cyvozo.gift.enterroom.ui.view.EnterRoomListView;

import java.lang.ref.WeakReference;

public class CreaterEnterRoomPopUp extends PopupWindow {

    private final int messageWhat = 1;
    private final int dismissDelayMs = 3000;

    /**
     * Held weakly so the pop-up does not keep the Activity alive; dimming is skipped once the
     * context is gone or when it is not an Activity.
     */
    private WeakReference<Context> contextRef;
    private Handler handler;

    private EnterRoomContract.DataSource dataSource;
    private EnterRoomContract.Listener listView;

    public CreaterEnterRoomPopUp(Context context) {
        // Created with the no-arg constructor, so it binds to the looper of the thread running
        // this constructor, and that thread must have one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case messageWhat:
                        CreaterEnterRoomPopUp.this.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        // Only this branch creates dataSource and listView, so addEvent and refresh need a
        // non-null context. getItemCount alone tolerates their absence and reports 0.
        if (context != null) {
            contextRef = new WeakReference<Context>(context);

            dataSource = new EnterRoomEffectsQueue();

            listView = new EnterRoomListView(context, dataSource, CreaterEnterRoomPopUp.this);
            setContentView((EnterRoomListView) listView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    cancelDismiss();
                    Context current = contextRef.get();
                    if (current instanceof Activity) {
                        WindowManager.LayoutParams lp = ((Activity) current).getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        ((Activity) current).getWindow().setAttributes(lp);
                    }
                }
            });
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);

        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) (contextRef.get())).getWindow().getAttributes();
            lp.alpha = 0.4f;
            ((Activity) (contextRef.get())).getWindow().setAttributes(lp);
        }
    }

    public void addEvent(EnterEvent enterRoomEvent) {
        dataSource.addItem(enterRoomEvent);
    }

    /**
     * Notifies the list view through its Listener callback, after items were added or the pop-up
     * moved.
     */
    public void refresh() {
        listView.onDismiss();
    }

    public int getItemCount() {
        return dataSource != null ? dataSource.getCount() : 0;
    }

    /**
     * Each call queues another delayed message; cancelDismiss clears all of them at once because
     * it removes by message code.
     */
    public void scheduleDismiss() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(messageWhat, dismissDelayMs);
        }
    }

    public void cancelDismiss() {
        if (handler != null) {
            handler.removeMessages(messageWhat);
        }
    }
}
