/*
 * Wraps blacklist add and remove actions in confirmation dialogs and passes confirmed requests to
 * BlackManager. Removal asks for confirmation only the first time, tracked by a stored preference
 * flag, and later removals send the request directly. Adding shows a dialog every time and sends
 * the request only when the right button is pressed. Each request puts the single user id into a
 * one-element list, hands the caller's HttpCallback to BlackManager and subscribes to what it
 * returns.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.util.ArrayList;

class BlackListHelper {

    static void removeFromBlacklist(final Context context, final int userId, final HttpCallback callback) {
        boolean showed = PreferenceManager.getInstance().getBoolean("DELETE_BLACK_LIST_DIALOG_SHOWED", false);
        if (showed) {
            BlackListHelper.deleteUsers(userId, callback);
            return;
        }
        // The flag is saved before the dialog appears, so cancelling the first dialog still counts
        // as shown and the next removal skips confirmation.
        PreferenceManager.getInstance().putBoolean("DELETE_BLACK_LIST_DIALOG_SHOWED", true);
        PreferenceManager.getInstance().apply();
        TipDialogs.createTwoButtonDialog(context, ResourceUtils.getString(R.string.global_tip),
                ResourceUtils.getString(R.string.black_list_remove_tip),
                ResourceUtils.getString(R.string.global_cancel),
                ResourceUtils.getString(R.string.black_list_confirm),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton pDialog) {
                        pDialog.cancel();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton pDialog) {
                        // The request starts before the dialog closes. The left button only closes
                        // the dialog and sends nothing.
                        deleteUsers(userId, callback);
                        pDialog.cancel();
                    }
                });
    }

    private static void deleteUsers(int userId, HttpCallback callback) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(userId);
        // subscribe() has no handlers here, so outcomes reach the caller only through the callback
        // given to popoutBlack.
        BlackManager.getInstance().popoutBlack(ids, callback).subscribe();
    }

    static void addToBlacklist(final Context context, final int userId, final String liveId, final HttpCallback callback, final String from) {
        TipDialogs.createTwoButtonDialog(
                context, ResourceUtils.getString(R.string.global_tip),
                ResourceUtils.getString(R.string.black_list_add_tip),
                ResourceUtils.getString(R.string.global_cancel),
                ResourceUtils.getString(R.string.black_list_add),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton pDialog) {
                        pDialog.cancel();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton pDialog) {
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        ids.add(userId);
                        // liveId is null when the call comes through the overload without a live
                        // id.
                        BlackManager.getInstance().pushInBlack(ids, liveId, callback).subscribe();
                        pDialog.cancel();
                    }
                }
        );

    }

    static void addToBlacklist(Context context, int userId, HttpCallback callback, String from) {
        // Delegates with a null live id, for additions made outside a live context.
        addToBlacklist(context, userId, null, callback, from);
    }
}
