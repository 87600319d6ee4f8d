/*
 * Wraps blacklist add and remove requests to BlackManager behind confirmation dialogs built from
 * string resources. Removal asks for confirmation only on the first call on the device. A
 * LocalStorage flag is stored before that dialog appears, so later removals send the request
 * straight away. Adding always shows a dialog, and only its confirm button sends the request;
 * cancel just closes it. Each request is built from a one-element id list and subscribed with no
 * subscriber, so results reach the caller only through the HttpCallback passed in.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.util.ArrayList;

/**
 * 关于黑名单的一些操作
 */
class BlackListActions {

    /**
     * 把某人从黑名单列表去除, 带有提示框
     *
     * @param context  context
     * @param userId   被操作的用户id
     * @param callback 完成后的回调
     */
    static void removeFromBlacklistWithTip(Context context, final int userId, final HttpCallback callback) {

        // A missing key reads as false, so the first call on a device takes the dialog branch.
        if (LocalStorage.getInstance().getBoolean2("DELETE_BLACK_LIST_DIALOG_SHOWED", false)) {
            // 已经出现过弹窗, 所以不再弹窗
            removeFromBlacklist(userId, callback);

        } else {
            // 需要出现弹窗, 并且把键值对存上
            LocalStorage.getInstance().putBoolean("DELETE_BLACK_LIST_DIALOG_SHOWED", true);
            // The flag is saved before the user answers, so even cancelling this first dialog
            // means later calls skip it.
            LocalStorage.getInstance().apply();
            DialogUtils.showAlertDialogCancelable(context, AppContexts.getString4(R.string.global_tip),
                    AppContexts.getString4(R.string.black_list_remove_tip), AppContexts
                            .getString4(R.string.global_cancel), AppContexts
                            .getString4(R.string.black_list_confirm), new InkeAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onConfirm(InkeAlertDialog dialog) {
                            // The request starts before the dialog closes; the callback fires
                            // later from the request, not from this click.
                            removeFromBlacklist(userId, callback);
                            dialog.cancel();
                        }

                        @Override
                        public void onCancel(InkeAlertDialog dialog) {
                            dialog.cancel();
                        }
                    });
        }
    }

    /**
     * 发起请求, 把用户从黑名单移除
     */
    private static void removeFromBlacklist(int userId, HttpCallback callback) {

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(userId);
        // subscribe() with no arguments only triggers the request; the outcome goes to the
        // callback given to popoutBlack.
        BlackManager.getInstance().popoutBlack(ids, callback).subscribe();
    }

    /**
     * 把某人加入到黑名单列表, 带提示框
     *
     * @param context  context
     * @param userId   被操作的用户id
     * @param liveId   发起操作时所在的直播间id
     * @param callback 完成后的回调
     */
    static void addToBlacklistWithTip(final Context context, final int userId, final String liveId, final HttpCallback
            callback, String clickAction) {

        DialogUtils.showAlertDialogCancelable(context, AppContexts.getString4(R.string.global_tip),
                AppContexts.getString4(R.string.black_list_add_tip), AppContexts.getString4(R.string.global_cancel), AppContexts
                        .getString4(R.string.black_list_add), new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onConfirm(InkeAlertDialog dialog) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ids.add(userId);
                        // liveId may be null here when reached through addToBlacklist; pushInBlack
                        // sends a null or empty id as an empty string.
                        BlackManager.getInstance().pushInBlack(ids, liveId, callback).subscribe();
                        dialog.cancel();
                    }

                    @Override
                    public void onCancel(InkeAlertDialog dialog) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * 把某人加入到黑名单列表, 带提示框
     *
     * @param context  context
     * @param userId   被操作的用户id
     * @param callback 完成后的回调
     */
    static void addToBlacklist(final Context context, final int userId, final HttpCallback callback, String clickAction) {
        // Same confirmation flow with no live room id, so the add request carries an empty liveid.
        addToBlacklistWithTip(context, userId, null, callback, clickAction);
    }

}
