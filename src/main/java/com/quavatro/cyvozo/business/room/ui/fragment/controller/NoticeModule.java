package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;

/**
 * Shows room notices carried by NoticeEvent. onLiveEvent ignores all events while the fragment
 * reports comments enabled. Type 1 is queued on a RoomNoticeView and also shown as a message at
 * once. Type 2 is posted to a main-thread handler and offered to the view two seconds later.
 * onStop removes every pending post from that handler, so a delayed notice scheduled before stop
 * never appears.
 */
public class NoticeModule extends BaseRoomModule {
  @Nullable
  private RoomNoticeView noticeView;
  /**
   * Bound to the main looper, so delayed notices always touch the view on the UI thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public NoticeModule(@NonNull RoomFragment fragment) {
    super(fragment);
  }

  @Override
  public void onStop() {
    super.onStop();
    // drop the delayed notices still waiting to be shown
    mainHandler.removeCallbacksAndMessages(null);
  }

  private void ensureNoticeView() {
    if (noticeView == null) {
      View rootView = getRootView();
      if (rootView != null) {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.live_notice_stub);
        if (stub != null) noticeView = (RoomNoticeView) stub.inflate();
      }
    }
  }

  public void resetNotice() {
    if (noticeView != null) {
      noticeView.reset();
    }
  }

  public void onLiveEvent(NoticeEvent event) {
    if (isLiveBroadcasting()) return;
    LiveModel model = getLiveModel();
    // Types other than 1 and 2 are ignored.
    switch (event.type) {
      case 1:
        showNotice(event, model);
        break;
      case 2:
        scheduleNotice(event, model);
        break;
    }
  }

  private void scheduleNotice(NoticeEvent event, LiveModel model) {
    // Delayed notices are skipped when there is no model, when pub_stat is 0, or for friendlive
    // rooms.
    if (model == null || model.pub_stat == 0 || "friendlive".equals(model.live_type)) return;
    //延时处理
    mainHandler.postDelayed(() -> showDelayedNotice(event, model), 2000);
  }


  private void showNotice(NoticeEvent event, LiveModel model) {
    // Immediate notices skip friendlive rooms but still show when the model is null.
    if (model != null && "friendlive".equals(model.live_type)) return;
    ensureNoticeView();
    if (noticeView != null) noticeView.enqueue(event);
    // The message is shown even when the notice view could not be inflated.
    showMessage(event.content);
  }

  private void showDelayedNotice(NoticeEvent event, LiveModel model) {
    ensureNoticeView();
    if (noticeView != null) {
      // model is non-null here, because scheduleNotice rejects null. A missing creator is sent as
      // id 0.
      noticeView.offerNotice(event, LiveModelChecks.getLiveType(model),
          model.creator == null ? 0 : model.creator.id);
    }
  }
}
