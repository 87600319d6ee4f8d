/*
 * Implements the H5 container service by delegation. Handler registration and removal check the
 * function name, then write to the shared InKeJsApiManager maps. Full-page links go to
 * InKeWebActivity. Every showInKeH5Dialog overload builds an InKeH5Dialog and passes it through
 * one show helper, which attaches the show listener and shows the dialog unless the params ask for
 * a delay, so callers get the dialog back either way.
 */
package com.quavatro.cyvozo.h5container.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.h5container.api.InKeH5ActivityParams;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsException;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

/**
 * The H5 container: handlers go to InKeJsApiManager, full pages open in InKeWebActivity, and
 * dialogs are InKeH5Dialogs.
 */
public class InKeH5ServiceImpl extends InKeH5Service {

    @Override
    public void registerGlobalH5Handler(String functionName, InKeJsNativeRespCallback requestHandler) throws InKeJsException {
        checkName(functionName);
        InKeJsApiManager.getInstance().registerGlobalHandler(functionName, requestHandler);
    }

    @Override
    public void registerH5Handler(String functionName, InKeJsNativeRespCallback requestHandler) throws InKeJsException {
        checkName(functionName);
        InKeJsApiManager.getInstance().registerHandler(functionName, requestHandler);
    }

    @Override
    public void unRegisterGlobalH5Handler(String functionName) throws InKeJsException {
        checkName(functionName);
        InKeJsApiManager.getInstance().unRegisterGlobalHandler(functionName);
    }

    @Override
    public void unRegisterH5Handler(String functionName) throws InKeJsException {
        checkName(functionName);
        InKeJsApiManager.getInstance().unRegisterHandler(functionName);
    }

    /**
     * Guards all four register and unregister methods: a null or empty name throws InKeJsException
     * before the manager is touched.
     */
    private static void checkName(String functionName) throws InKeJsException {
        if (TextUtils.isEmpty(functionName)) {
            throw new InKeJsException("functionName is empty");
        }
    }

    @Override
    public void startInKeH5Activity(Context context, InKeH5ActivityParams params) {
        // A null context or params, or a missing url, opens nothing and reports nothing.
        if (context == null || params == null || TextUtils.isEmpty(params.getUrl())) {
            return;
        }
        InKeWebActivity.openLink(context, new WebKitParam(params.getUrl()));
    }

    @Override
    public InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params) {
        // Style id 0 lets Dialog fall back to its default theme.
        return show(new InKeH5Dialog(context, params, 0), null);
    }

    @Override
    public InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params, DialogInterface.OnShowListener listener) {
        return show(new InKeH5Dialog(context, params, 0), listener);
    }

    @Override
    public InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params, int width, int height) {
        // The size is written into the caller's params object itself, so anyone else holding that
        // object sees it; the dialog then applies a positive width or height to its window,
        // otherwise fills the parent.
        params.setWidth(width);
        params.setHeight(height);
        return show(new InKeH5Dialog(context, params, 0), null);
    }

    @Override
    public InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params, int styleId) {
        return show(new InKeH5Dialog(context, params, styleId), null);
    }

    @Override
    public InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params, DialogInterface.OnShowListener listener,
                                         InKeH5Dialog.OnJSCloseCalled jsCloseListener, InKeH5Dialog.OnCloseBtnClickListener closeBtnListener,
                                         InKeH5Dialog.OnBackPressedListener backPressedListener) {
        // The three listeners are set before show, so a close or back press right after showing
        // already reaches them; null ones fall back to the dialog's own dismiss or back handling.
        InKeH5Dialog dialog = new InKeH5Dialog(context, params, 0);
        dialog.setOnJSCloseCalled(jsCloseListener);
        dialog.setOnCloseBtnClickListener(closeBtnListener);
        dialog.setOnBackPressedListener(backPressedListener);
        return show(dialog, listener);
    }

    private static InKeH5Dialog show(InKeH5Dialog dialog, DialogInterface.OnShowListener listener) {
        if (listener != null) {
            dialog.setOnShowListener(listener);
        }
        // With delay-show set, the dialog is built and its page starts loading but it stays hidden
        // until the caller calls show; an exception from show is printed and the dialog is still
        // returned.
        if (!dialog.getParams().isDelayShow()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }
}
