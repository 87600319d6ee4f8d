/*
 * Dialog that shows the safety protocol page in an embedded web view, with agree and decline
 * buttons. The constructor keeps the Activity in a SoftReference, sets the layout and window
 * behaviour, and then builds the web view inside its container. loadParam then loads a URL into
 * that view. Agree records acceptance through SafetyProtocolManager and closes the dialog. Decline
 * closes it, logs the user out, finishes the activity if it is still reachable and opens account
 * login. The back key first steps back through web history and reaches the dialog's default
 * handling only when there is none left.
 */
package com.quavatro.cyvozo.user.safety.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.common.widget.webkit.InkeWebViewClient;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.SafetyProtocolManager;

import java.lang.ref.SoftReference;

public class UserSafetyProtocolDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Soft, so the activity can still be collected under memory pressure; each use checks get()
     * for null.
     */
    private SoftReference<Activity> activityRef;
    private InKeWebView webView;
    private Button confirmButton;
    private Button cancelButton;
    private RelativeLayout webContainer;

    public UserSafetyProtocolDialog(@NonNull Activity context) {
        super(context, R.style.Room_User_BottomShowDialog);

        // Called before setContentView, because Android rejects window features requested after
        // content is added. The reference is assigned before initWebView, which needs it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activityRef = new SoftReference<>(context);
        setContentView(R.layout.dialog_user_safety_protocol);

        setupWindow();
        initWebView();
    }

    private void setupWindow() {

        getWindow().setGravity(Gravity.CENTER);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void initWebView() {
        // When the activity is gone, the buttons and the web view stay null and configureWebView
        // returns at once.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        confirmButton = (Button) this.findViewById(R.id.btn_dialog_right);
        confirmButton.setOnClickListener(this);

        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Built with the activity rather than the dialog's context, then sized to fill the
        // container.
        webView = new InKeWebView(activityRef.get());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(rlp);

        webContainer = (RelativeLayout) this.findViewById(R.id.dialog_webview_container);
        webContainer.addView(webView);

        configureWebView();
    }

    private void configureWebView() {
        if (webView == null) return;

        webView.clearView();
        webView.clearHistory();
        webView.removeAllViews();

        // Returning true consumes every long press, so the web view's default long-press handling
        // never runs.
        webView.setOnLongClickListener(v -> true);

        if (activityRef != null && activityRef.get() != null) {
            Context mContext = activityRef.get();
            webView.setWebViewClient(new InkeWebViewClient(mContext, null, ""));
        }

    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onBackPressed() {
        IKLog.error("onBackPressed.......");
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null param closes the dialog instead of loading anything.
     */
    public void loadParam(WebKitParam webKitParam) {
        if (webKitParam == null) {
            this.dismiss();
        } else {
            String url = webKitParam.getUrl();
            loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            rt = true;
        } else {
            IKLog.error("onKeyDown.......");
            rt = super.onKeyDown(keyCode, event);
        }
        return rt;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_dialog_right:
                // The flag is written before dismiss, so a dismiss listener attached by
                // SafetyProtocolManager.show already sees it set.
                SafetyProtocolManager.getInstance().markShown();
                this.dismiss();
                break;

            case R.id.btn_cancel:
                // declining logs the user out and returns to login
                this.dismiss();
                UserManager.getInstance().logout();

                // Falls back to the application context when the activity is no longer reachable,
                // so login can still be opened.
                Context context ;
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    activity.finish();
                    context = activity;
                } else {
                    context = AppContexts.getAppContext();
                }
                ServiceCenter.resolve(LoginService.class).loginWithAccount(context, "");

                break;

            default:
                break;
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
