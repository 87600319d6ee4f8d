package dalravex.core;

import android.graphics.Bitmap;

import dalravex.cardrec.Status;

/**
 * Told what became of a card scan started by RecCardManager.startRecognition.
 */
public interface CardRecognitionListener {

    /** The scan ended: recognized, failed or cancelled; the card's info is with RecCardManager. */
    void onStatusChanged(Status status);

    /** No camera could be opened, so no scan was started. */
    void onCameraUnavailable();

    /** The card's corrected image was cut out of a still picture. */
    void onImageDetected(Bitmap detectedBitmap);
}
