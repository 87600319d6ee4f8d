/*
 * Bottom dialog that shows a Wi-Fi status row and a heat status row, each with an icon, text and
 * colour, plus a general tip when either state is flagged. The states are passed in at
 * construction and applied in initViews, and the public update methods can repaint a row later.
 * While attached to a window, the dialog is registered with EventBus and dismisses itself when a
 * ReloadSignal arrives.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;

import de.greenrobot.event.EventBus;

public class RoomPerformanceFeedbackDialog extends CommonDialog {
    private TextView wifiTipText;
    private TextView hotTipText;
    private ImageView hotIcon;
    private ImageView wifiIcon;
    private CyvoZoBaseActivity activity;
    /**
     * 0 means normal; any other value draws the error row.
     */
    private int wifiState;
    private int temperatureState;
    private TextView tipText;

    public RoomPerformanceFeedbackDialog(Context context, int wifiState, int temperatureState) {
        super(context, R.style.room_crowd_dialog);
        // context must be an CyvoZoBaseActivity; any other Context throws ClassCastException here.
        activity = (CyvoZoBaseActivity) context;
        this.wifiState = wifiState;
        this.temperatureState = temperatureState;
        setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View priseView = inflater.inflate(R.layout.dialog_performance_feedback, null);
        setContentView(priseView);
        // Height is 270 dp converted to pixels, and width is the full screen width.
        getWindow().getAttributes().height = DensityUtils.dip2px(activity, 270.f);
        getWindow().getAttributes().width = DensityUtils.getScreenWidth(activity);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(param);
            setCanceledOnTouchOutside(true);
            // Views are bound only when a window exists; otherwise the view fields stay null.
            initViews();
        }

    }

    private void initViews() {
        wifiIcon = (ImageView) findViewById(R.id.iv_wifi_icon);
        wifiTipText = (TextView) findViewById(R.id.tv_wifi_tip);
        hotIcon = (ImageView) findViewById(R.id.iv_hot_icon);
        hotTipText = (TextView) findViewById(R.id.tv_hot_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);

        updateHotState(temperatureState);
        updateWifiState(wifiState);
        updateTipVisibility();
    }

    public void updateTipVisibility() {
        // Checks for exactly 1, while the rows treat any non-zero value as an error. A state of 2
        // therefore shows the error row but hides this tip.
        if (temperatureState == 1 || wifiState == 1) {
            this.tipText.setVisibility(View.VISIBLE);
        } else {
            this.tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the row's look. temperatureState keeps its constructor value, so
     * updateTipVisibility still reads the original state.
     */
    public void updateHotState(int hotState) {
        //正常
        //高温
        if (hotState == 0) {
            this.hotIcon.setBackgroundResource(R.drawable.room_hot_normal);
            this.hotTipText.setText("正常");
            this.hotTipText.setTextColor(0xff999999);
        } else {
            this.hotIcon.setBackgroundResource(R.drawable.room_hot_error);
            this.hotTipText.setText("偏高，去拿小风扇给手机去去火吧");
            this.hotTipText.setTextColor(0xFFFF5454);
        }
    }

    public void updateWifiState(int wifiState) {
        //良好
        // 卡顿
        if (wifiState == 0) {
            this.wifiIcon.setBackgroundResource(R.drawable.room_wifi_normal);
            this.wifiTipText.setText("良好");
            this.wifiTipText.setTextColor(0xff999999);
        } else {
            this.wifiIcon.setBackgroundResource(R.drawable.room_wifi_error);
            this.wifiTipText.setText("卡顿，换个连接试试");
            this.wifiTipText.setTextColor(0xFFFF5454);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each ReloadSignal posted while the
     * dialog is registered.
     */
    public void onEventMainThread(ReloadSignal signal) {
        this.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // The isRegistered guard keeps a repeated attach from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
