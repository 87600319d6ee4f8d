/*
 * Shows the detected card image and lets the user rotate, save, edit or accept it. Each resume
 * fetches the image again from RecCardManager. rotation holds the angle built up by roll, and it
 * is applied to a rotated copy only when saving or accepting. The layout and view ids are resolved
 * by name through ResourceLookup, using the package name that RecCardManager reports.
 */
package dalravex.cardrec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowAcitivity extends AppCompatActivity {
    private RotateImageView rotateView;
    private ImageView saveButton;
    private ImageView rollButton;
    private ImageView okButton;
    private Bitmap bitmap = null;
    private float rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Registers this screen with RecCardManager, whose finishActivities is called later from
        // getOk.
        RecCardManager.getInstance().addActivity(this);
        int layoutID= ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"layout","activity_show");
        setContentView(layoutID);

        int rotateImage=ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"id","rotate_iv_id");
        rotateView = (RotateImageView) findViewById(rotateImage);

        int save_tv_id=ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"id","save_tv_id");
        int roll_tv_id=ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"id","roll_tv_id");
        int ok_tv_id=ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"id","ok_tv_id");
        saveButton=(ImageView) findViewById(save_tv_id);
        rollButton=(ImageView) findViewById(roll_tv_id);
        okButton=(ImageView) findViewById(ok_tv_id);

        // When detection is disabled the save button is removed from the layout (GONE), not just
        // hidden.
        if(!RecCardManager.getInstance().isDetectEnabled()){
        	saveButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image is reloaded and rotation restarts at 0 on every resume, for example after
        // returning from EditActivity.
        bitmap = RecCardManager.getInstance().getDetectedImage();
        rotateView.setBitmap(bitmap);
        rotation = 0;
    }

    public void back(View v) {
        finish();
    }

    public void change(View v) {
        Intent intent = new Intent(this, EditActivity.class);
        startActivity(intent);
    }

    public void save(View v){
        // The saved file holds a copy rotated by the accumulated angle; the bitmap field itself is
        // not changed.
        if(saveBitmap(rotateBitmap(bitmap, (int)rotation))){
            Toast.makeText(this, "已保存到系统DCIM目录", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean saveBitmap(Bitmap bm) {
    	boolean isSuccess=false;
        // The timestamp goes down to the second, which gives names like save_image_<timestamp>.jpg
        // in the DCIM folder of external storage.
        SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = sDateFormat.format(new Date());
        String tofile= Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM+File.separator+"save_image_"+date+".jpg";
        File file = new File(tofile);
        // A file with the same name, such as one from two saves in the same second, is deleted and
        // written again.
        if (file.exists()){
            file.delete();
        }
        try {
            // JPEG at quality 90. A FileNotFoundException or IOException leaves isSuccess false,
            // so save shows the failure toast.
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            isSuccess=true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public void roll(View v) {
        // Each tap animates from the current angle to 90 degrees less over 500 ms, and the view
        // receives the animated values as truncated ints.
        ValueAnimator va = ValueAnimator.ofFloat(rotation, rotation-90);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                Log.i("width","width:" + animation.getAnimatedValue("width") + "value:" + value);
                rotateView.setRotateAngle((int)value);
            }
        });
        // The field moves at once, before the animation plays. It wraps to 0 on reaching -360:
        // four taps give -90, -180, -270, then 0.
        rotation = rotation-90;
        if(rotation==-360){
            rotation=0;
        }
        Log.i("TAG", "rotate:" + rotation);
        // OK cannot be clicked while the rotation animates and becomes clickable again when it
        // ends.
        va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        okButton.setClickable(true);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        okButton.setClickable(false);
                    }
                });
        va.start();
    }

    private Bitmap rotateBitmap(Bitmap b, int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A negative angle turns the image counterclockwise. For -90 or -270 the result's width
        // and height are swapped; filtering smooths the resampled pixels.
        Bitmap resultBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        return resultBmp;
    }

    /**
     * Disables rolling, asks RecCardManager to finish its registered activities, and hands over
     * the rotated copy.
     */
    public void getOk(View v) {
        rollButton.setClickable(false);
        RecCardManager.getInstance().finishActivities();
        if(RecCardManager.getInstance().isFinished()){
            // When the finished flag is set, the image goes to notifyCallback and the flag is
            // reset. Otherwise it goes to notifyDetected.
            RecCardManager.getInstance().notifyCallback(rotateBitmap(bitmap, (int) rotation));
            RecCardManager.getInstance().setFinished(false);
        } else {
            RecCardManager.getInstance().notifyDetected(rotateBitmap(bitmap, (int) rotation));
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(bitmap!=null){
            bitmap = null;
        }
    }

}
