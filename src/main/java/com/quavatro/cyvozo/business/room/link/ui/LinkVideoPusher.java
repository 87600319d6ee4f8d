/*
 * Pushes the local camera stream for one link slot and tears it down when the link ends. A
 * TextureView's PreviewSurfaceListener stores the view size and hands its SurfaceTexture to
 * bindPreviewSurface, which wraps it in a Surface and calls startStream with the saved URL;
 * startStream starts the preview once a surface exists and starts sending once a URL exists. The
 * methods share videoManager, previewSurface, the preview size and streamUrl. endLink reports the
 * slot to the presenter, closes the tip dialog, releases video and records a close event.
 * VideoManager callbacks arrive through onVideoEvent, where some events also end the link.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLianmaiSubClose;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class LinkVideoPusher implements VideoEvent.EventListener {

    private static final String TAG = LinkVideoPusher.class.getSimpleName();

    private Context context;
    private LinkContract.LinkMainPresenter presenter;

    private int previewWidth, previewHeight;

    private String streamUrl;
    private LiveModel liveModel;
    private int slot;

    private VideoManager videoManager;
    private Surface previewSurface;

    private Dialog dialog;

    /**
     * Failure code 601 ends the link with STATE_ENDED; any other failure code is ignored, and a
     * successful response only reads its data.
     */
    private HttpCallback<ObjectResponse<BaseModel>> requestCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((ObjectResponse<BaseModel>) response);
        }

        public void handleResponse(ObjectResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
        }

        @Override
        public void onFail(int code, String msg) {
            if (code == 601) {
                endLink(LinkConstants.STATE_ENDED);
            }

        }
    };

    public void setPresenter(LinkContract.LinkMainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The VideoManager is built only here, so once releaseVideo has nulled it this instance cannot
     * preview or send again.
     */
    LinkVideoPusher(Context context, LiveModel currentLiveModel, int slot) {
        this.context = context;
        this.slot = slot;
        this.liveModel = currentLiveModel;

        initVideoManager();

    }

    private void initVideoManager() {
        videoManager = new VideoManager(context);
        videoManager.setBeautyAuthKey(
                "t2guTSobQhN2JVoG4IrFFqurXcGpt458832Td9Dw7V9eWA42ro64Jlpqj4ZSTu6MWYXAdQInVXvZOpfzBFI4UnfvoIyAGa6RCBoWZ0LPwmwRvamL5woXt0zHFUb5RLFmQJdu8e4GNZcASk9IOWIlFkROIg34c/dQinfj4BaurVvioNdegsemnJIVQhiDNEYJ/89szPXO1ve29onSINlwFw8dNJzCxv0/THma9yRpMFYrHkYGG/oq7eHXYj5gwNJ4Aj3D/WqsYLNLt5zmTuRpxmCniTOb5723c5MU/+8uI2dutH3oKcG2lcJYIDuzJpSAMitucnq9F09ZToKFC2/pUZL73zDt2AkwWWOp5SYkzn3oedH4tNfoOdUJn1LaA5YVzz5hV7+geJp07hzbE0jgBYa6z8YInCNoZcsYbnLU+lulNvTg1HgCrFcBJBi9yitc6AhI3jJTJu07XCbRsyImPSEKfRAcSxKJ/cIGELK8TdqhPxIxsVKEsPtfuOfJupCq35K9syI2pfEIa03lyuQ8ia+gbqweAj0DUpmOmX+QMdJeICsU5R/l2yvScb7gEPn6qFtwF/iAHyjj/g4n52GNHD1qXkUr0KJojNrgr5/SuH1ZCg+1X+s01kY83FW7oO5AX9qC/tAwOM6XO0jwDMPrVUUyBZBEBZto6tVS7f3RCdFWdOVv7u/4NDwkQzA1DNLZGwm9Wytve3O4yT6YG5asY8+/hR2gOEwA1518tZ+R180DCxDn/KraJOrANRVLy/U=");
        // The camera facing is changed only when the device reports two or more cameras; otherwise
        // the manager's default is kept.
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(1);
        }
        videoManager.setEventListener(this);
    }

    /**
     * Returns null once releaseVideo has run, so callers must handle a missing size.
     */
    int[] getPreviewSize() {
        if (videoManager == null) {
            return null;
        }

        return videoManager.getPreviewWH(1);
    }

    private void startLocalPreview() {
        if (videoManager == null || previewSurface == null) {
            return;
        }

        boolean shouldUseOpt;
        // A zero width or height resets both to zero and turns the flag off, e.g. 1080x0 becomes
        // 0x0 with false, while 1080x1920 is passed as is with true.
        if (previewWidth == 0 || previewHeight == 0) {
            previewWidth = previewHeight = 0;
            shouldUseOpt = false;
        } else {
            shouldUseOpt = true;
        }
        try {
            videoManager.init_view(previewSurface, previewWidth, previewHeight, shouldUseOpt);
            videoManager.startPreview(null);
            videoManager.enableBeauty(true);
            videoManager.setFrontMirror(false);
        } catch (NullPointerException e) {
        }
    }

    void showEndLinkDialog() {
        dialog = TipDialogs.createTwoButtonDialogNoTitle(context,
                ResourceUtils.getString(R.string.link_end_tip),
                ResourceUtils.getString(R.string.inke_cancle),
                ResourceUtils.getString(R.string.confirm),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                        endLink(LinkConstants.SOURCE_SELF);
                    }
                });
    }

    /**
     * The presenter is told about the slot before release, and tracking runs last so it still
     * reads the slot uid from the presenter and the saved stream URL.
     */
    void endLink(int from) {
        if (presenter != null) {
            presenter.updateSlot(from, getSlot());
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        releaseVideo();

        trackLinkClose(from);
    }

    /**
     * Sending is stopped before the preview is stopped and the manager released; both fields end
     * up null, so a second call does nothing further.
     */
    void releaseVideo() {
        if (previewSurface != null) {
            previewSurface.release();
        }
        previewSurface = null;
        if (videoManager != null) {
            if (videoManager.isSending()) {
                videoManager.stopSend();
            }
            videoManager.stopPreview();
            videoManager.release();
            videoManager.destroySurfaceView();
            videoManager = null;
        }
    }

    public boolean isPushing() {
        return videoManager != null && videoManager.isSending();
    }

    /**
     * If no surface exists yet, the preview step returns early but sending still starts; when the
     * surface arrives, bindPreviewSurface calls this again, which starts the preview and then
     * returns at the isSending check.
     */
    public void startStream(String srvUrl, boolean async) {

        if (TextUtils.isEmpty(srvUrl))
            return;

        this.streamUrl = srvUrl;

        startLocalPreview();

        // This guard keeps a repeat call, such as a surface being rebound, from starting a second
        // send.
        if (videoManager == null || videoManager.isSending()) {
            return;
        }

        videoManager.startSend(srvUrl, async);
    }

    @Override
    public void onVideoEvent(int eventID) {
        switch (eventID) {
            case 10:
                // Event 10 only stops music playback on the manager.
                videoManager.stopMusic();
                break;
            // camera unavailable
            case 14: {
                ToastUtils.show(ResourceUtils.getString(R.string.live_camera_unavailable));
                // The toast is shown first, then the link is ended as if the user had closed it,
                // which also releases the camera.
                endLink(LinkConstants.SOURCE_SELF);
                break;
            }
            // stream keep-alive
            case 4096: {
                // Only when a live model is set does the event log the slot and URL and send a
                // cut-link message for this slot with the current user's uid.
                if (liveModel != null) {
                    Logger.infoRecord(true, "RTMP_STREAM_KEEP_ALIVE   mSlot : %s mUrl ：%s", new Object[]{slot, streamUrl});
                    LinkSocketSender.sendCutLink(slot, UserManager.getInstance().getUid());
                }
                break;
            }
            default:
                break;
        }
    }

    public int getSlot() {
        return slot;
    }

    /// <editor-fold desc="SurfaceTextureListener">
    private void bindPreviewSurface(SurfaceTexture surface) {
        previewSurface = new Surface(surface);

        startStream(streamUrl, true);
    }

    /**
     * Unlike releaseVideo, this keeps the manager alive, so a later surface can restart preview
     * and sending through bindPreviewSurface.
     */
    private void stopPushing() {
        if (videoManager != null) {
            if (videoManager.isSending())
                videoManager.stopSend();
            videoManager.stopPreview();
        }
    }

    public class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A null surface is ignored and leaves the stored size unchanged.
            if (surface != null) {
                previewWidth = width;
                previewHeight = height;
                bindPreviewSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // The new size is kept for the next startLocalPreview and also passed straight to a
            // live manager.
            previewWidth = width;
            previewHeight = height;

            if (videoManager != null)
                videoManager.setNewScWH(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            stopPushing();

            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }

            // Returning true tells Android that the SurfaceTexture may be released now, since this
            // listener has already stopped using it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /// </editor-fold>

    private void trackLinkClose(int state) {
        if (presenter != null) {
            int uid = presenter.getSlotUid(getSlot());
            TrackLianmaiSubClose trackLianmaiSubClose = new TrackLianmaiSubClose();
            // live_uid is filled with the presenter's slot count, suid with this slot's uid, and
            // errcode with the end source passed to endLink.
            trackLianmaiSubClose.live_uid = Integer.toString(presenter.getSlotCount());
            trackLianmaiSubClose.suid = Integer.toString(uid);
            trackLianmaiSubClose.addr = streamUrl;
            trackLianmaiSubClose.errcode = Integer.toString(state);
            Trackers.sendTrackData(trackLianmaiSubClose);
        }
    }
}
