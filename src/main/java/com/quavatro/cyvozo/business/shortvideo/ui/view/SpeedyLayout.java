/*
 * Lays out a horizontal row of recording-speed radio buttons and turns the checked one into speed
 * factors. Each check sets a video speed for each of two modes, an audio speed and a mic speed,
 * then forwards the change to an optional outside listener. getVideoSpeed and getSpeedIndex read
 * the video field for the current mode. Dragging a finger across the row checks the button under
 * it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavatro.cyvozo.R;

public class SpeedyLayout extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    /**
     * The video and audio factors share one value per button, and micSpeed is its reciprocal: 3.0
     * pairs with 0.333, 2.0 with 0.5, and 1.0 with 1.0.
     */
    private float modeOneVideoSpeed = 1.0F;
    private float audioSpeed = 1.0F;

    private float micSpeed = 1.0F;
    private float modeZeroVideoSpeed = 1.0F;
    private int from = 0;
    /**
     * Selects which video-speed field getVideoSpeed and getSpeedIndex read; every branch of
     * onCheckedChanged sets both fields to the same value.
     */
    @IntRange(from = 0, to = 1)
    private int mode = 0;
    private OnCheckedChangeListener outCheckedListener;

    public SpeedyLayout(Context context) {
        this(context, null);
    }

    public SpeedyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.inkee_view_record_speed, this);
        setOnCheckedChangeListener(this);
        // Checking the standard button here runs onCheckedChanged before any outside listener can
        // be set, so the initial 1.0 speeds are not reported out.
        check(R.id.radioButtonStandard);
    }

    /**
     * An id not listed, such as -1 after clearCheck, leaves all speeds unchanged but is still
     * forwarded.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.radioButtonVerySlow) {
            modeOneVideoSpeed = 3.0F;
            audioSpeed = 3.0F;

            micSpeed = 0.333F;

            modeZeroVideoSpeed = 3.0F;

        } else if (checkedId == R.id.radioButtonSlow) {
            modeOneVideoSpeed = 2.0F;
            audioSpeed = 2.0F;

            micSpeed = 0.5F;
            modeZeroVideoSpeed = 2.0F;
        } else if (checkedId == R.id.radioButtonStandard) {
            modeOneVideoSpeed = 1f;
            audioSpeed = 1.0F;

            micSpeed = 1.0F;
            modeZeroVideoSpeed = 1.0F;
        } else if (checkedId == R.id.radioButtonQuick) {

            modeOneVideoSpeed = 0.5F;
            audioSpeed = 0.5F;

            micSpeed = 2.0F;

            modeZeroVideoSpeed = 0.5F;

        } else if (checkedId == R.id.radioButtonVeryQuick) {
            modeOneVideoSpeed = 0.3333F;
            audioSpeed = 0.3333F;

            micSpeed = 3.0F;
            modeZeroVideoSpeed = 0.3333F;
        }
        if (null != outCheckedListener) {
            outCheckedListener.onCheckedChanged(group, checkedId);
        }
    }

    /**
     * Only ACTION_MOVE is acted on, and the event still goes to super so the buttons keep their
     * normal down and up handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                selectRadioAt((int) ev.getX());
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds the first child whose horizontal span strictly contains x and checks it if it is an
     * unchecked RadioButton; the group turns that into onCheckedChanged. An x exactly on a child's
     * edge, or in a gap, matches nothing.
     */
    private void selectRadioAt(int x) {
        if (getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() < x && child.getRight() > x) {
                if ((child instanceof RadioButton) && !((RadioButton) child).isChecked()) {
                    ((RadioButton) child).toggle();
                }
                return;
            }
        }
    }

    public void setOutOnCheckedChangeListener(OnCheckedChangeListener outOnCheckedChangeListener) {
        this.outCheckedListener = outOnCheckedChangeListener;
    }

    public void setMode(@IntRange(from = 0, to = 1) int mode) {
        this.mode = mode;
    }

    public
    @IntRange(from = 0, to = 1)
    int getMode() {
        return mode;
    }

    /**
     * Any mode other than 0 reads modeOneVideoSpeed.
     */
    public float getVideoSpeed() {
        switch (mode) {
            case 0:
                return modeZeroVideoSpeed;
            case 1:
                return modeOneVideoSpeed;
        }
        return modeOneVideoSpeed;
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    public float getMicSpeed() {
        return micSpeed;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void applyFrom() {
        switch (from) {
            default:
                return;
        }
    }

    /**
     * Maps video speed 3.0 to 1, 2.0 to 2, 1.0 to 3, 0.5 to 4 and 0.3333 to 5, and any other value
     * to 0. Exact Float.compare matches because the fields only ever receive these same literals.
     */
    public int getSpeedIndex() {
        int speed_index = 0;
        if (mode == 0) {

            if (Float.compare(modeZeroVideoSpeed, 1.0f) == 0) {
                speed_index = 3;
            } else if (Float.compare(modeZeroVideoSpeed, 0.3333F) == 0) {
                speed_index = 5;
            } else if (Float.compare(modeZeroVideoSpeed, 0.5f) == 0) {
                speed_index = 4;
            } else if (Float.compare(modeZeroVideoSpeed, 2.0f) == 0) {
                speed_index = 2;
            } else if (Float.compare(modeZeroVideoSpeed, 3.0f) == 0) {
                speed_index = 1;
            }
        } else {
            if (Float.compare(modeOneVideoSpeed, 1.0f) == 0) {
                speed_index = 3;
            } else if (Float.compare(modeOneVideoSpeed, 0.3333F) == 0) {
                speed_index = 5;
            } else if (Float.compare(modeOneVideoSpeed, 0.5f) == 0) {
                speed_index = 4;
            } else if (Float.compare(modeOneVideoSpeed, 2.0f) == 0) {
                speed_index = 2;
            } else if (Float.compare(modeOneVideoSpeed, 3.0f) == 0) {
                speed_index = 1;
            }
        }
        return speed_index;
    }

}
