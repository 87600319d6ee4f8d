/*
 * Camera screen for photographing one side of an ID card and handing the saved image path back
 * through MessageDispatcher. onCreate first computes a centered capture rectangle from the screen
 * size, then binds the views and picks the front or back mask from the intent. The capture button
 * takes a picture; pictureCallback crops the rectangle out of the frame, turns it landscape, and
 * writes it to the cache directory, storing the path in capturedImagePath. Cancel and OK then read
 * that shared path to either retake or finish and dispatch it. Clicks pass through
 * VisitorChecker's around advice before onClickBody runs.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.IDCardCaptureView;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 拍摄身份证正反面界面
 */
public class IDCardCaptureActivity extends CyvoZoBaseActivity implements View.OnClickListener,View.OnTouchListener{
    /**
     * Built once in the static initializer, so it exists before any click reaches onClick.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * The capture rectangle is 70% of the screen width, and its height is 1.6 times that width.
     */
    private final float widthRatio = 0.7f;
    private final float heightRatio = 1.6f;
    private int captureWidth;
    private int captureHeight;
    private Point captureOrigin;
    private IDCardCaptureView cameraView;

    private ImageView captureButton;

    private TextView cancelButton;
    private TextView okButton;

    /**
     * Written by pictureCallback, cleared by cancel, and read by OK; it is null while no capture
     * has been saved.
     */
    private String capturedImagePath;

    // onClick 切面所用的连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("IDCardCaptureActivity.java", IDCardCaptureActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.commercial.gain.ui.IDCardCaptureActivity", "android.view.View", "v", "",
                        "void"), 149);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcardcapture);
        calculateCaptureRect();
        bindViews();
    }

    /**
     * Example: a 1080x1920 screen with 100 dp = 300 px gives captureWidth 756, captureHeight (int)
     * 1209.6 = 1209, x = (1080-756)/2 = 162 and y = (1920-300-1209)/2 = 205.
     */
    private void calculateCaptureRect() {
        int width = DensityUtils.getScreenSize(this).x;
        int height = DensityUtils.getScreenSize(this).y;

        // The 100 dp band is taken off the height before centering, so the rectangle sits centered
        // in the remaining height rather than the full screen.
        int unitHeight = DensityUtils.dp2px(this, 100.0F);
        captureWidth = (int) (width * widthRatio);
        captureHeight = (int) (captureWidth * heightRatio);

        int x = (width - captureWidth) / 2;
        int y = (height - unitHeight - captureHeight) / 2;

        captureOrigin = new Point(x, y);
    }

    private void bindViews() {
        cameraView = (IDCardCaptureView) findViewById(R.id.view_camera);
        ImageView maskView = (ImageView) findViewById(R.id.mask_idcard);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);

        // A missing extra defaults to 0x0000000f, which selects mask_idcard_f; any other value
        // selects mask_idcard_b.
        int maskType = getIntent().getIntExtra("masktype", 0x0000000f);
        maskView.setImageResource(maskType == 0x0000000f ? R.drawable.mask_idcard_f : R.drawable.mask_idcard_b);
        // Touches on the mask are used for tap-to-focus, handled in onTouch.
        maskView.setOnTouchListener(this);
        cancelButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Runs when the camera delivers a frame; it returns early and leaves capturedImagePath null if
     * the data, the decoded bitmap or the crop is null.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            OutputStream out = null;
            // Reset first so that an early return leaves no stale path from an earlier capture for
            // OK to dispatch.
            capturedImagePath = null;
            try {
                // Stopping the preview freezes the view on the shot until cancel calls
                // startPreview again.
                camera.stopPreview();
                if(data == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if(bitmap == null) {
                    return;
                }
                Bitmap capturedBitmap = null;
                // For a frame at least as wide as it is tall, the crop swaps the axes, taking
                // captureHeight by captureWidth from (captureOrigin.y, captureOrigin.x), so the
                // result is already landscape without rotating.
                if(bitmap.getWidth() >= bitmap.getHeight()) {
                    capturedBitmap = Bitmap.createBitmap(bitmap, captureOrigin.y, captureOrigin.x, captureHeight, captureWidth);
                } else {
                    // For a portrait frame, the screen rectangle is cropped as is and then
                    // rotated, and the original bitmap is recycled if that crop fails.
                    Bitmap tmp = Bitmap.createBitmap(bitmap, captureOrigin.x, captureOrigin.y, captureWidth, captureHeight);
                    if(tmp == null) {
                        bitmap.recycle();
                        return;
                    }
                    Matrix matrix = new Matrix();
                    // Rotating -90 degrees about the centre turns the tall crop into a landscape
                    // image; the intermediate bitmap is recycled once the rotated copy exists.
                    matrix.setRotate(-90, tmp.getWidth() / 2f, tmp.getHeight() / 2f);
                    capturedBitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                    tmp.recycle();
                }
                if(capturedBitmap == null) {
                    return;
                }

                // The millisecond timestamp gives each capture its own name in the cache
                // directory, and any file already at that path is deleted before writing.
                String portraitfileName = "t_bak" + System.currentTimeMillis() + ".png";
                File portraitFileDir = new File(StoragePaths.getCacheDirPath());
                if (!portraitFileDir.exists()) {
                    portraitFileDir.mkdirs();
                }
                File portraitFile = new File(StoragePaths.getCacheDirPath(), portraitfileName);
                capturedImagePath = portraitFile.getPath();
                if (portraitFile.exists()) {
                    portraitFile.delete();
                }
                out = new FileOutputStream(portraitFile);
                // Quality 100 keeps full detail; the bitmap is recycled only after the write, and
                // the finally block closes the stream on every path.
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                capturedBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    @Override
    public void onClick(final View v) {
        // The click is wrapped with its join point into a closure and passed to VisitorChecker's
        // aroundOnClick, which decides whether onClickBody runs.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker.aspectOf().aroundOnClick(
                new IdCardCaptureAroundClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    // 点击处理逻辑，由切面经闭包回调执行
    static final void onClickBody(IDCardCaptureActivity activity, View v, JoinPoint point) {
        // The three buttons toggle between two states: capture visible before a shot, and cancel
        // and OK visible after one.
        switch (v.getId()) {
            // Cancel with a saved image clears the path and restarts the preview so the user can
            // retake; with no image it closes the screen.
            case R.id.btn_cancel:
                activity.okButton.setVisibility(View.INVISIBLE);
                activity.cancelButton.setVisibility(View.INVISIBLE);
                activity.captureButton.setVisibility(View.VISIBLE);
                if(!StringUtils.isEmpty((CharSequence) activity.capturedImagePath)) {
                    activity.capturedImagePath = null;
                    activity.cameraView.startPreview();
                } else {
                    activity.finish();
                }
                break;
            // OK finishes the screen, then dispatches message 2097 carrying capturedImagePath,
            // which is null if the capture failed or no picture was taken yet.
            case R.id.btn_ok:
                activity.okButton.setVisibility(View.INVISIBLE);
                activity.cancelButton.setVisibility(View.INVISIBLE);
                activity.captureButton.setVisibility(View.VISIBLE);

                activity.finish();
                MessageDispatcher.getInstance().dispatch(2097, 0, 0, activity.capturedImagePath);
                break;
            // Hides capture and shows cancel and OK before the picture arrives; the actual save
            // happens asynchronously in pictureCallback.
            case R.id.btn_capture:
                activity.cancelButton.setVisibility(View.VISIBLE);
                activity.okButton.setVisibility(View.VISIBLE);
                activity.captureButton.setVisibility(View.INVISIBLE);
                activity.cameraView.takePicture(activity.pictureCallback);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift triggers focusing, at the touch point in the mask view's
        // coordinates.
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            Point clickPoint = new Point((int) event.getX(), (int) event.getY());
            cameraView.focusOnPoint(clickPoint);
        }
        // Returning true consumes every touch event on the mask view.
        return true;
    }
}
