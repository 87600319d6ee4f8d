/*
 * Subclass of IMGreetListView adding only a constructor that takes a Context.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;

/**
 * 房间的私信问候列表
 */
public class RoomIMGreetListView extends IMGreetListView {

    public RoomIMGreetListView(Context context) {
        super(context);
    }
}
