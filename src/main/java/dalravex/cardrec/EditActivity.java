/*
 * Lets the user adjust and rotate the four-corner crop of a captured card, then straightens the
 * chosen area with the native engine. onCreate copies the detected corners and the original image
 * from RecCardManager, turns the image 90 degrees and hands both to cropView. cropView reports its
 * display rectangle back through onCropRectChanged, and the first report becomes originRect, the
 * frame that every corner remap measures against. rollRight and rollLeft rotate originRect, remap
 * both the user's current corners and the saved detected corners into the rotated frame, and
 * animate the view angle. edited undoes the accumulated rotation on the bitmap, runs the
 * transform, stores the result in RecCardManager and closes the screen.
 */
package dalravex.cardrec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import dalravex.exocrengine.DALRAVEXEngine;

public class EditActivity extends AppCompatActivity implements CropListener {

    /**
     * Original capture turned 90 degrees for display; onStop recycles it.
     */
    private Bitmap sourceBitmap;
    private ImageView editedView;
    private ImageView rollRightView;
    private ImageView rollLeftView;

    //edited crop imageview
    private CropImageView cropView;
    //the origin rectangle of the image in the view
    private RectF originRect = new RectF();
    //the display rect cropView provides
    private RectF displayRect = new RectF();

    //the matrix to rotate the origin rectangle
    private Matrix rotateMatrix = new Matrix();
    //the rotate angle of imageview
    private float rotateAngle = 0;

    //flag for edit first
    private boolean firstLoad = true;

    /**
     * The bitmap given to cropView, and, turned back by the accumulated angle, to the native
     * transform in edited.
     */
    private Bitmap editBitmap;
    /**
     * Private copy of the manager's eight detected coordinates, as four x,y pairs read by
     * FloatDrawable.draw as TL, TR, BL, BR. Each roll rewrites it in place, so re-checking the box
     * restores the detected corners in the current orientation.
     */
    private double[] originVertices;

    private CheckBox cropCheckBox;

    //flag for turning on the switch
    private boolean autoEditEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //add this activity
        RecCardManager.getInstance().addActivity(this);

        //设置Activity布局， 获取布局中的控件
        int layoutID = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "layout", "activity_edit");
        // The layout and every view id are resolved from their names together with the package
        // name kept in RecCardManager.
        setContentView(layoutID);

        int cropID = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "id", "crop_id");
        cropView = (CropImageView)findViewById(cropID);

        int roll_left_id = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "id", "roll_left_id");
        int roll_right_id = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "id", "roll_right_id");
        int edited_tv_id = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "id", "edited_tv_id");
        int edt_cb_id = ResourceLookup.getResourceId(RecCardManager.getInstance().getPackageName(),
                "id", "edt_cb_id");

        rollLeftView = (ImageView) findViewById(roll_left_id);
        rollRightView = (ImageView) findViewById(roll_right_id);
        editedView = (ImageView) findViewById(edited_tv_id);
        cropCheckBox = (CheckBox) findViewById(edt_cb_id);

        //加载图片
        double[] tempVertex = RecCardManager.getInstance().getCardVertices();
        // Copying the first eight values means the rotate methods, which edit originVertices in
        // place, leave the manager's array unchanged.
        originVertices = new double[] {
                tempVertex[0],
                tempVertex[1],
                tempVertex[2],
                tempVertex[3],
                tempVertex[4],
                tempVertex[5],
                tempVertex[6],
                tempVertex[7]};

        // The capture is turned 90 degrees here; edited turns the bitmap by rotateAngle - 90
        // before transforming, which cancels this turn.
        sourceBitmap = rotateBitmap(RecCardManager.getInstance().getOriginalImage(), 90);
        //work on a copy of the rotated bitmap
        editBitmap = Bitmap.createBitmap(sourceBitmap);
        cropView.setImage(this, editBitmap, originVertices);

        cropCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking restores the detected corners, already remapped through any rolls, and
                // re-enables the full-rectangle reset for the next uncheck.
                if(isChecked) {
                    cropView.setVertexData(originVertices);
                    autoEditEnabled = true;
                } else if(autoEditEnabled) {
                    // Reached only while autoEditEnabled is true; after disableAutoEdit unchecks
                    // the box, the user's corners are kept instead. These are the corners of the
                    // whole display rectangle: x spans originRect's height and y its width, the
                    // axis order FloatDrawable.draw uses when it puts f[0] on the vertical and
                    // f[1] on the horizontal. A rectangle 300 wide and 500 high gives 0,0, 500,0,
                    // 0,300, 500,300.
                    cropView.setVertexData(new double[]{
                            0.0, 0.0,
                            originRect.height(), 0.0,
                            0.0, originRect.width(),
                            originRect.height(), originRect.width()});
                }
            }
        });

        cropView.setCropListener(this);
    }

    /**
     * Called by cropView with its display rectangle. Only the first call fills originRect; after
     * that originRect changes only through rotateOriginRect, and later reports leave it untouched.
     */
    public void onCropRectChanged(RectF dstRect) {
        //get the new Display Rect provided by Cropimageview
        displayRect = dstRect;
        //record the origin rectangle
        if(firstLoad) {
            originRect.set(dstRect);
            firstLoad = false;
        }
    }

    /**
     * Rotates about the origin, and Bitmap.createBitmap shifts the result back into positive
     * space, so a 90 degree turn of a 1000 by 600 bitmap gives 600 by 1000. Filtering is on for
     * smoother edges.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Turns the crop by 90 degrees. The current corners are divided by cropView's last scale,
     * remapped and pushed back to cropView. originVertices is remapped as well, so the checkbox
     * reset stays in step with the turn.
     */
    public void rollRight(final View view) {
        rotateOriginRect(90);
        float scale = cropView.getLastScale();
        double[] tempVertex = cropView.getmDrawableFloat();
        tempVertex[0] /= scale;
        tempVertex[1] /= scale;
        tempVertex[2] /= scale;
        tempVertex[3] /= scale;
        tempVertex[4] /= scale;
        tempVertex[5] /= scale;
        tempVertex[6] /= scale;
        tempVertex[7] /= scale;
        // Must run after rotateOriginRect, since the remap reads the rotated height.
        rotateVertexRight(tempVertex);
        rotateVertexRight(originVertices);
        cropView.setVertexData(tempVertex);

        // Java evaluates the arguments left to right, so the animation runs from the old angle to
        // the new one while the field is already updated. From 0 it animates 0 to 90 and leaves
        // rotateAngle at 90.
        final ValueAnimator animator = ValueAnimator.ofFloat(rotateAngle, rotateAngle += 90);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.i("width", "width:" + animation.getAnimatedValue("width") + "value:" + value);
                // The angle is truncated to whole degrees before it reaches cropView.
                cropView.setRotateAngle((int) value);
            }
        });

        if(rotateAngle == -360) {
            rotateAngle = 0;
        }
        Log.i("TAG", "rotate:" + rotateAngle);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Re-enables both rotate controls and the confirm control once the turn is
                // complete.
                view.setClickable(true);
                rollLeftView.setClickable(true);
                editedView.setClickable(true);

                //可以绘制边框
                cropView.setRotated(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Blocking these controls while the view is still turning stops a second roll or
                // edited from starting mid-animation.
                view.setClickable(false);
                rollLeftView.setClickable(false);
                editedView.setClickable(false);

                //不再绘制边框
                cropView.setRotated(false);
            }
        });

        animator.start();
    }

    /**
     * Mirror of rollRight for a 90 degree turn the other way: the same scale division,
     * rotateVertexLeft instead, and an animation toward rotateAngle - 90.
     */
    public void rollLeft(final View view) {

        rotateOriginRect(-90);
        float scale = cropView.getLastScale();
        double[] tempVertex = cropView.getmDrawableFloat();
        tempVertex[0] /= scale;
        tempVertex[1] /= scale;
        tempVertex[2] /= scale;
        tempVertex[3] /= scale;
        tempVertex[4] /= scale;
        tempVertex[5] /= scale;
        tempVertex[6] /= scale;
        tempVertex[7] /= scale;
        rotateVertexLeft(tempVertex);
        rotateVertexLeft(originVertices);
        cropView.setVertexData(tempVertex);

        // Same left-to-right evaluation as in rollRight: from 0 it animates 0 to -90 and leaves
        // rotateAngle at -90.
        final ValueAnimator animator = ValueAnimator.ofFloat(rotateAngle, rotateAngle -= 90);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                cropView.setRotateAngle((int) value);
            }
        });

        // After four left turns the field is reset to 0 once the animator is built. That animation
        // still ends at -360, and the next left turn animates from 0 to -90, which shows the same
        // orientation on screen.
        if(rotateAngle == -360) {
            rotateAngle = 0;
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                view.setClickable(true);
                rollRightView.setClickable(true);
                editedView.setClickable(true);

                //可以绘制边框
                cropView.setRotated(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.setClickable(false);
                rollRightView.setClickable(false);
                editedView.setClickable(false);

                //不再绘制边框
                cropView.setRotated(false);
            }
        });

        animator.start();
    }

    /**
     * Turns originRect about its own center, which swaps width and height for plus or minus 90.
     * Example: 0,0,200,100 has center 100,50, and after 90 degrees it becomes 50,-50,150,150,
     * which is 100 wide and 200 high. The center is truncated to whole pixels first, so a
     * fractional center can shift the result by under a pixel.
     */
    public void rotateOriginRect(float angle) {
        rotateMatrix.reset();
        int centerX = (int) originRect.centerX();
        int centerY = (int) originRect.centerY();
        rotateMatrix.postRotate(angle, centerX, centerY);
        //origin rectangle after rotated
        rotateMatrix.mapRect(originRect);
    }

    /**
     * Remaps four corners in place using the already rotated height H. New first corner = (H - old
     * third y, old third x); second = (H - old first y, old first x); third = (H - old fourth y,
     * old fourth x); fourth = (H - old second y, old second x). Slots zero to three are saved
     * first, and the later slots are read before they are overwritten, so the assignment order
     * matters. Full corners 0,0, 100,0, 0,60, 100,60 come out as 0,0, 60,0, 0,100, 60,100.
     */
    public void rotateVertexRight(double[] vertex) {
        double tempx1 = vertex[0];
        double tempy1 = vertex[1];
        double tempx2 = vertex[2];
        double tempy2 = vertex[3];

        vertex[0] = originRect.height() - vertex[5];
        vertex[1] = vertex[4];
        vertex[2] = originRect.height() - tempy1;
        vertex[3] = tempx1;

        vertex[4] = originRect.height() - vertex[7];
        vertex[5] = vertex[6];
        vertex[6] = originRect.height() - tempy2;
        vertex[7] = tempx2;
    }

    /**
     * Remaps the other way, using the rotated width W. New first = (old second y, W - old second
     * x); second = (old fourth y, W - old fourth x); third = (old first y, W - old first x);
     * fourth = (old third y, W - old third x). The first and third corners are saved before their
     * slots change. The same full corners again map to 0,0, 60,0, 0,100, 60,100.
     */
    public void rotateVertexLeft(double[] vertex) {
        double tempx1 = vertex[0];
        double tempy1 = vertex[1];
        double tempx2 = vertex[4];
        double tempy2 = vertex[5];

        vertex[0] = vertex[3];
        vertex[1] = originRect.width() - vertex[2];
        vertex[2] = vertex[7];
        vertex[3] = originRect.width() - vertex[6];

        vertex[4] = tempy1;
        vertex[5] = originRect.width() - tempx1;
        vertex[6] = tempy2;
        vertex[7] = originRect.width() - tempx2;
    }

    public void editBack(View view) {
        finish();
    }

    /**
     * Clickable is turned off first so a second tap cannot start another transform. The corners
     * are divided by cropView's last scale, as in the roll methods.
     */
    public void edited(View view) {
        view.setClickable(false);
        float scale = cropView.getLastScale();
        double[] tempVertex = cropView.getmDrawableFloat();
        tempVertex[0] /= scale;
        tempVertex[1] /= scale;
        tempVertex[2] /= scale;
        tempVertex[3] /= scale;
        tempVertex[4] /= scale;
        tempVertex[5] /= scale;
        tempVertex[6] /= scale;
        tempVertex[7] /= scale;
        //result
        Bitmap detectedImage = DALRAVEXEngine.nativeTransformImageStill(
                rotateBitmap(editBitmap, (int) rotateAngle - 90), 1000, tempVertex);

        // The engine receives editBitmap turned by rotateAngle - 90: at angle 0 it turns -90, and
        // at 90 it turns 0. The result is turned 90 before it is stored. A null result leaves the
        // stored detected image as it was, and the screen closes either way.
        if (detectedImage != null) {
            RecCardManager.getInstance().setDetectedImage(rotateBitmap(detectedImage, 90));
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isRecycled checks and the nulling keep a repeated onStop from recycling either
        // bitmap twice.
        if(editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        //调用系统GC（垃圾回收机制）
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void disableAutoEdit() {
        // The flag is cleared before unchecking, so the checkbox listener sees both values false
        // and keeps the user's corners instead of resetting them to the full rectangle.
        autoEditEnabled = false;
        cropCheckBox.setChecked(false);
    }
}
