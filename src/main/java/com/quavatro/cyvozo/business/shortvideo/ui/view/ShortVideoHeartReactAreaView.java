/*
 * Wraps a full-size inner RelativeLayout whose touches go to a GestureTouchListener, and turns its
 * gesture codes into PraiseListener calls and a click. Code 12 calls onPraise, 13 calls
 * onPraiseRelease, and 0 calls onSingleTap and then the stored click listener; other codes do
 * nothing.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.gesture.GestureTouchListener;

public class ShortVideoHeartReactAreaView extends RelativeLayout {


    /**
     * Callbacks for gestures in the area; each call is skipped while no listener is set.
     */
    public interface PraiseListener {
        void onPraise();
        void onPraiseRelease();
        void onSingleTap();
    }

    private RelativeLayout contentLayout;

    private GestureTouchListener touchHandler;

    private PraiseListener praiseListener;

    private OnClickListener clickListener;

    public void setOnDoubleClickPraise(PraiseListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public ShortVideoHeartReactAreaView(Context context) {
        super(context);
        initViews();
    }

    public ShortVideoHeartReactAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShortVideoHeartReactAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShortVideoHeartReactAreaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    private void initViews() {

        // The inner layout fills this view, so its touch listener sees touches anywhere in the
        // area.
        contentLayout = new RelativeLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        contentLayout.setLayoutParams(layoutParams);
        this.addView(contentLayout);



        touchHandler = new GestureTouchListener();

        contentLayout.setOnTouchListener(touchHandler);



        touchHandler.setOnGestureListener(new GestureTouchListener.OnGestureListener() {
            @Override
            public void onGesture(int actionType) {
                if (actionType == 12) {
                    if (praiseListener != null) {
                        praiseListener.onPraise();
                    }
                }

                if (actionType == 13) {
                    if (praiseListener != null) {
                        praiseListener.onPraiseRelease();
                    }
                }

                if (actionType == 0) {
                    if (praiseListener != null) {
                        praiseListener.onSingleTap();
                    }
                    if (clickListener != null) {
                        // The outer view, not the inner layout, is passed so the listener sees the
                        // view it was registered on.
                        clickListener.onClick(ShortVideoHeartReactAreaView.this);
                    }
                }
            }
        });



    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
