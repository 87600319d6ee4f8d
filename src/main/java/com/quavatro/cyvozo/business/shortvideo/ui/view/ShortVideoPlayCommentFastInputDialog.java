/*
 * Comment input dialog for a short-video feed item. The send button is enabled only while the
 * input is non-empty, and a click on it goes through RoomVisitorAspect's around advice to
 * onSendClicked. That method may show a phone-binding dialog, may refuse with a toast when
 * comments are not allowed, or calls sendComment. sendComment posts the text through
 * FeedCtrl.addComment with the feed's ids and shows a toast for the result. Taps on the root
 * layout dismiss the dialog, and the soft keyboard is requested after a delay both on creation and
 * in showWithText.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayTask;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayTimer;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.AddCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

public class ShortVideoPlayCommentFastInputDialog extends Dialog implements View.OnClickListener {

    public interface CommentListener {
        void onCommentSent();
    }

    private CommentListener commentListener;

    private EditText inputEditText;
    private Button sendButton;

    /**
     * Feed owner, feed and token sent with each comment; sendComment does nothing while it is
     * null.
     */
    private FeedUserInfoModel feedUserInfo;
    /**
     * Passed to addComment as a decimal string.
     */
    private int fromType;
    /**
     * When false, onSendClicked shows a no-permission toast instead of sending.
     */
    private boolean allowComment;

    public ShortVideoPlayCommentFastInputDialog(Context context, FeedUserInfoModel userInfoModel, int from, boolean allow) {
        super(context, R.style.words_input_dialog);

        this.feedUserInfo = userInfoModel;
        this.fromType = from;
        this.allowComment = allow;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Needs sendButton, which initViews sets, so it must not be called before onCreate has run.
     */
    public void setSendEnabled(boolean status) {
        sendButton.setEnabled(status);
        if (status) {
            sendButton.setTextColor(Color.parseColor("#00D8C9"));
        } else {
            sendButton.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    public String getInputText() {
        return inputEditText.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_short_video_play_fast_input_dialog);

        initViews();


        // The keyboard request is deferred by 200 on the timer so it runs after onCreate returns
        // and the dialog's window is up.
        DelayTimer delayTimer = new DelayTimer();
        delayTimer.schedule(new DelayTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
        }, 200);
    }

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.user_input);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // The window is stretched to full size so the root layout covers it and catches taps
        // outside the input.
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutparams);

        // The field starts empty, so sending starts disabled until the watcher sees text.
        setSendEnabled(false);

        View rootLayout = findViewById(R.id.layout_root);

        rootLayout.setOnClickListener(new ShortVideoPlayCommentFastInputDialog$2(this));


        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, including a space, enables sending; sendComment also only rejects
                // an empty string.
                if (s.toString().isEmpty()) {
                    setSendEnabled(false);
                } else {
                    setSendEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key's release while the field has focus, so it
                // does not go on to the dialog; the press and other keys are passed on.
                return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        // A view keeps one click listener, so this replaces the $2 listener set above; both
        // dismiss the dialog.
        findViewById(R.id.layout_root).setOnClickListener(new ShortVideoPlayCommentFastInputDialog$5(this));

    }


    public void showWithText(String lastText) {
        // Showing first runs onCreate on the first call, so inputEditText exists before setText.
        super.show();

        inputEditText.setText(lastText);
        // lastText must not be null; the cursor goes after its last character.
        inputEditText.setSelection(lastText.length());

        DelayTimer delayTimer = new DelayTimer();
        delayTimer.schedule(new DelayTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // AspectJ 织入：点击逻辑经由切面执行
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // The closure carries the dialog, the clicked view and the join point, and the aspect's
        // aroundOnClick receives it.
        aspect.aroundOnClick(new ShortVideoPlayCommentFastInputDialogClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only the send button is handled; other views pass through with no effect.
     */
    static final void onSendClicked(ShortVideoPlayCommentFastInputDialog comment,View v,JoinPoint joinPoint) {
        if (v.getId() == R.id.btn_send) {

            if (PhoneBindManager.getInstance().needPhoneBind()) {

                Context context = comment.getContext();

                // With no context, the phone-binding dialog is skipped and the code goes on to the
                // permission check and the send.
                if (context != null) {
                    ShortVideoPhoneBindDialog shortVideoPhoneBindDialog = new ShortVideoPhoneBindDialog(context);

                    shortVideoPhoneBindDialog.show();
                    return;
                }


            }

            if (!comment.allowComment) { // 视频权限设置，不允许评论
                ToastUtils.show(ResourceUtils.getString(R.string.comment_count_str_no_right));
            } else {
                comment.sendComment();
            }


        }
    }

    public void sendComment() {

        // Nothing is sent while the user info is missing or the text is empty; whitespace alone
        // still counts as text.
        if (feedUserInfo != null && !TextUtils.isEmpty(getInputText())) {

            // uid, feedId, the input, fromType as a string and tokenId go to the request with two
            // empty strings; the response is handled in the subscriber below.
            FeedCtrl.addComment(feedUserInfo.uid, feedUserInfo.feedId, getInputText(), "", "" + fromType,feedUserInfo.tokenId ,"").subscribe(new Action1<ObjectResponse<AddCommentResultModel>>() {
                @Override
                public void call(ObjectResponse<AddCommentResultModel> rsp) {

                    // A failed response shows the server's message when it has one, else the
                    // generic failure text.
                    if (!rsp.isSuccess()) {

                        if (!TextUtils.isEmpty(rsp.getErrorMessage())) {
                            ToastUtils.show(rsp.getErrorMessage());
                        } else {
                            ToastUtils.show(ResourceUtils.getString(R.string.comment_send_fail));
                        }

                    } else if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                        if (!TextUtils.isEmpty(rsp.getData().error_msg)) {

                            commentListener.onCommentSent();
                            dismiss();

                            ToastUtils.show(ResourceUtils.getString(R.string.comment_send_success));
                        } else {
                            ToastUtils.show(ResourceUtils.getString(R.string.comment_send_fail));
                        }


                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.comment_send_fail));
                    }
                }
            });
        }

    }
    /**
     * Built in the static initializer at class load, so it is set before any onClick passes it to
     * Factory.makeJP.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoPlayCommentFastInputDialog.java", ShortVideoPlayCommentFastInputDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayCommentFastInputDialog", "android.view.View", "v", "", "void"), 165);
    }
}
