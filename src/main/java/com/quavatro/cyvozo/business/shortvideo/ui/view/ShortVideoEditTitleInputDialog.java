/*
 * Full-screen text-entry dialog beside a cover image. onCreate sets the layout, wires the views in
 * initViews and then schedules a task that asks the input method to show the keyboard for the
 * input field. The dialog dismisses itself from several routes: the field's close callback, any
 * editor action, a tap on the root layout and a growth of the root layout's height. A cover tap
 * goes through VisitorChecker's around-click advice to onViewClickedBody, which calls
 * TitleListener.onCoverClick when a listener is set.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.business.shortvideo.widget.XCRoundRectImageView;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoEditTitleInputDialog extends Dialog implements View.OnClickListener {
    /**
     * Static part of the onClick join point, built once and combined with each click's arguments
     * by makeJP.
     */
    private static JoinPoint.StaticPart clickPoint;
    private DialogEditText input;
    private Context context;

    private XCRoundRectImageView coverImage;
    private String imagePath;
    private TitleListener listener;
    private TextView subtitleText;

    static {
        initClickPoint();
    }

    public interface TitleListener {
        void onCoverClick();
    }

    protected ShortVideoEditTitleInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_short_video_title_input);
        initViews();
        DelayedTaskRunner timer = new DelayedTaskRunner();
        timer.schedule(new DelayedRunnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);

            }
        }, 200);
    }

    private void initViews() {
        input = (DialogEditText) findViewById(R.id.user_input);
        input.setOnEditCloseListener(new DialogEditText.OnEditCloseListener() {
            @Override
            public void onClose() {
                ShortVideoEditTitleInputDialog.this.dismiss();
            }
        });
        coverImage = (XCRoundRectImageView) findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(this);
        coverImage.setImageURI(null);
        coverImage.setImageURI(Uri.parse("file://" + imagePath));
        subtitleText = (TextView) findViewById(R.id.tv_input_sub);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width and height are set to MATCH_PARENT so the dialog's window fills the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        SizeChangeRelativeLayout rootView = (SizeChangeRelativeLayout) findViewById(R.id.layout_root);
        rootView.setOnClickListener(new RootDismissClickListener(this));

        rootView.setOnSizeChangeListener(new SizeChangeRelativeLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Only a growth from a known height dismisses: 1200 to 1800 does, while the first
                // layout (oldh 0) and a shrink such as 1800 to 1200 do not; isShowing avoids a
                // second dismiss.
                if (oldh > 0 && oldh < h) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action, whatever actionId, hides the keyboard and closes a showing
                // dialog; true consumes the action even when the dialog is already gone.
                if (isShowing()) {
                    KeyboardUtils.hideKeyboard(textView.getWindowToken(), textView.getContext());
                    dismiss();
                }
                return true;
            }
        });

        input.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // subtitleText shows only while the text is empty.
                if (charSequence.toString().isEmpty()) {
                    subtitleText.setVisibility(View.VISIBLE);
                } else {
                    subtitleText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A View keeps a single click listener, so from here on this listener handles taps on
        // layout_root.
        findViewById(R.id.layout_root).setOnClickListener(new LayoutRootDismissClickListener(this));
    }


    /**
     * A null activity or no focused view does nothing. Exceptions are caught and passed to
     * ThrowableExtension.printStackTrace, not thrown.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The focused view's window token identifies the window whose keyboard is hidden; with
            // no focus there is nothing to pass.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves the keyboard up when it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static void initClickPoint() {
        Factory factory = new Factory("ShortVideoEditTitleInputDialog.java", ShortVideoEditTitleInputDialog.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEditTitleInputDialog", "android.view.View", "v", "", "void"), 179);
    }

    static final void onViewClickedBody(ShortVideoEditTitleInputDialog dialog, View v, JoinPoint joinPoint) {
        // Only the cover image is handled; with no listener or any other id the click does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_cover:
                if (dialog.listener != null) {
                    dialog.listener.onCoverClick();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // Handling is deferred to VisitorChecker's aroundOnClick with a closure of this dialog,
        // the view and a join point from clickPoint.
        VisitorChecker
                .aspectOf().aroundOnClick(new ShortVideoEditTitleInputDialogClickClosure(new Object[]{this, v, Factory.makeJP(clickPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }
}
