/*
 * Lazily inflates a record view on the first setRecordVisibility call and wires it to the given
 * listener, the activity, and the live and creator ids. It then forwards record commands to that
 * view. Before that first call, every other method does nothing or returns false.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.view.RoomVideoRecordView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

public class RecordModule extends BaseRoomModule {
    private RoomVideoRecordView recordView;
    private boolean recordViewInflated = false;
    @NonNull
    private final RoomVideoRecordView.LiveRecordListener recordListener;

    public RecordModule(@NonNull final RoomFragment fragment, @NonNull final RoomVideoRecordView.LiveRecordListener recordListener) {
        super(fragment);
        this.recordListener = recordListener;
    }

    private void inflateRecordView() {
        // The flag is set before inflating, so the stub is not inflated twice even if setup
        // throws.
        if (!this.recordViewInflated) {
            this.recordViewInflated = true;

            ViewStub stub = (ViewStub) this.getRoomActivity().findViewById(R.id.live_record_video_stub);
            this.recordView = (RoomVideoRecordView) stub.inflate();
            this.setupRecordView();
        }
    }

    private void setupRecordView() {
        this.recordView.setOnLiveRecordListener(this.recordListener);
        this.recordView.setActivity(this.getRoomActivity());
        LiveModel mLiveModel = this.getLiveModel();
        // The live id and uid are set only when both the model and its creator exist, while the
        // type is set from getLiveId in every case.
        if (mLiveModel != null && mLiveModel.creator != null) {
            this.recordView.setLiveid(mLiveModel.id);
            this.recordView.setUid(mLiveModel.creator.id);
        }

        this.recordView.setType(this.getLiveId());
    }

    public void setRecordVisibility(final int visibility) {
        this.inflateRecordView();

        Contracts.assertValid(this.recordView != null);
        this.recordView.showRecordButton(visibility);
    }

    /**
     * True only once the view exists and reports itself visible.
     */
    public boolean runPendingActions() {
        return this.recordView != null && this.recordView.isVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.recordView != null)
            this.recordView.release();
    }

    /**
     * Start video recording.
     */
    public void startRecording() {
        if (this.recordView != null)
            this.recordView.beginRecording();
    }

    /**
     * Pause/abort video recording.
     */
    public void pauseRecording() {
        // Delegates to the view's abortRecording.
        if (this.recordView != null)
            this.recordView.abortRecording();
    }

    /**
     * Check if recording is currently active.
     */
    public boolean isRecordPaused() {
        // Returns the view's isRecording result, and false before inflation.
        return this.recordView != null && this.recordView.isRecording();
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        if (this.recordView != null)
            this.recordView.cancelRecord();
    }
}
