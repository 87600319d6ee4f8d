/*
 * Input bar for writing a short-video comment or a reply, with a send button that is enabled only
 * while the box holds text. Typing runs through the TextWatcher methods: onTextChanged turns the
 * button on, and afterTextChanged turns it off and restores a hint once the text is empty. Both
 * submit paths, the keyboard Done action and a send-button click, reject text that is blank after
 * trimming with a toast. Otherwise they pass the text and the current reply target to the listener
 * and clear the box. The reply target is the state shared by hintText, commentId and commentUid;
 * setHintText fills it and resetReplyTarget empties it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 短视频评论编辑框
 * 包括输入框和发送按钮
 */
public class ShortVideoCommentEditView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener {
    private static final String TAG = ShortVideoCommentEditView.class
            .getSimpleName();
    /**
     * Describes the execution of onClick. It is built once in the static block and combined with
     * each click's arguments into the join point handed to the aspect.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("ShortVideoCommentEditView.java", ShortVideoCommentEditView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentEditView", "android.view.View", "view",
                        "", "void"), 127);
    }

    /**
     * Receives every submission. Both submit paths call it without a null check, so setListener
     * must run before the user can submit.
     */
    private CommentSubmitListener listener;

    public void setListener(CommentSubmitListener listener) {
        this.listener = listener;
    }

    private TextView sendButton;
    private EditText inputEdit;
    private String commentId;
    /**
     * Label of the person being replied to. It is shown as the hint and also sent as
     * comment_reply, and it stays set until resetReplyTarget clears it.
     */
    private String hintText;


    /**
     * Together with commentId, identifies the reply target. Both stay null until setHintText or
     * resetReplyTarget runs, and are passed to the listener unchanged.
     */
    private String commentUid;


    public interface CommentSubmitListener {
        void onCommentSubmit(String content, String comment_id, String comment_reply, String comment_uid);
    }

    public ShortVideoCommentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_comment_edit_layout;
    }

    @Override
    protected void initViews() {
        inputEdit = (EditText) findViewById(R.id.edit_text);
        inputEdit.addTextChangedListener(this);
        inputEdit.setHint(R.string.short_video_comment_hint);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only text that is blank after trimming is rejected, such as three spaces;
                    // the text actually sent below is the untrimmed content.
                    if (TextUtils.isEmpty(getCommentContent().trim())) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.content_not_empty_str));
                        return true;
                    } else {
                        listener.onCommentSubmit(getCommentContent(), commentId, hintText, commentUid);
                        // Clearing fires afterTextChanged with empty text, which disables the send
                        // button and puts the hint back.
                        clearInput();
                        return true;
                    }
                }

                return false;

            }
        });
        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendButton.setTextColor(getResources().getColor(R.color.inke_color_61));
        // Starts disabled; onTextChanged enables it once a character is entered.
        sendButton.setEnabled(false);
    }


    /**
     * 获取输入框中的评论内容
     */
    public String getCommentContent() {
        // Returns an empty string rather than null when the input view has not been found yet.
        StringBuffer sb = new StringBuffer();
        if (inputEdit != null) {
            String str = inputEdit.getText().toString();
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 清空编辑框中的内容
     */
    public void clearInput() {
        if (inputEdit != null) {
            // Setting empty text goes through the TextWatcher, so the button state and hint update
            // as if the user had deleted everything.
            inputEdit.setText("");
        }
    }

    /**
     * 回复别人时,显示对方的名字
     */
    public void setHintText(String content, String comment_id, String comment_uid) {
        // Does nothing before initViews has run, leaving the previous reply target in place.
        if (inputEdit != null) {
            hintText = content;
            commentId = comment_id;
            commentUid = comment_uid;
            inputEdit.setHint(content);
            sendButton.setTextColor(getResources().getColor(R.color.inke_color_61));
            // Existing text is not cleared here; the button comes back on at the next edit that
            // leaves text in the box.
            sendButton.setEnabled(false);
        }
    }

    /**
     * 回复目标 重置
     */
    public void resetReplyTarget() {
        // Uses empty strings rather than null. afterTextChanged treats both alike through
        // TextUtils.isEmpty and falls back to the default hint.
        hintText = "";
        commentId = "";
        commentUid = "";
        if (inputEdit != null) {
            inputEdit.setHint(R.string.short_video_comment_hint);
        }
    }

    /**
     * 无权限
     */
    public void setFastNoRight() {
        // Dereferences the views directly, so it may only be called after initViews.
        inputEdit.setHint(R.string.comment_count_str_no_right);
        inputEdit.setEnabled(false);

        sendButton.setTextColor(getResources().getColor(R.color.inke_color_61));
        sendButton.setEnabled(false);
    }

    /**
     * 显示键盘,让用户输入评论
     */
    public void submitComment() {
        KeyboardUtils.showKeyboard(context, inputEdit);
    }

    /**
     * Send-button click handling, made static so it takes the view explicitly. Clicks on any other
     * view are ignored.
     */
    static final void handleClickAspect(ShortVideoCommentEditView view, View v, JoinPoint aspectJoinPoint) {
        if (v == view.sendButton) {
            if (TextUtils.isEmpty(view.getCommentContent().trim())) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.content_not_empty_str));
                return;
            }
            view.listener.onCommentSubmit(view.getCommentContent(), view.commentId, view.hintText, view.commentUid);
            view.clearInput();
        }
    }

    @Override
    public void onClick(View v) {
        // 点击经由访客切面处理
        RoomVisitorAspect.getInstance().aroundOnClick(new ShortVideoCommentEditViewClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only enables the button; turning it off when the text empties is left to
        // afterTextChanged.
        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
            sendButton.setTextColor(getResources().getColor(R.color.inke_color_626));
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) && inputEdit != null) {
            // Example: after setHintText with a name, deleting all text shows that name again as
            // the hint instead of the default prompt.
            if (!TextUtils.isEmpty(hintText)) {
                sendButton.setTextColor(getResources().getColor(R.color.inke_color_61));
                sendButton.setEnabled(false);
                inputEdit.setHint(hintText);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.inke_color_61));
                sendButton.setEnabled(false);
                inputEdit.setHint(R.string.short_video_comment_hint);
            }
        }
    }
}
