/*
 * Bottom sheet that lets the user pick an image for login, either from the photo album or by
 * camera capture. The constructor places the window full height at the bottom and wires all three
 * views to this one listener, and onClick then routes by view id. Both choices launch with the
 * same request code, 2035, so the caller's result handling sees one code for either source. The
 * sheet dismisses itself after either launch or after a tap on the surrounding layout.
 */
package com.quavatro.cyvozo.business.login.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog;

public class LoginTakePhotoDialog extends CustomBottomSheetDialog implements View.OnClickListener {


    private LinearLayout selectLayout;
    private TextView photoAlbumButton;
    private TextView takePhotoButton;
    private Activity activity;

    public LoginTakePhotoDialog(Context context) {
        super(context);

        // The context must be an Activity, or this cast throws. The camera path further casts it
        // to CyvoZoBaseActivity.
        activity = (Activity) context;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // An empty ColorDrawable replaces the default dialog background, so only the layout's own
        // drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height= ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.phone_login_photo);

        // selectFunctionLayout acts as the backdrop: clicks on it dismiss the sheet, alongside
        // cancel-on-outside-touch.
        selectLayout = (LinearLayout) findViewById(R.id.selectFunctionLayout);
        selectLayout.setOnClickListener(this);
        photoAlbumButton = (TextView) findViewById(R.id.btn_photoalbum);
        photoAlbumButton.setOnClickListener(this);
        takePhotoButton = (TextView) findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 相册
            case R.id.btn_photoalbum:
                // The album picker is shown before dismiss, using the activity rather than this
                // dialog as its context, so it outlives this sheet.
                PickLocalImageDialog pickLocalImageDialog = new PickLocalImageDialog(activity);
                pickLocalImageDialog.setRequestCode(2035);
                pickLocalImageDialog.show();
                dismiss();
                break;
            case R.id.selectFunctionLayout:
                dismiss();
                break;
            // 拍照
            case R.id.btn_take_photo:
                // Throws ClassCastException if the dialog was created from an activity that is not
                // an CyvoZoBaseActivity.
                CommonUtils.startCaptureForLogin((CyvoZoBaseActivity) activity, 2035);
                dismiss();
                break;
        }
    }
}
