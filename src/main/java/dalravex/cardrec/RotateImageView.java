/*
 * Draws a bitmap centered in the view, turned by rotateAngle about the view center, with a white
 * frame around it. It is scaled so the turned image's bounding box takes 90 percent of whichever
 * view dimension is tighter. setBitmap and setRotateAngle only store values and invalidate. Each
 * draw recomputes the bitmap's centered rectangle, its rotated bounding box and the scale from the
 * current size and angle.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RotateImageView extends View {

    /**
     * The last scale computed in draw, read through getScale.
     */
    private float scale;

    private RectF bitmapRect;

    private Bitmap bitmap;
    private Drawable bitmapDrawable;

    //the last angle we have rotated
    private int rotateAngle;
    private RectF rotatedRect;
    private Matrix rotateMatrix = new Matrix();
    private Paint borderPaint;
    private RectF rotatedBounds = new RectF();

    private Rect viewBounds;
    private Rect viewRect;

    private boolean bitmapSet;

    public RotateImageView(Context context) {
        super(context);
        initialize(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        viewBounds = new Rect();
        bitmapRect = new RectF();
        viewRect = new Rect();

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);

        rotatedRect = new RectF();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapSet = true;
        //每次当设置bitmap时, 让角度归0
        rotateAngle = 0;
        invalidate();
    }

    public void setRotateAngle(int angle) {
        rotateAngle = angle;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        prepareDrawable();
        if(bitmap != null) {
            //get view size
            viewRect.set(0, 0, getWidth(), getHeight());
            //算出图片在view中心旋转后的边界，再按view与旋转后边界的最小比值缩放，图片就能一直保持在view中，不会超过边界
            updateRotatedBounds();
            // 取最小值（填满则留白的一种）
            scale = 1;
            // Example: a 1000 by 800 view and a 600 by 400 bitmap at 90 degrees give bounds of 400
            // by 600. The ratios are 2.5 and about 1.33, so the scale is about 1.33 times 0.9, or
            // 1.2.
            float widthScale = (float)getWidth() / rotatedBounds.width();
            float heightScale = (float)getHeight() / rotatedBounds.height();
            float minScale = Math.min(widthScale, heightScale);
            scale = minScale * 0.9f;
            canvas.save();
            // Scaling and rotating about the canvas center, between save and restore, leaves the
            // canvas unchanged for anything drawn later.
            canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            //镶边
            canvas.drawRect(rotatedBounds, borderPaint);
            //让图片能在view上旋转
            canvas.rotate(rotateAngle, canvas.getWidth()/2, canvas.getHeight()/2);

            // Draw
            bitmapDrawable.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Places the bitmap at natural size centered in the view. The offset is negative when the
     * bitmap is larger than the view, and the canvas scale in draw then shrinks it to fit.
     */
    private void prepareDrawable() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        int right = left + width;
        int bottom = top + height;
        Log.i("ROTATEIMAGE", "getwidth:" + getWidth() + "getheight:" + getHeight() + "width:" + width + "height:" + height
                + "left:" +left + "top:" + top + "right:" + right + "bottom:" +bottom);
        new Rect(left, top, right, bottom);
        bitmapRect.set(left, top, right, bottom);
        bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setBounds(left, top, right, bottom);
    }

    /**
     * Maps the centered rectangle through the same rotation the canvas applies, giving the
     * axis-aligned box that holds the turned bitmap; its width and height drive the scale.
     */
    private void updateRotatedBounds() {
        rotatedBounds.set(bitmapRect);
        rotateMatrix.reset();
        int centerX = getWidth() >> 1;
        int centerY = getHeight() >> 1;
        rotateMatrix.postRotate(rotateAngle, centerX, centerY);
        rotateMatrix.mapRect(rotatedBounds);
    }

    /**
     * Turns rotatedRect in place about its own center by rotateAngle, so each call rotates the
     * stored rectangle again.
     */
    public RectF getImageNewRect() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle, rotatedRect.centerX(), rotatedRect.centerY());
        matrix.mapRect(rotatedRect);
        return rotatedRect;
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized int getRotateAngle() { return rotateAngle; }
}
