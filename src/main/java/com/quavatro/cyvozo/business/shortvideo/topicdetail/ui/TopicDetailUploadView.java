/*
 * Overlays upload progress on a view by listening for UploadTaskState events on EventBus while it
 * is attached to a window. It registers on attach unless it is marked uploaded, and unregisters on
 * detach. Event type 0 shows the mask and text at progress 0, type 1 shows the event's progress,
 * and type 2 hides both, marks the view uploaded and stops listening, so a later attach does not
 * register again.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadTaskState;
import de.greenrobot.event.EventBus;

public class TopicDetailUploadView extends RelativeLayout {

    private TextView progressText;
    private View maskView;

    /**
     * Once true, the view skips registering on attach and drops its subscription on the next event
     * it receives.
     */
    private boolean uploaded;

    public TopicDetailUploadView(Context context) {
        super(context);
    }

    public TopicDetailUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so they must be bound here before any event
        // can reach them.
        bindViews();
    }

    public void bindViews() {
        progressText = (TextView) findViewById(R.id.progress_tv);
        maskView = findViewById(R.id.view_mask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!uploaded){
            registerEventBus();
        }
    }

    private void registerEventBus() {
        // The isRegistered check stops repeated attaches from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setUploaded(boolean uploaded){
        this.uploaded = uploaded;
    }

    /**
     * EventBus calls this on the main thread because of its method name, so it may update the
     * views directly.
     */
    public void onEventMainThread(UploadTaskState event) {
        // The flag may have been set through setUploaded while registered; in that case the
        // subscription is dropped and the views are left as they are.
        if(uploaded){
            unregisterEventBus();
            return;
        }

        switch (event.eventType) {
            case 0:
                progressText.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                progressText.setText(String.format(ResourceUtils.getString(R.string.topic_detail_video_upload_tip), 0));
                break;
            case 1:
                // Visibility is set only when needed, which covers progress that arrives without
                // an earlier type 0 event.
                if (progressText.getVisibility() != VISIBLE) {
                    progressText.setVisibility(View.VISIBLE);
                }
                if (maskView.getVisibility() != VISIBLE) {
                    maskView.setVisibility(VISIBLE);
                }
                progressText.setText(String.format(ResourceUtils.getString(R.string.topic_detail_video_upload_tip), event.progress));
                break;
            case 2:
                progressText.setVisibility(View.GONE);
                maskView.setVisibility(GONE);
                uploaded = true;
                unregisterEventBus();
                break;
            default:
                break;
        }
    }

}
