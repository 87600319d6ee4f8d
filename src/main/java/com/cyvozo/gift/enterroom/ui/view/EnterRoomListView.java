/*
 * Shows room-entry entries in a pop-up list that is backed by the presenter's items. The
 * constructor hands the presenter's item list to the adapter. initViews wires that adapter into a
 * list with a capped height and slowed flings. onDismiss refreshes the rows and jumps to the last
 * one. Touches keep the pop-up open: pressing cancels its pending dismissal and lifting the finger
 * schedules it again.
 */
package com.cyvozo.gift.enterroom.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;

import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.CreaterEnterRoomPopUp;
import com.cyvozo.gift.enterroom.EnterRoomContract;
import com.cyvozo.gift.enterroom.ui.adapter.EnterRoomListAdapter;
import com.cyvozo.gift.enterroom.ui.widget.RecycleWithMaxHeight;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class EnterRoomListView extends CustomBaseViewLinear implements EnterRoomContract.Listener {
    private EnterRoomListAdapter adapter;
    private RecycleWithMaxHeight listView;
    private EnterRoomContract.DataSource presenter;
    private CreaterEnterRoomPopUp popUp;

    public EnterRoomListView(Context context, EnterRoomContract.DataSource presenter, CreaterEnterRoomPopUp popUp) {
        super(context);
        this.presenter = presenter;
        this.popUp = popUp;
        // Runs after super(context) and needs adapter to be non-null already, so initViews must
        // have run by this point.
        bindAdapterData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_enterroom_list;
    }

    @Override
    protected void initViews() {
        listView = (RecycleWithMaxHeight) findViewById(R.id.lv_enterrrom);
        adapter = new EnterRoomListAdapter(getContext());
        listView.setAdapter(adapter);
        // RecycleWithMaxHeight multiplies vertical fling velocity by this factor, so flings travel
        // at 70% of their usual speed.
        listView.setFlingSpeedY(0.7D);
        listView.setHasFixedSize(true);
        // Rows are sized at 26.9dp in RecycleWithMaxHeight, so this 134.5dp cap fits exactly five
        // rows before the list must scroll.
        listView.setMaxHeight(DensityUtils.dpToPx(getContext(), 134.5F));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        listView.setLayoutManager(linearLayoutManager);
        // A zero change duration makes updated rows redraw at once instead of animating.
        listView.getItemAnimator().setChangeDuration(0L);
    }

    @Override
    public void onDismiss() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The count check skips an empty list, where the target index count - 1 would be -1.
            if (presenter != null && presenter.getCount() > 0) {
                listView.scrollToPosition(presenter.getCount() - 1);
            }
        }
    }

    private void bindAdapterData() {
        adapter.setItems(presenter.getItems());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DOWN cancels the pop-up's pending dismissal and UP schedules it again, so the pop-up
        // stays open while a finger is on the list.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (popUp != null) {
                popUp.scheduleDismiss();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (popUp != null) {
                popUp.cancelDismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
