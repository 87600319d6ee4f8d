/*
 * Shows the gift queue held by a MessageQueueContract.MessageQueue2 presenter as a list, or an
 * empty text when the presenter reports no items. The presenter calls onChanged as a queue
 * listener. onChanged only posts MSG_REFRESH to a Handler, and the handler updates the empty state
 * and redraws the rows. Tapping a row reads the same position from presenter.getItems and sends
 * that gift's user to LiveRouter.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.business.room.bottomvp.MessageQueueContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GiftListAdapter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

/**
 * 礼物列表
 */
public class GiftListView extends CustomBaseViewLinear implements MessageQueueContract.QueueListener {
    private final String TAG = GiftListView.class.getName();

    private FlingSpeedRecycleView recyclerView;
    private GiftListAdapter adapter;
    private TextView emptyView;
    private MessageQueueContract.MessageQueue2 presenter;

    public GiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same order as ContributorListView: the presenter is stored first, then setupAdapter runs,
     * which needs the adapter from initViews.
     */
    public GiftListView(Context context, MessageQueueContract.MessageQueue2 presenter) {
        super(context);

        this.presenter = presenter;
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_list_view;
    }

    @Override
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_list_empty);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.lv_gift_list);
        adapter = new GiftListAdapter(getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Row changes animate over 200 ms.
        itemAnimator.setChangeDuration(200);

        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder holder, int position) {
                // Items are cast to GiftItemEntity, so the queue must hold only that type.
                GiftItemEntity giftItemEntity = (GiftItemEntity) presenter.getItems().get(position);

                if (giftItemEntity != null) {
                    LiveRouter liveRouter = ServiceCenter.get(LiveRouter.class);
                    if (liveRouter != null) {
                        liveRouter.postUserUpdate(giftItemEntity.getUserModel());
                    }
                }
            }
        });
    }

    @Override
    public void onChanged() {
        // handler comes from a field initializer, which runs only after super(context) has
        // returned, so it is null before then.
        if (handler != null)
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    private final int MSG_REFRESH = 1;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * view. The redraw runs on that thread, whichever thread called onChanged. Every message is
     * handled, so several onChanged calls give several redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (adapter != null) {
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void setupAdapter() {
        adapter.setItems(presenter.getItems());
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Views built from XML have no presenter, so their visibility stays as laid out.
        if (presenter == null) {
            return;
        }

        // An empty queue shows the text and hides the list; otherwise the reverse happens. Each
        // visibility is set only when it differs.
        if (presenter.isEmpty()) {
            if (emptyView.getVisibility() != VISIBLE) {
                emptyView.setVisibility(VISIBLE);
            }
            if (recyclerView.getVisibility() != GONE) {
                recyclerView.setVisibility(GONE);
            }
        } else {
            if (emptyView.getVisibility() != GONE) {
                emptyView.setVisibility(GONE);
            }
            if (recyclerView.getVisibility() != VISIBLE) {
                recyclerView.setVisibility(VISIBLE);
            }
        }
    }
}
