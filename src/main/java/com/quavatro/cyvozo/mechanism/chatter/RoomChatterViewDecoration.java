/*
 * Gives every item in a chat room's RecyclerView the same top gap, in the pixel amount passed to
 * the constructor, so the messages sit evenly apart.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 聊天室一条信息内容的上边距
 */

public class RoomChatterViewDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    public RoomChatterViewDecoration(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No position check is made, so the first message gets the gap too.
        outRect.top = dividerHeight;
    }
}
