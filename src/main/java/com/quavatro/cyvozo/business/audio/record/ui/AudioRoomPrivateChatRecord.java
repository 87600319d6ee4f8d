/*
 * Variant of the room private-chat image view that only replaces the layout with
 * audio_room_private_chat_record; its other behavior comes from RoomPrivateChatImgView.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.view.RoomPrivateChatImgView;

public class AudioRoomPrivateChatRecord extends RoomPrivateChatImgView {
    public AudioRoomPrivateChatRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_private_chat_record;
    }
}
