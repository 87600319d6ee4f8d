/*
 * Click listener created for each slide-menu row by SlideMenuView.MyAdapter.bindItemViewHolder,
 * holding the row's ShareRoomInfo and view holder. onClick builds a JoinPoint and passes a closure
 * to RoomVisitorAspect, and the closure reaches handleClick. If the item has a menuListener, the
 * holder is handed to it. Otherwise EmptyTrigger is posted to the default EventBus, followed by an
 * extra event chosen by the item's count.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.room.ui.bean.ShareRoomInfo;
import com.quavatro.cyvozo.business.room.ui.holder.SlideMenuViewHolder;
import com.quavatro.cyvozo.business.room.ui.params.EmptyHide;
import com.quavatro.cyvozo.business.room.ui.params.EmptyRefresh;
import com.quavatro.cyvozo.business.room.ui.params.EmptyReset;
import com.quavatro.cyvozo.business.room.ui.params.EmptyTrigger;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SlideMenuView$MyAdapter$1 implements View.OnClickListener {
    /**
     * Created once in the static block and shared by every instance's onClick.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final SlideMenuView.MyAdapter adapter;
    final ShareRoomInfo menuItem;
    final SlideMenuViewHolder holder;

    static {
        initJoinPoints();
    }

    // Join point describing onClick, handed to the visitor aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("SlideMenuView.java", SlideMenuView$MyAdapter$1.class);
        // The signature describes the public onClick(View v) returning void; the trailing number
        // is passed on unchanged.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.ui.view.SlideMenuView$MyAdapter$1", "android.view.View", "v", "",
                "void"), 297);
    }

    SlideMenuView$MyAdapter$1(SlideMenuView.MyAdapter adapter, ShareRoomInfo shareRoomInfo, SlideMenuViewHolder slideMenuViewHolder) {
        this.adapter = adapter;
        this.menuItem = shareRoomInfo;
        this.holder = slideMenuViewHolder;
    }

    static final void handleClick(SlideMenuView$MyAdapter$1 self, View v, JoinPoint point) {
        // A row with its own listener skips every EventBus post below.
        if (self.menuItem.menuListener != null) {
            self.menuItem.menuListener.onSlideMenu(self.holder);
        } else {
            // Posted for every item without a listener before the switch, so counts other than 1
            // to 3 produce only this event.
            EventBus.getDefault().post(new EmptyTrigger());
            switch (self.menuItem.count) {
                case 1:
                    // Count 1 writes the has_share_tip flag as true and commits it, so the setting
                    // outlives this click.
                    PreferenceManager.getInstance().putBoolean("has_share_tip", true);
                    PreferenceManager.getInstance().commit();
                    EventBus.getDefault().post(new EmptyHide());
                    // Turning enabled off makes later rebinds keep the red dot hidden, and the
                    // next line hides it on the current row without waiting for a rebind.
                    self.menuItem.enabled = false;
                    self.holder.redDot.setVisibility(View.GONE);
                    break;
                case 2:
                    EventBus.getDefault().post(new EmptyReset());
                    break;
                case 3:
                    EventBus.getDefault().post(new EmptyRefresh());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        // The closure carries this listener, v and the point in the order that its run method
        // unpacks them.
        RoomVisitorAspect.getInstance().aroundOnClick(new SlideMenuViewMyAdapter1ClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }
}
