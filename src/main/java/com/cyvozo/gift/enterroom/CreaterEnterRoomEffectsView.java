/*
 * The enter-effect view built for mode 2 in EnterRoomEffectsHolder; it also feeds every added
 * event into a pop-up list. A touch in a strip one item height tall, ending at the view's bottom,
 * sends a tracking record. Once an SVGA has been shown, that touch also opens the pop-up above the
 * view, and lifting the finger there schedules the pop-up's delayed dismissal. The pop-up's offset
 * is recomputed whenever it opens, or receives an event while showing.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;

import com.cyvozo.gift.R;
import com.cyvozo.gift.delegate.event.EnterEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveEnterGolden;

public class CreaterEnterRoomEffectsView extends EnterRoomEffectsView {

    private CreaterEnterRoomPopUp popUp;

    private String liveId;

    public CreaterEnterRoomEffectsView(Context context, String liveId) {
        super(context);

        this.liveId = liveId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        popUp = new CreaterEnterRoomPopUp(getContext());
    }

    @Override
    public void addEvent(EnterEvent event) {
        super.addEvent(event);

        popUp.addEvent(event);
        if (popUp.isShowing()) {
            updatePopUpPosition();
            popUp.refresh();
        }
    }

    public void showSvgaPopUp() {
        if (popUp == null) {
            return;
        }

        // Opens only when the list holds more than one item and the pop-up is not already showing.
        if (popUp.getItemCount() > 1) {
            if (!popUp.isShowing()) {
                popUp.showAsDropDown(CreaterEnterRoomEffectsView.this, 0, 0, Gravity.BOTTOM);
                updatePopUpPosition();
                popUp.refresh();
            }
        }
    }

    public void showLayoutPopUp() {
        if (popUp == null) {
            return;
        }

        if (popUp.getItemCount() > 1) {
            if (!popUp.isShowing()) {
                popUp.showAsDropDown(CreaterEnterRoomEffectsView.this, 0, 0, Gravity.BOTTOM);
                updatePopUpPosition();
                popUp.refresh();
            }
        }
    }

    // 按条目数（最多 5 条）把弹窗向上偏移到本视图上方
    private void updatePopUpPosition() {
        if (popUp != null) {
            int size = popUp.getItemCount();
            if (size > 5) {
                size = 5;
            }

            // Example: 8 items clamp to 5. With an item height of 40px and a bottom margin of
            // 12px, offY = 5*40+12 = 212, so the pop-up shifts 212px upward from the anchor.
            float offY = size * getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) + getResources().getDimension(R.dimen.gift_enter_room_effects_marigin_bottom);

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popUp.setBackgroundDrawable(dw);
            popUp.update(CreaterEnterRoomEffectsView.this, 0, -(int) offY, -1, -2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here. So
        // the ACTION_UP branch only runs after a DOWN that returned true, which needs svgaReady.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float y = ev.getRawY();
            // Accepts only raw y values within one item height above getBottom(); any other touch
            // is passed on.
            if (y < getBottom() - getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) || y > getBottom()) {
                return false;
            }

            // The tracking record is sent for every DOWN inside the strip, even before svgaReady.
            TrackLiveEnterGolden trackLiveEnterGolden = new TrackLiveEnterGolden();
            trackLiveEnterGolden.live_id = liveId;
            Trackers.sendTrackData(trackLiveEnterGolden);

            if (svgaReady) {
                if (isSvga) {
                    showSvgaPopUp();
                    return true;
                }

                showLayoutPopUp();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float y = ev.getRawY();
            if (y < getBottom() - getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) || y > getBottom()) {
                return false;
            }

            if (popUp != null) {
                popUp.scheduleDismiss();
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);

        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);

        return b;
    }
}
