package com.quavatro.cyvozo.business.imchat.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of the chat lists: the list can be pulled when its content is at the top;
 * onRefresh runs when the pull is released.
 */
public abstract class PullRefreshHandler implements PtrHandler {

    public interface ItemHeightProvider {
        int getItemHeight();
    }

    protected final PtrFrameLayout frameLayout;
    protected final ItemHeightProvider itemHeightProvider;

    public PullRefreshHandler(PtrFrameLayout frameLayout, ItemHeightProvider itemHeightProvider) {
        this.frameLayout = frameLayout;
        this.itemHeightProvider = itemHeightProvider;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public abstract void onRefresh(PtrFrameLayout frame);
}
