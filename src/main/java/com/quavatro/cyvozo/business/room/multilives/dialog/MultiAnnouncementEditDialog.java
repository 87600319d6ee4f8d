/*
 * Lets the user edit a live room's title and announcement in a dialog. On show it loads the
 * current values through LiveRoomStateManager and writes them into two text fields, and each
 * field's watcher copies its text back into the title or announcement field and refreshes a
 * character counter. Clicks are routed through RoomVisitorAspect.aroundOnClick, and dispatchClick
 * sends the commit button to submit. submit tracks the action and sends the update, and on success
 * posts a LiveNameEvent with the new title and dismisses. The title and announcement fields are
 * shared by the load handler, both watchers and submit, so the last writer wins.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountToast;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementSubmit;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MultiAnnouncementEditDialog extends CommonDialog implements View.OnClickListener {

    private EditText titleInput;
    private EditText contentInput;
    private TextView titleLimitView;
    private TextView contentLimitView;
    private LiveModel liveModel;

    /**
     * Set once the limit toast has been shown for that field and never cleared here, so each toast
     * appears at most once per dialog instance.
     */
    private boolean titleWarned;
    private boolean contentWarned;

    private TextView titleCountView;
    private TextView contentCountView;
    /**
     * These maxima feed the watchers' remaining-count arithmetic and the "/max" labels; nothing in
     * this class cuts the typed text at these lengths.
     */
    private int titleMaxLength = 15;
    private int contentMaxLength = 150;
    private String title;
    private String announcement;
    // 警告最大剩余长度
    private int warnThreshold = ResourceUtils.getResources().getInteger(R.integer.issue_txt_tip);
    /**
     * Lengths of the values as loaded from the server, not of the current text. A title loaded at
     * 15 characters gives titleLength 15, and 15 < 15 is false, so the title limit toast is
     * suppressed for that dialog.
     */
    private int titleLength = 0;
    private int contentLength = 0;

    private Button commitButton;

    public MultiAnnouncementEditDialog(Context context, LiveModel liveModel) {
        super(context);
        this.liveModel = liveModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_notice_edit);
        // Must follow setContentView, because findViewById can only find views in the inflated
        // layout.
        this.initViews();
    }

    protected void initViews() {
        commitButton = (Button) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.et_title);
        contentInput = (EditText) findViewById(R.id.et_content);
        titleCountView = (TextView) findViewById(R.id.editnum_title);
        contentCountView = (TextView) findViewById(R.id.editnum_content);
        titleLimitView = (TextView) findViewById(R.id.editlimit_title);
        contentLimitView = (TextView) findViewById(R.id.editlimit_content);
        // The watchers overwrite these counters on the first text change, including the setText
        // calls made when the load completes.
        contentCountView.setText("0");
        titleCountView.setText("0");
        titleInput.addTextChangedListener(new TitleWatcher());
        contentInput.addTextChangedListener(new ContentWatcher());
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, which creates the dialog and binds the views the load handler
        // writes into. Each show issues a fresh request.
        loadAnnouncement();

    }

    private void loadAnnouncement() {

        // Observed on the main thread because the handler writes into EditText views.
        LiveRoomStateManager.getInstance().loadAnnouncement(this.liveModel.id, this.liveModel.live_type, this.liveModel.sub_live_type, this.liveModel.creator.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<LiveAnnouncementModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ObjectResponse<LiveAnnouncementModel> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ObjectResponse<LiveAnnouncementModel> response) {
                        // A null response, a failed status, null data or a nonzero dm_error leaves
                        // the dialog unchanged.
                        if (response == null || !response.isSuccess() || response.getData() == null || response.getData().dm_error != 0) {
                            return;
                        }
                        LiveAnnouncementModel data = response.getData();
                        // An empty server title falls back to the creator's nickname plus "的直播间"
                        // for multi-live rooms, or plus "的电台" when live_type is "audiolive". Any
                        // other room keeps its previous title, which may be null.
                        if (TextUtils.isEmpty(data.title) && MultiAnnouncementEditDialog.this.liveModel != null) {
                            if (MultiAnnouncementEditDialog.this.liveModel.isMultiLive()) {
                                MultiAnnouncementEditDialog.this.title = MultiAnnouncementEditDialog.this.liveModel.creator.nick + "的直播间";
                            } else if ("audiolive".equals(MultiAnnouncementEditDialog.this.liveModel.live_type)) {
                                MultiAnnouncementEditDialog.this.title = MultiAnnouncementEditDialog.this.liveModel.creator.nick + "的电台";
                            }
                        } else {
                            MultiAnnouncementEditDialog.this.title = data.title;
                        }
                        // A null title counts as 0, so the setSelection call below gets a valid
                        // index.
                        MultiAnnouncementEditDialog.this.titleLength = MultiAnnouncementEditDialog.this.title == null ? 0 : MultiAnnouncementEditDialog.this.title.length();
                        MultiAnnouncementEditDialog.this.announcement = data.announcement;
                        if (!TextUtils.isEmpty(MultiAnnouncementEditDialog.this.announcement)) {
                            MultiAnnouncementEditDialog.this.contentLength = MultiAnnouncementEditDialog.this.announcement.length();
                        }
                        // setText fires TitleWatcher, which reassigns title from the field and
                        // updates the counter and colour.
                        MultiAnnouncementEditDialog.this.titleInput.setText(MultiAnnouncementEditDialog.this.title);
                        // 把光标移动到最后
                        MultiAnnouncementEditDialog.this.titleInput.setSelection(MultiAnnouncementEditDialog.this.titleLength);
                        // An empty announcement is not written, so the content field keeps any
                        // text already typed.
                        if (!TextUtils.isEmpty(MultiAnnouncementEditDialog.this.announcement)) {
                            MultiAnnouncementEditDialog.this.contentInput.setText(MultiAnnouncementEditDialog.this.announcement);
                        }
                    }
                });
    }

    /**
     * Static description of the onClick method's execution, built once in the static initializer
     * and passed to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    static{initJoinPoints();}
    private static  void initJoinPoints(){
        Factory factory = new Factory("MultiAnnouncementEditDialog.java", MultiAnnouncementEditDialog.class);
        clickStaticPart=factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.dialog.MultiAnnouncementEditDialog", "android.view.View", "v", "", "void"), 131);
    }
    /**
     * Holds the click logic that onClick does not run directly. The root view dismisses the
     * dialog, the commit button submits, and any other id is ignored.
     */
    static final void dispatchClick(MultiAnnouncementEditDialog multiAnnouncementEditDialog,View v,JoinPoint point){
        switch (v.getId()){
            case R.id.root: multiAnnouncementEditDialog.dismiss();break;
            case R.id.commit_btn:multiAnnouncementEditDialog.submit();break;
        }
    }
    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(clickStaticPart,this,this,v);
        // The dialog, the view and the join point are packed into an AnnouncementEditClickClosure
        // and handed to RoomVisitorAspect's around handler.
        RoomVisitorAspect.getInstance().aroundOnClick(new AnnouncementEditClickClosure(new Object[]{this,v,makeJP}).linkClosureAndJoinPoint(69648));
    }

    /**
     * An empty or null title stops the submit with a toast. A null announcement is sent as an
     * empty string, so the request always carries both texts.
     */
    private void submit() {
        if (TextUtils.isEmpty(this.title)) {
            ToastUtils.show("未输入房间标题");
            return;
        }
        int info_type = 3;
        if (TextUtils.isEmpty(this.announcement)) {
            this.announcement = "";
        }
        // With no liveModel, nothing is tracked or sent.
        if (this.liveModel != null) {
            this.trackSubmit();
            Observable<ObjectResponse<BaseModel>> observable = LiveRoomStateManager.getInstance()
                    .updateLiveInfo(this.liveModel.id, info_type, this.liveModel.live_type, this.title, this.announcement, this.liveModel.sub_live_type);
            // Results are observed on the main thread because the handlers show toasts and dismiss
            // the dialog.
            observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<BaseModel>>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    ToastUtils.show(ResourceUtils.getAppContext().getString(R.string.live_title_modify_fail));
                }

                public void onNext(ObjectResponse<BaseModel> response) {
                    handleResponse(response);
                }

                public void handleResponse(ObjectResponse<BaseModel> response) {
                    // Uses the same failure test as the load. Any failure shows the modify-failure
                    // toast and keeps the dialog open so the user can retry.
                    if (response == null || !response.isSuccess() || response.getData() == null || response.getData().dm_error != 0) {
                        ToastUtils.show(ResourceUtils.getAppContext().getString(R.string.live_title_modify_fail));
                        return;
                    }
                    ToastUtils.show("提交成功");
                    // Publishes the submitted title so other subscribers can update the room name.
                    // It runs before dismiss, while title still holds the submitted value.
                    EventBus.getDefault().post(new LiveNameEvent(MultiAnnouncementEditDialog.this.title));
                    MultiAnnouncementEditDialog.this.dismiss();
                }
            });
            // The labels are set right after the request is issued, without waiting for its
            // result.
            this.titleLimitView.setText("/" + this.titleMaxLength);
            this.contentLimitView.setText("/" + this.contentMaxLength);
        }
    }

    /**
     * live_type is "mlive" for multi-live rooms, "mradio" when sub_live_type is "audiopal", and
     * otherwise left unset. The event is sent whenever liveModel is non-null.
     */
    private void trackSubmit() {
        TrackLiveAnnouncementSubmit submit = new TrackLiveAnnouncementSubmit();
        if (this.liveModel != null) {
            if (this.liveModel.isMultiLive()) {
                submit.live_type = "mlive";
            } else if ("audiopal".equals(this.liveModel.sub_live_type)) {
                submit.live_type = "mradio";
            }
            Trackers.sendTrackData(submit);
        }
    }

    private class ContentWatcher implements TextWatcher {
        private ContentWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Reads the field's current text rather than s and stores it in announcement, so submit
         * sends exactly what is shown. remains = 150 − length, so 140 characters leave 10. The
         * counter turns to the warning colour once remains is at or below warnThreshold.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MultiAnnouncementEditDialog.this.announcement = "";
            Editable editable = MultiAnnouncementEditDialog.this.contentInput.getText();
            if (editable != null) {
                MultiAnnouncementEditDialog.this.announcement = editable.toString();
            }
            int remains = MultiAnnouncementEditDialog.this.contentMaxLength - MultiAnnouncementEditDialog.this.announcement.length();
            MultiAnnouncementEditDialog.this.contentCountView.setText(String.valueOf(MultiAnnouncementEditDialog.this.announcement.length()));
            if (remains <= MultiAnnouncementEditDialog.this.warnThreshold) {
                MultiAnnouncementEditDialog.this.contentCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_119));
            } else {
                MultiAnnouncementEditDialog.this.contentCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_61));
            }
            // The toast fires when the text reaches the limit, for example 150 characters giving
            // remains 0, provided the loaded announcement was shorter than 150 and the warning has
            // not been shown yet.
            if (remains <= 0 && !MultiAnnouncementEditDialog.this.contentWarned && MultiAnnouncementEditDialog.this.contentLength < MultiAnnouncementEditDialog.this.contentMaxLength) {
                MultiAnnouncementEditDialog.this.contentWarned = true;
                AccountToast.show("最多输入150个字哟～");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    private class TitleWatcher implements TextWatcher {
        private TitleWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Mirrors ContentWatcher for the title with a limit of 15. Typing the 15th character gives
         * remains 0, which shows the toast once, provided the loaded title was shorter than 15.
         * Clearing the field leaves title as "", which submit then rejects.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MultiAnnouncementEditDialog.this.title = "";
            Editable editable = MultiAnnouncementEditDialog.this.titleInput.getText();
            if (editable != null) {
                MultiAnnouncementEditDialog.this.title = editable.toString();
            }
            int remains = MultiAnnouncementEditDialog.this.titleMaxLength - MultiAnnouncementEditDialog.this.title.length();
            MultiAnnouncementEditDialog.this.titleCountView.setText(String.valueOf(MultiAnnouncementEditDialog.this.title.length()));
            if (remains <= MultiAnnouncementEditDialog.this.warnThreshold) {
                MultiAnnouncementEditDialog.this.titleCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_119));
            } else {
                MultiAnnouncementEditDialog.this.titleCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_61));
            }
            if (remains <= 0 && !MultiAnnouncementEditDialog.this.titleWarned && MultiAnnouncementEditDialog.this.titleLength < MultiAnnouncementEditDialog.this.titleMaxLength) {
                MultiAnnouncementEditDialog.this.titleWarned = true;
                AccountToast.show("最多输入15个字哟～");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
