/*
 * Full-screen dialog that shows an agreement page in a WebView and reports the user's choice
 * through OnAgreementClickListener. The constructor loads the page from a string resource and
 * routes both the close image and the confirm button to onClick, which passes the dialog itself to
 * onClose or onConfirm. The dialog never dismisses itself on these clicks, so the listener decides
 * whether it closes. The static show builds, wires and shows an instance in one call.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import org.aspectj.lang.JoinPoint;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class AgreementDialog extends CommonDialog {

    protected OnAgreementClickListener clickListener;
    private WebView webView;
    private Button confirmButton;
    private ImageView closeImage;

    /**
     * Both callbacks receive the dialog, so the caller can dismiss it or keep it open.
     */
    public interface OnAgreementClickListener {
        void onClose(AgreementDialog dialog);

        void onConfirm(AgreementDialog dialog);
    }

    public AgreementDialog(Context context) {
        super(context, R.style.IngkeIphoneDialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // An empty ColorDrawable replaces the style's window background, and the layout params are
        // widened to fill the screen in both directions.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        setContentView(R.layout.dialog_agreement);
        webView = (WebView) findViewById(R.id.webview_content);
        webView.loadUrl(getContext().getString(R.string.url_inke_anchor));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's own long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });
        closeImage = (ImageView) findViewById(R.id.img_close_agreement);
        closeImage.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * A null context shows nothing. A failure in show() is caught and passed to
     * ThrowableExtension.printStackTrace instead of reaching the caller.
     */
    public static void show(Context context, OnAgreementClickListener l) {
        if (null != context) {
            AgreementDialog agreementDialog = new AgreementDialog(context);
            agreementDialog.setClickListener(l);
            try {
                agreementDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void setClickListener(OnAgreementClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_agreement:
                // With no listener set, both buttons do nothing and the dialog stays open.
                if (clickListener != null) {
                    clickListener.onClose(this);
                }
                break;
            case R.id.btn_confirm:
                if (clickListener != null) {
                    clickListener.onConfirm(this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickBody(AgreementDialog target, View v, JoinPoint joinPoint) {
        // Forwards to onClick; the join point is not used.
        target.onClick(v);
    }
}
