/*
 * Text-entry panel with cancel and done buttons and a weighted length limit. A TextWatcher counts
 * CJK characters as two and trims inserted text past 132 units; the done button and the keyboard's
 * editor action both call submit, which stores the trimmed text in accomplishContent, hides panel
 * and keyboard and reports to the TextListener. Cancel hides the panel and calls onCancel, and
 * setOldText puts the stored text back. Clicks pass through VisitorChecker's around-click advice
 * to the switch in onViewClickedBody.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoEditTextView extends CustomBaseViewLinear implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint;
    private RelativeLayout container;
    private TextView cancelText;
    private TextView accomplishText;
    private EditText editText;

    private TextListener listener;
    /**
     * Last submitted text; starts empty and becomes "" again when a blank field is submitted.
     */
    private String accomplishContent = "";

    static {
        initClickPoint();
    }

    public interface TextListener {
        void onCancel();

        void onAccomplish(String text);
    }

    public ShortVideoEditTextView(Context context) {
        super(context);
    }

    public ShortVideoEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shortvideo_edit_text;
    }

    /**
     * Trims and maps an empty result to null, so "  " gives null while " ab " gives "ab".
     */
    public String getContent() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return content;
    }

    public String getAccomplishContent() {
        return accomplishContent;
    }

    @Override
    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
        container.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        accomplishText = (TextView) findViewById(R.id.tv_accomplish);
        editText = (EditText) findViewById(R.id.et_input);
        cancelText.setOnClickListener(this);
        accomplishText.setOnClickListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The cast needs the view to sit in an Activity context. submit runs for any
                // editor action; true is returned only for an Enter key event, false for a plain
                // IME action with no event.
                KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
                submit();
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        editText.addTextChangedListener(new android.text.TextWatcher() {
            private int insertStart;
            private int insertCount;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Records where the latest change inserted text and how many characters, for
                // afterTextChanged to trim.
                insertStart = i;
                insertCount = i2;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = countCjkChars(editable);
                // Weighted length is length() plus one per CJK char. Example: 130 chars with 2 CJK
                // weigh 132; inserting 2 CJK chars at the end gives 132 + 4 = 136, over is 4, and
                // the loop walks back from 132 over both new chars at 2 each, deleting 130 to 132.
                if (editable.length() + count > 132) {
                    ToastUtils.show(ResourceUtils.getString(R.string.shortvideo_edit_text_max_warning));
                    KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
                    // Only the just-inserted text is trimmed, from its end, in a single delete
                    // that keeps the cursor at the edit point.
                    int over = editable.length() + count - 132;
                    int end = Math.min(insertStart + insertCount, editable.length());
                    int start = end;
                    // If the insertion weighs less than the excess, the loop stops at insertStart
                    // and only the insertion is removed.
                    while (over > 0 && start > insertStart) {
                        start--;
                        over -= isCjkChar(editable.charAt(start)) ? 2 : 1;
                    }
                    if (start < end) {
                        // The delete re-runs this watcher with an insert count of zero, so a
                        // nested pass deletes nothing.
                        editable.delete(start, end);
                    }
                }
            }
        });
    }

    public void setOldText() {
        editText.setText(accomplishContent);
        editText.setSelection(editText.getText().length());
    }

    /**
     * 统计中文字符个数 修改规则：中文字符按两个计算
     */
    private int countCjkChars(CharSequence sString) {
        // Returns only the number of CJK characters; the caller adds it to length() so each counts
        // twice.
        int length = 0;

        if (TextUtils.isEmpty(sString)) {
            return length;
        }

        int tmpLen = sString.length();
        for (int i = 0; i < tmpLen; i++) {
            char curChar = sString.charAt(i);
            if (isCjkChar(curChar)) {
                length += 1;
            }
        }

        return length;
    }

    public static boolean isCjkChar(char cChar) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(cChar);

        // Besides ideographs, CJK punctuation, halfwidth and fullwidth forms and general
        // punctuation also match, so a fullwidth comma or an em dash weighs two.
        return (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
                || (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION);
    }

    private static void initClickPoint() {
        Factory factory = new Factory("ShortVideoEditTextView.java", ShortVideoEditTextView.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEditTextView", "android.view.View", "v", "", "void"), 162);
    }

    static final void onViewClickedBody(ShortVideoEditTextView view, View v, JoinPoint joinPoint) {
        // Cancel hides the panel and keyboard and calls onCancel, leaving accomplishContent
        // unchanged; container clicks fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                view.setVisibility(GONE);
                KeyboardUtils.hideKeyboard((Activity) view.getContext(), view.getWindowToken());
                view.listener.onCancel();
                return;
            case R.id.tv_accomplish:
                view.submit();
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        VisitorChecker
                .aspectOf().aroundOnClick(new ShortVideoEditTextViewClickClosure(new Object[]{this, v, Factory.makeJP(clickPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    private void submit() {
        // Both branches hide the panel, set accomplishContent, pass it to the listener and hide
        // the keyboard; a blank field submits "" rather than null, and setListener must have been
        // called first.
        if (this.getContent() == null) {
            this.setVisibility(GONE);
            this.accomplishContent = "";
            listener.onAccomplish(this.getAccomplishContent());
            KeyboardUtils.hideKeyboard((Activity) this.getContext(), this.getWindowToken());
        } else {
            this.setVisibility(GONE);
            this.accomplishContent = this.getContent();
            listener.onAccomplish(this.getAccomplishContent());
            KeyboardUtils.hideKeyboard((Activity) this.getContext(), this.getWindowToken());
        }
    }
}
