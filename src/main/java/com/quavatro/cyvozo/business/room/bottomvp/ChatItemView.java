/*
 * Wraps the room's chat list view inside a frame container and lets callers borrow it.
 * getChatterView detaches the view and remembers its layout params, and setChatterView puts a view
 * back with those params, so the two must be called in that order. Height and width helpers adjust
 * for screen shape.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter;

public class ChatItemView extends BaseItemView {

    private FrameLayout chatContainer;
    private RoomChatterView chatterView;
    private ViewGroup.LayoutParams savedLayoutParams;

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.anchor_room_pubchat;
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatContainer = (FrameLayout) findViewById(R.id.chat_container);
        chatterView = (RoomChatterView) findViewById(R.id.creator_room_chatter_view);
        chatterView.setDisallowInterceptTouchEvent(false);
    }

    public void onShown() {

    }

    //为弹幕view设置live_id
    public void setLiveId(String liveId) {
        chatterView.setLiveId(liveId);
    }

    //设置弹幕区域到底最大高度
    public void setChatMaxHeight(int height) {
        // Screens whose ratio is below 0.5 get an extra 20dp, so a 600px request on a density-3
        // device becomes 660px.
        if (ScreenUtils.getScreenRatio((Activity) getContext()) < 0.5) {
            height += DensityUtils.dipToPx(getContext(), 20.0F);
        }
        chatterView.setMaxHeight(height);
    }

    //获取弹幕区域最大高度
    public int getChatMaxHeight() {
        return chatterView.getMaxHeight();
    }

    //获取弹幕区域为空时尺寸
    public float getEmptyWidth() {
        // The empty width is 34% of the screen width minus 10dp; a 1080px-wide screen at density 3
        // gives 367.2 - 30 = 337.2.
        return ScreenUtils.getScreenWidth(ResourceUtils.getAppContext()) * 0.34f - DensityUtils.dipToPx(ResourceUtils.getAppContext(), 10.0F);
    }

    public RoomChatterView getChatterView() {
        // The params are saved before removal so that setChatterView can restore the same sizing.
        // The chatterView field keeps pointing at the detached view.
        savedLayoutParams = chatterView.getLayoutParams();
        chatContainer.removeView(chatterView);
        return chatterView;
    }


    //设置弹幕显示模式
    public void setLargeMode(boolean mLargeMode) {
        if (chatterView != null) {
            chatterView.setTipLarge(mLargeMode);
        }
    }

    public void setChatterView(RoomChatterView chatRecycle) {
        // Adds the given view, which may differ from the chatterView field that the other methods
        // still use.
        chatContainer.addView(chatRecycle, savedLayoutParams);
    }

    public void refreshChatter() {
        chatterView.refreshAdapter();
    }

    public void setRoomChatterItemClickListener(RoomChatterViewAdapter.OnMsgElementClickListener listener) {
        if (chatterView != null) {
            chatterView.setRoomChatterItemClickListener(listener);
        }
    }
}
