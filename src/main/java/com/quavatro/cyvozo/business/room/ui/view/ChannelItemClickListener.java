/*
 * Handles a click on one channel card. The adapter creates one listener per bind, capturing the
 * adapter, the card's LiveModelWrapper, its holder and its position. onClick hands a closure with
 * this listener, the view and a join point to RoomVisitorAspect.aroundOnClick, matching the
 * arguments of handleItemClick. handleItemClick posts a LivePosition event, reports a live-view
 * click and calls cancelDismiss on the popup that owns the adapter.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.room.ui.bean.LiveModelWrapper;
import com.quavatro.cyvozo.business.room.ui.params.LivePosition;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 频道列表 item 的点击处理
 */
class ChannelItemClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart onClickPart;

    final AudioChannelPopupWindow.MyAdapter adapter;
    final LiveModelWrapper channelModel;
    final AudioChannelPopupWindow.MyAdapter.MyViewHolder holder;
    final int position;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioChannelPopupWindow.java", ChannelItemClickListener.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.AudioChannelPopupWindow$MyAdapter$1", "android.view.View", "v", "", "void"), 217);
    }

    ChannelItemClickListener(AudioChannelPopupWindow.MyAdapter adapter, LiveModelWrapper channelModel,
            AudioChannelPopupWindow.MyAdapter.MyViewHolder holder, int position) {
        this.adapter = adapter;
        this.channelModel = channelModel;
        this.holder = holder;
        this.position = position;
    }

    /**
     * The LivePosition index is the border view's tag, an Integer set by bindChannel. The model's
     * liveModel and its creator must be non-null, or this throws.
     */
    static final void handleItemClick(ChannelItemClickListener listener, View v, JoinPoint joinPoint){
        LivePosition livePosition = new LivePosition(listener.channelModel.liveModel, (Integer)listener.holder.borderView.getTag());
        EventBus.getDefault().post(livePosition);

        // The tracked source is "live_channel_" plus the owner's tab key, and the position is
        // 1-based, so the first card reports "1".
        LiveTrackReporter.sendLiveView(listener.channelModel.liveModel.id, listener.channelModel.liveModel.creator.id,
                "live_channel_" + listener.adapter.owner.channelTabKey, String.valueOf(listener.position + 1), listener.channelModel.liveModel.online_users, "", listener.channelModel.liveModel.distance, "click", listener.channelModel.liveModel.token, "", listener.adapter.owner.trackSource, listener.adapter.owner.trackSubSource, "0");

        listener.adapter.owner.cancelDismiss();
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(new AudioChannelPopupWindowAdapterItemClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }
}
