/*
 * Dialog content view for cropping a picture, with subclasses supplying the picture through
 * loadContent. Every button click goes through onClick, which wraps this view, the clicked view
 * and a join point in a CropClickClosure and hands it to RoomVisitorAspect's around advice; the
 * closure's run calls the static handleClick. Zoom and rotate act on photoView, cancel dismisses
 * the dialog, and select runs saveCroppedImage, which snapshots the view, cuts out the crop
 * rectangle, writes it to storage and then calls finishCrop to deliver the path. setDialog and
 * initViews must run before any click, since the handlers use dialog and photoView.
 */
package com.quavatro.cyvozo.common.widget.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.cropimage.CropImageView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickImageState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CropBaseView extends CyvoZoBaseView implements android.view.View.OnClickListener {


    /**
     * The dialog hosting this view; cancel always dismisses it, while a save dismisses it unless
     * the current CropCallback reports isHandled() true.
     */
    protected Dialog dialog;
    protected CropImageView photoView;    //裁切图
    /**
     * Chooses the crop scale in setType and, in finishCrop, which channel receives the saved path.
     */
    private int type;
    protected Button zoomInButton;
    protected Button zoomOutButton;
    protected Button leftButton;
    protected Button rightButton;
    /**
     * Path of the most recent save, handed to the callback and to the type-specific dispatch in
     * finishCrop.
     */
    private String filePath;
    protected TextView cancelView;   //裁切取消
    protected TextView selectView;      //裁切完成

    public CropBaseView(Context context) {
        super(context);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Inflates the crop layout and wires its buttons; the dialog calls it before setContentView.
     */
    public void initViews() {
        setContentView(R.layout.crop);
        photoView = (CropImageView) findViewById(R.id.photo_show);
        photoView.setNeedDash(false);
        zoomInButton = (Button) findViewById(R.id.zoomin);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = (Button) findViewById(R.id.zoomout);
        zoomOutButton.setOnClickListener(this);
        leftButton = (Button) findViewById(com.quavatro.cyvozo.common.R.id.left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(com.quavatro.cyvozo.common.R.id.right);
        rightButton.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        selectView = (TextView) findViewById(R.id.tv_select);
        selectView.setText(ResourceUtils.getString(R.string.acco_main_tab_select));
        cancelView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    /**
     * Only 8 and 11 change the scale, to 0.58 and 0.625; any other type keeps photoView's current
     * scale but is still stored for finishCrop. For those two values photoView must already be
     * bound by initViews.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 8) {
            setCropImageSizeScale(0.58f);
        } else if (type == 11) {
            setCropImageSizeScale(0.625f);
        }
    }

    public void setCropImageSizeScale(float sizeScale) {
        this.photoView.setSizeScale(sizeScale);
    }

    /**
     * Loads the picture into the crop view; the subclasses read it from their source.
     */
    public void loadContent() {
    }


    /**
     * The crop dialog is dismissed at the end unless a CropCallback asks to keep it. Example: the
     * current view implements CropCallback and isHandled() returns true, so result becomes false;
     * the callback still gets the path, the type-specific message still goes out, the stacked pick
     * dialogs close, and only the crop dialog stays open.
     */
    private void finishCrop() {
        boolean result = true;
        if (PickImageState.activity != null) {
            CyvoZoBaseView baseView = PickImageState.activity.getCurrentView();
            // With no activity, or a current view that is not a CropCallback, result stays true.
            if (baseView instanceof CropCallback) {
                CropCallback callback = (CropCallback) baseView;
                result = !callback.isHandled();
                callback.onCropResult(dialog, filePath);
            }
        }

        // Types 3, 5 and 11 each send a dispatcher message with the path as payload, and type 10
        // posts a LocalImageFile on the default EventBus; the checks are independent, and any
        // other type sends nothing.
        if (type == 3) {
            MessageDispatcher.getInstance().dispatch(2070, 0, 0, filePath);
        }
        if (type == 5) {
            MessageDispatcher.getInstance().dispatch(2078, 0, 0, filePath);
        }
        if (type == 10) {
            EventBus.getDefault().post(new LocalImageFile(filePath));
        }
        if (type == 11) {
            MessageDispatcher.getInstance().dispatch(2097, 0, 0, filePath);
        }

        // Every dialog in the shared stack is dismissed, whatever the callback returned.
        if (PickImageState.dialogStack != null) {
            for (Dialog dialog : PickImageState.dialogStack) {
                dialog.dismiss();
            }
        }

        if (result) {
            this.dialog.dismiss();
        }
    }

    static {
        initJoinPoints();
    }

    /**
     * Runs via CropClickClosure after the aspect's advice. Zoom and rotate return at once; rotate
     * passes -90 for left and 90 for right, and postInvalidate queues a redraw so the new angle
     * shows. Cancel dismisses the dialog without saving, select saves and finishes, and any other
     * id falls through with no effect.
     */
    static final void handleClick(CropBaseView view, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.zoomout:
                view.photoView.zoomOut();
                return;
            case R.id.zoomin:
                view.photoView.zoomIn();
                return;
            case com.quavatro.cyvozo.common.R.id.left:
                view.photoView.setRoate(-90);
                view.photoView.postInvalidate();
                return;
            case com.quavatro.cyvozo.common.R.id.right:
                view.photoView.setRoate(90);
                view.photoView.postInvalidate();
                return;
            case R.id.tv_cancel: { //crop cancel
                view.dialog.dismiss();
                break;
            }
            case R.id.tv_select: {  //crop
                view.saveCroppedImage();
                break;
            }
        }
    }

    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Nothing here calls handleClick directly: the arguments are packed in the order
     * CropClickClosure.run reads them (state[0] this view, state[1] the clicked view, state[2] the
     * join point), and the closure goes to aroundOnClick, so whether and when the click is handled
     * depends on that advice.
     */
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, (Object) v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, v, joinPoint};
        aspect.aroundOnClick(new CropClickClosure(args).linkClosureAndJoinPoint(69648));
    }


    /**
     * Saves only what lies inside the crop rectangle; on any failure it shows a retry toast and
     * leaves the dialog open.
     */
    private void saveCroppedImage() {
        Bitmap bmp = null;
        try {
            // Turning the drawing cache off and on again discards a stale snapshot so
            // getDrawingCache renders the current state, and createBitmap copies it so the result
            // does not depend on the cache.
            this.setDrawingCacheEnabled(false);
            this.setDrawingCacheEnabled(true);
            bmp = Bitmap.createBitmap(this.getDrawingCache());
            // Cuts the crop bounds out of the copy. Example: left 40, top 100, right 440, bottom
            // 400 gives a 400 by 300 bitmap starting at (40, 100).
            bmp = Bitmap.createBitmap(bmp, photoView.getCropLeft(), photoView.getCropTop(), photoView.getCropRight() - photoView.getCropLeft(), photoView.getCropBottom() - photoView.getCropTop());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        if (null == bmp) {
            ToastUtils.show(ResourceUtils.getString(R.string.login_operfail_retry));
            return;
        }
        // The current time in milliseconds gives each save its own file name in the storage
        // directory.
        String fileName = "t_bak" + System.currentTimeMillis() + ".png";
        File dirFile = new File(StoragePaths.getStorageDir());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File f = new File(StoragePaths.getStorageDir(), fileName);
        // filePath is set before the write; finishCrop only runs if the write succeeds.
        this.filePath = f.getPath();
        // A leftover file with the same name is removed before writing.
        if (f.exists()) {
            f.delete();
        }
        try {
            OutputStream os = new FileOutputStream(f);
            // The bitmap is written as JPEG at quality 60.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.show(ResourceUtils.getString(R.string.login_operfail_retry));
            return;
        }
        finishCrop();
    }

    /**
     * Builds the static join point used by onClick; the static initializer runs it so onClickStaticPart is
     * set before any click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("CropBaseView.java", CropBaseView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.widget.crop.CropBaseView", "android.view.View", "v", "", "void"), 169);
    }
}
