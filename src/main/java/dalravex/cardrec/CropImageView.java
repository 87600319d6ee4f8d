/*
 * Shows a bitmap centred and rotated in the view, fits it to about 90% of the view, and overlays a
 * four-corner crop shape that the user drags one corner at a time. The caller passes in the image
 * and vertex values through setImage or setVertexData. On the next draw those values are scaled
 * into screen units and kept in mDrawableFloat, which touch handling then edits in place. Each
 * draw recomputes the image rectangle, its rotated bounding box wrapRect, the fit scale, and the
 * four on-screen corner points. onTouchEvent and getTouchEdge use those points to hit-test and to
 * reject moves that would fold the shape or bring corners too close. While a corner is dragged, a
 * circular inset at the top left or top right redraws the image centred on that corner.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Corner points exist only after a draw with rotated set, and touch handling reads them along with
 * the listener. So setImage, setCropListener and a first draw must all come before the user
 * touches the view.
 */
public class CropImageView extends View {

    /**
     * Fit scale used when vertexData was last copied into mDrawableFloat. Dividing an entry of
     * mDrawableFloat by it gives the value back in vertexData units, even if scale has changed
     * since then, for example after a rotation.
     */
    private float lastScale;

    public float getLastScale() {
        return lastScale;
    }

    /**
     * Returns the live array, not a copy, in screen pixels. Even indices are offsets down from
     * wrapRect.top and odd indices are offsets left from wrapRect.right, paired in the order
     * top-left, top-right, bottom-left, bottom-right. Drags edit this same array.
     */
    public double[] getmDrawableFloat() {
        return mDrawableFloat;
    }

    /**
     * Values are in the unscaled image layout space. The flag makes the next draw copy them and
     * multiply by the fit scale, replacing any dragged positions; at least eight entries are read.
     */
    public void setVertexData(double[] vertexData) {
        this.vertexData = vertexData;
        vertexIsChanged = true;
        invalidate();
    }

    /**
     * Set by setImage and setVertexData and cleared by updateCropPoints once vertexData has been
     * converted. While it is false, draws leave the edited mDrawableFloat untouched.
     */
    private boolean vertexIsChanged;
    private double[] vertexData;

    /**
     * Unlike setVertexData, the array is stored as is with no scaling, so it must already use the
     * screen-pixel layout described at getmDrawableFloat. A pending vertexData conversion on the
     * next draw still overwrites it.
     */
    public void setmDrawableFloat(double[] mDrawableFloat) {
        this.mDrawableFloat = mDrawableFloat;
    }

    /**
     * Drawn over the image on each draw with rotated set, after updateCropPoints has handed it the
     * scaled wrapRect and mDrawableFloat.
     */
    protected FloatDrawable floatDrawable;
    // 裁剪顶点坐标(左-上、右-上、左-下、右-下)
    private double[] mDrawableFloat;

    /**
     * When false, draw skips updateCropPoints and the corner refresh. wrapRect then stays in
     * unscaled layout coordinates and the corner points keep their previous values.
     */
    private boolean rotated = true;  //旋转

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }


    /**
     * 顶点之间的最小距离（以方便修改拖动四边行状的形状）
     */
    private int minDistance =60;


    /**
     * 触摸的半径
     */
    private int touchRadius = 50;

    /**
     * All three constructors run initialize, so the paint, overlay drawable and magnifier path
     * exist however the view is created.
     */
    public CropImageView(Context context) {
        super(context);
        initialize(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private boolean initialized = true;

    private RectF imageRect;

    private Paint paint;

    /**
     * Receives onCropRectChanged with the laid-out image rectangle on every draw, so it must be
     * set through setImage whenever bitmap is non-null.
     */
    private EditActivity activity;
    private Bitmap bitmap;


    /**
     * In degrees, as both canvas.rotate and Matrix.postRotate take it, and always applied about
     * the centre.
     */
    private int rotateAngle;

    // 当前缩放比
    private float scale;


    /*
    * 以下是四边形的四个顶点。角点，用于裁剪图片的区域
    * */
    private Point cornerTopLeft;
    /**
     * Each corner is rebuilt on every draw with rotated set, as (wrapRect.right minus the odd
     * entry, wrapRect.top plus the even entry). Each stays null until that first draw.
     */
    private Point cornerTopRight;
    private Point cornerBottomLeft;
    private Point cornerBottomRight;

    /**
     * Integer position of the latest down or move. Drags use it for the boundary tests, and the
     * magnifier combines it with offsetX and offsetY to find its centre.
     */
    private int touchX;
    private int touchY;


    /**
     * 顶点操作类型
     */
    private final int edgeTopLeftCorner = 1;
    private final int edgeTopRightCorner = 2;
    private final int edgeBottomLeftCorner = 3;
    private final int edgeBottomRightCorner = 4;
    private final int edgeInside = 5;
    private final int edgeCenter = 6;
    private final int edgeNone = 7;
    private final int edgeOutsideLeft = 8;
    private final int edgeOutsideRight = 9;
    private final int edgeOutsideTop = 10;
    private final int edgeOutsideBottom = 11;
    private final int edgeOutsideTopLeft = 12;
    private final int edgeOutsideTopRight = 13;
    private final int edgeOutsideBottomLeft = 14;
    private final int edgeOutsideBottomRight = 15;

    /**
     * Screen position of the grabbed corner minus the finger position, recomputed on down and on
     * each move, so touch plus offset is the corner the magnifier centres on. A finger at x 300
     * holding a corner drawn at x 310 gives offsetX 10.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Set on ACTION_DOWN by getTouchEdge and reset to edgeNone on ACTION_POINTER_UP. Only the four
     * corner values make moves edit vertices.
     */
    public int currentEdge = edgeNone;
    /**
     * Previous single-pointer position. Move deltas are measured from it, and it is reset when the
     * gesture drops from several pointers to one so the next delta starts from the remaining
     * finger.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Positions of the first two pointers, captured when a second finger lands and zeroed when the
     * gesture returns to one pointer.
     */
    private float firstPointerX = 0;
    private float firstPointerY = 0;
    private float secondPointerX = 0;
    private float secondPointerY = 0;
    // 触摸状态
    private final int touchStateIdle = 1;
    private final int touchStatePointerDown = 2;
    private final int touchStateMultiMove = 3;
    /**
     * Any event with exactly one pointer sets this back to idle, and moves edit vertices only
     * while it is idle. Events with two or more pointers advance it from idle to pointer-down to
     * multi-move.
     */
    private int touchState = touchStateIdle;

    /**
     * Shared scratch matrix, reset before each use by applyRotation and updateCropPoints.
     */
    private Matrix matrix = new Matrix();

    /**
     * Bounding box of the image after rotation. It is rebuilt from imageRect on each draw, then
     * scaled about the view centre in updateCropPoints, so after a draw with rotated set it is in
     * the same screen pixels as touch events.
     */
    private RectF wrapRect = new RectF();
    private RectF tempRect = new RectF();

    private void initialize(Context context) {
        imageRect = new RectF();
        paint = new Paint();
        // The paint keeps the default fill style, so this width has no effect on the wrapRect fill
        // in draw.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        this.floatDrawable = new FloatDrawable(context);

        // The magnifier frame is looked up by resource name through ResourceLookup, using the
        // package name obtained from RecCardManager.
        String mPackageName = RecCardManager.getInstance().getPackageName();

        int magnifier = ResourceLookup.getIdentifier(mPackageName, "drawable", "magnifier");
        magnifierDrawable = getResources().getDrawable(magnifier);

        // A circle of radius magnifierRadius centred at (radius, radius), so once the canvas is
        // translated to magnifierOrigin it fills the square of side 2 * radius that starts there.
        // With 120 this is a 240-pixel circle.
        magnifierPath.addCircle(magnifierRadius,magnifierRadius,magnifierRadius, Path.Direction.CW);
    }

    /**
     * Sets everything draw needs. The vertex flag makes the next draw scale vertexData into
     * mDrawableFloat using the fit scale of the new bitmap.
     */
    public void setImage(EditActivity activity, Bitmap bitmap, double[] vertexData) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.vertexData = vertexData;
        vertexIsChanged = true;
        invalidate();
    }

    /**
     * 设置旋转角度
     */
    public void setRotateAngle(int rotateAngle) {
        // Only the angle changes here. The next draw recomputes wrapRect and the fit scale, but
        // mDrawableFloat keeps its earlier screen values until vertex data is set again.
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /**
     * Overrides draw rather than onDraw and redoes layout, rotation, fit scale, overlay and corner
     * points on every frame. Until a bitmap is set, only the default view content is drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap == null) {
            return;
        }

        // 布局原图
        layoutImage();

        // Must follow layoutImage, because it builds wrapRect from the imageRect that layoutImage
        // has just set.
        applyRotation();

        // 以屏幕宽高，计算缩定比例
        scale = 1;
        // Take a 1080 by 1920 view and a 1000 by 2000 wrapRect. scaleX is 1.08 and scaleY 0.96, so
        // the smaller 0.96 keeps the whole box visible, and the margin step below turns it into
        // 0.864.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float w = wrapRect.width();
        float h = wrapRect.height();

        float scaleX = viewWidth / w;
        float scaleY = viewHeight / h;

        scale = Math.min(scaleX, scaleY);

        // 进一步缩放，以使留有足够空白
        scale *= 0.9f;


        // zoom bitmap and draw bitmap
        canvas.save();
        // Pivots at the canvas centre. updateCropPoints applies the same factor about the view
        // centre to wrapRect so the overlay follows this drawing.
        canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        // With the default fill style this fills the rotated bounds in white behind the bitmap. It
        // is drawn before the rotation, so it stays axis-aligned.
        canvas.drawRect(wrapRect, paint);
        // The bitmap goes into the unrotated imageRect while the canvas is rotated about its
        // centre, so it appears inside wrapRect.
        canvas.rotate(rotateAngle, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.restore();


        if (rotated) {
            Log.i("WRAP", "cropwrapleft:" + wrapRect.left + "cropwrapright:" + wrapRect.right + "cropwraptop:" + wrapRect.top + "cropwrapbottom:" + wrapRect.bottom);


            // Must run before the corner points below, since it scales wrapRect into screen units
            // and may refresh mDrawableFloat.
            updateCropPoints();

            // zoom crop rect
            floatDrawable.draw(canvas);
            // With wrapRect.right at 900, wrapRect.top at 200, and entries 0 and 1 at 50 and 700,
            // the top-left corner lands at (200, 250).
            cornerTopLeft = new Point((int) (wrapRect.right-mDrawableFloat[1]), (int)(wrapRect.top+mDrawableFloat[0]) );
            cornerTopRight = new Point((int)(				wrapRect.right-mDrawableFloat[3]), (int)(wrapRect.top+mDrawableFloat[2]) );
            cornerBottomLeft = new Point((int)(			    wrapRect.right-mDrawableFloat[5]), (int)(wrapRect.top+mDrawableFloat[4]) );
            cornerBottomRight = new Point((int)(			wrapRect.right-mDrawableFloat[7]), (int)(wrapRect.top+mDrawableFloat[6]) );
        }

        if(magnifying) {
            canvas.save();
            double[] tempPoints = {mDrawableFloat[0], mDrawableFloat[1], mDrawableFloat[2], mDrawableFloat[3], mDrawableFloat[4], mDrawableFloat[5], mDrawableFloat[6], mDrawableFloat[7]};

            //切换放大镜
            if (magnifierOnLeft) {
                magnifierOrigin = new Point(0, 0);
            } else {
                magnifierOrigin = new Point(getWidth() - magnifierRadius * 2, 0);
            }
            canvas.translate(magnifierOrigin.x, magnifierOrigin.y);
            // Clipping comes after the translate, so the circle path, defined from the origin,
            // lands at magnifierOrigin.
            canvas.clipPath(magnifierPath);

            Log.i("zoomPoint", "tlx:" + cornerTopLeft.x + "tly:" + cornerTopLeft.y + "CURRNTEX:" + touchX + "currenty:" + touchY + "offsetx:" + offsetX + "offsety:" + offsetY);
            // Shifts the image so the screen point (touchX + offsetX, touchY + offsetY), which is
            // the dragged corner, appears at the circle centre. The scale and rotation that follow
            // repeat the main draw, so the inset shows the image at the same size, only moved.
            canvas.translate(magnifierRadius - touchX - offsetX, magnifierRadius - touchY - offsetY);
            canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            canvas.rotate(rotateAngle, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Restoring before drawing the frame leaves the frame outside the clip, so the 6
            // pixels it extends past the diameter are not cut off.
            canvas.restore();
            magnifierDrawable.setBounds(magnifierOrigin.x, magnifierOrigin.y, magnifierOrigin.x + magnifierRadius*2+6, magnifierOrigin.y + magnifierRadius*2+6);
            magnifierDrawable.draw(canvas);
        }
    }

    /**
     * Scales wrapRect in place. This does not build up across frames, because applyRotation
     * rebuilds wrapRect from imageRect before every call.
     */
    private void updateCropPoints() {

        matrix.reset();
        int px = getWidth() >> 1;
        int py = getHeight() >> 1;
        matrix.postScale(scale, scale, px, py);

        matrix.mapRect(wrapRect);
        if (vertexIsChanged) {
            // vertexData is copied rather than scaled in place, so the caller's array keeps its
            // unscaled values and can be applied again later.
            mDrawableFloat = new double[]{
                    vertexData[0], vertexData[1], vertexData[2], vertexData[3], vertexData[4],
                    vertexData[5], vertexData[6], vertexData[7]
            };

            // A vertex value of 500 with a fit scale of 0.864 becomes 432 screen pixels.
            mDrawableFloat[0] *= scale;
            mDrawableFloat[1] *= scale;
            mDrawableFloat[2] *= scale;
            mDrawableFloat[3] *= scale;
            mDrawableFloat[4] *= scale;
            mDrawableFloat[5] *= scale;
            mDrawableFloat[6] *= scale;
            mDrawableFloat[7] *= scale;
            lastScale = scale;
            vertexIsChanged = false;
        }

        floatDrawable.setCropRect(wrapRect);
        floatDrawable.setVertexData(mDrawableFloat);
    }


    /**
     * 在 View 中布局图片
     */
    private void layoutImage() {
        // Centres the bitmap at its natural pixel size. A 2000 by 1000 bitmap in a 1080 by 1920
        // view gets left -460, top 460, right 1540, bottom 1460, overflowing sideways until draw
        // scales it down. Odd differences round toward zero.
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int l = (viewWidth - imageWidth) / 2;
        int t = (viewHeight - imageHeight) / 2;
        int r = l + imageWidth;
        int b = t + imageHeight;

        imageRect.set(l, t, r, b);
        // Called on every draw, not only when the layout changes, so the activity receives this
        // unscaled rectangle again each frame.
        activity.onCropRectChanged(imageRect);
    }

    /**
     * 旋转变换
     */
    private void applyRotation() {
        // imageRect is centred on the view, so rotating about the view centre keeps the box
        // centred. For the 2000 by 1000 example turned 90 degrees, wrapRect becomes left 40, top
        // -40, right 1040, bottom 1960.
        wrapRect.set(imageRect);

        matrix.reset();
        int px = getWidth() >> 1;
        int py = getHeight() >> 1;
        matrix.postRotate(rotateAngle, px, py);

        // mapRect yields the axis-aligned bounds of the rotated rectangle. For angles that are not
        // multiples of 90, wrapRect is therefore larger than the image itself.
        matrix.mapRect(wrapRect);
    }

    /**
     * Last fit scale computed by draw.
     */
    public synchronized float getScale() {
        return scale;
    }

    public synchronized int getRotateAngle() {
        return rotateAngle;
    }


    /**
     * Turned on when a corner is grabbed or a drag step is fully accepted. It is turned off on
     * ACTION_UP, on any partly rejected step, and on touches away from corners; draw shows the
     * inset only while it is set.
     */
    private boolean magnifying = false;

    private Drawable magnifierDrawable;

    /**
     * magnifier radius
     */
    private int magnifierRadius = 120;

    /**
     * Whether the magnifier is shown attached the left corner
     */
    private boolean magnifierOnLeft = true;

    /**
     *  The left corner of magnifier
     */
    private Point magnifierOrigin = new Point(0,0);

    /**
     * magnifier circle clip path
     */
    private Path magnifierPath = new Path();


    /**
     * Returns true for every event so the view keeps receiving the whole gesture. It invalidates
     * each time so draw rebuilds the corner points from the edited array.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            if (touchState == touchStateIdle) {
                touchState = touchStatePointerDown;
                firstPointerX = event.getX(0);
                firstPointerY = event.getY(0);
                secondPointerX = event.getX(1);
                secondPointerY = event.getY(1);
            } else if (touchState == touchStatePointerDown) {
                touchState = touchStateMultiMove;
            }
        } else {
            // On the way back to one finger, lastTouch moves to the remaining finger so its next
            // delta does not include the jump between fingers.
            if (touchState == touchStatePointerDown || touchState == touchStateMultiMove) {
                firstPointerX = 0;
                firstPointerY = 0;
                secondPointerX = 0;
                secondPointerY = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
            touchState = touchStateIdle;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断点击那个顶点
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // Hit-testing uses the corner screen positions from the last draw.
                currentEdge = getTouchEdge((int) lastTouchX, (int) lastTouchY);
                switch (currentEdge) {
                    case edgeTopLeftCorner:
                        // The grabbed corner's screen position minus the finger's, built the same
                        // way draw builds the corner points.
                        offsetX = (int) wrapRect.right - (int) mDrawableFloat[1] - (int) lastTouchX;
                        offsetY = (int) wrapRect.top + (int) (mDrawableFloat[0] - lastTouchY);
                        magnifying = true;
                        magnifierOnLeft = true;
                        break;
                    case edgeTopRightCorner:
                        offsetX = (int) wrapRect.right - (int) mDrawableFloat[3] - (int) lastTouchX;
                        offsetY = (int) wrapRect.top + (int) (mDrawableFloat[2] - lastTouchY);
                        magnifying = true;
                        magnifierOnLeft = true;
                        break;
                    case edgeBottomLeftCorner:
                        offsetX = (int) wrapRect.right - (int) mDrawableFloat[5] - (int) lastTouchX;
                        offsetY = (int) wrapRect.top + (int) (mDrawableFloat[4] - lastTouchY);
                        magnifying = true;
                        // Grabbing the bottom-left corner puts the magnifier on the right; each of
                        // the other three corners puts it on the left.
                        magnifierOnLeft = false;
                        break;
                    case edgeBottomRightCorner:
                        offsetX = (int) wrapRect.right - (int) mDrawableFloat[7] - (int) lastTouchX;
                        offsetY = (int) wrapRect.top + (int) (mDrawableFloat[6] - lastTouchY);
                        magnifying = true;
                        magnifierOnLeft = true;
                        break;
                    // Every non-corner result hides the magnifier and, because moves act only on
                    // corner values, leaves the shape unchanged during the drag.
                    case edgeInside:
                        magnifying = false;
                        break;
                    case edgeCenter:
                        magnifying = false;
                        break;
                    case edgeNone:
                        magnifying = false;
                        break;
                    case edgeOutsideLeft:
                        magnifying = false;
                        break;
                    case edgeOutsideRight:
                        magnifying = false;
                        break;
                    case edgeOutsideTop:
                        magnifying = false;
                        break;
                    case edgeOutsideBottom:
                        magnifying = false;
                        break;
                    case edgeOutsideTopLeft:
                        magnifying = false;
                        break;
                    case edgeOutsideTopRight:
                        magnifying = false;
                        break;
                    case edgeOutsideBottomLeft:
                        magnifying = false;
                        break;
                    case edgeOutsideBottomRight:
                        magnifying = false;
                        break;

                }
                Log.v("currentEdge：" + currentEdge, "-------");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("offset", "up is execute");
                // Lifting the last finger hides the magnifier. currentEdge is kept until the next
                // ACTION_DOWN replaces it.
                magnifying = false;


                break;
            case MotionEvent.ACTION_MOVE:

                // Only single-pointer moves edit vertices. Two-finger moves skip straight to the
                // listener call below and leave the shape as it is.
                if (touchState == touchStateIdle) {
                    Log.i("offset", "move is execute");
                    // 单点拖动：调整裁剪顶点
                    int moveX = (int) (event.getX() - lastTouchX);
                    int moveY = (int) (event.getY() - lastTouchY);

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    // A zero-pixel step skips all checks but has already refreshed touchX and
                    // touchY for the magnifier.
                    if (moveX != 0 || moveY != 0) {

                        switch (currentEdge) {
                            case edgeTopLeftCorner:
                                //判断移动的顶点是否超过边界，或者是否超过对角线;
                                double lX = (wrapRect.right - mDrawableFloat[1] + moveX);
                                double lY = (wrapRect.top + mDrawableFloat[0] + moveY);
                                offsetX = (int) wrapRect.right - (int) mDrawableFloat[1] - (int) lastTouchX;
                                offsetY = (int) wrapRect.top + (int) (mDrawableFloat[0] - lastTouchY);
                                //判断点是否在为边线上。
                                boolean lIsInLineBC = false;
                                // The sign of the cross product (B - A) x (P - A) tells which side
                                // of line A to B the candidate P is on. With y growing downward,
                                // bottom-left (100, 500), top-right (500, 100) and candidate (100,
                                // 100) give 400 * -400 - (-400) * 0 = -160000, which passes.
                                // Candidate (500, 500) gives +160000 and is rejected for crossing
                                // that diagonal.
                                if ((cornerTopRight.x - cornerBottomLeft.x) * (lY - cornerBottomLeft.y) - (cornerTopRight.y - cornerBottomLeft.y) * (lX - cornerBottomLeft.x) < 0) {
                                    lIsInLineBC = true;
                                }

                                boolean lIsInLineAC = false;
                                // The same test against the lines bottom-left to bottom-right and
                                // bottom-right to top-right expects the sign that an axis-aligned
                                // square's top-left corner would give.
                                if ((cornerBottomRight.x - cornerBottomLeft.x) * (lY - cornerBottomLeft.y) - (cornerBottomRight.y - cornerBottomLeft.y) * (lX - cornerBottomLeft.x) < 0) {
                                    lIsInLineAC = true;
                                }
                                boolean lIsInLineAB = false;
                                if ((cornerTopRight.x - cornerBottomRight.x) * (lY - cornerBottomRight.y) - (cornerTopRight.y - cornerBottomRight.y) * (lX - cornerBottomRight.x) < 0) {
                                    lIsInLineAB = true;
                                }
                                // The candidate must also be more than minDistance (60 pixels)
                                // from each of the other three corners. A candidate 50 pixels from
                                // the top-right corner rejects the whole step.
                                double dlTR = Math.sqrt((lX - cornerTopRight.x) * (lX - cornerTopRight.x) + (lY - cornerTopRight.y) * (lY - cornerTopRight.y));
                                double dlBL = Math.sqrt((lX - cornerBottomLeft.x) * (lX - cornerBottomLeft.x) + (lY - cornerBottomLeft.y) * (lY - cornerBottomLeft.y));
                                double dlBR = Math.sqrt((lX - cornerBottomRight.x) * (lX - cornerBottomRight.x) + (lY - cornerBottomRight.y) * (lY - cornerBottomRight.y));
                                boolean lIsInduceDistance = true;
                                if (dlTR > minDistance && dlBL > minDistance && dlBR > minDistance) {
                                    lIsInduceDistance = true;
                                } else {
                                    lIsInduceDistance = false;
                                }
                                boolean lIsInTopLeftBoundsX = false;
                                // The horizontal and vertical parts are applied separately. Both
                                // need every geometric test, but the x part also needs the finger
                                // inside wrapRect horizontally and the y part needs it inside
                                // vertically. So a finger sliding past the left edge can still
                                // move the corner up or down.
                                if ((touchX >= wrapRect.left) &&
                                        (touchX <= wrapRect.right) && lIsInLineBC && lIsInLineAC && lIsInLineAB && lIsInduceDistance) {
                                    // x is stored as a distance from wrapRect.right, so moving
                                    // right by moveX makes the entry smaller. y is an offset from
                                    // the top, so it grows by moveY.
                                    mDrawableFloat[1] -= moveX;

                                    lIsInTopLeftBoundsX = true;
                                } else {
                                    mDrawableFloat[1] -= 0;
                                    lIsInTopLeftBoundsX = false;
                                }
                                boolean lIsInTopLeftBoundsY = false;
                                if ((touchY >= wrapRect.top) && (touchY <= wrapRect.bottom) && lIsInLineBC && lIsInLineAC && lIsInLineAB && lIsInduceDistance) {
                                    mDrawableFloat[0] += moveY;
                                    lIsInTopLeftBoundsY = true;
                                } else {
                                    mDrawableFloat[0] += 0;
                                    lIsInTopLeftBoundsY = false;
                                }
                                // The magnifier stays on only when both parts of the step were
                                // accepted.
                                if (lIsInTopLeftBoundsX && lIsInTopLeftBoundsY) {
                                    magnifying = true;
                                } else {
                                    magnifying = false;
                                }
                                magnifierOnLeft = true;
                                break;
                            case edgeTopRightCorner:
                                // The top-right corner follows the same scheme on entries 2 and 3.
                                // It checks its side of the lines bottom-right to top-left,
                                // bottom-left to bottom-right and bottom-left to top-left, with
                                // the expected sign chosen for each line.
                                double rX = (wrapRect.right - mDrawableFloat[3] + moveX);
                                double rY = (wrapRect.top + mDrawableFloat[2] + moveY);
                                offsetX = (int) wrapRect.right - (int) mDrawableFloat[3] - (int) lastTouchX;
                                offsetY = (int) wrapRect.top + (int) (mDrawableFloat[2] - lastTouchY);
                                boolean rIsInLineBD = false;
                                if ((cornerTopLeft.x - cornerBottomRight.x) * (rY - cornerBottomRight.y) - (cornerTopLeft.y - cornerBottomRight.y) * (rX - cornerBottomRight.x) > 0) {
                                    rIsInLineBD = true;
                                }
                                boolean rIsInLineAC = false;
                                if ((cornerBottomRight.x - cornerBottomLeft.x) * (rY - cornerBottomLeft.y) - (cornerBottomRight.y - cornerBottomLeft.y) * (rX - cornerBottomLeft.x) < 0) {
                                    rIsInLineAC = true;
                                }
                                boolean rIsInLineBC = false;
                                if ((cornerTopLeft.x - cornerBottomLeft.x) * (rY - cornerBottomLeft.y) - (cornerTopLeft.y - cornerBottomLeft.y) * (rX - cornerBottomLeft.x) > 0) {
                                    rIsInLineBC = true;
                                }
                                double drTL = Math.sqrt((rX - cornerTopLeft.x) * (rX - cornerTopLeft.x) + (rY - cornerTopLeft.y) * (rY - cornerTopLeft.y));
                                double drBL = Math.sqrt((rX - cornerBottomLeft.x) * (rX - cornerBottomLeft.x) + (rY - cornerBottomLeft.y) * (rY - cornerBottomLeft.y));
                                double drBR = Math.sqrt((rX - cornerBottomRight.x) * (rX - cornerBottomRight.x) + (rY - cornerBottomRight.y) * (rY - cornerBottomRight.y));
                                boolean rIsInduceDistance = true;
                                if (drTL > minDistance && drBL > minDistance && drBR > minDistance) {
                                    rIsInduceDistance = true;
                                } else {
                                    rIsInduceDistance = false;
                                }
                                boolean rIsInTopLeftBoundsX = false;
                                if ((touchX <= wrapRect.right) &&
                                        (touchX >= wrapRect.left) && rIsInLineBD && rIsInLineAC && rIsInLineBC && rIsInduceDistance) {
                                    mDrawableFloat[3] -= moveX;
                                    rIsInTopLeftBoundsX = true;
                                } else {
                                    mDrawableFloat[3] -= 0;
                                    rIsInTopLeftBoundsX = false;
                                }
                                boolean rIsInTopLeftBoundsY = false;
                                if ((touchY <= wrapRect.bottom) && (touchY >= wrapRect.top) && rIsInLineBD && rIsInLineAC && rIsInLineBC && rIsInduceDistance) {
                                    mDrawableFloat[2] += moveY;
                                    rIsInTopLeftBoundsY = true;
                                } else {
                                    mDrawableFloat[2] += 0;
                                    rIsInTopLeftBoundsY = false;
                                }
                                if (rIsInTopLeftBoundsX && rIsInTopLeftBoundsY) {
                                    magnifying = true;
                                } else {
                                    magnifying = false;
                                }
                                magnifierOnLeft = true;
                                break;
                            case edgeBottomLeftCorner:
                                // The bottom-left corner follows the same scheme on entries 4 and
                                // 5. It checks against the lines bottom-right to top-left,
                                // bottom-right to top-right and top-left to top-right, and stays
                                // more than minDistance from the other three corners.
                                double bX = (wrapRect.right - mDrawableFloat[5] + moveX);
                                double bY = (wrapRect.top + mDrawableFloat[4] + moveY);
                                offsetX = (int) wrapRect.right - (int) mDrawableFloat[5] - (int) lastTouchX;
                                offsetY = (int) wrapRect.top + (int) (mDrawableFloat[4] - lastTouchY);
                                boolean bIsInLineAD = false;
                                if ((cornerTopLeft.x - cornerBottomRight.x) * (bY - cornerBottomRight.y) - (cornerTopLeft.y - cornerBottomRight.y) * (bX - cornerBottomRight.x) < 0) {
                                    bIsInLineAD = true;
                                }
                                boolean bIsInLineDC = false;
                                if ((cornerTopRight.x - cornerBottomRight.x) * (bY - cornerBottomRight.y) - (cornerTopRight.y - cornerBottomRight.y) * (bX - cornerBottomRight.x) < 0) {
                                    bIsInLineDC = true;
                                }
                                boolean bIsInLineAB = false;
                                if ((cornerTopRight.x - cornerTopLeft.x) * (bY - cornerTopLeft.y) - (cornerTopRight.y - cornerTopLeft.y) * (bX - cornerTopLeft.x) > 0) {
                                    bIsInLineAB = true;
                                }
                                double dbTL = Math.sqrt((bX - cornerTopLeft.x) * (bX - cornerTopLeft.x) + (bY - cornerTopLeft.y) * (bY - cornerTopLeft.y));
                                double dbTR = Math.sqrt((bX - cornerTopRight.x) * (bX - cornerTopRight.x) + (bY - cornerTopRight.y) * (bY - cornerTopRight.y));
                                double dbBR = Math.sqrt((bX - cornerBottomRight.x) * (bX - cornerBottomRight.x) + (bY - cornerBottomRight.y) * (bY - cornerBottomRight.y));
                                boolean bIsInduceDistance = true;
                                if (dbTL > minDistance && dbTR > minDistance && dbBR > minDistance) {
                                    bIsInduceDistance = true;
                                } else {
                                    bIsInduceDistance = false;
                                }
                                boolean bIsInTopLeftBoundsX = false;
                                if ((touchX <= wrapRect.right) &&
                                        (touchX >= wrapRect.left) && bIsInLineAD && bIsInLineDC && bIsInLineAB && bIsInduceDistance) {
                                    mDrawableFloat[5] -= moveX;
                                    bIsInTopLeftBoundsX = true;
                                } else {
                                    mDrawableFloat[5] -= 0;
                                    bIsInTopLeftBoundsX = false;
                                }
                                boolean bIsInTopLeftBoundsY = false;
                                if ((touchY <= wrapRect.bottom) && (touchY >= wrapRect.top) && bIsInLineAD && bIsInLineDC && bIsInLineAB && bIsInduceDistance) {

                                    mDrawableFloat[4] += moveY;
                                    bIsInTopLeftBoundsY = true;
                                } else {

                                    mDrawableFloat[4] += 0;
                                    bIsInTopLeftBoundsY = false;
                                }
                                if (bIsInTopLeftBoundsX && bIsInTopLeftBoundsY) {
                                    magnifying = true;
                                } else {
                                    magnifying = false;
                                }
                                magnifierOnLeft = false;
                                break;
                            case edgeBottomRightCorner:
                                // The bottom-right corner follows the same scheme on entries 6 and
                                // 7. It checks against the lines bottom-left to top-right,
                                // bottom-left to top-left and top-left to top-right.
                                double gX = (wrapRect.right - mDrawableFloat[7] + moveX);
                                double gY = (wrapRect.top + mDrawableFloat[6] + moveY);
                                offsetX = (int) wrapRect.right - (int) mDrawableFloat[7] - (int) lastTouchX;
                                offsetY = (int) wrapRect.top + (int) (mDrawableFloat[6] - lastTouchY);
                                boolean isInLineBC = false;
                                if ((cornerTopRight.x - cornerBottomLeft.x) * (gY - cornerBottomLeft.y) - (cornerTopRight.y - cornerBottomLeft.y) * (gX - cornerBottomLeft.x) > 0) {
                                    isInLineBC = true;
                                }
                                boolean isInLineAC = false;
                                if ((cornerTopLeft.x - cornerBottomLeft.x) * (gY - cornerBottomLeft.y) - (cornerTopLeft.y - cornerBottomLeft.y) * (gX - cornerBottomLeft.x) > 0) {
                                    isInLineAC = true;
                                }
                                boolean isInLineAB = false;
                                if ((cornerTopRight.x - cornerTopLeft.x) * (gY - cornerTopLeft.y) - (cornerTopRight.y - cornerTopLeft.y) * (gX - cornerTopLeft.x) > 0) {
                                    isInLineAB = true;
                                }
                                double dTL = Math.sqrt((gX - cornerTopLeft.x) * (gX - cornerTopLeft.x) + (gY - cornerTopLeft.y) * (gY - cornerTopLeft.y));
                                double dTR = Math.sqrt((gX - cornerTopRight.x) * (gX - cornerTopRight.x) + (gY - cornerTopRight.y) * (gY - cornerTopRight.y));
                                double dBL = Math.sqrt((gX - cornerBottomLeft.x) * (gX - cornerBottomLeft.x) + (gY - cornerBottomLeft.y) * (gY - cornerBottomLeft.y));
                                boolean isInduceDistance = true;
                                if (dTL > minDistance && dTR > minDistance && dBL > minDistance) {
                                    isInduceDistance = true;
                                } else {
                                    isInduceDistance = false;
                                }
                                boolean isInBtmRightBoundsX = false;
                                if ((touchX <= wrapRect.right) &&
                                        (touchX >= wrapRect.left) && isInLineBC && isInLineAC && isInLineAB && isInduceDistance) {
                                    mDrawableFloat[7] -= moveX;
                                    isInBtmRightBoundsX = true;
                                } else {
                                    mDrawableFloat[7] -= 0;
                                    isInBtmRightBoundsX = false;
                                }
                                boolean isInBtmRightBoundsY = false;
                                if ((touchY <= wrapRect.bottom) && (touchY >= wrapRect.top) && isInLineBC && isInLineAC && isInLineAB && isInduceDistance) {
                                    mDrawableFloat[6] += moveY;
                                    isInBtmRightBoundsY = true;
                                } else {
                                    mDrawableFloat[6] += 0;
                                    isInBtmRightBoundsY = false;
                                }
                                if (isInBtmRightBoundsX && isInBtmRightBoundsY) {
                                    magnifying = true;
                                } else {
                                    magnifying = false;
                                }
                                magnifierOnLeft = true;
                                break;
                            case edgeInside:

                                break;
                            case edgeCenter:

                                break;
                        }
                    }
                }

                // Runs for every move event, single- or multi-pointer, whether or not a vertex
                // changed. setCropListener must therefore have been called before the user drags.
                listener.disableAutoEdit();

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When this case matches, currentEdge is cleared, so later single-pointer moves
                // edit nothing until a new ACTION_DOWN picks a corner.
                currentEdge = edgeNone;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Corners are tested first, each as a square of side 2 * touchRadius centred on the corner,
     * including its low edges and excluding its high edges. For a corner at (300, 400), a touch at
     * (349, 350) hits and one at (350, 350) misses. The order is top-left, top-right, bottom-left,
     * bottom-right, so where squares overlap the earlier corner wins. The corner fields are read
     * directly, so a prior draw is needed.
     */
    public int getTouchEdge(int x, int y) {
        if (x >= cornerTopLeft.x - touchRadius && x < cornerTopLeft.x + touchRadius && y >= cornerTopLeft.y - touchRadius && y < cornerTopLeft.y + touchRadius) {
            return edgeTopLeftCorner;
        } else if (x >= cornerTopRight.x - touchRadius && x < cornerTopRight.x + touchRadius && y >= cornerTopRight.y - touchRadius && y < cornerTopRight.y + touchRadius) {
            return edgeTopRightCorner;
        } else if (x >= cornerBottomLeft.x - touchRadius && x < cornerBottomLeft.x + touchRadius && y >= cornerBottomLeft.y - touchRadius && y < cornerBottomLeft.y + touchRadius) {
            return edgeBottomLeftCorner;
        } else if (x >= cornerBottomRight.x - touchRadius && x < cornerBottomRight.x + touchRadius && y >= cornerBottomRight.y - touchRadius && y < cornerBottomRight.y + touchRadius) {
            return edgeBottomRightCorner;
        } else if (wrapRect.contains(x, y)) {
            return edgeInside;
        } else if (x < wrapRect.left) {
            return edgeOutsideLeft;
        } else if (x > wrapRect.right) {
            return edgeOutsideRight;
        } else if (y < wrapRect.top) {
            return edgeOutsideTop;
        } else if (y > wrapRect.bottom) {
            return edgeOutsideBottom;
        } else if (x < wrapRect.left && y < wrapRect.top) {
            return edgeOutsideTopLeft;
        } else if (x > wrapRect.right && y < wrapRect.top) {
            return edgeOutsideTopRight;
        } else if (x < wrapRect.left && y > wrapRect.bottom) {
            return edgeOutsideBottomLeft;
        } else if (x > wrapRect.right && y > wrapRect.bottom) {
            return edgeOutsideBottomRight;
        }

        return edgeCenter;
    }

    /**
     * Stores the listener that onTouchEvent calls on each ACTION_MOVE.
     */
    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    private CropListener listener;
}
