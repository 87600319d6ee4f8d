/*
 * Shows room notices from NoticeEvents in a RoomNoticeView that is inflated lazily from a
 * ViewStub. Type 1 events are queued at once and also set as the title. Type 2 events are offered
 * after a 2 second delay on a main-thread Handler, and other types are ignored. Nothing is shown
 * while isLiveStarted is true, and onDestroy drops any pending delayed notice.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;

/**
 * Notice module
 */
public class NoticeModule extends BaseFragmentModule {

    /**
     * Bound to the main looper, so delayed notices run on the UI thread whichever thread posted
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private RoomNoticeView noticeView;

    public NoticeModule(@NonNull RoomFragmentView fragment) {
        super(fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so a scheduled notice cannot reach the view
        // after teardown.
        handler.removeCallbacksAndMessages(null);
    }

    private void inflateNotice() {
        // A ViewStub leaves the hierarchy once inflated, so the inflated view is kept and later
        // calls skip the lookup, which would no longer find the stub.
        if (noticeView == null) {
            View rootView = getRootView();
            if (rootView != null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.live_notice_stub);
                if (stub != null) {
                    noticeView = (RoomNoticeView) stub.inflate();
                }
            }
        }
    }

    public void hideNotice() {
        if (noticeView != null) {
            noticeView.reset();
        }
    }

    public void onRoomEvent(NoticeEvent event) {
        boolean isNoticeActive = isLiveStarted();
        if (isNoticeActive) {
            return;
        }
        LiveModel mLiveModel = getLiveModel();


        switch (event.type) {
            case 1:
                showNotice(event, mLiveModel);
                break;
            case 2:
                scheduleNotice(event, mLiveModel);
                break;
            default:
                break;
        }
    }

    private void scheduleNotice(NoticeEvent event, LiveModel mLiveModel) {
        // The delay is scheduled only when a live model exists, pub_stat is non-zero and the room
        // is not friendlive. This check also lets showNoticeDelayed read mLiveModel.creator
        // without a null check.
        if (mLiveModel != null && mLiveModel.pub_stat != 0 && !"friendlive".equals(mLiveModel.live_type)) {
            handler.postDelayed(() -> showNoticeDelayed(event, mLiveModel), 2000);
        }
    }

    private void showNotice(NoticeEvent event, LiveModel mLiveModel) {
        // Unlike scheduleNotice, a null live model still shows the notice; only friendlive rooms
        // skip it.
        if (mLiveModel == null || !"friendlive".equals(mLiveModel.live_type)) {
            inflateNotice();
            if (noticeView != null) {
                noticeView.enqueue(event);
            }
            updateTitle(event.content);
        }
    }

    private void showNoticeDelayed(NoticeEvent event, LiveModel mLiveModel) {
        inflateNotice();
        if (noticeView != null) {
            // The creator id falls back to 0 when the room has no creator.
            noticeView.offerNotice(event, LiveModelChecks.getLiveType(mLiveModel), mLiveModel.creator == null ? 0 : mLiveModel.creator.id);
        }
    }
}
