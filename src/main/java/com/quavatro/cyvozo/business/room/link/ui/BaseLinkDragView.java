/*
 * Rounded view that sends each touch down one of two paths. When drag mode applies, events go to a
 * DragTouchHelper, which is also given the parent as its moved-listener if the parent implements
 * that interface. Otherwise onTouchEvent2 treats a short press and release as a tap on the
 * assigned slot and calls presenter.onSlotTimeout, or opens login for visitors. The setters must
 * supply slot, canToGift and presenter before a tap can act.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * Base Link View
 */
public class BaseLinkDragView extends CornerLinkLayout implements DragTouchHelper.TouchEventListener {
    private DragTouchHelper dragHelper = new DragTouchHelper(this);
    private boolean targetListenerSet = false;
    private boolean dragNoWay = false;
    private LinkContract.LinkMainPresenter presenter;
    private int slot = -1;
    private boolean canToGift = false;
    private long pressTime = 0;

    public BaseLinkDragView(Context context) {
        super(context);
    }

    public BaseLinkDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanToGift(boolean canToGift) {
        this.canToGift = canToGift;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setDragNoWay(boolean dragNoWay) {
        this.dragNoWay = dragNoWay;
    }

    public void setPresenter(LinkContract.LinkMainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * True only for drag mode: dragging is not switched off, a presenter is set, and the presenter
     * is speaking or its live model is link or multi. It is checked on every event, so a change
     * takes effect at the next touch.
     */
    public boolean initLayout() {
        return !dragNoWay && presenter != null && (presenter.isSpeaking() || LiveModelChecks.isLinkOrMulti(presenter.getLiveModel()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initLayout()) {
            onTouchEvent2(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view, so
                    // the matching ACTION_UP reaches onTouchEvent2.
                    return true;
            }
            return false;
        }

        if (dragHelper == null) {
            return false;
        }
        dragHelper.setOnTouchCustomerEventListener(this);

        // Done on a touch rather than in a constructor because the parent may not be attached yet;
        // the flag stays false and the lookup repeats until a parent implementing the listener is
        // found.
        if (!targetListenerSet) {
            ViewParent p = getParent();
            if (p instanceof DragTouchHelper.OnTargetViewMovedListener) {
                dragHelper.setOnTargetViewMovedListener((DragTouchHelper.OnTargetViewMovedListener) p);
                targetListenerSet = true;
            }
        }

        return dragHelper.onTouchEvent(event);
    }

    /**
     * 处理点击送礼
     */
    @Override
    public void onTouchEvent2(MotionEvent event) {
        // -1 is the default meaning no slot is assigned; taps are ignored until setSlot gives a
        // real one.
        if (slot == -1) {
            return;
        }
        if (!canToGift) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                // Only presses shorter than 200 ms count as taps, e.g. down at 1000 ms and up at
                // 1150 ms fires, while up at 1250 ms is ignored.
                if (now - pressTime < 200) {
                    // Visitors are sent to login with the "LIVE_ROOM" source and the presenter is
                    // not called.
                    if (UserManager.getInstance().isVisitor()) {
                        ServiceCenter.get(LoginService.class).openLoginFrom(getContext(), "LIVE_ROOM");
                        return;
                    }
                    presenter.onSlotTimeout(slot);
                }
                break;
        }
    }
}
