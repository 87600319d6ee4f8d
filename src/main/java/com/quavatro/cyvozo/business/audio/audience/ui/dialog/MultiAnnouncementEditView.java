/*
 * A bottom panel for editing a live room's title and announcement and choosing its background,
 * then submitting them together. setLiveModel stores the room and loads the current announcement,
 * title and background into the editors. Two text watchers copy editor text into the title and
 * content fields and mark them changed, and a background picked elsewhere arrives as a
 * RoomBgShowEvent while the view is attached. Submitting sends a bitmask of the changed parts,
 * posts events for a new title or background, and then plays the exit animation, whose end
 * notifies the host callback.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomView2;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomViewCallback;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRecordManager;
import com.quavatro.cyvozo.business.room.ui.dialog.AdminListDialog;
import com.quavatro.cyvozo.business.user.account.ui.view.ToastHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.mechanism.event.RoomBgChangeEvent;
import com.quavatro.cyvozo.mechanism.event.RoomBgShowEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementSubmit;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;

/**
 * The host drives this view through the BottomView2 methods: setCallBack and setLiveModel supply
 * its inputs, onAttached plays the entry animation, and slideIn plays the exit animation.
 */
public class MultiAnnouncementEditView extends CustomBaseViewLinear implements View.OnClickListener, BottomView2 {
    private LiveModel liveModel;
    private BottomViewCallback callback;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView commitButton;
    private TextView titleLimitView;
    private TextView contentLimitView;
    private FrameLayout roomBgEnterLayout, dataExportLayout, managerLayout;
    private SimpleDraweeView roomBgImage;
    private TextView titleCountView;
    private TextView contentCountView;
    /**
     * title and content mirror the editor text through the watchers and are set directly by
     * loadAnnouncement; submit reads these fields, not the editors.
     */
    private String title;
    private String content;
    /**
     * Null until the announcement loads; a RoomBgShowEvent replaces it; submit sends its id, or 0
     * while it is null.
     */
    private RoomBgInfo roomBgInfo;

    /**
     * 标记是否已提示过字数上限（每个输入框只提示一次）
     */
    private boolean titleLimitToasted;
    private boolean contentLimitToasted;

    /**
     * A counter turns to the warning colour once the characters left are at or below this resource
     * value.
     */
    private int tipThreshold = AppContexts.getResources2().getInteger(R.integer.issue_txt_tip);
    /**
     * These flags decide the submit bitmask and which events follow success; loadAnnouncement
     * clears the text flags because its setText calls fire the watchers.
     */
    private boolean contentChanged;
    private boolean titleChanged;
    private boolean bgChanged;
    private int titleCursor = 0;
    private int contentCursor = 0;
    /**
     * hideAnimator holds the slide-in and showAnimator the slide-out; each is built on first use
     * and reused.
     */
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    /**
     * The natural height from initViews, used as the translationY distance that places the panel
     * just below its resting spot.
     */
    private int measuredHeight;

    public MultiAnnouncementEditView(Context context) {
        super(context);
    }

    public MultiAnnouncementEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_notice_edit;
    }

    @Override
    protected void initViews() {
        // Measuring with UNSPECIFIED specs gives the full content height before any layout pass.
        // It must come before animateIn at the end of this method, or the translation distance
        // would be 0.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.measure(w, h);
        measuredHeight = this.getMeasuredHeight();

        commitButton = (TextView) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);

        titleCountView = (TextView) findViewById(R.id.editnum_title);
        contentCountView = (TextView) findViewById(R.id.editnum_content);

        titleLimitView = (TextView) findViewById(R.id.editlimit_title);
        contentLimitView = (TextView) findViewById(R.id.editlimit_content);

        roomBgEnterLayout = (FrameLayout) findViewById(R.id.fl_room_bg_enter);
        dataExportLayout = (FrameLayout) findViewById(R.id.fl_room_data_export);
        managerLayout = (FrameLayout) findViewById(R.id.fl_room_manager);

        roomBgImage = (SimpleDraweeView) findViewById(R.id.img_room_bg);

        contentCountView.setText("0");
        titleCountView.setText("0");

        // setFilters replaces any filters from the layout, so the 15-character cap and its
        // one-time toast come only from TitleLengthFilter.
        titleEdit.setFilters(new InputFilter[]{new TitleLengthFilter(15)});
        titleEdit.addTextChangedListener(new TitleWatcher());

        // Same scheme for the announcement, capped at 300 characters.
        contentEdit.setFilters(new InputFilter[]{new ContentLengthFilter(300)});
        contentEdit.addTextChangedListener(new ContentWatcher());

        roomBgEnterLayout.setOnClickListener(this);
        dataExportLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        // The editors are bound by now, so animateIn also schedules the keyboard for the title.
        animateIn();
    }

    /**
     * Dereferences liveModel, so it runs only after setLiveModel has stored one; results are
     * observed on the main thread because onNext writes to the views.
     */
    private void loadAnnouncement() {
        LiveRecordManager.getInstance()
                .getLiveAnnouncement(liveModel.id, liveModel.live_type,
                        liveModel.sub_live_type, liveModel.creator.id)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BeanResponse<LiveAnnouncementModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        IKLog.debug("getLiveAnnouncement error");
                    }

                    @Override
                    public void onNext(BeanResponse<LiveAnnouncementModel> rsp) {
                        // A response is used only when it succeeded, has data and reports dm_error
                        // 0; anything else leaves the editors and fields untouched.
                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().dm_error == 0) {
                            LiveAnnouncementModel model = rsp.getData();
                            // With an empty server title, the creator's nickname plus a suffix is
                            // used: "的直播间" for multi-live, "的电台" for an audiolive room; in any
                            // other case title keeps its prior value.
                            if (TextUtils.isEmpty(model.title) && liveModel != null) {
                                if (liveModel.isMultiLive()) {
                                    title = liveModel.creator.nick + "的直播间";
                                } else if ("audiolive".equals(liveModel.live_type)) {
                                    title = liveModel.creator.nick + "的电台";
                                }
                            } else {
                                title = model.title;
                            }
                            content = model.announcement;
                            // setText fires TitleWatcher, which rewrites title from the editor and
                            // sets titleChanged, so the flag is cleared afterwards; the cursor
                            // goes to the end of the loaded text.
                            titleEdit.setText(title);
                            titleCursor = titleEdit.getText().length();
                            titleEdit.setSelection(titleCursor);
                            titleChanged = false;
                            // Both branches fire ContentWatcher and then clear contentChanged, so
                            // loaded text alone never counts as an edit.
                            if (!TextUtils.isEmpty(content)) {
                                contentEdit.setText(content);
                                contentCursor = contentEdit.getText().length();
                                contentChanged = false;
                            } else {
                                contentEdit.setText("");
                                contentChanged = false;
                            }
                            // The preview picture is shown, and the model is kept for the
                            // background picker and for the bgId sent on submit.
                            roomBgImage.setImageURI(model.bg.getPrePic());
                            roomBgInfo = model.bg;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                submitAnnouncement(v);
                break;
            case R.id.fl_room_bg_enter:
                // The background picker opens only once both the room and its current background
                // are known; the choice comes back as a RoomBgShowEvent.
                if (roomBgInfo != null && liveModel != null)
                    DMGT.openRoomBackground(v.getContext(), liveModel.id, roomBgInfo.getId());
                break;
            case R.id.fl_room_data_export:
                DMGT.openRoomData(v.getContext());
                break;
            case R.id.fl_room_manager:
                AdminListDialog adminListDialog = new AdminListDialog(context);
                adminListDialog.show();
                break;
        }
    }

    @Override
    public void onAttached() {
        animateIn();
    }

    @Override
    public void slideIn() {
        animateOut();
    }

    @Override
    public void setCallBack(BottomViewCallback callBack) {
        callback = callBack;
    }

    @Override
    public void setLiveModel(LiveModel model) {
        liveModel = model;
        loadAnnouncement();
    }

    private void submitAnnouncement(View v) {
        // ClickFilter drops a tap that follows the previous one too closely, so one press sends
        // one request.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        // title holds the editor text after any edit, so clearing the title editor stops
        // submission with a toast.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("未输入房间标题");
        } else {
            // 按位标记本次修改的内容：1 标题，2 公告，4 背景
            int info_type = 0;
            // Example: title and background edited, content not, gives 0 + 1 + 4 = 5; starting
            // from 0, the increment here adds exactly bit 1.
            if (titleChanged) {
                info_type++;
            }
            if (contentChanged) {
                info_type += 2;
            }
            if (bgChanged) {
                info_type += 4;
            }
            // A null announcement is sent as an empty string.
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            // Without a room model nothing is tracked or sent, and no message is shown.
            if (liveModel != null) {
                trackSubmit();
                int bgId = roomBgInfo == null ? 0 : roomBgInfo.getId();
                Observable<BeanResponse<BaseModel>> observable = LiveRecordManager.getInstance().updateLiveInfo(liveModel.id,
                        info_type,
                        liveModel.live_type,
                        title,
                        content,
                        liveModel.sub_live_type,
                        bgId
                );
                // Callbacks run on the main thread because they show toasts and start the exit
                // animation.
                observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BeanResponse<BaseModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show(AppContexts.getApplication().getString(R.string.live_title_modify_fail));
                            }

                            @Override
                            public void onNext(BeanResponse<BaseModel> rsp) {
                                // On success, events are posted only for parts flagged as changed,
                                // so other screens update their title or background; animateOut
                                // then closes the panel and notifies the host when it ends.
                                if (rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().dm_error == 0) {
                                    ToastUtil.show("提交成功");
                                    if (titleChanged)
                                        EventBus.getDefault().post(new LiveNameEvent(title));
                                    if (bgChanged) {
                                        EventBus.getDefault().post(new RoomBgChangeEvent(roomBgInfo));
                                    }
                                    animateOut();
                                } else {
                                    ToastUtil.show(rsp.getErrorMessage());
                                }
                            }
                        });

                // The limit labels are reset right after the request is sent, without waiting for
                // its result.
                titleLimitView.setText("/15");
                contentLimitView.setText("/300");
            }
        }
    }

    /**
     * live_type is "mlive" for multi-live and "mradio" when sub_live_type is "audiopal", and is
     * left unset otherwise; nothing is sent without a room model.
     */
    private void trackSubmit() {
        TrackLiveAnnouncementSubmit log = new TrackLiveAnnouncementSubmit();
        if (liveModel != null) {
            if (liveModel.isMultiLive()) {
                log.live_type = "mlive";
            } else if ("audiopal".equals(liveModel.sub_live_type)) {
                log.live_type = "mradio";
            }
            Trackers.sendTrackData(log);
        }
    }

    /**
     * Delivered on the main thread only while registered, that is, between attach and detach.
     * Setting bgChanged adds bit 4 to the next submit and makes success post a RoomBgChangeEvent.
     */
    public void onEventMainThread(RoomBgShowEvent event) {
        if (event != null) {
            roomBgInfo = event.bgInfo;
            roomBgImage.setImageURI(roomBgInfo.getPrePic());
            bgChanged = true;
        }
    }

    /**
     * Makes the editor focusable, focuses it and asks the input method to show with SHOW_FORCED;
     * returns the input method's answer, or false if anything throws.
     */
    public boolean showKeyboard(Context context, EditText edittext) {
        try {
            edittext.setFocusable(true);
            edittext.setFocusableInTouchMode(true);
            edittext.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing for a null activity; the token passed in identifies the window whose keyboard
     * is closed.
     */
    public void hideKeyboard(final Activity context, final IBinder view) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view, 0);
        }
    }

    /**
     * Over 500 ms, the panel moves down by measuredHeight while fading to transparent; the
     * keyboard is hidden as it starts, and the host callback runs when it ends.
     */
    private void animateOut() {
        if (null == showAnimator) {
            showAnimator = new AnimatorSet();
            ObjectAnimator translation = ObjectAnimator.ofFloat(this, "translationY", 0.0f, measuredHeight);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            showAnimator.play(fadeOut).with(translation);
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideKeyboard((Activity) context, titleEdit.getWindowToken());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onViewAction();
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
        showAnimator.start();
    }

    /**
     * The reverse of animateOut: the panel rises from measuredHeight to 0 and fades in over 500
     * ms, with no end listener.
     */
    private void animateIn() {
        if (null == hideAnimator) {
            hideAnimator = new AnimatorSet();
            ObjectAnimator translation = ObjectAnimator.ofFloat(this, "translationY", measuredHeight, 0.0f);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            hideAnimator.play(fadeIn).with(translation);
            hideAnimator.setDuration(500);
        }
        hideAnimator.start();
        if (titleEdit != null) {
            // The 600 ms delay is longer than the 500 ms animation, so the keyboard opens once the
            // panel has settled.
            titleEdit.postDelayed(() -> showKeyboard(getContext(), titleEdit), 600);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a second attach from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach stops background events reaching a view that has been removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reads the whole editor text rather than the callback arguments, then refreshes content, the
     * counter, its colour and contentChanged on every change, including programmatic setText.
     */
    private class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            content = "";
            Editable et = contentEdit.getText();
            if (et != null) {
                content = et.toString();
            }
            // Example: 292 characters leaves diff 8, so the counter turns to the warning colour
            // when tipThreshold is 8 or more.
            int diff = 300 - content.length();
            contentCountView.setText(String.valueOf(content.length()));
            if (diff <= tipThreshold) {
                contentCountView.setTextColor(AppContexts.getResources2().getColor(R.color.inke_color_119));
            } else {
                contentCountView.setTextColor(AppContexts.getResources2().getColor(R.color.inke_color_61));
            }
            contentChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class TitleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            title = "";
            Editable et = titleEdit.getText();
            if (et != null) {
                title = et.toString();
            }
            // Example: a 12-character title leaves diff 3, which is compared with the same
            // tipThreshold as the content.
            int diff = 15 - title.length();
            titleCountView.setText(String.valueOf(title.length()));
            if (diff <= tipThreshold) {
                titleCountView.setTextColor(AppContexts.getResources2().getColor(R.color.inke_color_119));
            } else {
                titleCountView.setTextColor(AppContexts.getResources2().getColor(R.color.inke_color_61));
            }
            titleChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * LengthFilter returns null to accept input as is, a shorter piece when only part fits, and ""
     * when nothing fits. The toast fires only for the "" case and only once, because
     * titleLimitToasted is never reset in this view.
     */
    private class TitleLengthFilter extends InputFilter.LengthFilter {

        public TitleLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            CharSequence rs = super.filter(source, start, end, dest, dstart, dend);
            if (rs != null && !titleLimitToasted) {
                if (rs.equals("")) { // 之前输入了字数，现在不能继续输入了
                    titleLimitToasted = true;
                    ToastHelper.showPlain("最多输入15个字哟～");
                }
            }
            return rs;
        }
    }

    /**
     * Same one-time toast rule for the announcement, using contentLimitToasted and the
     * 300-character cap.
     */
    private class ContentLengthFilter extends InputFilter.LengthFilter {

        public ContentLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            CharSequence rs = super.filter(source, start, end, dest, dstart, dend);
            if (rs != null && !contentLimitToasted) {
                if (rs.equals("")) { // 之前输入了字数，现在不能继续输入了
                    contentLimitToasted = true;
                    ToastHelper.showPlain("最多输入300个字哟～");
                }
            }
            return rs;
        }
    }

}
