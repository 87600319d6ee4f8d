package com.quavatro.cyvozo.common.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the crop screen: the picture is drawn under a fixed crop box in the middle of the
 * view, can be dragged, pinched, zoomed (zoomIn/zoomOut) and turned by quarter turns (setRoate),
 * and the part outside the box is dimmed. getCrop* give the box in this view's coordinates, which
 * the crop screen cuts out of its own snapshot.
 */
public class CropImageView extends ImageView {

    private static final float ZOOM_STEP = 1.25f;
    private static final float MAX_ZOOM = 4f;
    /** The box takes this share of the view's width. */
    private static final float BOX_WIDTH_RATIO = 0.8f;

    /** Fits the (rotated) bitmap in the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    private final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null);
    /** Height of the crop box over its width: 1 is a square. */
    private float sizeScale = 1f;
    private boolean needDash = true;
    private final Rect cropRect = new Rect();

    private final Paint outsidePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        outsidePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10f, 6f}, 0f));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Whether the crop box border is drawn dashed (true) or solid. */
    public void setNeedDash(boolean needDash) {
        this.needDash = needDash;
        borderPaint.setPathEffect(needDash ? new DashPathEffect(new float[]{10f, 6f}, 0f) : null);
        invalidate();
    }

    /** Sets the crop box's height over its width, e.g. 0.625 for a 16:10 box. */
    public void setSizeScale(float sizeScale) {
        if (sizeScale <= 0) {
            return;
        }
        this.sizeScale = sizeScale;
        computeCropRect(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Shows the bitmap fitted in the view at rotation 0; resetSupp drops the earlier zoom and pan.
     * A null bitmap clears the view.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        bitmapDisplayed.setBitmap(bitmap);
        bitmapDisplayed.setRotation(0);
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        resetBase();
    }

    /** Turns the picture by the given degrees (the crop screen uses -90 and 90). */
    public void setRoate(int degrees) {
        bitmapDisplayed.setRotation((bitmapDisplayed.getRotation() + degrees) % 360);
        suppMatrix.reset();
        resetBase();
    }

    /** Zooms in one step about the box's centre. */
    public void zoomIn() {
        zoomBy(ZOOM_STEP, cropRect.exactCenterX(), cropRect.exactCenterY());
    }

    /** Zooms out one step about the box's centre. */
    public void zoomOut() {
        zoomBy(1f / ZOOM_STEP, cropRect.exactCenterX(), cropRect.exactCenterY());
    }

    public int getCropLeft() {
        return cropRect.left;
    }

    public int getCropTop() {
        return cropRect.top;
    }

    public int getCropRight() {
        return cropRect.right;
    }

    public int getCropBottom() {
        return cropRect.bottom;
    }

    /** The user's zoom over the fitted size: 1 when fitted. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCropRect(w, h);
        resetBase();
    }

    private void computeCropRect(int width, int height) {
        if (width <= 0 || height <= 0) {
            cropRect.setEmpty();
            return;
        }
        int boxWidth = (int) (width * BOX_WIDTH_RATIO);
        int boxHeight = (int) (boxWidth * sizeScale);
        if (boxHeight > height) {
            boxHeight = height;
            boxWidth = (int) (boxHeight / sizeScale);
        }
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        cropRect.set(left, top, left + boxWidth, top + boxHeight);
    }

    /** Fits the rotated bitmap in the view, centred, and applies the user's matrix on top. */
    private void resetBase() {
        baseMatrix.reset();
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float w = bitmapDisplayed.getRotatedWidth();
            float h = bitmapDisplayed.getRotatedHeight();
            float scale = Math.min(viewWidth / w, viewHeight / h);
            baseMatrix.postConcat(bitmapDisplayed.getRotateMatrix());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
        float delta = target / scale;
        suppMatrix.postScale(delta, delta, focusX, focusY);
        applyMatrix();
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapDisplayed.getBitmap() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, cropRect.top, outsidePaint);
        canvas.drawRect(0, cropRect.bottom, width, height, outsidePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, outsidePaint);
        canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, outsidePaint);
        canvas.drawRect(new RectF(cropRect), borderPaint);
    }
}
