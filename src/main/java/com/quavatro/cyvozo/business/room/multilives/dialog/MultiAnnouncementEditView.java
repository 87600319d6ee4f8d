/*
 * Shows a slide-in panel where the user edits a live room's title and announcement. Setting the
 * live model fetches the current announcement and fills both editors. Text watchers keep the title
 * and announcement fields and the character counters in step as the user types. Tapping commit
 * sends both strings through LiveRoomStateManager.updateLiveInfo. On success it posts a
 * LiveNameEvent and plays the hide animation, whose end calls the InputPanelCallback's onDone.
 * initViews measures the panel once to get the slide distance, then starts the show animation and
 * schedules the keyboard.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.InputPanel;
import com.quavatro.cyvozo.business.audio.audience.ui.view.InputPanelCallback;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountToast;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorBehavior;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementSubmit;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * function:多人直播间公告编辑窗口
 */
public class MultiAnnouncementEditView extends CustomBaseViewLinear implements View.OnClickListener, InputPanel {
    /**
     * Both animator sets are built on first use and reused, so repeated shows and hides do not
     * create new animators or listeners.
     */
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    /**
     * The panel's natural height, measured in initViews and used as the translationY distance, so
     * the panel slides fully below its resting position.
     */
    private int editHeight;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleCountView;
    private TextView contentCountView;
    private TextView titleLimitView;
    private TextView contentLimitView;

    private boolean titleLimitWarned;//是否给出过标题字数限制的警告
    private boolean contentLimitWarned;//是否给出过内容字数限制的警告

    /**
     * The remaining-character count and the one-time warning use these limits, but the warning
     * toast texts state 15 and 150 on their own.
     */
    private int titleMaxLength = 15;
    private int contentMaxLength = 150;
    /**
     * A counter switches to the warning color once the remaining characters fall to this value or
     * below.
     */
    private int warnThreshold = ResourceUtils.getResources().getInteger(R.integer.issue_txt_tip);

    /**
     * Latest title and announcement text, written by the watchers on each edit and by the fetched
     * announcement; submitAnnouncement reads them.
     */
    private String title;
    private String announcement;

    /**
     * Lengths of the text loaded from the server. The watchers only warn when the loaded length
     * was below the limit, so loaded text already at or over the limit never triggers the toast.
     */
    private int titleLength = 0;
    private int contentLength = 0;

    private Button commitButton;

    private LiveModel liveModel;

    private InputPanelCallback callBack;


    public MultiAnnouncementEditView(Context context) {
        super(context);
    }

    public MultiAnnouncementEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_multi_notice_edit;
    }

    @Override
    protected void initViews() {
        // Measuring with UNSPECIFIED gives the content's natural height before any layout pass has
        // run, when getHeight would still be zero.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.measure(width, height);
        editHeight = getMeasuredHeight();

        commitButton = (Button) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);

        titleCountView = (TextView) findViewById(R.id.editnum_title);
        contentCountView = (TextView) findViewById(R.id.editnum_content);

        titleLimitView = (TextView) findViewById(R.id.editlimit_title);
        contentLimitView = (TextView) findViewById(R.id.editlimit_content);

        // Counters start at 0; when the fetched text is set, the watchers fire and replace these
        // values.
        contentCountView.setText("0");
        titleCountView.setText("0");

        titleEdit.addTextChangedListener(new TitleWatcher());
        contentEdit.addTextChangedListener(new ContentWatcher());

        this.showWithAnimation();
    }

    private class TitleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The whole editor text is read again instead of using the callback arguments.
            // Example: with titleMaxLength 15 and 13 characters typed, rest is 2, and the counter
            // takes the warning color only if warnThreshold is 2 or more.
            title = "";
            Editable editable = titleEdit.getText();
            if (editable != null) {
                title = editable.toString();
            }
            int length = title.length();
            int rest = titleMaxLength - length;
            titleCountView.setText(String.valueOf(length));
            if (rest <= warnThreshold) {
                titleCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_119));
            } else {
                titleCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_61));
            }
            // titleLimitWarned is never reset, so the toast appears at most once for this view.
            // Example: loaded title of 10 characters, user types up to 15, rest becomes 0 and 10 <
            // 15, so the toast shows.
            if (rest <= 0 && !titleLimitWarned) {
                //原始字数小于限制字数才给出提示
                if (titleLength < titleMaxLength) {
                    titleLimitWarned = true;
                    AccountToast.show("最多输入15个字哟～");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class ContentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Same counting and coloring as the title watcher, against contentMaxLength and
            // contentLength.
            announcement = "";
            Editable editable = contentEdit.getText();
            if (editable != null) {
                announcement = editable.toString();
            }
            int length = announcement.length();
            int rest = contentMaxLength - length;
            contentCountView.setText(String.valueOf(length));
            if (rest <= warnThreshold) {
                contentCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_119));
            } else {
                contentCountView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_61));
            }
            if (rest <= 0 && !contentLimitWarned) {
                //原始字数小于限制字数才给出提示
                if (contentLength < contentMaxLength) {
                    contentLimitWarned = true;
                    AccountToast.show("最多输入150个字哟～");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The response is handled on the main thread. Errors are ignored, so the editors keep whatever
     * they held before.
     */
    private void requestAnnouncement() {
        LiveRoomStateManager.getInstance().loadAnnouncement(liveModel.id, liveModel.live_type, liveModel.sub_live_type, liveModel.creator.id)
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

                    private void handleResponse(ObjectResponse<LiveAnnouncementModel> response) {
                        if (response == null || !response.isSuccess() || response.getData() == null) {
                            return;
                        }

                        // Editors are filled only when the payload's dm_error is 0.
                        if (response.getData().dm_error == 0) {
                            LiveAnnouncementModel model = response.getData();
                            // An empty server title is replaced by a default built from the
                            // creator's nick: one suffix for multi-person live and another for
                            // "audiolive". Other room types keep the previous value of title,
                            // which may be null.
                            if (TextUtils.isEmpty(model.title) && liveModel != null) {
                                if (MultiAnnouncementEditView.this.liveModel.isMultiLive()) {
                                    title = liveModel.creator.nick + "的直播间";
                                } else {
                                    if ("audiolive".equals(liveModel.live_type)) {
                                        title = liveModel.creator.nick + "的电台";
                                    }
                                }
                            } else {
                                title = model.title;
                            }
                            // titleLength must be set before titleEdit.setText, because setText
                            // fires TitleWatcher at once and its warning check reads titleLength.
                            titleLength = title == null ? 0 : title.length();
                            announcement = model.announcement;
                            if (!TextUtils.isEmpty(announcement)) {
                                contentLength = announcement.length();
                            }

                            titleEdit.setText(title);
                            // Puts the cursor after the loaded title.
                            titleEdit.setSelection(titleLength);
                            // An empty announcement leaves the content editor and contentLength
                            // untouched.
                            if (!TextUtils.isEmpty(announcement)) {
                                contentEdit.setText(announcement);
                            }
                        }
                    }
                });
    }


    /**
     * Only the commit button is wired to this listener.
     */
    @Override
    @RoomVisitorBehavior
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                submitAnnouncement();
                break;
        }
    }

    @Override
    public void close() {
        hideWithAnimation();
    }

    @Override
    public void setCallBack(InputPanelCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Each call starts a new announcement fetch, which reads the model's id, types and creator.
     */
    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;

        requestAnnouncement();
    }

    /**
     * An empty title blocks submission with a toast. A null announcement is sent as an empty
     * string. Without a live model, nothing is sent.
     */
    private void submitAnnouncement() {
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("未输入房间标题");
        } else {
            final int info_type = 3;//修改房间标题和公告
            if (TextUtils.isEmpty(announcement)) {
                announcement = "";
            }

            if (liveModel != null) {
                // The track event is sent before the request, whatever its outcome.
                trackSubmit();

                Observable<ObjectResponse<BaseModel>> observable =
                        LiveRoomStateManager.getInstance().updateLiveInfo(liveModel.id, info_type, liveModel.live_type, title, announcement, liveModel.sub_live_type);
                observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ObjectResponse<BaseModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(ResourceUtils.getAppContext().getString(R.string.live_title_modify_fail));
                            }

                            @Override
                            public void onNext(ObjectResponse<BaseModel> response) {
                                handleResponse(response);
                            }

                            private void handleResponse(ObjectResponse<BaseModel> response) {
                                if (response == null || !response.isSuccess() || response.getData() == null) {
                                    ToastUtils.show(response.getErrorMessage());
                                    return;
                                }

                                // On success, LiveNameEvent passes the new title to EventBus
                                // subscribers, and the hide animation closes the panel.
                                if (response.getData().dm_error == 0) {
                                    ToastUtils.show("提交成功");
                                    EventBus.getDefault().post(new LiveNameEvent(title));
                                    hideWithAnimation();
                                } else {
                                    ToastUtils.show(response.getErrorMessage());
                                }
                            }
                        });
                // These labels are set right after subscribing, without waiting for the response.
                titleLimitView.setText("/" + titleMaxLength);
                contentLimitView.setText("/" + contentMaxLength);
            }
        }
    }

    /**
     * live_type becomes "mlive" for multi-person live or "mradio" for the "audiopal" sub type.
     * Otherwise it is left unset, but the event is still sent.
     */
    private void trackSubmit() {
        TrackLiveAnnouncementSubmit submit = new TrackLiveAnnouncementSubmit();
        if (liveModel != null) {
            if (liveModel.isMultiLive()) {
                submit.live_type = "mlive";
            } else if ("audiopal".equals(liveModel.sub_live_type)) {
                submit.live_type = "mradio";
            }
            Trackers.sendTrackData(submit);
        }
    }

    /**
     * 询问调出键盘
     */
    public boolean showSoftInput2(Context context, EditText et_text) {
        // The editor is made focusable and focused first, because the input method opens only for
        // a focused view. Returns showSoftInput's result, or false if anything throws.
        try {
            et_text.setFocusable(true);
            et_text.setFocusableInTouchMode(true);
            et_text.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean result = imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void hideSoftInput(Activity activity, IBinder token) {
        // Does nothing when no activity is given.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }


    /**
     * Fades out and slides down by editHeight over 500 ms. The keyboard is hidden at the start,
     * and the callback's onDone runs at the end. The listener is attached only when the set is
     * first built.
     */
    private void hideWithAnimation() {
        if (hideAnimatorSet == null) {
            hideAnimatorSet = new AnimatorSet();
            ObjectAnimator animatorTranY = ObjectAnimator.ofFloat(this, "translationY", 0, editHeight);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            hideAnimatorSet.play(animatorAlpha).with(animatorTranY);
            hideAnimatorSet.setDuration(500);
            hideAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The base view's context is cast to Activity here.
                    hideSoftInput((Activity) context, titleEdit.getWindowToken());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callBack != null) {
                        callBack.onDone();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        this.hideAnimatorSet.start();
    }

    /**
     * The reverse of the hide animation, with no listener. The keyboard is requested after 600 ms,
     * once the 500 ms animation has finished.
     */
    private void showWithAnimation() {
        if (showAnimatorSet == null) {
            showAnimatorSet = new AnimatorSet();
            ObjectAnimator animatorTranY = ObjectAnimator.ofFloat(this, "translationY", editHeight, 0);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            showAnimatorSet.play(animatorAlpha).with(animatorTranY);
            showAnimatorSet.setDuration(500);
        }
        this.showAnimatorSet.start();
        if (titleEdit != null) {
            titleEdit.postDelayed(() -> {
                showSoftInput2(getContext(), titleEdit);
            }, 600);
        }
    }
}
