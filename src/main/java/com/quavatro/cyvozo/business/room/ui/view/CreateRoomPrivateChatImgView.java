package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The private-message entry on the host's own operation bar: the same button and unread badge as
 * the audience's, opening the contacts dialog with the source the host bar sets ("live").
 */
public class CreateRoomPrivateChatImgView extends RoomPrivateChatImgView {
    public CreateRoomPrivateChatImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
