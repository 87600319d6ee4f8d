/*
 * Shows a centered verification dialog where the user types the text shown in a captcha image.
 * Construction inflates the layout, wires the buttons and input, and asks CashCaptchaPresenter for
 * an image. The image comes back through showCaptcha, which also stores the matching captchaId.
 * Clicks are passed to RoomVisitorAspect.aroundOnClick inside a VerifyClickClosure and reach
 * onViewClicked when that closure runs. A non-empty answer is packed with captchaId into
 * CaptchaEntity JSON for the OnCommitListener, and showError reports a wrong answer and fetches a
 * new image.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.commercial.room.cashverify.captcha.CashCaptchaPresenter;
import com.quavatro.cyvozo.business.commercial.room.cashverify.entity.CaptchaEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.keyboard.utils.KeyboardUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 打赏验证view
 */
public class CashVerifyDialog extends CommonDialog implements CaptchaView {
    private ImageView captchaImage;
    private EditText captchaInput;
    private TextView cancelButton;
    private TextView commitButton;
    private TextView errorText;
    /**
     * 验证码id
     */
    private String captchaId;
    private CashCaptchaPresenter presenter;
    /**
     * Null until setOnCommitListener is called; a valid answer committed without a listener is
     * cleared from the field and dropped.
     */
    private OnCommitListener commitListener;

    public interface OnCommitListener {
        /**
         * Receives the JSON of a CaptchaEntity holding the current captchaId and the trimmed
         * input.
         */
        void onCommit(String captchaEntityJson);
    }

    public CashVerifyDialog(Context context) {
        super(context);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // A ColorDrawable created without a color is transparent, so only the layout's own
        // background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // The layout must be set before initViews, whose findViewById calls need the inflated
        // views.
        this.setContentView(R.layout.cash_verify_layout);
        this.initViews();
        this.presenter = new CashCaptchaPresenter(this);
        // The first image is requested at once; until showCaptcha receives a non-null bitmap,
        // captchaId stays null.
        this.presenter.requestCaptcha();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {
        this.captchaImage = (ImageView) this.findViewById(R.id.cash_verify_code_image_view);
        this.captchaInput = (EditText) this.findViewById(R.id.cash_verify_edit_text);
        this.cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        this.commitButton = (TextView) this.findViewById(R.id.btn_commit);
        this.errorText = (TextView) this.findViewById(R.id.cash_verify_error);
        // Both buttons report to this dialog's onClick, which routes the click through the aspect.
        this.commitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the clearing done on commit, hides the last error message.
                CashVerifyDialog.this.errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Posting queues the keyboard request on the field's message queue instead of running it
        // during construction, so the field has been attached when it asks for focus.
        this.captchaInput.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(getContext(), captchaInput);
            }
        });
    }

    /**
     * Static, so the dialog arrives as a parameter; it runs only when the closure built in onClick
     * is run, and joinPoint is not read here.
     */
    static final void onViewClicked(CashVerifyDialog cashVerifyDialog, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                cashVerifyDialog.dismiss();
                break;
            case R.id.btn_commit:
                KeyboardUtils.hideKeyboard(cashVerifyDialog.captchaInput, cashVerifyDialog.getContext());
                String captcha = cashVerifyDialog.captchaInput.getText().toString().trim();
                // The field is cleared before the empty check, so the watcher hiding the error on
                // this setText cannot undo the message shown just below.
                cashVerifyDialog.captchaInput.setText("");
                // Example: input of three spaces trims to empty and shows the error, while " ab12
                // " is committed as "ab12".
                if (TextUtils.isEmpty(captcha)) {
                    cashVerifyDialog.errorText.setText(R.string.cash_verify_cannot_empty);
                    cashVerifyDialog.errorText.setVisibility(View.VISIBLE);
                    return;
                }
                if (cashVerifyDialog.commitListener != null) {
                    cashVerifyDialog.commitListener.onCommit(cashVerifyDialog.buildCaptchaEntity(captcha));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Describes onClick for Factory.makeJP; assigned once by the static initializer when the class
     * loads.
     */
    private static JoinPoint.StaticPart joinPointStaticPart;

    @Override
    public void onClick(View v) {
        // The state order, dialog then view then join point, is the order VerifyClickClosure.run
        // reads back.
        VerifyClickClosure closure=new VerifyClickClosure(new Object[]{this, v, Factory.makeJP(joinPointStaticPart,this,this,v)});
        RoomVisitorAspect.getInstance().aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Pairs the answer with the id of the image currently shown; CaptchaType and ConfigCharacter
     * keep their defaults.
     */
    private String buildCaptchaEntity(String captcha) {
        CaptchaEntity entity = new CaptchaEntity();
        entity.Id = this.captchaId;
        entity.VerifyValue = captcha;
        return JsonUtils.toJson(entity);

    }

    @Override
    public void showCaptcha(Bitmap bitmap, String captchaId) {
        // A null bitmap leaves both the image and captchaId unchanged, so the stored id still
        // matches the visible picture.
        if (bitmap != null) {
            this.captchaId = captchaId;
            this.captchaImage.setImageBitmap(bitmap);
        }
    }

    private boolean showKeyboard(Context c, EditText edit) {
        boolean rst;
        try {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            // "input_method" is the system service name for the input method manager.
            InputMethodManager imm = (InputMethodManager) c.getSystemService("input_method");
            // The boolean is returned to the caller, though the posted runnable ignores it.
            rst = imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            // Any failure, such as a null manager, is logged and reported as false instead of
            // thrown.
            ThrowableExtension.printStackTrace(e);
            rst = false;
        }

        return rst;
    }

    /**
     * 显示错误信息
     */
    public void showError() {
        this.errorText.setText(R.string.cash_verify_error);
        this.errorText.setVisibility(View.VISIBLE);
        // Fetching a fresh image means the next answer is checked against a new captchaId; the
        // input was already cleared on commit.
        this.presenter.requestCaptcha();
    }

    public void setOnCommitListener(OnCommitListener commitListener) {
        this.commitListener = commitListener;
    }

    /**
     * 重新加载验证码
     */
    public void reloadCaptcha() {
        this.presenter.requestCaptcha();
    }

    static {
        // Runs at class load, so joinPointStaticPart is set before any click can arrive.
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("CashVerifyDialog.java", CashVerifyDialog.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.room.cashverify.view.CashVerifyDialog", "android.view.View", "v", "", "void"), 95);
    }
}
