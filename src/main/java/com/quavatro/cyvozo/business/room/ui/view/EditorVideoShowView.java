/*
 * Shows an editor's video preview in a live window, with a progress bar polled every 200 ms.
 * setData binds the editor to the window and starts the poll. Each poll reschedules itself and
 * sets the bar to the play position as a percentage of the duration, until onDetachedFromWindow
 * removes the pending message.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;
import com.meicam.sdk.NvsLiveWindow;

import java.lang.ref.WeakReference;

public class EditorVideoShowView extends CustomBaseViewRelative {

    private ProgressHandler progressHandler;
    private NvsLiveWindow liveWindow;

    private FastVideoEditor editor;

    private ProgressBar progressBar;


    public EditorVideoShowView(Context context) {
        super(context);
    }

    public EditorVideoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.editor_video_show_view;
    }

    @Override
    public void initViews() {
        this.setBackgroundColor(Color.parseColor("#000000"));
        liveWindow = (NvsLiveWindow) findViewById(R.id.video_textureView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The handler holds the view only weakly, so a pending message does not keep the view
        // alive.
        progressHandler = new ProgressHandler(new WeakReference<>(this));

    }

    public void setData(FastVideoEditor e) {
        editor = e;
        editor.resetLiveWindow(liveWindow);
        progressBar.setVisibility(VISIBLE);
        progressHandler.sendEmptyMessageDelayed(2, 200);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        progressHandler.removeMessages(2);
    }

    private static class ProgressHandler extends Handler {

        private WeakReference<EditorVideoShowView> viewRef;

        protected ProgressHandler(WeakReference<EditorVideoShowView> wk) {
            viewRef = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            EditorVideoShowView userHomeView = viewRef.get();

            // Dropping any pending poll before posting the next one keeps at most one queued, even
            // if setData is called again.
            if (userHomeView.progressHandler.hasMessages(2)) {
                userHomeView.progressHandler.removeMessages(2);
            }
            switch (msg.what) {

                case 2:
                    userHomeView.progressHandler.sendEmptyMessageDelayed(2, 200);
                    int cuPosition = (int) userHomeView.editor.getCurrentPlayPos();
                    int duration = (int) userHomeView.editor.getDurtion();
                    // A zero duration skips the update to avoid dividing by zero. Example:
                    // position 1500 of 6000 sets 25; only the ratio matters, not the units.
                    if (duration != 0) {
                        userHomeView.progressBar.setProgress(cuPosition * 100 / duration);
                    }
                    break;
            }
        }
    }
}
