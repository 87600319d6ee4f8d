/*
 * A top bar for the IM chat list that invites the user to turn on notifications. The owner
 * supplies a TopListener. A click on the open button or the close icon is tracked, clears the
 * stored trigger through PushGuideManager.resetTrigger, and then calls onActionDone so the owner
 * can react.
 */
package com.quavatro.cyvozo.business.push.guide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.push.guide.PushGuideManager;
import com.quavatro.cyvozo.business.push.guide.launcher.GuideChatLauncher;
import com.quavatro.cyvozo.common.helper.NotificationUtils;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPushClose;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPushOpen;

import org.aspectj.lang.JoinPoint;

public class GuideIMChatTopView extends FrameLayout implements View.OnClickListener {

    private TopListener listener;

    public GuideIMChatTopView(Context context, TopListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_imchat_top, this);

        ImageView rightClose = (ImageView) findViewById(R.id.rightClose);
        rightClose.setOnClickListener(this);

        Button openButton = (Button) findViewById(R.id.open_button);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handleClick(this, v, null);
    }

    /**
     * The open branch only launches and tracks while notifications are still off. Every click ends
     * by resetting the trigger to 0, including one on an id not in the switch, so
     * showGuide(IMCHATLIST) stops returning true unless NeedGuidePush is set again.
     */
    static void handleClick(GuideIMChatTopView topView, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.open_button:
                if(!NotificationUtils.isNotificationEnabled(topView.getContext())){
                    GuideChatLauncher.open(topView.getContext());
                    Trackers.sendTrackData(new TrackMessPushOpen());
                }
                break;
            case R.id.rightClose:
                Trackers.sendTrackData(new TrackMessPushClose());
                break;
        }
        PushGuideManager.resetTrigger();
        // listener is called without a null check, so it must be supplied to the constructor.
        topView.listener.onActionDone();
    }

    /**
     * Called once per handled click, after the trigger reset.
     */
    public interface TopListener {
        void onActionDone();
    }

}
