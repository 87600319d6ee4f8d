/*
 * Bottom dialog offering photo actions for an album: take a photo, pick a local image, delete the
 * current photo, or close. Every action dismisses the dialog afterward. The grid flag, fixed at
 * construction, hides the delete button and chooses which of two request codes the camera and the
 * picker use. Deletion itself is not done here; it is handed to the DeleteListener set through
 * setOnEventListener.
 */
package com.quavatro.cyvozo.business.user.album.widget;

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
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog;

public class AlbumEditDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private LinearLayout functionLayout;
    private View photoAlbumButton, takePhotoButton, deleteButton, centerButton;
    private boolean gridView;//是否为网格编辑模式，网格模式下隐藏删除按钮

    public AlbumEditDialog(@NonNull Context context, boolean isGridView) {
        super(context, R.style.BottomShowDialog);
        // The context must be an Activity; taking a photo further casts it to CyvoZoBaseActivity.
        activity = (Activity) context;
        setContentView(R.layout.album_edit_dialog_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // An empty ColorDrawable replaces the themed window background, so only the inflated
        // layout is drawn.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The outer layout listens for clicks too. A tap on it that misses the buttons dismisses
        // the dialog, in addition to cancel-on-touch-outside.
        functionLayout = (LinearLayout) findViewById(R.id.selectFunctionLayout);
        functionLayout.setOnClickListener(this);
        photoAlbumButton = findViewById(R.id.btn_photoalbum);
        photoAlbumButton.setOnClickListener(this);
        takePhotoButton = findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(this);
        centerButton = findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);

        this.gridView = isGridView;

        // Because delete is hidden in grid mode, onDelete can only come from a non-grid dialog.
        if (isGridView) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectFunctionLayout:
                dismiss();
                break;
            case R.id.btn_take_photo:
                // Grid mode uses request code 2040 and the other mode uses 2041. The photo-album
                // branch below uses the same pair, so whatever handles the result has to accept
                // both.
                if (gridView) {
                    UserViewHelper.takePhoto((CyvoZoBaseActivity) activity, 2040);
                } else {
                    UserViewHelper.takePhoto((CyvoZoBaseActivity) activity, 2041);
                }
                dismiss();
                break;
            case R.id.btn_photoalbum:
                // A new picker dialog is built on each tap, and this dialog dismisses right after
                // showing it.
                PickLocalImageDialog dialog = new PickLocalImageDialog(activity);
                if (gridView) {
                    dialog.setRequestCode(2040);
                } else {
                    dialog.setRequestCode(2041);
                }
                dialog.show();
                dismiss();
                break;
            case R.id.btn_center:
                dismiss();
                break;
            case R.id.btn_del:
                // Without a listener, the delete button only closes the dialog.
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    public interface DeleteListener {
        void onDelete();
    }

    /**
     * Stays null until setOnEventListener is called.
     */
    private DeleteListener deleteListener;

    public void setOnEventListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
