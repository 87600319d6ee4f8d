/*
 * Shows a user id line with an optional "pretty number" badge and icon, plus a copy button. The
 * constructors inflate the layout and bind the child views, and the copy button starts hidden.
 * setUid fills the id text, and setPreetyNumberData restyles that same text as a badge. The touch
 * dispatch routes a press that lands on the copy button straight to its click listener, which is
 * set through setOnCopyClickListener. Long clicks go to the two text children, not to the layout
 * itself.
 */
package com.cyvozo.gift.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.util.GiftTextUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.PrettyNumberModel;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

public class InkeNumberTextView extends RelativeLayout {
    private TextView prettyIdView;
    private TextView inkeNumberView;
    private TextView copyView;
    private SimpleDraweeView avatarView;
    private PrettyNumberModel prettyNumberModel;


    public InkeNumberTextView(Context context) {
        super(context);
        initViews();
    }

    public InkeNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InkeNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this layout makes the inflated children direct children, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_inke_number, this, true);
        avatarView = (SimpleDraweeView) findViewById(R.id.pretty_icon);
        prettyIdView = (TextView) findViewById(R.id.pretty_id);
        inkeNumberView = (TextView) findViewById(R.id.inke_number);
        copyView = (TextView) findViewById(R.id.tv_copy);
        copyView.setVisibility(View.GONE);
    }

    public void setUid(String uid, @ColorInt int fontColor) {
        prettyIdView.setText(uid);
        // A fontColor of 0 means "keep the layout's colours", so fully transparent black cannot be
        // applied through this method.
        if (fontColor != 0) {
            prettyIdView.setTextColor(fontColor);
            inkeNumberView.setTextColor(fontColor);
        }
    }

    /**
     * The model is stored before the check, so a null or id-0 model is still kept in the field. In
     * that case the badge styling is not applied at all.
     */
    public void setPreetyNumberData(PrettyNumberModel preetyNumberData) {
        prettyNumberModel = preetyNumberData;
        if (preetyNumberData != null && preetyNumberData.id != 0) {
            avatarView.setVisibility(VISIBLE);

            prettyIdView.setBackgroundResource(R.drawable.inke_number_round_bg);
            // Padding is 12dp left, 1dp top, 4dp right and 0dp bottom. The wide left side and the
            // 53dp left margin below leave room beside the badge text.
            prettyIdView.setPadding(dpToPx(getContext(), 12f), dpToPx(getContext(), 1), dpToPx(getContext(), 4f), 0);

            RelativeLayout.LayoutParams params = (LayoutParams) prettyIdView.getLayoutParams();
            params.setMargins(dpToPx(getContext(), 53), 0, 0, 0);
            params.height = dpToPx(getContext(), 14);
            prettyIdView.setLayoutParams(params);
            prettyIdView.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
            prettyIdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            prettyIdView.setIncludeFontPadding(false);
            // 设置为粗体
            prettyIdView.getPaint().setFakeBoldText(true);

            //靓号背景色 #FFFFFF
            if (!StringUtils.isEmpty(preetyNumberData.background_color) && GiftTextUtils.isValidColor(preetyNumberData.background_color)) {
                // The cast needs inke_number_round_bg to inflate to a GradientDrawable. mutate()
                // gives this view its own drawable state, so recolouring does not change other
                // views that use the same resource.
                GradientDrawable myGrad = (GradientDrawable) prettyIdView.getBackground().mutate();
                myGrad.setColor(Color.parseColor(preetyNumberData.background_color));
            }

            //靓号文字颜色 #FFFFFF
            if (!StringUtils.isEmpty(preetyNumberData.font_color) && GiftTextUtils.isValidColor(preetyNumberData.font_color)) {
                prettyIdView.setTextColor(Color.parseColor(preetyNumberData.font_color));
            }

            if (!StringUtils.isEmpty(preetyNumberData.hang_pic)) {
                PortraitLoader.loadPicWithDpSize(preetyNumberData.hang_pic, avatarView, 0, 18, 18);
            }
        }
    }

    /**
     * Multiplies dp by screen density and rounds to the nearest pixel by adding 0.5 before
     * truncating. For example, at density 1.5, 53dp becomes 79.5 + 0.5 = 80px, and 12dp at density
     * 2.0 becomes 24.5, which truncates to 24px.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 按下位置落在复制按钮内时, 直接触发复制按钮的点击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is checked. A hit fires the click and returns true without
                // passing the down event to the children.
                if (isTouchInside(event, copyView)) {
                    copyView.callOnClick();
                    result = true;
                } else {
                    result = super.dispatchTouchEvent(event);
                }
                break;
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }

    /**
     * 判断触摸点是否在指定 View 的区域内
     */
    protected boolean isTouchInside(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // Builds the rectangle from the view's window position and its current size, then tests it
        // against the event's raw coordinates. A view that has never been laid out has zero size,
        // which gives an empty RectF that contains no point.
        RectF rect = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        return rect.contains(event.getRawX(), event.getRawY());
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        // The listener goes to the two text children instead of to this layout, so long presses on
        // the icon or copy area do not trigger it.
        prettyIdView.setOnLongClickListener(l);
        inkeNumberView.setOnLongClickListener(l);
    }

    public void setOnCopyClickListener(OnClickListener onClickListener) {
        copyView.setOnClickListener(onClickListener);
    }
}
