package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The capture screen's handler on the main thread: it keeps one preview frame at a time going to
 * the decode thread while scanning, hands a recognized card (or a taken picture) to the screen,
 * and stops the decode thread when the screen pauses.
 */
final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final int decodeMsgId;
    private final int succeededMsgId;
    private final int failedMsgId;
    private final int quitMsgId;
    private State state;

    CaptureActivityHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        String packageName = RecCardManager.getInstance().getPackageName();
        decodeMsgId = ResourceLookup.getIdentifier(packageName, "id", "decode");
        succeededMsgId = ResourceLookup.getIdentifier(packageName, "id", "decode_succeeded");
        failedMsgId = ResourceLookup.getIdentifier(packageName, "id", "decode_failed");
        quitMsgId = ResourceLookup.getIdentifier(packageName, "id", "quit");
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        CameraManager.getInstance().startPreview();
        state = State.PREVIEW;
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        if (state == State.DONE) {
            return;
        }
        if (message.what == succeededMsgId) {
            state = State.SUCCESS;
            if (message.obj instanceof CardInfo) {
                activity.handleResult((CardInfo) message.obj);
            } else if (message.obj instanceof Bitmap) {
                activity.handleDecode((Bitmap) message.obj);
            }
        } else if (message.what == failedMsgId) {
            // nothing recognized in this frame: scan the next one, unless a result came first
            if (state == State.PREVIEW) {
                requestFrame();
            }
        }
    }

    /** Scans again after a failed try. */
    void retryDecode() {
        state = State.PREVIEW;
        requestFrame();
    }

    /** Takes a full picture of the card; the picture callback answers with success or failure. */
    void requestCapture() {
        state = State.SUCCESS;
        CameraManager.getInstance().takePicture(activity);
    }

    /** Stops scanning and waits for the decode thread to end. */
    void quitSynchronously() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        Handler decodeHandler = decodeThread.getHandler();
        if (decodeHandler != null) {
            Message.obtain(decodeHandler, quitMsgId).sendToTarget();
        }
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(succeededMsgId);
        removeMessages(failedMsgId);
    }

    private void requestFrame() {
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), decodeMsgId);
    }
}
