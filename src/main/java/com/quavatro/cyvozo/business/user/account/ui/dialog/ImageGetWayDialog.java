/*
 * Shows a bottom sheet that lets the user pick an image from the album or take a photo, with a
 * back button to close it. The caller runs startPick with a request code before the user taps a
 * choice: it creates the PickLocalImageDialog used by the album button and stores the code that
 * the camera route passes along. Each choice hands off to the next step and then dismisses this
 * dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class ImageGetWayDialog extends Dialog implements View.OnClickListener {

	private ImageView backButton;
	private Button albumButton;
	private Button takePhotoButton;

	private Activity activity;
	private PickLocalImageDialog pickDialog;
	private int requestCode;

	public ImageGetWayDialog(Context context) {
		super(context, R.style.BottomShowDialog);
		// The context must be an Activity. The camera path also needs it to be an
		// CyvoZoBaseActivity.
		activity = (Activity) context;
		this.setContentView(R.layout.dialog_imagegetway);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A plain ColorDrawable replaces the themed window background; the height is meant to be
		// 230dp converted to pixels, with the sheet anchored to the bottom edge.
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		lp.height = DensityUtils.dip2px(context, 230F);
		dialogWindow.setGravity(Gravity.BOTTOM);

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		albumButton = (Button) this.findViewById(R.id.btn_photoalbum);
		albumButton.setOnClickListener(this);

		takePhotoButton = (Button) this.findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
	}

	public void startPick(int requestCode) {
		this.requestCode = requestCode;
		// A new picker is built on every call, so the request code from the latest call is the one
		// used.
		pickDialog = new PickLocalImageDialog(activity);
		pickDialog.setRequestCode(requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photoalbum:
			// pickDialog stays null until startPick has run.
			pickDialog.show();
			dismiss();
			break;
		case R.id.btn_back:
			dismiss();
			break;
		case R.id.btn_take_photo:
			// Passes the request code saved by startPick to DMGT.openIdCardCapture; if startPick
			// never ran, the code is the default 0.
			DMGT.openIdCardCapture(((CyvoZoBaseActivity) activity),
					requestCode);
			dismiss();
			break;
		// Clicks from any other view are ignored and leave the dialog open.
		default:
		}
	}
}
