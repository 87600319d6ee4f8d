/*
 * Wraps a TabLivePreviewView as a recycler view holder. create builds the view from the inflater's
 * context and stores a tab key, and bind passes each list model together with that key to the
 * view.
 */
package com.quavatro.cyvozo.business.tab.livepreview.view.holder;

import android.view.LayoutInflater;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.view.TabLivePreviewView;

public class LivePreviewHolder extends BaseRecycleViewHolder<LivePreviewListModel> {

    private TabLivePreviewView view;
    private String tabKey;

    public LivePreviewHolder(TabLivePreviewView itemView, String tabKey) {
        super(itemView);
        view = itemView;
        this.tabKey = tabKey;
    }

    public static LivePreviewHolder create(LayoutInflater layoutInflater, String tabKey) {
        TabLivePreviewView root = new TabLivePreviewView(layoutInflater.getContext());
        return new LivePreviewHolder(root, tabKey);
    }

    @Override
    public void bind(LivePreviewListModel model, int position) {
        // The tab key is fixed when the holder is built, so a reused holder always renders its
        // models for the same tab, whatever position it is bound to.
        view.setTabLivePreviewModels(model, tabKey);
    }
}
