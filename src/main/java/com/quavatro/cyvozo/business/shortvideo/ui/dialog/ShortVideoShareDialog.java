/*
 * Shows a ShortVideoShareView in a full-width bottom sheet and lets that view decide when the
 * window really closes. dismiss only sets isDismissing and asks the view to hide. onDismissed, the
 * close-listener callback registered on the view, performs the real superclass dismissal only when
 * a dismiss is pending. Callers pass the entry kind and the feed model, which the dialog forwards
 * to the view, and call showShareView to display it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView;

public class ShortVideoShareDialog extends CommonDialog implements ShortVideoShareView.ShareCloseListener {

    private static final String TAG = ShortVideoShareDialog.class.getSimpleName();

    private ShortVideoShareView shareView;
    private boolean isDismissing = false;

    public ShortVideoShareDialog(Activity context) {
        super(context, R.style.RoomShareDialog);
        setOwnerActivity(context);
        shareView = new ShortVideoShareView(context);
        setContentView(shareView);
        // Registers this dialog as the view's close listener, so the view's onDismissed and
        // onItemSelected calls reach this dialog.
        shareView.setOnDialogCloseListener(this);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The height comes from a dimension resource, the width fills the parent, and BOTTOM
        // gravity pins the window to the lower edge.
        attrs.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void showShareView() {
        if (shareView != null) {
            shareView.show();
        }
    }

    public void setEnterKind(String stEnterKind){
        if(shareView != null){
            shareView.setEnter(stEnterKind);
        }
    }

    public void setFeedModel(FeedUserInfoModel curFeedModel){
        // Unlike the other setters, this one has no null check; it relies on the constructor
        // having assigned shareView.
        shareView.setCurFeedModel(curFeedModel);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Repeated calls while a hide is pending do nothing; the window stays open until
        // onDismissed runs.
        if(!isDismissing) {
            isDismissing = true;
            shareView.hide();
        }
    }

    @Override
    public void onDismissed() {
        // Completes only a dismissal that dismiss started, clearing the flag so the next dismiss
        // can hide the view again.
        if(isDismissing) {
            isDismissing = false;
            super.dismiss();
        }
    }

    @Override
    public void onItemSelected() {
        dismiss();
    }
}
