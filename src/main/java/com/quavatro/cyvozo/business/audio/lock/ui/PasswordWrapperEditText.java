package com.quavatro.cyvozo.business.audio.lock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.logger.IKLog;

/**
 * Numeric password field that keeps the digits in its own buffer and draws them as a row of masked
 * slots. Every typed character arrives through onTextChanged, is appended to the buffer while
 * there is room, and the visible text is then emptied again. The delete key removes the last
 * buffered digit in onKeyDown. onDraw paints maxLength slots: filled slots show the enabled mask,
 * the newest digit shows as text for two seconds, and empty slots show the disabled mask. The
 * listener hears about every change but only gets the password once the buffer is full.
 */
public class PasswordWrapperEditText extends AppCompatEditText {
    private Paint paint = null;
    private int maskSize = 0;
    private Drawable enabledMask = null;
    private Drawable disabledMask = null;
    private int maxLength = 6;
    /**
     * Set when a digit is added and cleared by the delayed runnable, which then asks for a redraw.
     */
    private volatile boolean showLastDigit = false; // 是否显示最后一位数字
    private StringBuffer password = new StringBuffer();
    /**
     * Kept as one instance so removeCallbacks can cancel a pending reset before a new one is
     * posted.
     */
    private final Runnable resetShowLastDigitRunnable = () -> {resetShowLastDigit();};

    private PasswordListener listener;

    public PasswordWrapperEditText(Context context) {
        this(context, null);
    }

    public PasswordWrapperEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordWrapperEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
        // Numeric keyboard, no long press, selection, cursor or background, since all visible
        // content comes from onDraw.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setLongClickable(false);
        setTextIsSelectable(false);
        setCursorVisible(false);
        setBackgroundDrawable(null);

        // Both masks are drawn as squares of this size at the translated origin.
        maskSize = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_12);
        enabledMask = context.getResources().getDrawable(R.drawable.input_room_password_mask_enable);
        enabledMask.setBounds(0, 0, maskSize, maskSize);
        disabledMask = context.getResources().getDrawable(R.drawable.input_room_password_mask_disable);
        disabledMask.setBounds(0, 0, maskSize, maskSize);

        int textSize = context.getResources().getDimensionPixelOffset(R.dimen.dimens_sp_19);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.rgb(0x35, 0x35, 0x35));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With AT_MOST the height becomes one slot's width, so a 360 px wide field with 6 slots is
        // 60 px tall; other modes keep the size from the spec.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightSize = widthSize / maxLength;
                break;
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Field initializers run after the superclass constructor, so password is still null if
        // the base class changes the text while it is being built.
        if(password != null){
            IKLog.debug("PasswordWrapperEditText.onTextChanged():" + text.toString());
            int length = password.length();
            if(length < maxLength
                    && text.length() > 0
                    && TextUtils.isDigitsOnly(text)) {
                // Appends only as many digits as slots remain: with 6 slots and 4 stored, the text
                // "123" adds "12". Non-digit text or a full buffer adds nothing, but the text is
                // still cleared below.
                password.append(text, 0, Math.min(text.length(), maxLength - length));
                showLastDigit = true;
                notifyListener();
            }
            IKLog.debug("PasswordWrapperEditText.onTextChanged():" + password.toString());
            // The setText call re-enters this method with empty text, which changes nothing and
            // stops the recursion.
            if(text.length() > 0) {
                // 这里需要清空，否则前边的key监控不到
                setText("");
            }
        }
    }

    public String getPassword() {
        // A partial entry, for example 5 of 6 digits, yields an empty string.
        if(password.length() < maxLength) {
            return "";
        }
        return password.toString();
    }

    /**
     * Does not trim already stored digits or trigger a new measure, so it is meant to be set
     * before input and layout.
     */
    public void setTextLength(int textLength) {
        maxLength = textLength;
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if(listener != null) {
            String psw = getPassword();
            // hasInput is true only when the buffer is full, because getPassword returns an empty
            // string otherwise.
            listener.onPasswordChanged(!TextUtils.isEmpty(psw), psw);
        }
        // Any earlier reset is cancelled; a new one is scheduled two seconds out only while a
        // digit is being shown.
        removeCallbacks(resetShowLastDigitRunnable);
        if(password.length() > 0 && showLastDigit) {
            postDelayed(resetShowLastDigitRunnable, 2000);
        }
    }

    private void resetShowLastDigit() {
        showLastDigit = false;
        postInvalidate();
    }

    public void clear() {
        int length = password.length();
        if(length > 0) {
            // The listener is notified only if something was stored, while the visible text is
            // always emptied.
            password.delete(0, length);
            notifyListener();
        }
        setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int length = password.length();
        // Deletion is handled here because the visible text is always empty, so the buffer is the
        // only place with digits to remove; the key still goes on to the base class.
        if(keyCode == KeyEvent.KEYCODE_DEL && length > 0) {
            password.deleteCharAt(length -1);
            postInvalidate();
            notifyListener();
        }
        IKLog.debug("PasswordWrapperEditText.onKeyDown():" + password.toString());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each slot is width / maxLength wide, its square item is capped at the view height and
        // the rest is spacing: a 360 x 50 px field with 6 slots gives 60 px slots, 50 px items and
        // 10 px spacing.
        int widthPerItem = Math.min(getMeasuredHeight(), getMeasuredWidth() / maxLength);
        int widthPerSpace = getMeasuredWidth() / maxLength - widthPerItem;
        // Vertical offset that centers the mask; with a 50 px height and a 36 px mask it is 7 px.
        int heightSpace = (getMeasuredHeight() - maskSize) >> 1;
        int length = password.length();

        IKLog.debug("PasswordWrapperEditText.onDraw():" + password.toString());
        canvas.save();
        for(int i = 0; i< maxLength; i++) {
            // The two translations add up to one slot width; with 60 px slots and a 36 px mask
            // they move 12 px, then 48 px, and the second one also undoes the vertical offset.
            canvas.translate(((widthPerItem + widthPerSpace - maskSize) >> 1), heightSpace);

            if(i < length) {
                // The newest digit is drawn as text, centered on the mask's midpoint with its
                // baseline at the mask's bottom edge, until the two-second reset clears
                // showLastDigit.
                if(i == (length-1) && showLastDigit) {
                    String c = password.substring(i);
                    canvas.drawText(c, maskSize >> 1, maskSize, paint);
                } else {
                    enabledMask.draw(canvas);
                }
            } else {
                disabledMask.draw(canvas);
            }

            canvas.translate(((widthPerItem + widthPerSpace + maskSize) >> 1), -heightSpace);
        }
        canvas.restore();
    }

    public interface PasswordListener {
        void onPasswordChanged(boolean hasInput, String psw);
    }
}
