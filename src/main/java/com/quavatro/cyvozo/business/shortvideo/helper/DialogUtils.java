package com.quavatro.cyvozo.business.shortvideo.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.dialog.SVLoadingDialog;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.DelectCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.ShortVideoRemoveCommentDialog;

/** The dialogs of the short video pages. */
public class DialogUtils {

    /**
     * The comment menu (ShortVideoRemoveCommentDialog) at the bottom of the screen; type chooses the
     * items (0 other's comment for a viewer, 1 own comment, 2 the author's own, 3 the author on
     * another's). Any item closes it.
     */
    public static Dialog showCommentActionDialog(Activity activity, int type, FeedUserInfoModel userInfo,
                                                 DelectCommentResultModel resultModel) {
        final Dialog dialog = new Dialog(activity, R.style.BottomShowDialog);
        ShortVideoRemoveCommentDialog content = new ShortVideoRemoveCommentDialog(activity, type, userInfo, resultModel);
        content.setOnItemClickListener(new ShortVideoRemoveCommentDialog.OnItemClickListener() {
            @Override
            public void onItemClick() {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /** A loading dialog with the tip; not shown yet. */
    public static Dialog showLoadingDialog(Context context, String tip, boolean cancelable) {
        SVLoadingDialog dialog = SVLoadingDialog.create(context, tip);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
