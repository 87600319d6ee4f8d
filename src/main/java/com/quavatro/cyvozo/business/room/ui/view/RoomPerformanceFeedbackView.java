/*
 * Shows one status badge for the room creator: a title, an icon and a background colour, set to
 * the normal network state when the views are found. setWifiStatue and setTemperatureStatue write
 * to the same three views, so whichever ran last decides what is shown.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class RoomPerformanceFeedbackView extends CustomBaseViewLinear {

    public RoomPerformanceFeedbackView(Context context) {
        super(context);
    }

    public RoomPerformanceFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_creator_performance_feedback_view;
    }

    private LinearLayout contentContainer;//容器
    private ImageView iconView;//图标
    private TextView titleView;//状态

    @Override
    protected void initViews() {
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Starts in the normal network state so the badge is never shown without text.
        setWifiStatue(0);
    }

    /**
     * 0 正常 1 卡顿
     */
    public void setWifiStatue(int statue) {
        // Only 0 counts as normal; any other value, including negative ones, shows the warning
        // text on the alternate background.
        if (statue == 0) {
            titleView.setText("良好");
            contentContainer.setBackgroundColor(0x66000000);
        } else {
            titleView.setText("卡顿");
            contentContainer.setBackgroundColor(0x80FF001F);
        }
        iconView.setBackgroundResource(R.drawable.room_wifi_icon);
    }

    /**
     * 0 正常 1 燥热
     */
    public void setTemperatureStatue(int statue) {
        // Same rule as setWifiStatue: only 0 is normal, and the icon switches to the temperature
        // one whichever value is passed.
        if (statue == 0) {
            titleView.setText("正常");
            contentContainer.setBackgroundColor(0x66000000);
        } else {
            titleView.setText("偏高");
            contentContainer.setBackgroundColor(0x80FF001F);
        }
        iconView.setBackgroundResource(R.drawable.room_hot_icon);
    }
}
