/*
 * Hosts the banner channels for one tag and acts as their listener, ignoring their play and end
 * callbacks. The single tag builds one ContinueGiftView, the multi tag one MultiLiveGiftView, and
 * the default tag two ContinueGiftViews stacked toward the bottom; any other tag leaves the
 * container empty.
 */
package com.cyvozo.gift.continuegift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ContinueGiftViewContainer extends LinearLayout implements ContinueGiftListener {

    private ContinueGiftView singleGiftChannel;
    private ContinueGiftView giftChannel;
    private ContinueGiftView highGiftChannel;
    private MultiLiveGiftView multiLiveGiftView;

    private Context context;
    private String tag;

    public ContinueGiftViewContainer(@NonNull Context context, String tag) {
        super(context);
        this.context = context;
        this.tag = tag;
        addChannels(tag);
    }

    /**
     * tag must be non-null, since equals is called on it.
     */
    private void addChannels(String tag) {
        if (tag.equals(ContinueGiftPresenter.SINGLE_LOOP_TAG)) { // 单人连送
            singleGiftChannel = new ContinueGiftView(context, this);
            addView(singleGiftChannel);
        } else if (tag.equals(ContinueGiftPresenter.MULTI_LOOP_TAG)) { //多人连送
            multiLiveGiftView = new MultiLiveGiftView(context, this);
            addView(multiLiveGiftView);
        } else if (tag.equals(ContinueGiftPresenter.DEFAULT_CHANNEL_TAG)) { //两个礼物循环
            highGiftChannel = new ContinueGiftView(context, this);
            giftChannel = new ContinueGiftView(context, this);

            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM);

            // highGiftChannel is added first, so in the vertical layout it sits above giftChannel.
            addView(highGiftChannel);
            addView(giftChannel);
        }
    }

    /**
     * Each getter returns null for a channel the tag did not create.
     */
    public ContinueGiftView getSingleGiftChannel() {
        return singleGiftChannel;
    }

    /**
     * Setters only swap the reference; they neither add the new view to this layout nor remove the
     * old one.
     */
    public void setSingleGiftChannel(ContinueGiftView singleGiftChannel) {
        this.singleGiftChannel = singleGiftChannel;
    }

    public ContinueGiftView getHighGiftChannel() {
        return highGiftChannel;
    }

    public void setHighGiftChannel(ContinueGiftView highGiftChannel) {
        this.highGiftChannel = highGiftChannel;
    }

    public ContinueGiftView getGiftChannel() {
        return giftChannel;
    }

    public void setGiftChannel(ContinueGiftView giftChannel) {
        this.giftChannel = giftChannel;
    }

    public MultiLiveGiftView getMultiLiveGiftView() {
        return multiLiveGiftView;
    }

    public void setMultiLiveGiftView(MultiLiveGiftView multiLiveGiftView) {
        this.multiLiveGiftView = multiLiveGiftView;
    }

    /**
     * Empty, so play-state and channel-end events from the channels are not acted on here.
     */
    @Override
    public void onPlayChanged(boolean play) {
    }

    @Override
    public void onChannelEnd() {
    }
}
