/*
 * Hosts one bottom-aligned input panel chosen by type and relays its done event to a callback set
 * from outside. showWithType stores the type and model, clears the old panel and builds a new one,
 * and refresh closes the current panel.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.business.audio.share.ShareToHallView;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiAnnouncementEditView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class AudioRoomWithInputView extends RelativeLayout {

    public AudioRoomWithInputView(Context context) {
        super(context);
    }

    public AudioRoomWithInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomWithInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Defaults to 1, the share panel, until showWithType sets it.
     */
    private int type = 1;
    private LiveModel liveModel;

    public void showWithType(int type, LiveModel liveModel) {
        this.type = type;
        this.liveModel = liveModel;
        // Removing the children first keeps only one panel at a time.
        removeAllViews();
        setupInputView();
    }

    View inputView = null;

    private void setupInputView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Type 1 builds ShareToHallView and any other value builds MultiAnnouncementEditView. Both
        // are then cast to InputPanel, so a panel that doesn't implement it would throw
        // ClassCastException.
        if (this.type == 1) {
            inputView = new ShareToHallView(getContext());
        } else {
            inputView = new MultiAnnouncementEditView(getContext());
        }
        ((InputPanel) inputView).setLiveModel(this.liveModel);
        ((InputPanel) inputView).setCallBack(new InputPanelCallback() {
            @Override
            public void onDone() {
                // callBack is read only when onDone fires, so setCallBack may come before or after
                // showWithType.
                if (callBack != null) {
                    callBack.onDone();
                }
            }
        });
        addView(inputView, params);
    }

    public void refresh() {
        // Before the first showWithType there is no panel, and refresh does nothing.
        if (inputView != null) {
            ((InputPanel) inputView).close();
        }
    }

    private InputPanelCallback callBack;


    public void setCallBack(InputPanelCallback callBack) {
        this.callBack = callBack;
    }
}
