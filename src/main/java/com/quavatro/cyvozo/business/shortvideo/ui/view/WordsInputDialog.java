/*
 * A full-screen text-entry dialog with an edit field and a send button. The button is enabled only
 * while the text is non-empty, and every text change is forwarded to the optional InputListener.
 * The dialog closes through several paths: the edit field's close callback, the root layout
 * growing taller, any editor action, a tap on the root layout, and the send button. The button's
 * click passes through VisitorAspect, and only if the aspect proceeds does
 * WordsInputDialogClickClosure call onSendClick, which notifies the listener and dismisses. The
 * soft keyboard is requested on a Timer thread 200 ms after onCreate.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;

import java.util.Timer;
import java.util.TimerTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WordsInputDialog extends Dialog implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    private Button sendButton;
    private DialogEditText editText;
    /**
     * May stay null. Both uses check it before calling.
     */
    private InputListener inputListener;
    private Activity activity;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("WordsInputDialog.java", WordsInputDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.WordsInputDialog",
                "android.view.View", "v", "", "void"), 182);
    }

    /**
     * Requires sendButton, which initViews assigns. A disabled button is drawn at 30% opacity.
     */
    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        if (enabled) {
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setAlpha(0.3f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_words_input);
        initViews();
        // The task cancels its own timer first, so the timer's background thread ends after this
        // single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 200L);
    }

    private void initViews() {
        editText = (DialogEditText) findViewById(R.id.user_input);
        editText.setOnEditCloseListener(new DialogEditText.OnEditCloseListener() {
            @Override
            public void onClose() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        SizeChangeRelativeLayout mRootLayout = (SizeChangeRelativeLayout) findViewById(R.id.layout_root);
        mRootLayout.setOnSizeChangeListener(new SizeChangeRelativeLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // oldh > 0 skips the first layout pass, where the old height is 0. Only growth
                // dismisses: a change from oldh 1200 to h 1800 closes the dialog, while a change
                // from 1800 to 1200 is ignored.
                if (oldh > 0 && oldh < h && isShowing()) {
                    dismiss();
                }
            }
        });
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        // Resizes the dialog window to fill the screen. This runs after setContentView, which this
        // step follows in onCreate.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // The field starts empty, so send starts disabled. onTextChanged enables it later.
        setSendEnabled(false);
        View rootLayout = findViewById(R.id.layout_root);
        rootLayout.setOnClickListener(new WordsInputDialog$4(this));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty string disables send. A single space is non-empty and enables the
                // button.
                if (!s.toString().isEmpty()) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }

                // Fires on every change, including deletions that empty the field.
                if (inputListener != null) {
                    inputListener.onTextChanged2(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action id is handled the same way and reported as consumed by returning
                // true. The keyboard is hidden using the field's window token before the dialog
                // closes.
                if (isShowing()) {
                    KeyboardUtils.hideKeyboard(v.getWindowToken(), v.getContext());
                    dismiss();
                }
                return true;
            }
        });
        // A tap on the root layout dismisses the dialog through this listener and the visitor
        // aspect.
        findViewById(R.id.layout_root).setOnClickListener(new WordsInputDialog$7(this));
    }

    /**
     * Does nothing while activity is null. Any exception is passed to
     * ThrowableExtension.printStackTrace and not rethrown.
     */
    public void hideKeyboard() {
        if (activity != null) {
            try {
                View focusView = activity.getCurrentFocus();
                // Without a focused view there is no window token to hide the keyboard from, so
                // nothing happens.
                if (focusView != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Invoked only from WordsInputDialogClickClosure when the aspect proceeds. The listener is
     * told of a send only for the btn_send view, but the dialog is dismissed for any view.
     */
    static final void onSendClick(WordsInputDialog dialog, View v, JoinPoint point) {
        if (v.getId() == R.id.btn_send && dialog.inputListener != null) {
            dialog.inputListener.onSendStateChanged(dialog, true);
        }
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The click handler runs through the visitor aspect.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorAspect aspect = VisitorAspect.aspectOf();
        Object[] os = {this, v, point};
        // If the aspect does not proceed, onSendClick never runs, so neither the listener call nor
        // the dismiss happens.
        aspect.aroundOnClick(new WordsInputDialogClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * onTextChanged2 receives the current text on each edit. onSendStateChanged is called with
     * true when the send button is clicked.
     */
    public interface InputListener {
        public void onTextChanged2(CharSequence text);

        public void onSendStateChanged(WordsInputDialog dialog, boolean isSend);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * The activity is kept only for hideKeyboard, which does nothing while it is null.
     */
    protected WordsInputDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

}
