/*
 * Builds a bottom-anchored dialog with an album button, a take-photo button and a center button;
 * tapping the center button or the dialog's container dismisses it. Callers supply their own
 * handlers for the album and take-photo buttons through the two setters, which replace the dialog
 * itself as listener. bindData shows the album button only when a certification model is given.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel;

/**
 * 上传图片Dialog
 */
public class ChooseImageDialog extends Dialog implements
        android.view.View.OnClickListener {

    // 三个操作按钮
    private View photoAlbumButton, takePhotoButton, centerButton;
    private Activity activity;

    public void bindData(CertificationDataDetailModel dataDetailModel) {
        setPhotoAlbumVisible(dataDetailModel);
    }

    public ChooseImageDialog(@NonNull Context context) {
        super(context, R.style.BottomShowDialog);
        // The context is cast to Activity, so the dialog must be built with an Activity context or
        // the cast throws ClassCastException.
        activity = (Activity) context;
        setContentView(R.layout.dialog_choose_image_action_layout);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();

        // A no-argument ColorDrawable is transparent, so the theme's window background does not
        // show behind the layout.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        LinearLayout mContainer = findViewById(R.id.image_action_dialog_layout);
        // The container is made clickable and routed to onClick, so a tap on its empty area
        // outside the buttons dismisses the dialog.
        mContainer.setClickable(true);
        mContainer.setOnClickListener(ChooseImageDialog.this);

        photoAlbumButton = this.findViewById(R.id.btn_photo_album);
        photoAlbumButton.setOnClickListener(this);

        takePhotoButton = this.findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);

        centerButton = this.findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);
    }

    /**
     * bindData 后调用，根据dataDetailModel数据model是否为空，来判断"选择相册"是否隐藏
     */
    private void setPhotoAlbumVisible(CertificationDataDetailModel dataDetailModel) {
        // A null model hides the album option entirely (GONE, taking no space), leaving only
        // take-photo and the center button.
        if (dataDetailModel != null) {
            photoAlbumButton.setVisibility(View.VISIBLE);
        } else {
            photoAlbumButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the container and center button dismiss here; album and take-photo clicks reach the
        // default branch unless a caller's listener has replaced this one.
        switch (v.getId()) {
            case R.id.image_action_dialog_layout:
            case R.id.btn_center:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the dialog as this button's listener; the dialog does not dismiss itself on this
     * click, so dismissing is left to the caller's handler.
     */
    public void setOnTakePhotoClickListener(View.OnClickListener onClickListener) {
        takePhotoButton.setOnClickListener(onClickListener);
    }

    public void setOnPhotoAlbumClickListener(View.OnClickListener onClickListener) {
        photoAlbumButton.setOnClickListener(onClickListener);
    }

}
