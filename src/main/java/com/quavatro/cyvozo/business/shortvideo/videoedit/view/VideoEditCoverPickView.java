/*
 * Cover-selection panel: it hosts a VideoCoverPickView on a white background, passes that view's
 * selected times to a CoverPickCallback as onTimeChanged, and maps the close and complete buttons
 * to onClose3 and onConfirm2. setVideoEditor hands the editor to the picker, and clearCover
 * empties the picker. Each callback is skipped while none has been set.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline.VideoCoverPickView;
import com.quavatro.cyvozo.business.user.visitor.aspect.SingClick;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

public class VideoEditCoverPickView extends CustomBaseViewLinear implements View.OnClickListener, VideoCoverPickView.CoverSelectListener {

    private VideoCoverPickView coverPickView;

    public interface CoverPickCallback {
        void onClose3();
        void onConfirm2();
        void onTimeChanged(long time);
    }

    private CoverPickCallback callback;

    public VideoEditCoverPickView(Context context) {
        super(context);
        initViews();
    }

    public VideoEditCoverPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_edit_clip_layout;
    }

    @Override
    protected void initViews() {
        // The white background covers whatever lies behind the panel.
        setBackgroundColor(Color.WHITE);
        coverPickView = (VideoCoverPickView) findViewById(R.id.cover_pick);
        coverPickView.setCoverListener(this);
        findViewById(R.id.btn_cover_close).setOnClickListener(this);
        findViewById(R.id.btn_cover_complete).setOnClickListener(this);
    }
    @SingClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cover_close:
                if (callback != null) {
                    callback.onClose3();
                }
                break;
            case R.id.btn_cover_complete:
                if (callback != null) {
                    callback.onConfirm2();
                }
                break;
            default:
                break;
        }
    }

    public void setVideoEditor(FastVideoEditor videoEditor) {
        // The picker receives the editor together with the fixed value 9.
        coverPickView.setup(videoEditor, 9);
    }

    public void clearCover() {
        coverPickView.clearViews();
    }

    public void setCallback(CoverPickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCoverSelected(long time) {
        if (callback != null) {
            callback.onTimeChanged(time);
        }
    }
}
