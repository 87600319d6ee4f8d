/*
 * Centered, fixed-width dialog that lets the user pick a prize-pool percentage from radio buttons
 * built at runtime, with title and tip text and confirm and cancel buttons whose listeners the
 * caller supplies. setStairs rebuilds the buttons, and each button's check listener keeps
 * selectedRatio in step with the checked one, which callers read through getSelectedRatio. An
 * optional countdown shows the remaining seconds on the confirm button and clicks the cancel
 * button when it expires; dismiss stops that timer.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.rey.material.drawable.RadioButtonDrawable;

import java.util.List;

public class PrizePoolDialog extends Dialog {

    private TextView titleView;
    private TextView tipView;
    private TextView cancelButton;
    private TextView confirmButton;
    private RadioGroup prizeRadioGroup;
    /**
     * Holds the ratio of the last checked button, and stays 0 until a button is checked.
     */
    private Integer selectedRatio = 0;
    private LinearLayout contentLayout;
    /**
     * Stroke colours for the radio circles: grey when unchecked, teal when checked.
     */
    private ColorStateList checkColors;

    private CountDownTimer countDownTimer;

    public PrizePoolDialog(@NonNull Context context) {
        super(context, R.style.TimingChestDialogStyle);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes(); // 获取对话框当前的参数值
            windowParams.gravity = Gravity.CENTER;
            // The window is 315 dp wide and its height follows the content.
            windowParams.width = (int) AndroidUnit.DP.toPx(315f);
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
            // The transparent window background means only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.pk_prize_pool_pick_dialog);

        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        prizeRadioGroup = findViewById(R.id.rg_prize_pool);
        contentLayout = findViewById(R.id.ll_content);

        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };

        int[] colors = new int[]{// #FF979797
                Color.parseColor("#979797"), // #FF00D8C9
                Color.parseColor("#00D8C9")
        };

        checkColors = new ColorStateList(states, colors);
    }

    /**
     * 设置奖池比例
     *
     * @param stairs 所有比例
     * @param defaultRatio 默认选中
     */
    public void setStairs(List<Integer> stairs, int defaultRatio) {
        // An empty list hides the whole picker area instead of leaving it blank.
        if (CollectionUtils.isEmpty(stairs)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            // Clears the buttons from an earlier call and the group's checked id, so the
            // default-selection checks below start from nothing.
            if (prizeRadioGroup.getChildCount() > 0) {
                prizeRadioGroup.removeAllViews();
                prizeRadioGroup.check(-1);
            }
            for (int i = 0; i < stairs.size(); i++) {
                RadioButton button = createRatioButton(stairs.get(i));
                prizeRadioGroup.addView(button, i);

                // The first button equal to defaultRatio wins. For example, stairs 10, 20, 30 with
                // default 20 checks the second button, and selectedRatio becomes 20.
                if (defaultRatio == stairs.get(i) && prizeRadioGroup.getCheckedRadioButtonId() == -1) {
                    button.setChecked(true);
                }
            }
            // Fallback when no stair equals defaultRatio: with default 25 and the same stairs, the
            // 10% button is checked.
            if (prizeRadioGroup.getCheckedRadioButtonId() == -1) {
                RadioButton button = (RadioButton) prizeRadioGroup.getChildAt(0);
                button.setChecked(true);
            }
        }
    }

    public void setContentVisible(boolean isShow){
        contentLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing for zero or negative times. Each tick writes the whole seconds left into the
     * confirm label, so 9500 ms left shows 9.
     */
    public void startCountdown(long time) {
        if (time > 0) {
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    confirmButton.setText(String.format("确认（%d）", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Runs the cancel listener as if the user had tapped cancel; with no cancel
                    // listener set, the dialog just stays open.
                    cancelButton.callOnClick();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Writes into the layout's own title view instead of the window title.
        titleView.setText(title);
    }

    public void setTips(@Nullable CharSequence tips) {
        tipView.setText(tips);
    }

    private RadioButton createRatioButton(final Integer ratio) {

        final RadioButton button = new RadioButton(getContext());
        //按钮的默认属性
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        button.setText(ratio + "%");
        button.setGravity(Gravity.CENTER);

        //去除默认按钮
        button.setButtonDrawable(0);
        //设置文本内容相对按钮的位置
        button.setGravity(Gravity.CENTER_VERTICAL);
        //文字的颜色
        button.setTextColor(Color.parseColor("#FF999999"));
        button.setPadding((int) AndroidUnit.DP.toPx(4f), 0, 0, 0);

        // Replaces the removed default radio with a 14 dp circle whose stroke follows checkColors.
        RadioButtonDrawable buttonDrawable = new RadioButtonDrawable.Builder().width((int) AndroidUnit.DP.toPx(14f)).height((int) AndroidUnit.DP.toPx(14f)).strokeColor(checkColors).animDuration(10).innerRadius((int) AndroidUnit.DP.toPx(4f)).build();

        button.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
        button.setCompoundDrawablePadding((int) AndroidUnit.DP.toPx(16f));
        //布局参数的设置
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) AndroidUnit.DP.toPx(52f));
        params.gravity = Gravity.LEFT;
        button.setLayoutParams(params);

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button updates selectedRatio; the button that was
                // unchecked just turns its text grey again.
                if(isChecked){
                    PrizePoolDialog.this.selectedRatio = ratio;
                }
                button.setTextColor(isChecked ? Color.parseColor("#00D8C9") : Color.parseColor("#FF999999"));
            }
        });

        return button;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public Integer getSelectedRatio() {
        return selectedRatio;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Cancelling the timer stops a later onFinish from clicking cancel on a dismissed dialog.
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setCancelText(CharSequence s) {
        cancelButton.setText(s);
    }
}
