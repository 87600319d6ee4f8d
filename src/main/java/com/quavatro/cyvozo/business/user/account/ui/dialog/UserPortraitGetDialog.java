/*
 * Bottom dialog that shows the current user's portrait at full width, with actions to replace it
 * from the photo album or the camera. The constructor reads the current user and dismisses at once
 * if there is none. Otherwise it wires the buttons, sizes the portrait to a square and loads the
 * image. The album and camera actions both start with request code 2035 and then dismiss this
 * dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class UserPortraitGetDialog extends Dialog implements android.view.View.OnClickListener {

    private Button albumButton;
    private Button takePhotoButton;
    /**
     * Current user read in the constructor; null means the dialog closes before any view is wired.
     */
    private UserModel user = null;
    private Activity activity;
    private ImageView backButton;
    private com.facebook.drawee.view.SimpleDraweeView portraitView;

    public UserPortraitGetDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        // The context must be an Activity, and the camera action further casts it to
        // CyvoZoBaseActivity.
        activity = (Activity) context;
        setContentView(R.layout.user_portrait_get);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        // Only the height is forced to fill the screen; the width stays as the style sets it.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        user = UserManager.getInstance().getCurrentUser();
        // Dismissing here, before show, leaves every view field null, and no click listener is
        // ever set.
        if(user == null) {
        	this.dismiss();
        } else {
        	// The layout is inflated again here, so the views found below come from this second
        	// inflation.
        	setContentView(R.layout.user_portrait_get);
        	backButton = (ImageView) this.findViewById(R.id.btn_back);
        	backButton.setOnClickListener(this);
        	
        	portraitView = (SimpleDraweeView) this.findViewById(R.id.img_portrait);
        	
        	// Square portrait: both sides equal the screen width, so a 1080 px wide screen gives
        	// 1080 × 1080.
        	int screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        	portraitView.setOnClickListener(this);
        	RelativeLayout.LayoutParams portraitP = (RelativeLayout.LayoutParams) portraitView.getLayoutParams();
        	portraitP.width = screenWidth;
        	portraitP.height = screenWidth;
        	portraitView.setLayoutParams(portraitP);
        	
        	albumButton = (Button) this.findViewById(R.id.btn_photoalbum);
        	albumButton.setOnClickListener(this);
            takePhotoButton = (Button) this.findViewById(R.id.btn_take_photo);
            takePhotoButton.setOnClickListener(this);
            // A local resource image is set first, then loadPortrait requests the user's portrait
            // URL.
            portraitView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2131231502"));
            loadPortrait(user.getPortrait());
        }
	}
    
    private void loadPortrait(String url) {
        // The raw portrait URL is first rewritten by ImageUrlBuilder into its default scaled form,
        // then shown using the default cache.
        String PortraitString = ImageUrlBuilder.buildDefaultScaleUrl(url);
        ImageLoader.displayImage(portraitView, PortraitString, ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            	this.dismiss();
            	break;
            case R.id.btn_photoalbum:
            	// The picker dialog is created on the same activity and shown before this dialog
            	// closes.
            	PickLocalImageDialog pickDialog = new PickLocalImageDialog(activity);
				pickDialog.setRequestCode(2035);
				pickDialog.show();
                this.dismiss();
                break;
            case R.id.btn_take_photo:
            	UserViewHelper.startCameraForUserInfo((CyvoZoBaseActivity) activity, 2035);
                this.dismiss();
                break;
             // Tapping the enlarged portrait also closes the dialog.
             case R.id.img_portrait:
            	 this.dismiss();
            	 break;
        }
    }
}
