/*
 * Routes toast requests through a main-looper Handler, so they can be made from any thread. Each
 * show method drops any pending message of its own kind and posts a new one 200 ms later, and
 * handleMessage maps the message code to a CustomToast status: 3 success, 4 fail, 5 loading, and 0
 * or any other code plain text. Loading messages re-post themselves while a shared time budget
 * lasts, and cancelLoading stops them and cancels the current toast.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.AppContext;

public class ToastHelper {

    /**
     * Time budget in ms shared by all loading toasts; each re-post subtracts its own delay from
     * it.
     */
    private static int remainingDelay = 100 * 1000;
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that carry no object are ignored.
            if (msg.obj != null) {
                try {
                    switch (msg.what) {
                        case 3:
                            showToast(AppContext.getContext(), msg.obj.toString(), "success", 2000);
                            break;
                        case 4:
                            showToast(AppContext.getContext(), msg.obj.toString(), "fail", 2000);
                            break;
                        case 5:
                            showToast(AppContext.getContext(), msg.obj.toString(), "loading", 2000);
                            // keep re-posting the loading toast until the remaining time is used up
                            if (remainingDelay > 2000) {
                                handler.sendMessageDelayed(handler.obtainMessage(5, msg.obj.toString()), 2000);
                                remainingDelay = remainingDelay - 2000;
                            } else if (remainingDelay > 0) {
                                handler.sendMessageDelayed(handler.obtainMessage(5, msg.obj.toString()), remainingDelay);
                                remainingDelay = 0;
                            }
                            break;
                        default:
                            showToast(AppContext.getContext(), msg.obj.toString(), "", 2000);
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * 普通文字的toast
     */
    public static void showPlain(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Removing the pending message first means rapid repeated calls show only the latest
            // text, 200 ms after the last call.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, message), 200);
        }
    }

    /**
     * 成功的toast
     */
    public static void showSuccess(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
            handler.sendMessageDelayed(handler.obtainMessage(3, message), 200);
        }
    }

    /**
     * loading的toast
     */
    public static void showLoading(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (handler.hasMessages(5)) {
                handler.removeMessages(5);
            }
            handler.sendMessageDelayed(handler.obtainMessage(5, message), 200);
        }
    }

    /**
     * 失败的toast
     */
    public static void showFail(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (handler.hasMessages(4)) {
                handler.removeMessages(4);
            }
            handler.sendMessageDelayed(handler.obtainMessage(4, message), 200);
        }
    }


    private static void showToast(Context context,String content,String status,int timeDelay){
        CustomToast.makeToast(context, content, status, timeDelay).show();
    }



    /**
     * Removes queued loading messages first so a re-post cannot bring the toast back, then cancels
     * whatever toast the shared instance holds, whatever its status.
     */
    public static void cancelLoading(){
        if (handler.hasMessages(5)) {
            handler.removeMessages(5);
        }
        CustomToast toast = CustomToast.getInstance();
        if (toast != null) {
            toast.cancel();
        }
    }


}
