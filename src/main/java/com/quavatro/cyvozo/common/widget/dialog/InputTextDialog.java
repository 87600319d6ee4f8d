/*
 * A dialog for entering a whole-number amount, kept in the field as digits followed by a fixed
 * text suffix, with a read-only line showing what that amount converts to. Two watchers, one on
 * the input and one on the conversion line, both apply the same check. Confirm is clickable only
 * when the input is non-empty and the conversion line's digits are at least 1. Confirm hands the
 * listener the input's digits as a long. The text-change listener must be set before any typing,
 * since the input watcher calls it without a check.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;

import java.util.regex.Pattern;

public class InputTextDialog extends CommonDialog implements TextWatcher, View.OnKeyListener {
    private TextView titleView;
    private EditText inputEdit;
    private TextView contentView;
    private static Handler handler = new Handler();
    private TextView exchangeNumView;
    private Button cancelButton;
    private Button confirmButton;

    protected OnInputButtonClickListener btnClickListener;
    protected OnInputTextChangeListener textChangeListener;

    public InputTextDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_input_text);
        titleView = (TextView) findViewById(com.quavatro.cyvozo.common.R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        inputEdit = (EditText) findViewById(R.id.edit_exchange_num);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnKeyListener(this);
        exchangeNumView = (TextView) findViewById(R.id.txt_exchange_num);
        exchangeNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Conversion text "120" with a non-empty input makes confirm clickable; "0", or
                // text with no digits, disables it.
                String digits = extractDigits(editable.toString());
                if (!TextUtils.isEmpty(inputEdit.getText().toString()) && !TextUtils.isEmpty(digits) && Long.valueOf(digits) >= 1) {
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setClickable(false);
                }
            }
        });
        cancelButton = (Button) findViewById(com.quavatro.cyvozo.common.R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(com.quavatro.cyvozo.common.R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so confirm is turned off afterwards and stays
        // off until a watcher's check passes.
        confirmButton.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput4(getContext(), inputEdit);
            }
        }, 300);
    }

    /**
     * Removes every non-digit, so "12ab3" becomes "123" and text with no digits becomes "".
     */
    private static String extractDigits(String src) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(src).replaceAll("").trim();
    }

    public void setOnBtnClickListener(OnInputButtonClickListener onClickListener) {
        this.btnClickListener = onClickListener;
    }

    public void setOnTextWatcherListener(OnInputTextChangeListener onTextWatcherListener) {
        this.textChangeListener = onTextWatcherListener;
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    /**
     * The digits typed so far ("" when none).
     */
    public String getInput() {
        return extractDigits(inputEdit.getText().toString());
    }

    /**
     * What the typed amount converts to, shown under the input; the confirm button follows it.
     */
    public void setExchangeNum(String exchangeNum) {
        exchangeNumView.setText(exchangeNum);
    }

    /**
     * The line above the input (e.g. the account's balance).
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textChangeListener.onBeforeChange(this, s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = extractDigits(s.toString());
        // count is 1 when a single character is typed. The field is then rewritten as its digits
        // plus the suffix, with the cursor at the end; typing 7 after "5" gives "57" plus the
        // suffix. The nested callbacks from setText see a count equal to the new length, which is
        // above 1, so the rewrite does not repeat.
        if (count == 1) {
            inputEdit.setText(str + "音票");
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener receives only the digits, never the suffix.
        textChangeListener.onAfterChange(this, extractDigits(s.toString()));
        String digits = extractDigits(exchangeNumView.getText().toString());
        // Same rule as the conversion watcher, checked from the input side, so a change to either
        // field updates the button.
        if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(digits) && Long.valueOf(digits) >= 1) {
            confirmButton.setClickable(true);
        } else {
            confirmButton.setClickable(false);
        }
    }

    // The delete key clears the whole input instead of a single character
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consumes only the key-down; key releases and other keys return false.
            clearInput();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.quavatro.cyvozo.common.R.id.btn_cancel:
                if (btnClickListener != null) {
                    btnClickListener.onCancel(this);
                }
                break;
            case com.quavatro.cyvozo.common.R.id.btn_confirm:
                // The long passed on is the digits alone, e.g. 57 for "57" plus the suffix.
                if (btnClickListener != null && !TextUtils.isEmpty(inputEdit.getText().toString())) {
                    btnClickListener.onConfirm(this, Long.valueOf(extractDigits(inputEdit.getText().toString())));
                }
                break;

            default:
                break;
        }
    }

    public interface OnInputButtonClickListener {
        public void onCancel(InputTextDialog dialog);

        public void onConfirm(InputTextDialog dialog, long num);
    }

    public interface OnInputTextChangeListener {
        void onBeforeChange(InputTextDialog dialog, String str);

        void onAfterChange(InputTextDialog dialog, String str);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss(), while the input view is still attached.
        KeyboardUtils.hideSoftInputFromView(inputEdit, getContext());
        super.dismiss();
    }
}
