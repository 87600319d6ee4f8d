/*
 * Behaves the same as RoomPrivateChatImgView but inflates the record layout, so that layout must
 * still supply every id initViews looks up.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;

public class RoomPrivateChatImgViewRecord extends RoomPrivateChatImgView {
    public RoomPrivateChatImgViewRecord(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_private_chat_img_record;
    }
}
