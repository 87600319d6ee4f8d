/*
 * A FrameLayout that shows a message's send state using an inflated layout with a failure icon and
 * a progress spinner. updateStatus maps the message's numeric UI status to visibility. Status 4
 * shows only the spinner, 5 shows only the icon, and every other value hides the whole view.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;

public class MessageStatusView extends FrameLayout {
    private ImageView failIcon;
    private ProgressBar sendingProgress;

    public MessageStatusView(@NonNull Context context) {
        this(context,null);
    }

    public MessageStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MessageStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.message_status_layout, this, true);
        failIcon = (ImageView) view.findViewById(R.id.msg_fail);
        sendingProgress = (ProgressBar)view.findViewById(R.id.msg_sending);
    }

    public void updateStatus(@Nullable ChatMessageUi message) {
        // A null message leaves the current visibility untouched.
        if (message == null) return;
        switch (message.getMsgUiStatus()) {

            // sending
            case 4:
                // Both children are set explicitly, because the hidden branch leaves them in
                // whatever state a previous call set.
                this.setVisibility(VISIBLE);
                failIcon.setVisibility(GONE);
                sendingProgress.setVisibility(VISIBLE);
                break;
            // send failed
            case 5:
                this.setVisibility(VISIBLE);
                failIcon.setVisibility(VISIBLE);
                sendingProgress.setVisibility(GONE);
                break;
            case 0:
            // Any status other than 4 or 5 hides the view without touching the child visibilities.
            default:
                this.setVisibility(GONE);
                break;
        }

    }
}
