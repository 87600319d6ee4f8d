/*
 * Shows how many chat messages are unread, fades in and out with a 200 ms alpha animation, and on
 * a tap posts a QueueFlushEvent on the default EventBus. Each constructor makes the view its own
 * click listener. onClick builds an AspectJ join point from the static part set when the class
 * loads. RoomVisitorAspect's around advice then runs handleClick through
 * PublicMessageTipViewClickClosure.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.state.QueueFlushEvent;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

/**
 * Shows how many chat messages wait below while the user reads older ones. A tap asks the chat to
 * show them and scroll down.
 */
public class PublicMessageTipView extends TextView implements View.OnClickListener {

    private static final int FADE_DURATION = 200;

    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PublicMessageTipView.java", PublicMessageTipView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.PublicMessageTipView",
                        "android.view.View", "v", "", "void"), 60);
    }

    public PublicMessageTipView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public PublicMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setUnreadCount(int count) {
        // The count is formatted into the room_chat_unread_tip string resource, so the text
        // wording comes from resources.
        setText(getResources().getString(R.string.room_chat_unread_tip, count));
    }

    public void fadeIn() {
        setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION);
        startAnimation(animation);
    }

    public void fadeOut() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_DURATION);
        startAnimation(animation);
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        // The array order (this view, clicked view, join point) must match the casts the closure
        // makes before it calls handleClick.
        RoomVisitorAspect.getInstance().aroundOnClick(
                new PublicMessageTipViewClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(PublicMessageTipView tipView, View v, JoinPoint joinPoint) {
        // The view and join point are ignored, so every tap posts the same event. The subscribers
        // of QueueFlushEvent decide what is shown and where to scroll.
        EventBus.getDefault().post(new QueueFlushEvent());
    }
}
