/*
 * Holds the state that one card scan shares across its screens: display options, the chosen card
 * type, the captured image, detected corners and cropped result, the status and the caller's
 * listener. Every part of the flow reaches it through getInstance, so a value set by one screen,
 * such as the stored vertices, is read later by another, such as EditActivity. startRecognition
 * records the type and listener, then opens CaptureActivity only when the camera can be opened;
 * otherwise the listener hears onCameraUnavailable at once.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import dalravex.core.CardRecognitionListener;

public class RecCardManager {

    public enum cardType {
        DALRAVEXCardTypeIDCARD, DALRAVEXCardTypeVECARD, DALRAVEXCardTypeDRCARD,
        DALRAVEXCardTypeIDCARD_TMP, DALRAVEXCardTypeGAJMLWNDTXZ00,
        DALRAVEXCardTypeGAJMLWNDTXZ13, DALRAVEXCardTypeTWJMLWNDTXZ15, DALRAVEXCardTypePASSPORT,
        DALRAVEXCardTypeVECARD_2RDPAGE, DALRAVEXCardTypeQYYYZZ3IN1,
        DALRAVEXCardTypeHKIDCARD, DALRAVEXCardTypeBEIJINGTONG
    }

    /**
     * The holder idiom creates the instance when getInstance first loads this class, and class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static RecCardManager instance = new RecCardManager();
    }

    /*scan callback*/
    public interface ScanCallback {
        void onDetectionDone();
        void onBitmapDetected(Bitmap bitmap);
    }

    /*record flag showing or hiding the logo*/
    private boolean showLogo = true;

    /*record flag showing or hiding the result after cropping*/
    private boolean showResultActivity = true;

    private boolean useNative = true;
    /*save the activity for finishing them the same time*/
    List<Activity> activities = new ArrayList<Activity>();

    private cardType currentCardType = cardType.DALRAVEXCardTypeIDCARD;

    private boolean detectEnabled = true;

    /*CallBack Object*/
    private CardRecognitionListener callBack;

    private Bitmap originalImage = null;

    private Bitmap detectedImage = null;

    private double[] cardVertices = null;

    private static CardInfo cardInfo;

    private Status status = Status.SCAN_SUCCESS;

    private ScanCallback scanCallback;

    private boolean scanning = false;

    private int maxScanCount = 10;

    private boolean finished = false;

    private String packageName = null;

    private RecCardManager() {
        //initialize a card info to receive the recognition
        cardInfo = new CardInfo();
    }

    public static RecCardManager getInstance() {
        return SingletonHolder.instance;
    }

    boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    cardType getCardType() {
        return currentCardType;
    }

    boolean isDetectEnabled() {
        return detectEnabled;
    }

    boolean isShowResultActivity() {
        return showResultActivity;
    }

    boolean isUseNative() { return useNative; }

    void setUseNative(boolean use) { useNative = use; }

    void notifyDetected(Bitmap detectedBitmap) { callBack.onImageDetected(detectedBitmap); }

    /**
     * The listener receives the status held before this call; only afterwards are cardInfo cleared
     * and the status set to SCAN_FAILED.
     */
    void reportFailure() {
        callBack.onStatusChanged(status);
        cardInfo = null;
        setStatus(Status.SCAN_FAILED);
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every activity added through addActivity; the list itself is left as it is.
     */
    void finishActivities() {
        for(Activity act : activities) {
            act.finish();
        }
    }

    Bitmap getOriginalImage() {
        return originalImage;
    }

    void setOriginalImage(Bitmap image) {
        originalImage = image;
    }

    Bitmap getDetectedImage() {
        return detectedImage;
    }

    void setDetectedImage(Bitmap detectedImage) {
        this.detectedImage = detectedImage;
    }

    double[] getCardVertices() {
        return cardVertices;
    }

    void setCardVertices(double[] vertex) {
        cardVertices = vertex;
    }

    void setStatus(Status status) { this.status = status; }

    /** Tells the listener how the scan ended; the card's info is set before. */
    void notifyResult() {
        // With no listener registered, nothing is reported.
        if (callBack != null) {
            callBack.onStatusChanged(status);
        }
    }

    String getPackageName() {return packageName; }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /*To start the card recognition by a calling this method*/
    public void startRecognition(CardRecognitionListener callBack, Context context, cardType type) {
        // Type, mode and listener are all set before the capture screen is started.
        currentCardType = type;
        //tell the scan capture activity to use java mode
        setUseNative(false);
        this.callBack = callBack;
        if(isCameraAvailable()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            callBack.onCameraUnavailable();
        }
    }

    /*set the static cardinfo*/
    void setCardInfo(CardInfo result) {
        cardInfo = result;
    }


    /*
     * there is no direct way to check whether the camera can be used,
     * so this function tries to open it to judge whether the camera is available
     */
    public static boolean isCameraAvailable() {
        // Tries to open the default camera and write back its own parameters. If open or a
        // parameter call throws, the result is false and any opened camera is released. If open
        // returns null, as it does with no back-facing camera, the result is false. Otherwise the
        // camera is released and true is returned. A camera already held elsewhere makes open
        // throw, so it counts as unavailable.
        Camera c = null;
        boolean ret = true;
        try {
            c = Camera.open();
            Camera.Parameters mParameters = c.getParameters();
            c.setParameters(mParameters);
        }
        catch (Exception e){
            ret = false;
            if (c != null) {
                c.release();
            }
        }
        if (c == null) {
            ret = false;
        }
        else{
            if (ret) {
                c.release();
            }
        }
        return ret;
    }

    protected void setFinished(boolean f) { finished = f; }

    protected boolean isFinished() { return finished; }

    protected void notifyCallback(Bitmap detectedBitmap) { scanCallback.onBitmapDetected(detectedBitmap); }
}
