package dalravex.cardrec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import dalravex.exocrengine.DALRAVEXEngine;

/**
 * Finds the card corners in a still image and stores both the image and the cut result. bitmap,
 * callback and activity must be set before run.
 */
class RecCardManager$1 implements Runnable {
    Bitmap bitmap;
    RecCardManager.ScanCallback callback;
    Activity activity;

    @Override
    public void run() {
        //record the original image
        RecCardManager.getInstance().setOriginalImage(bitmap);
        double[] vertices = new double[8];
        DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, vertices, 1000);
        //get the width and height of the image received
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // All-zero corners mean no card was found. The whole image is then used, for example
        // {0,0,800,0,0,600,800,600} for 800x600, and the stored corners are left unchanged.
        if(vertices[0] == 0 && vertices[1] == 0 && vertices[2] == 0 && vertices[3] == 0 &&
                vertices[4] == 0 && vertices[5] == 0 && vertices[6] == 0 && vertices[7] == 0) {
            vertices = new double[]{0, 0, width, 0, 0, height, width, height};
        } else {
            RecCardManager.getInstance().setCardVertices(vertices);
        }

        Bitmap detectedBitmap = DALRAVEXEngine.nativeTransformImageStill(bitmap, 1000, vertices);
        //record the cropped image
        RecCardManager.getInstance().setDetectedImage(detectedBitmap);
        //tell the captureview we are now finishing
        callback.onDetectionDone();

        //show the result activity, or hand the result to the callback directly
        if (RecCardManager.getInstance().isShowResultActivity()) {
            Intent intent = new Intent(activity, ShowAcitivity.class);
            activity.startActivity(intent);
        } else {
            callback.onBitmapDetected(detectedBitmap);
        }
    }
}
