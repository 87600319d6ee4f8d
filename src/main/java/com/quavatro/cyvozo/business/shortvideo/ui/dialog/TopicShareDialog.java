/*
 * Shows a TopicShareView in a full-width bottom sheet, using the same close handshake as the
 * short-video share dialog. dismiss sets isDismissing and asks the view to hide. The view reaches
 * this dialog through the close listener registered in the constructor, and onDismissed then
 * performs the real dismissal only if one is pending. Callers forward the entry kind and the topic
 * to the view and call showShareView to display it.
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
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView;
import com.quavatro.cyvozo.business.shortvideo.ui.view.topic.TopicShareView;

/**
 * 话题分享
 */
public class TopicShareDialog extends CommonDialog implements ShortVideoShareView.ShareCloseListener {

    private static final String TAG = TopicShareDialog.class.getSimpleName();

    private TopicShareView topicShareView;
    private boolean isDismissing = false;

    public TopicShareDialog(Activity context) {
        super(context, R.style.RoomShareDialog);
        setOwnerActivity(context);
        topicShareView = new TopicShareView(context);
        setContentView(topicShareView);
        // Without this registration, onDismissed would never be called and dismiss would leave the
        // window open.
        topicShareView.setOnDialogCloseListener(this);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The height comes from a dimension resource, the width fills the parent, and BOTTOM
        // gravity anchors the window to the lower edge.
        attrs.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void showShareView() {
        if (topicShareView != null) {
            topicShareView.show();
        }
    }

    public void setEnterKind(String stEnterKind){
        if(topicShareView != null){
            topicShareView.setEnter(stEnterKind);
        }
    }

    public void setTopicModel(TopicEntity curTopicEntity){
        // Has no null check, unlike the other setters; it relies on the constructor always
        // assigning topicShareView.
        topicShareView.setCurTopicModel(curTopicEntity);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // While a hide is pending, repeated calls are ignored until onDismissed clears the flag.
        if(!isDismissing) {
            isDismissing = true;
            topicShareView.hide();
        }
    }

    @Override
    public void onDismissed() {
        // Acts only when dismiss started the close, so a close-listener callback without a pending
        // request leaves the dialog shown.
        if(isDismissing) {
            isDismissing = false;
            super.dismiss();
        }
    }

    @Override
    public void onItemSelected() {
        // Picking an item closes the dialog through the same guarded path as any other dismiss.
        dismiss();
    }
}
