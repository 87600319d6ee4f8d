/*
 * Declares the contract for hosting H5 pages. Native code registers handlers by function name
 * through a global variant or a plain variant. When page script invokes a registered name, the
 * handler receives the call data and an InKeJsResponseCallback for sending a reply.
 * InKeNativeJsRespCallback receives the data that script returns when native code calls into the
 * page. Pages open either as an activity or as a dialog, and the showInKeH5Dialog overloads add
 * listeners, an explicit size or a style id.
 */
package com.quavatro.cyvozo.h5container.api;

import android.content.Context;
import android.content.DialogInterface;

import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;

/**
 * Has no fields and no concrete methods; every operation is abstract and left to a subclass.
 */
public abstract class InKeH5Service {
    /**
     * JS调用native回调接口
     */
    public interface InKeJsNativeRespCallback {
        /**
         * JS调用native的回调方法
         *
         * @param data     JS调用本地方法的触发事件控件，或者JS传过来的其它自定义变量
         * @param callback native回调js的callback
         */
        void response(Object data, InKeJsResponseCallback callback);
    }

    /**
     * JS调用native回调时，native回调JS的方法
     */
    public interface InKeJsResponseCallback {
        /**
         * native回调js的回调方法
         *
         * @param data native回调js的数据
         */
        void callback(Object data);
    }

    /**
     * native调用JS回调接口
     */
    public interface InKeNativeJsRespCallback {
        /**
         * native调用JS的回调方法
         *
         * @param data JS回传的数据
         */
        void response(Object data);
    }

    /**
     * 全局注册JS调用本地方法
     *
     * @param functionName   JS调用本地方法的标示,用于在JS中进行区分处理
     * @param requestHandler JS调用本地方法对应的回调
     */
    public abstract void registerGlobalH5Handler(String functionName,
                                                 final InKeJsNativeRespCallback requestHandler) throws InKeJsException;

    /**
     * 注册JS调用本地方法
     *
     * @param functionName   JS调用本地方法的标示,用于在JS中进行区分处理
     * @param requestHandler JS调用本地方法对应的回调
     */
    public abstract void registerH5Handler(String functionName,
                                           final InKeJsNativeRespCallback requestHandler) throws InKeJsException;

    /**
     * 取消注册JS调用本地方法
     *
     * @param functionName JS调用本地方法的标示,用于在JS中进行区分处理
     */
    public abstract void unRegisterGlobalH5Handler(String functionName) throws InKeJsException;

    /**
     * 取消注册JS调用本地方法
     *
     * @param functionName JS调用本地方法的标示,用于在JS中进行区分处理
     */
    public abstract void unRegisterH5Handler(String functionName) throws InKeJsException;

    /**
     * 启H5activity
     */
    public abstract void startInKeH5Activity(Context context, InKeH5ActivityParams params);

    /**
     * 弹出H5对话框
     */
    public abstract InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params);

    /**
     * Works like the two-argument form and adds a listener for the dialog's show event. It returns
     * the dialog so the caller can keep a reference to it.
     */
    public abstract InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params,DialogInterface.OnShowListener listener);

    /**
     * Takes width and height as separate arguments, in addition to the sizes that params can
     * already carry.
     */
    public abstract InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params,int width,int height);

    public abstract InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params,int styleId);

    /**
     * Fullest form: besides the show listener, it takes InKeH5Dialog's OnJSCloseCalled,
     * OnCloseBtnClickListener and OnBackPressedListener callbacks.
     */
    public abstract InKeH5Dialog showInKeH5Dialog(Context context, InKeH5DialogParams params, DialogInterface.OnShowListener listener, InKeH5Dialog.OnJSCloseCalled jsCloseListener, InKeH5Dialog.OnCloseBtnClickListener closeBtnListener, InKeH5Dialog.OnBackPressedListener backPressedListener);

}
