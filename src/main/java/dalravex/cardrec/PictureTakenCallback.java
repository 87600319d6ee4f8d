/*
 * Handles the JPEG bytes from a still capture. It decodes them to an ARGB_8888 bitmap, asks the
 * native engine for the card's four corners, records those corners with RecCardManager when any
 * were found, and posts the bitmap to the activity's capture handler. setActivity must be called
 * before each capture: the activity is cleared after one picture, and until it is set again later
 * callbacks do nothing.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;

/**
 * Callback for the camera API
 */
final class PictureTakenCallback implements Camera.PictureCallback {

  private static final String TAG = PreviewFrameCallback.class.getSimpleName();

  private CaptureActivity activity = null;

  void setActivity(CaptureActivity act) {
    this.activity = act;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {

    if (activity != null && data != null) {

    	activity.hideProgress();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap fullBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

        // The decoded size is kept for the whole-image fallback below.
        int srcW = fullBitmap.getWidth();
        int srcH = fullBitmap.getHeight();
        Log.i("PIC","pic-width:"+srcW+"pic-height:"+srcH);
        // Eight doubles as x,y pairs: top-left, top-right, bottom-left, bottom-right. The all-zero
        // fill lets the check below treat untouched output as "no quad found".
        double point1[] = new double[8];

        point1[0] = 0;
        point1[1] = 0;
        point1[2] = 0;
        point1[3] = 0;
        point1[4] = 0;
        point1[5] = 0;
        point1[6] = 0;
        point1[7] = 0;

        // The engine writes the corner coordinates into point1 in place.
        DALRAVEXEngine.nativeDetectCardQuadStill(fullBitmap, point1,1000);

        Log.i("PIC:","a[0]:"+point1[0] +"\n"+
                "a[1]:"+point1[1] +"\n"+
                "a[2]:"+point1[2] +"\n"+
                "a[3]:"+point1[3] +"\n"+
                "a[4]:"+point1[4] +"\n"+
                "a[5]:"+point1[5] +"\n"+
                "a[6]:"+point1[6] +"\n"+
                "a[7]:"+point1[7]);


        // 未检测到四边形时以整张图片为区域，否则保存检测到的顶点
        if(point1[0] == 0 && point1[1] == 0 && point1[2] == 0 && point1[3] == 0 &&
                point1[4] == 0 && point1[5] == 0 && point1[6] == 0 && point1[7] == 0)
        {
            // Full-image corners in the same pair order, e.g. a 1920x1080 picture gives (0,0),
            // (1920,0), (0,1080), (1920,1080). The vertices stored in RecCardManager are left
            // unchanged in this case.
            point1[0] = 0;
            point1[1] = 0;
            point1[2] = srcW;
            point1[3] = 0;
            point1[4] = 0;
            point1[5] = srcH;
            point1[6] = srcW;
            point1[7] = srcH;

        }
        else{
        	RecCardManager.getInstance().setCardVertices(point1);
        }

        if (data != null) {
			// The message id is resolved by name at runtime, and the decoded bitmap travels as the
			// message object.
			Message message = Message.obtain(activity.getCaptureHandler(), ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"id","decode_succeeded"),fullBitmap);
            message.sendToTarget();
		}

        activity = null;
    }

  }

}
