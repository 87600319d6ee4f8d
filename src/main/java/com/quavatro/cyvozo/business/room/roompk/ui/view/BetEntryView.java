/*
 * Vertical column showing a ratio box inflated at construction and, on request, a small trigger
 * button added beneath it. setRatio writes the ratio followed by a percent sign. Listeners can be
 * attached to either part, but the trigger listener only takes effect once ensureTriggerButton has
 * created the button.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

public class BetEntryView extends LinearLayout {

    private TextView triggerButton;
    private TextView ratioText;

    public BetEntryView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BetEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors run this, so ratioText exists before any setter is called.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        createRatioView();
    }


    /**
     * Creates the button at most once; it sits below the ratio box because it is added after it.
     */
    public void ensureTriggerButton() {
        if (triggerButton == null) {
            createTriggerButton();
        }
    }

    /**
     * Only sets GONE. ensureTriggerButton will not make the button visible again, because the
     * button already exists.
     */
    public void hideTriggerButton() {
        if (triggerButton != null) {
            triggerButton.setVisibility(View.GONE);
        }
    }

    private TextView createTriggerButton() {
        triggerButton = new TextView(getContext());
        triggerButton.setTextColor(0xffffffff);
        triggerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        triggerButton.setText("更改奖池");
        // 5 dp of horizontal padding, converted to pixels.
        int padding = (int) (AndroidUnit.DP.toPx(5));
        triggerButton.setPadding(padding, 0, padding, 0);
        triggerButton.setGravity(Gravity.CENTER);
        triggerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shape_semicircle));
        // Fixed height of 18 dp with a wrapping width, placed 3 dp below the ratio box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AndroidUnit.DP.toPx(18));
        params.topMargin = (int) AndroidUnit.DP.toPx(3);
        params.gravity = Gravity.CENTER;
        addView(triggerButton, params);
        return triggerButton;
    }

    public void setRatio(String ratio) {
        if (ratioText == null) {
            createRatioView();
        }
        // ratio must be non-null; for example, "12.5" is shown as "12.5%".
        ratioText.setText(ratio.concat("%"));
    }

    private TextView createRatioView() {
        // Inflated without a parent, so the layout params are supplied here: a 56 by 40 dp box,
        // centered, 6 dp from the top.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.room_pk_bet_display, null);
        LayoutParams params = new LayoutParams((int) AndroidUnit.DP.toPx(56), (int) AndroidUnit.DP.toPx(40));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int) AndroidUnit.DP.toPx(6);
        ratioText = (TextView) layout.findViewById(R.id.tv_ratio);
        addView(layout, params);
        return ratioText;
    }


    /**
     * Does nothing before ensureTriggerButton has run, so call that first.
     */
    public void setOnTriggerListener(@Nullable View.OnClickListener listener) {
        if (triggerButton != null) {
            triggerButton.setOnClickListener(listener);
        }
    }

    public void setOnIntroduceListener(OnClickListener listener){
        // ratioText is always set by the constructors, so this check only matters if that changes.
        if(ratioText != null){
            ratioText.setOnClickListener(listener);
        }
    }
}
