/*
 * Owns the room's video record view. The view is inflated from a ViewStub the first time
 * setRecordVisibility is called and configured with the listener passed in, the activity, the live
 * id, the creator uid and the room type. Every other public method forwards to that view and does
 * nothing until it exists; onDestroy releases it.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.support.annotation.NonNull;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.room.ui.view.RoomVideoRecordView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

public class VideoRecordModule extends BaseFragmentModule {

    @NonNull
    private final RoomVideoRecordView.LiveRecordListener recordListener;
    private RoomVideoRecordView recordView;
    /**
     * Set before inflating, since the stub can be inflated only once; after that, recordView is
     * reused.
     */
    private boolean initialized = false;

    public VideoRecordModule(@NonNull RoomFragmentView fragment, @NonNull RoomVideoRecordView.LiveRecordListener recordListener) {
        super(fragment);
        this.recordListener = recordListener;
    }

    private void inflateRecordView() {
        if (!initialized) {
            initialized = true;
            ViewStub stub = (ViewStub) getActivity().findViewById(R.id.live_record_video_stub);
            recordView = (RoomVideoRecordView) stub.inflate();
            setupRecordView();
        }
    }

    private void setupRecordView() {
        recordView.setOnLiveRecordListener(recordListener);
        recordView.setActivity(getActivity());
        LiveModel mLiveModel = getLiveModel();

        // The live id and uid are set only when both the live model and its creator exist. The
        // type is always set, from the fragment's live id through getRoomType.
        if (mLiveModel != null && mLiveModel.creator != null) {
            recordView.setLiveid(mLiveModel.id);
            recordView.setUid(mLiveModel.creator.id);
        }
        recordView.setType(getRoomType());

    }

    public void setRecordVisibility(int visibility) {
        inflateRecordView();
        // Asserts that inflation produced a view before it is used.
        Contracts.assertValid(recordView != null);
        recordView.showRecordButton(visibility);
    }

    @Override
    public void onDestroy() {
        if (recordView != null) {
            recordView.release();
        }
    }

    /**
     * Returns without effect before the first setRecordVisibility, as do the other forwarding
     * methods below.
     */
    public void pauseRecording() {
        if (recordView != null) {
            recordView.beginRecording();
        }
    }

    public void resumeRecording() {
        if (recordView != null) {
            recordView.abortRecording();
        }
    }

    public boolean isRecording() {
        // Reports false until the record view exists.
        return recordView != null && recordView.isRecording();
    }

    public void stopRecording() {
        if (recordView != null) {
            recordView.cancelRecord();
        }
    }
}
