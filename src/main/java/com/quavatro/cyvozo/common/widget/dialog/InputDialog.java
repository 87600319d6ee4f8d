/*
 * A bottom-anchored dialog for editing one text value, with a live counter, a clear button for
 * single-line input and a save action in the title bar. afterTextChanged keeps leftCount and the
 * counter label current. Save refuses when leftCount is negative; otherwise it hides the keyboard
 * and hands the trimmed text to the listener. The dialog registers with EventBus in show() and
 * unregisters in dismiss(), so account-change events reach it only while it is open. The context
 * must be an Activity, because the keyboard calls cast it.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.event.UserAccountChangedEvent;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import de.greenrobot.event.EventBus;

public class InputDialog extends Dialog implements TextWatcher, View.OnClickListener {

    /**
     * Static, so every instance shares it; it only posts the deferred dismiss and keyboard calls.
     */
    private static Handler handler = new Handler();
    private Context context;

    private GlobalTitleBar titleBar;
    private EditText editText;
    private TextView leftCountText;
    private TextView tipText;
    private OnEditConfirmListener editListener;
    private int maxCount;
    private View rootView;
    /**
     * Defaults to single line, so afterTextChanged drives the clear button until setLines says
     * otherwise.
     */
    private int lines = 1;
    /**
     * maxCount minus the current length; it stays 0 until the first text change.
     */
    private int leftCount;
    private ImageView clearView;
    private boolean showTextCount;

    public void setShowTextCount(boolean showTextCount) {
        this.showTextCount = showTextCount;
    }

    public InputDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_input);
        rootView = findViewById(R.id.root_view);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                // The dismiss is posted rather than called, so it runs after the title bar's click
                // handling has returned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputDialog.this.dismiss();
                    }
                }, 0);

            }
        });
        titleBar.setSubTitle(AppContexts.getString4(R.string.global_save));
        titleBar.getRightSubTitle().setTextColor(Color.parseColor("#FF6793"));
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // Negative when the text is longer than maxCount. The tip then reads prefix +
                // maxCount + suffix, and the listener is not called.
                if (leftCount < 0) {
                    DialogUtils.showTip(context, AppContexts.getString4(R.string.userhome_edit_toomany_words_prefix) + maxCount + AppContexts.getString4(R.string.userhome_edit_toomany_words_suffix));
                    return;
                }
                KeyboardUtils.hideSoftInput((Activity) context, rootView.getWindowToken());
                if (editListener != null && editText.getText() != null) {
                    String content = editText.getText().toString().trim();
                    // The dialog is not dismissed here; the listener receives it together with
                    // leftCount.
                    editListener.onEdit(content, InputDialog.this, leftCount);
                }
            }
        });
        editText = (EditText) findViewById(R.id.edit);
        editText.addTextChangedListener(this);

        leftCountText = (TextView) findViewById(R.id.txt_leftcount);
        tipText = (TextView) findViewById(R.id.txt_tip);

        clearView = (ImageView) findViewById(R.id.del);
        clearView.setOnClickListener(this);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.quavatro.cyvozo.common.R.color.inke_color_5)));
        }
        // Waits 300 ms so the dialog's window is up before the soft keyboard is requested for the
        // edit box.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput4(getContext(), editText);
            }
        }, 300);
    }

    @Override
    public void show() {
        super.show();
        // The check stops a second show() from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss(), while rootView's window token is still
        // valid.
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        super.dismiss();
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread naming rule.
     */
    public void onEventMainThread(UserAccountChangedEvent event) {
        if (event != null) hideKeyboard();
    }

    public void hideKeyboard() {
        if (rootView != null)
            KeyboardUtils.hideSoftInput((Activity) context, rootView.getWindowToken());
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    /**
     * The varargs never reach the text. A normal call passes an empty array, so the cursor goes to
     * the end; an explicit null array selects the whole text instead.
     */
    public void setContentText(String msg, Object... obj) {
        if (msg == null) {
            msg = "";
        }
        editText.setText(msg);
        try {
            editText.setSelection(msg.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj == null) {
            editText.setSelection(0, msg.length());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when a tip is
     * set later.
     */
    public void setTipText(String msg) {
        if (TextUtils.isEmpty(msg)) {
            tipText.setVisibility(View.INVISIBLE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(msg);
        }
    }

    /**
     * LengthFilter caps the text at max characters. The counter shows the bare max until the next
     * text change rewrites it as "length/max".
     */
    public void setMaxCount(int max) {
        this.maxCount = max;
        InputFilter[] filters = {new InputFilter.LengthFilter(max)};
        leftCountText.setText(String.valueOf(maxCount));
        editText.setFilters(filters);
    }

    public void setLines(int lines) {
        this.lines = lines;
        editText.setMinLines(lines);
        clearView.setVisibility(lines > 1 ? View.GONE : View.VISIBLE);
        if (showTextCount == true) {
            leftCountText.setVisibility(View.VISIBLE);
        } else {
            leftCountText.setVisibility(lines > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void setDialogTitle(String title) {
        setTitleText(title);
    }

    public void setText(String content) {
        setContentText(content);
    }

    public void setTip(String tip) {
        setTipText(tip);
    }

    public void setMaxLength(int max) {
        setMaxCount(max);
    }

    public void setLineCount(int lines) {
        setLines(lines);
    }

    public void setOnEditListener(OnEditConfirmListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del:
                editText.setText("");
                break;

            case R.id.back:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputDialog.this.dismiss();
                    }
                }, 0);
                break;
            // Same save check and hand-off as the title bar subtitle.
            case R.id.rbtn:
                if (leftCount < 0) {
                    DialogUtils.showTip(context, AppContexts.getString4(R.string.userhome_edit_toomany_words_prefix) + maxCount + AppContexts.getString4(R.string.userhome_edit_toomany_words_suffix));
                    return;
                }
                KeyboardUtils.hideSoftInput((Activity) context, rootView.getWindowToken());
                if (editListener != null && editText.getText() != null) {
                    String content = editText.getText().toString().trim();
                    editListener.onEdit(content, this, leftCount);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxCount 10 and 12 characters, leftCount is -2 and save is blocked. With 4
        // characters it is 6 and the label reads "4/10".
        leftCount = maxCount - s.length();
        leftCountText.setText(s.length() + "/" + maxCount);
        // Only single-line input toggles the clear button, which shows whenever the text is
        // non-empty.
        if (this.lines <= 1) {
            clearView.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnEditConfirmListener {
        /**
         * str is the trimmed text and left is how many characters are still allowed, possibly
         * negative.
         */
        public void onEdit(String str, Dialog dialog, int left);
    }

    /**
     * The edit listener under the name other callers use.
     */
    public interface OnEditSubmitListener extends OnEditConfirmListener {
    }
}
