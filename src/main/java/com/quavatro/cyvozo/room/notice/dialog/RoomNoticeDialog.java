/*
 * Shows a room's announcement in a bottom-sheet dialog. The constructor inflates the layout, binds
 * the scrollable text view, then requests the announcement for the given live model. The response
 * is handled on the main thread and fills the text view only when both the request and its payload
 * report success. An empty announcement is replaced by a fixed placeholder text. Errors are
 * ignored, so the view keeps whatever text the layout gave it.
 */
package com.quavatro.cyvozo.room.notice.dialog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRecordManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.network.http.response.BeanResponse;


public class RoomNoticeDialog extends CustomBottomSheetDialog {



    private TextView noticeView;
    private LiveModel liveModel;

    public RoomNoticeDialog(@NonNull Context context,LiveModel liveModel) {
        super(context, R.style.Room_User_BottomShowDialog);
        this.liveModel = liveModel;
        View rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(rootView);
        // findViewById only finds views after setContentView has set the content, so this order is
        // required; loadNotice runs last so that noticeView is already bound when a response
        // arrives.
        initViews();
        loadNotice();
    }

    private int getLayoutId() {
        return R.layout.layout_dialog_room_notice_new;
    }

    private void initViews() {
        noticeView = (TextView) findViewById(R.id.tv_notice);

        // Without this movement method, an announcement longer than the view's height would be cut
        // off instead of scrolling inside the TextView.
        noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    public void loadNotice(){
        // liveModel and its creator must be non-null here, because their fields are read while the
        // request is built.
        LiveRecordManager.getInstance()
                .getLiveAnnouncement(liveModel.id,liveModel.live_type,liveModel.sub_live_type,liveModel.creator.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so this cast is unchecked and assumes the manager
                        // emits BeanResponse of LiveAnnouncementModel.
                        showNotice((BeanResponse<LiveAnnouncementModel>) o);

                    }
                });
    }

    private void showNotice(BeanResponse<LiveAnnouncementModel> rsp){
        // Two checks are needed here: the HTTP-level success flag and a payload dm_error of 0. If
        // either fails, the previous text is left untouched.
        if(rsp==null||!rsp.isSuccess()||rsp.getData()==null||rsp.getData().dm_error!=0){
            return;
        }
        LiveAnnouncementModel liveAnnouncementModel = rsp.getData();
        if(liveAnnouncementModel==null){
            return;
        }
        String announcement = liveAnnouncementModel.announcement;
        // Both a null and an empty announcement show the built-in placeholder text instead.
        noticeView.setText(TextUtils.isEmpty(announcement)?"房主太懒了，还没设置公告呢~":announcement);
    }

}
