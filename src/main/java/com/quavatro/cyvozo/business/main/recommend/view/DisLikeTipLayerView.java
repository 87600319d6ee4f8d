/*
 * Shows a breathing circle tip that removes itself four seconds after it is attached to a window.
 * Attaching starts the animation and posts a delayed hide message to a main-thread handler.
 * Detaching stops the animation and drops any pending hide, so a later attach starts a fresh
 * four-second timer.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;

public class DisLikeTipLayerView extends FrameLayout {

    private CircleBreathTipView breathView;

    public DisLikeTipLayerView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // 呼吸视图
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.view_disliketip, this);
        breathView = (CircleBreathTipView) parent.findViewById(R.id.tipview);
        // With a 0.6 center, the ring grows from 0.6 to the full radius.
        breathView.setCenterPercent(0.6F);

        this.setClickable(false);
    }

    // 显示4秒后自动移除
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        breathView.startBreathing();
        handler.sendEmptyMessageDelayed(MESSAGE_FLAT_DIS_LIKE_HIDE, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        breathView.stopBreathing();
        // Without this, a pending hide could fire after the view is attached again and cut its new
        // four-second display short.
        handler.removeMessages(MESSAGE_FLAT_DIS_LIKE_HIDE);
    }

    private static final int MESSAGE_FLAT_DIS_LIKE_HIDE = 1;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FLAT_DIS_LIKE_HIDE:
                    removeSelf();
                    break;
                default:
                    break;
            }
        }
    };

    private void removeSelf() {
        if(getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
