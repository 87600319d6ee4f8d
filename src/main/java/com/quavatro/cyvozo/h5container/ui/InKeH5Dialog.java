/*
 * Builds its whole view tree in code: a white title bar holding a centred title and a × close
 * button, and below it a container with an InKeWebView driven by a WVJBWebViewClient. The dialog
 * is that bridge's InKeH5Callback, but only title changes and the show-close-button request alter
 * it; the other callbacks do nothing. Each close path (close button, back key, page close request)
 * calls its listener when one is set and otherwise dismisses or takes the default back behaviour,
 * and dismiss releases the bridge before telling the dismiss listener.
 */
package com.quavatro.cyvozo.h5container.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsApiContants;
import com.quavatro.cyvozo.h5container.impl.WVJBWebViewClient;

/**
 * An H5 page in a dialog: an optional title bar with a close button, and the page below it with
 * its JS bridge. The page closes the dialog with JSClose or JSClosePage.
 */
public class InKeH5Dialog extends Dialog implements InKeH5Callback {

    public interface OnJSCloseCalled {
        void onJsCloseCalled(InKeH5Dialog dialog);
    }

    public interface OnCloseBtnClickListener {
        void onCloseBtnClick(InKeH5Dialog dialog);
    }

    public interface OnBackPressedListener {
        void onBackPressed(InKeH5Dialog dialog);
    }

    public interface OnDialogDismissListener {
        void onDialogDismissListener();
    }

    /**
     * Touches on the dialog: 0 inside it, 1 outside it.
     */
    public interface IKDialogOnTouchType {
        void onTouchType(int action);
    }

    private final InKeH5DialogParams params;

    private final RelativeLayout titlebar;

    private final TextView titleView;

    private final TextView closeButton;

    private final FrameLayout dialogWebviewContainer;

    private final InKeWebView webView;

    private final WVJBWebViewClient bridge;

    private OnJSCloseCalled jsCloseListener;

    private OnCloseBtnClickListener closeBtnListener;

    private OnBackPressedListener backPressedListener;

    private OnDialogDismissListener dismissListener;

    private IKDialogOnTouchType touchTypeListener;

    public InKeH5Dialog(Context context, InKeH5DialogParams params, int styleId) {
        super(context, styleId);
        // A null params becomes a default object, so every later read goes through this.params
        // rather than the argument.
        this.params = params != null ? params : new InKeH5DialogParams();
        // Has to come before setContentView, since a Window only accepts feature requests before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout root = new RelativeLayout(context);
        titlebar = new RelativeLayout(context);
        // The generated id lets the web container be placed BELOW the title bar.
        titlebar.setId(View.generateViewId());
        titlebar.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titlebar.addView(titleView, titleParams);
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.DKGRAY);
        closeButton.setTextSize(20);
        closeButton.setPadding(24, 8, 24, 8);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titlebar.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeBtnListener != null) {
                    closeBtnListener.onCloseBtnClick(InKeH5Dialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // The title starts as the params' right tip when one is set; a later title from the page
        // replaces it only when the title-bar flag is on.
        if (!TextUtils.isEmpty(this.params.getRightTip())) {
            titleView.setText(this.params.getRightTip());
        }
        // Shown if any of the three flags asks for it, so enabling only the close button still
        // shows the whole bar.
        titlebar.setVisibility(this.params.isShowTitleBar() || this.params.isShowCloseBtn()
                || this.params.isShowFullCloseBtn() ? View.VISIBLE : View.GONE);
        // a bar of its own height: callers (the PK's pages) fill it with their own title bar
        root.addView(titlebar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));

        dialogWebviewContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.BELOW, titlebar.getId());
        root.addView(dialogWebviewContainer, containerParams);
        webView = new InKeWebView(context);
        dialogWebviewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // No default handler and no VasSonic session: a message whose name matches no handler of
        // this page or InKeJsApiManager is dropped.
        bridge = new WVJBWebViewClient(webView, null, this, null);
        // One handler object serves both close names; it never answers, so a page callback waiting
        // on it is not called.
        InKeH5Service.InKeJsNativeRespCallback close = new InKeH5Service.InKeJsNativeRespCallback() {
            @Override
            public void response(Object data, InKeH5Service.InKeJsResponseCallback callback) {
                onFinish();
            }
        };
        bridge.registerHandler(InKeJsApiContants.JS_CLOSE, close);
        bridge.registerHandler(InKeJsApiContants.JS_CLOSE_PAGE, close);
        bridge.registerHandler(InKeJsApiContants.JS_NAV_SET_TITLE, new InKeH5Service.InKeJsNativeRespCallback() {
            @Override
            public void response(Object data, InKeH5Service.InKeJsResponseCallback callback) {
                // The bridge turns a string beginning with { into a JSONObject, so the page may
                // send the title object as an object or as its JSON text; any other data is
                // ignored.
                if (data instanceof org.json.JSONObject) {
                    onTitleChange(((org.json.JSONObject) data).optString(InKeJsApiContants.JS_NAV_SET_TITLE_TITLE));
                }
            }
        });
        webView.setWebViewClient(bridge);

        setCanceledOnTouchOutside(this.params.isCanceledOnTouchOutside());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A width or height of 0 or less fills the parent in that direction; for example,
            // width 600 and height 0 give a window 600 pixels wide at full height.
            attributes.width = this.params.getWidth() > 0 ? this.params.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = this.params.getHeight() > 0 ? this.params.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = this.params.getGravity();
            window.setAttributes(attributes);
        }
        // The handlers above are registered before the URL is loaded, so the first page message
        // already finds them.
        if (!TextUtils.isEmpty(this.params.getUrl())) {
            webView.loadUrl(this.params.getUrl());
        }
    }

    public InKeH5DialogParams getParams() {
        return params;
    }

    public InKeWebView getWebView() {
        return webView;
    }

    public RelativeLayout getTitlebar() {
        return titlebar;
    }

    public FrameLayout getDialog_webview_container() {
        return dialogWebviewContainer;
    }

    public WVJBWebViewClient getBridge() {
        return bridge;
    }

    public void setOnJSCloseCalled(OnJSCloseCalled listener) {
        this.jsCloseListener = listener;
    }

    public void setOnCloseBtnClickListener(OnCloseBtnClickListener listener) {
        this.closeBtnListener = listener;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    public void setDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setIKDialogOnTouchType(IKDialogOnTouchType listener) {
        this.touchTypeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, measured against the decor view: a point at x = -5, or
        // past the decor's width or height, counts as outside (1). Without a window, every touch
        // counts as inside.
        if (touchTypeListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            View decor = getWindow() != null ? getWindow().getDecorView() : null;
            boolean outside = decor != null && (event.getX() < 0 || event.getY() < 0
                    || event.getX() > decor.getWidth() || event.getY() > decor.getHeight());
            touchTypeListener.onTouchType(outside ? 1 : 0);
        }
        // The touch is always passed on, so reporting it never stops cancel-on-touch-outside or
        // the page from getting it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // The bridge is released on every dismiss, whoever triggers it, so this page leaves the
        // sendMessageToJs targets and its pending callbacks are dropped.
        super.dismiss();
        bridge.release();
        if (dismissListener != null) {
            dismissListener.onDialogDismissListener();
        }
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onTitleChange(String title) {
        // Titles are ignored unless the title-bar flag is set, even when the bar is visible
        // because of a close-button flag.
        if (params.isShowTitleBar() && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public void onHideLoading() {
    }

    /** The page asked to close. */
    @Override
    public void onFinish() {
        // A jsCloseListener replaces the dismiss entirely, so it has to dismiss the dialog itself
        // if it wants it closed.
        if (jsCloseListener != null) {
            jsCloseListener.onJsCloseCalled(this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onInitTitlebar() {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onShowCloseBtn() {
        // Makes the whole bar visible, title and close button included, whatever the params said.
        titlebar.setVisibility(View.VISIBLE);
    }
}
