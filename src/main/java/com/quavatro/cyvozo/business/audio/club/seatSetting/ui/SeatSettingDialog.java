/*
 * A bottom-sheet menu for one seat. updateSeatTexts stores the seat number and whether it is the
 * user's own seat, then sets two labels. Each click is passed to the SeatSettingListener and
 * closes the sheet. The self-seat item first opens a confirm alert whose message includes the seat
 * number, and only that alert's confirm button calls onSeatConfirm. updateSeatTexts writes to
 * TextViews that initView looks up, so the layout must be set up first.
 */
package com.quavatro.cyvozo.business.audio.club.seatSetting.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.club.ClubLinkStatus;
import com.quavatro.cyvozo.business.room.ui.dialog.InkeBaseBottomSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;

/**
 * Class : 房间麦位设置弹窗
 */

public class SeatSettingDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener {

    private TextView cancelText;
    /**
     * 上麦/下麦
     */
    private TextView upMicText;
    /**
     * 保留麦位
     */
    private TextView holdMicText;
    /**
     * 本人上麦设置
     */
    private TextView seatSetText;

    /**
     * 当前麦位
     */
    private int position = 0;
    /**
     * 1 means the seat is the user's own. This value picks both the label in updateSeatTexts and
     * the tip text in showSelfSeatTip.
     */
    private int selfSeat = 0;

    private SeatSettingListener listener = null;

    public SeatSettingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(this);
        upMicText = (TextView) findViewById(R.id.txt_up_mic);
        upMicText.setOnClickListener(this);
        holdMicText = (TextView) findViewById(R.id.txt_hold_mic);
        holdMicText.setOnClickListener(this);
        seatSetText = (TextView) findViewById(R.id.txt_seat_set);
        seatSetText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_seat_setting;
    }

    /**
     * The up/down label comes from the shared ClubLinkStatus, not from the arguments. While
     * isStatusTwo is true, the button reads as going down the mic for any position.
     */
    public void updateSeatTexts(int isSelf, int position) {
        this.position = position;
        this.selfSeat = isSelf;
        int upMicResId;
        if (ClubLinkStatus.getInstance().isStatusTwo()) {
            upMicResId = R.string.seat_setting_down_mic;
        } else {
            upMicResId = R.string.seat_setting_up_mic;
        }
        upMicText.setText(AppContexts.getString(upMicResId));
        int selfResId = (selfSeat == 1) ? R.string.seat_setting_cancel_self_up_mic : R.string.seat_setting_self_up_mic;
        seatSetText.setText(AppContexts.getString(selfResId));
    }

    public void setSeatSettingListener(SeatSettingListener onSeatSettingListener) {
        this.listener = onSeatSettingListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_up_mic:
                if (listener != null) {
                    listener.onUpMicClick();
                }
                // The sheet closes whether or not a listener is set, so a click with no listener
                // is simply dropped.
                dismiss();
                break;
            case R.id.txt_hold_mic:
                if (listener != null) {
                    listener.onHoldMicClick();
                }
                dismiss();
                break;
            case R.id.txt_seat_set:
                // The alert opens before this sheet closes. The alert's callbacks use only the
                // listener field, so a confirm still reaches the listener after the sheet is gone.
                showSelfSeatTip();
                dismiss();
                break;
            case R.id.txt_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void showSelfSeatTip() {
        // position is passed as the format argument, so seat 3 gives the tip string formatted with
        // 3.
        int msgResId = (selfSeat == 1) ? R.string.seat_setting_cancel_self_up_mic_tip: R.string.seat_setting_self_up_mic_tip;
        DialogUtils.showAlertDialogCancelable(getContext(), "", AppContexts.getFormattedString(msgResId, position), "", "", new InkeAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onCancelClick(InkeAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(InkeAlertDialog dialog) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSeatConfirm();
                }
            }
        });
    }

    /**
     * onUpMicClick and onHoldMicClick fire directly from the sheet; onSeatConfirm fires only after
     * the alert is confirmed.
     */
    public interface SeatSettingListener {
        /**
         * 上麦或下麦点击
         */
        void onUpMicClick();

        /**
         * 保留麦位或取消保留点击
         */
        void onHoldMicClick();

        /**
         * 本人上麦点点击
         */
        void onSeatConfirm();
    }
}
