/*
 * Shows ShortVideoCommentView in a bottom dialog sized to the full screen width and 0.678 of the
 * screen height, and makes close actions hide the comment editor or keyboard before they close the
 * dialog. The constructor builds the view, registers the dialog as its close listener and creates
 * a HomeWatcher; onStart starts watching and onStop stops it, so a Home press while the dialog is
 * visible hides an open keyboard.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentView;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView;
import com.quavatro.cyvozo.mechanism.helper.HomeWatcher;

/**
 * 短视频评论dialog
 */

public class ShortVideoCommentDialog extends CommonDialog implements ShortVideoShareView.ShareCloseListener {

    private static final String TAG = ShortVideoCommentDialog.class.getSimpleName();

    private HomeWatcher homeWatcher;
    private ShortVideoCommentView commentView;

    public ShortVideoCommentDialog(Activity context, FeedUserInfoModel feedUserInfoModel, ShortVideoCommentView.CommentUpdateListener listener, String fromType, boolean isAllowComment) {
        super(context, R.style.ShortVideoCommentDialog);
        setOwnerActivity(context);
        commentView = new ShortVideoCommentView(context, feedUserInfoModel, listener, fromType, isAllowComment);
        commentView.setOnDialogCloseListener(this);
        setContentView(commentView);
        // The watcher is only created here; it starts watching in onStart.
        initHomeWatcher(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        // A touch-down outside the window while the keyboard or editor is up only closes the
        // editor and is consumed, so the cancel-on-outside-touch set in initDialogAttrs does not
        // dismiss the dialog on that tap; other touches get the default handling.
        if (isOutOfBounds(getContext(), event) && event.getAction() == MotionEvent.ACTION_DOWN && (commentView.keyboardVisible || commentView.isEditorShowing())) {
            commentView.hideEditor();
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The slide-in animation is set on every start, before Home watching begins.
        getWindow().setWindowAnimations(R.style.from_right_show);
        homeWatcher.startWatch();
    }

    @Override
    protected void onStop() {
        // Stops Home tracking while the dialog is not shown.
        homeWatcher.stopWatch();
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = DensityUtils.getScreenWidth(getContext());
            // Example: on a screen 2000 pixels high the dialog is 1356 pixels tall.
            param.height = (int) (DensityUtils.getScreenHeight(getContext()) * .678);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(param);
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }
    }

    @Override
    public void onDismissed() {
        // A close request from the comment view works in two steps: with the keyboard up it only
        // hides the editor, and a second request then dismisses the dialog.
        if (commentView.keyboardVisible) {
            commentView.hideEditor(); //隐藏键盘
        } else {
            dismiss(); //关闭评论弹窗
        }
    }

    @Override
    public void onItemSelected() {

    }

    /**
     * 监听home按钮
     */
    private void initHomeWatcher(Activity context) {
        homeWatcher = new HomeWatcher(context.getApplicationContext());
        homeWatcher.setOnHomePressedListener(new HomeWatcher.HomePressedListener() {
            @Override
            public void onHomePressed() {
                if (commentView.keyboardVisible) {
                    commentView.hideEditor();
                }
                // Watching stops after one Home press; only onStart starts it again.
                homeWatcher.stopWatch();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
    }
}
