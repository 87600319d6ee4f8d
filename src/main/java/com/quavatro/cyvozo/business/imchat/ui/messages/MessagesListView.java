/*
 * Hosts the message list: a RecyclerView that reads MessagesStyle from its XML attributes and
 * accepts only a MessagesListAdapter. That setAdapter gives the view and the adapter the same
 * vertical LinearLayoutManager and passes the style on. It also adds a RecyclerScrollMoreListener
 * that reports load-more requests to the adapter.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;

public class MessagesListView extends RecyclerView {
    private MessagesStyle style;

    public MessagesListView(Context context) {
        // No attributes are read here, so style stays null and the adapter gets a null style.
        super(context);
    }

    public MessagesListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readStyle(context, attrs);
    }

    public MessagesListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyle(context, attrs);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Blocks the inherited overload so the layout manager, style and scroll listener wiring
        // cannot be skipped.
        throw new IllegalArgumentException("You can't set adapter to MessagesListView. Use #setAdapter(MessagesListAdapter) instead.");
    }

    public <MESSAGE extends ChatMessageUi> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        // 默认是反向的,正常的方式是false
        setAdapter(adapter, true);
    }

    public <MESSAGE extends ChatMessageUi> void setAdapter(MessagesListAdapter<MESSAGE> adapter , boolean reverseLayout) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, reverseLayout);
        setLayoutManager(layoutManager);
        // The adapter is wired before super.setAdapter, so its layoutManager and style are set
        // before the first holders are created.
        adapter.attachLayoutManager(layoutManager);
        adapter.setStyle(style);
        addOnScrollListener(new RecyclerScrollMoreListener(layoutManager, adapter));
        super.setAdapter(adapter);
    }

    private void readStyle(Context context, AttributeSet attrs) {
        style = MessagesStyle.parse(context, attrs);
    }

    public void setUpAnimations() {
        SimpleItemAnimator anim = new DefaultItemAnimator();
        // Without change animations, notifyItemChanged from selection toggles and header updates
        // rebinds rows in place instead of cross-fading them.
        anim.setSupportsChangeAnimations(false);
        setItemAnimator(anim);
    }
}
