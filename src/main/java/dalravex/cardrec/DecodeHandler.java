/*
 * Processes camera preview frames delivered as messages: each NV21 frame is converted to RGB, the
 * native engine looks for a card quadrilateral, and its corners are scaled to screen coordinates
 * and handed to the activity's overlay. A frame goes further only if the engine's focus score
 * reaches 3.5 and checkQuad accepts the quad as inside the frame, large enough and close to
 * rectangular, using limits chosen per card type at the top of decodeFrame. In native mode the
 * quad is then recognized and the GBK result parsed into a CardInfo, which checkStableText can
 * hold back until the text repeats. In the other mode checkStableQuad waits for a steady quad and
 * passes it to onScanFailed. The stability checks share resultCount and historyLast, and counters
 * and quadVertices persist between messages, which works because a Handler processes its messages
 * one by one on its looper.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineStatus;

import java.io.UnsupportedEncodingException;

/**
 * Handle the preview frame which is captured from the camera. If there's
 * something found, send a message to the activity.
 */
final class DecodeHandler extends Handler {

    private static final String logTag = DecodeHandler.class.getSimpleName();

    private final CaptureActivity activity;
    /**
     * Preview size reported by the camera configuration; together with screenResolution it fixes
     * scaleX and scaleY once, in the constructor.
     */
    private final Point cameraResolution;
    private final Point screenResolution;

    private int lastState;
    private int decodeMsgId;
    private int succeededMsgId;
    private int failedMsgId;
    private int quitMsgId;

    private final int stateIdle = 1;
    private final int stateDetect = 2;
    private final int stateFocus = 4;
    private final int stateRecognize = 8;
    /**
     * Multiplying preview-pixel coordinates by these gives screen coordinates; dividing by them
     * maps overlay coordinates back, which checkQuad and the recognition call depend on.
     */
    private float scaleX = 1, scaleY = 1;

    /**
     * 各卡识别有效因子
     */
    private int recoLimit = 1000;
    /**
     * Preview height divided by this gives the margin by which checkInBounds widens the frame in
     * native mode; 720 / 20 lets corners sit up to 36 pixels outside.
     */
    private int borderDivisor = 20;
    /**
     * checkArea accepts a quad when its area times this factor reaches the preview area, so 5
     * requires the card to cover at least a fifth of the frame.
     */
    private int areaFactor = 4;
    /**
     * Allowed deviation, in degrees, of each corner angle from a right angle in checkAngles.
     */
    private int angleTolerance = 12;
    /**
     * When true, a recognized card is reported only after checkStableText accepts its text; set
     * per card type in decodeFrame.
     */
    private boolean checkTextStable = true;

    /**
     * Corner coordinates as x,y pairs in the order top-left, top-right, bottom-left, bottom-right;
     * written by the native detector in preview pixels, then scaled in place to screen pixels, and
     * reused for every frame.
     */
    private double[] quadVertices = new double[8];
    /**
     * Counts stability checks across frames; once it has passed 30, both stability checks return
     * true without comparing.
     */
    private int resultCount = 0;
    /**
     * Bitmap returned by the native recognizer; a null value means nothing was recognized in that
     * frame.
     */
    private Bitmap cardImage;
    private String result;

    /**
     * Counts frames in which the detector found no quad; cleared as soon as a quad is found.
     */
    private int quadHit;
    /**
     * Counts quad frames whose focus score fell below the threshold; cleared on a focused frame.
     */
    private int focusHit;
    /**
     * Counts accepted quads sent to recognition in native mode; cleared on an unfocused frame.
     */
    private int quadHit2;

    /**
     * Reads the preview and screen sizes once, so the scale factors stay fixed for the lifetime of
     * this handler.
     */
    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        lastState = 0;

        // Message ids are looked up by resource name at runtime rather than taken from constants,
        // so handleMessage compares message.what against these fields.
        decodeMsgId = ResourceLookup.getIdentifier(RecCardManager.getInstance().getPackageName(), "id", "decode");
        succeededMsgId = ResourceLookup.getIdentifier(RecCardManager.getInstance().getPackageName(), "id", "decode_succeeded");
        failedMsgId = ResourceLookup.getIdentifier(RecCardManager.getInstance().getPackageName(), "id", "decode_failed");
        quitMsgId = ResourceLookup.getIdentifier(RecCardManager.getInstance().getPackageName(), "id", "quit");

        CameraConfigManager configManager = CameraManager
                .getInstance().getConfigManager();
        cameraResolution = configManager.getCameraResolution();
        screenResolution = configManager.getScreenResolution();

        if (RecCardManager.getInstance().isUseNative()) {
            // Native mode maps the full preview width onto the full screen width, e.g. a 1920-wide
            // screen over a 1280-wide preview gives scaleX 1.5.
            scaleX = (float) screenResolution.x / cameraResolution.x;
            scaleY = (float) screenResolution.y / cameraResolution.y;
        } else {
            // Non-native mode maps the preview onto three quarters of the screen width; the
            // integer division happens first, so 1920 * 3 / 4 = 1440 and 1440 / 1280 gives scaleX
            // 1.125.
            scaleX = (float) (screenResolution.x*3 / 4) / cameraResolution.x;
            scaleY = (float) (screenResolution.y) / cameraResolution.y;
        }
        Log.i("SCALE",
                "camerareso:" + cameraResolution.x + "*" + cameraResolution.y);
        Log.i("SCALE",
                "screenreso:" + screenResolution.x + "*" + screenResolution.y);
    }

    @Override
    public void handleMessage(Message message) {
        // A decode message carries the NV21 bytes in obj and the preview width and height in arg1
        // and arg2; any other message id is ignored.
        if (message.what == decodeMsgId) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == quitMsgId) {
            // Stops the looper of the thread running this handler, which ends frame processing.
            Looper.myLooper().quit();
        }
    }

    /**
     * Handles one preview frame from start to finish and reports back only by calling the activity
     * and posting messages to its capture handler.
     */
    private void decodeFrame(byte[] data, int mPreviewWidth, int mPreviewHeight) {

        // Card-type limits are reapplied on every frame; card types that do not assign type keep
        // whatever match type was set before.
        switch (RecCardManager.getInstance().getCardType()) {
            case DALRAVEXCardTypeIDCARD:
                // recoLimit is passed as the last argument of nativeRecoCardQuad.
                recoLimit = 1000;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.PRECISEMATCH;
                break;
            case DALRAVEXCardTypeDRCARD:
                recoLimit = 1200;
                borderDivisor = 20;
                areaFactor = 3;
                checkTextStable = false;
                break;
            case DALRAVEXCardTypeVECARD:
                recoLimit = 1100;
                borderDivisor = 20;
                areaFactor = 3;
                checkTextStable = false;
                break;
            case DALRAVEXCardTypeIDCARD_TMP:
                recoLimit = 1400;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeHKIDCARD:
                recoLimit = 2200;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeGAJMLWNDTXZ00:
                recoLimit = 1500;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeGAJMLWNDTXZ13:
                recoLimit = 1600;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeTWJMLWNDTXZ15:
                recoLimit = 1700;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypePASSPORT:
                recoLimit = 1800;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeVECARD_2RDPAGE:
                recoLimit = 2000;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = false;
                break;
            case DALRAVEXCardTypeQYYYZZ3IN1:
                recoLimit = 2100;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = false;
                type = matchTypt.FUZZYMATCH;
                break;
            case DALRAVEXCardTypeBEIJINGTONG:
                recoLimit = 2300;
                borderDivisor = 20;
                areaFactor = 5;
                checkTextStable = true;
                type = matchTypt.FUZZYMATCH;
                break;
            default:
                break;
        }

        // Native mode recognizes the card in this branch; the other mode only tracks the quad and
        // reports it through onScanFailed.
        if (RecCardManager.getInstance().isUseNative()) {

            // Three bytes per pixel, so a 1280 x 720 preview needs 2,764,800 bytes, allocated anew
            // for each frame.
            byte[] rgbData = new byte[mPreviewWidth * mPreviewHeight * 3];
            System.currentTimeMillis();
            DALRAVEXEngine.nativeNV21toRGB888(data, mPreviewWidth, mPreviewHeight, rgbData);
            System.currentTimeMillis();
            // The detector writes eight coordinates into quadVertices, in preview pixels.
            DALRAVEXEngine.nativeDetectCardQuad(rgbData, mPreviewWidth,
                    mPreviewHeight, quadVertices, 0);
            // All eight coordinates at zero is treated as no card found.
            if ((quadVertices[0] == 0) && (quadVertices[1] == 0)
                    && (quadVertices[2] == 0) && (quadVertices[3] == 0)
                    && (quadVertices[4] == 0) && (quadVertices[5] == 0)
                    && (quadVertices[6] == 0) && (quadVertices[7] == 0)) {

                quadHit++;

                Log.i("TAG", "quadNum:" + quadHit);
                // quadHit is at least 1 after the increment, so every frame without a quad calls
                // showQuad with false and clears the counter.
                if (quadHit >= 1) {
                    activity.showQuad(quadVertices, false);
                    quadHit = 0;
                }

            } else {

                quadHit = 0;

                // Converted to screen pixels for the overlay; checkQuad and recVertexData divide
                // by the same factors to get preview pixels back.
                quadVertices[0] *= scaleX;
                quadVertices[1] *= scaleY;
                quadVertices[2] *= scaleX;
                quadVertices[3] *= scaleY;
                quadVertices[4] *= scaleX;
                quadVertices[5] *= scaleY;
                quadVertices[6] *= scaleX;
                quadVertices[7] *= scaleY;

                activity.showQuad(quadVertices, true);

                // Focus is scored over the whole preview frame, not just the quad, using the
                // original NV21 bytes.
                float score = DALRAVEXEngine.nativeGetFocusScore(data, mPreviewWidth, mPreviewHeight, 0, 0, mPreviewWidth, mPreviewHeight);
                boolean isFocus = score >= 3.5f;

                if (!isFocus) {
                    focusHit++;
                    Log.i("TAG", "focusNum:" + focusHit);
                    quadHit2 = 0;
                    // focusHit is at least 1 here, so each unfocused frame calls showQuad with
                    // false right after showing the quad with true.
                    if (focusHit >= 1) {
                        activity.showQuad(quadVertices, false);
                        focusHit = 0;
                    }
                } else {
                    focusHit = 0;

                    if (checkQuad(quadVertices, mPreviewWidth, mPreviewHeight)) {

                        quadHit2++;

                        // The recognizer writes a zero-terminated byte string of up to 4096 bytes
                        // into this buffer.
                        byte[] resultBuf = new byte[4096];
                        if (cardImage != null) cardImage = null;
                        // Preview-pixel copy of the quad for the recognizer, leaving quadVertices
                        // in screen pixels for the overlay.
                        double[] recVertexData = new double[8];
                        recVertexData[0] = quadVertices[0] / scaleX;
                        recVertexData[1] = quadVertices[1] / scaleY;
                        recVertexData[2] = quadVertices[2] / scaleX;
                        recVertexData[3] = quadVertices[3] / scaleY;
                        recVertexData[4] = quadVertices[4] / scaleX;
                        recVertexData[5] = quadVertices[5] / scaleY;
                        recVertexData[6] = quadVertices[6] / scaleX;
                        recVertexData[7] = quadVertices[7] / scaleY;

                        cardImage = DALRAVEXEngine.nativeRecoCardQuad(rgbData,
                                mPreviewWidth, mPreviewHeight, recVertexData,
                                resultBuf, 4096, 1, recoLimit);

                        if (cardImage != null) {

                            int i;
                            // Stops at the first zero byte; if none is found, i ends at 4096 and
                            // the whole buffer is decoded.
                            for (i = 0; i < resultBuf.length; i++) {
                                if (resultBuf[i] == 0) break;
                            }
                            try {
                                // The recognizer's output is decoded as GBK; an
                                // UnsupportedEncodingException is only printed and the frame posts
                                // no success.
                                result = new String(resultBuf, 0, i, "gbk");
                                CardInfo resultInfo = new CardInfo();
                                // parseXml receives both the decoded text and the card bitmap.
                                resultInfo.parseXml(result, cardImage);

                                // Without the stability check, every recognized frame posts a
                                // success message immediately.
                                if (checkTextStable) {
                                    if (checkStableText(resultInfo)) {
                                        Message message = Message.obtain(activity.getCaptureHandler(), succeededMsgId, resultInfo);
                                        message.sendToTarget();
                                    }
                                } else {
                                    Message message = Message.obtain(activity.getCaptureHandler(), succeededMsgId, resultInfo);
                                    message.sendToTarget();
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
            // A failed message is posted at the end of every native-mode frame, after any success
            // message from the same frame.
            Message message = Message.obtain(activity.getCaptureHandler(), failedMsgId);

            message.sendToTarget();
        } else {

            // When the engine status is not available, the frame is skipped and no message is
            // posted back.
            if (EngineStatus.isAvailable()) {

                byte[] rgbData = new byte[mPreviewWidth * mPreviewHeight * 3];
                System.currentTimeMillis();
                DALRAVEXEngine.nativeNV21toRGB888(data, mPreviewWidth,
                        mPreviewHeight, rgbData);
                System.currentTimeMillis();
                DALRAVEXEngine.nativeDetectCardQuad(rgbData, mPreviewWidth,
                        mPreviewHeight, quadVertices, 0);
                if ((quadVertices[0] == 0) && (quadVertices[1] == 0)
                        && (quadVertices[2] == 0) && (quadVertices[3] == 0)
                        && (quadVertices[4] == 0) && (quadVertices[5] == 0)
                        && (quadVertices[6] == 0) && (quadVertices[7] == 0)) {

                    quadHit++;

                    Log.i("TAG", "quadNum:" + quadHit);
                    if (quadHit >= 1) {
                        activity.showQuad(quadVertices, false);
                        quadHit = 0;
                    }

                } else {

                    quadHit = 0;

                    quadVertices[0] *= scaleX;
                    quadVertices[1] *= scaleY;
                    quadVertices[2] *= scaleX;
                    quadVertices[3] *= scaleY;
                    quadVertices[4] *= scaleX;
                    quadVertices[5] *= scaleY;
                    quadVertices[6] *= scaleX;
                    quadVertices[7] *= scaleY;

                    activity.showQuad(quadVertices, true);

                    float score = DALRAVEXEngine.nativeGetFocusScore(
                            data,
                            mPreviewWidth,
                            mPreviewHeight,
                            0,
                            0,
                            mPreviewWidth,
                            mPreviewHeight);
                    boolean isFocus = score >= 3.5f;

                    if (!isFocus) {
                        focusHit++;
                        Log.i("TAG", "focusNum:" + focusHit);
                        // Same counting as the native path, except that quadHit2 is not touched
                        // here.
                        if (focusHit >= 1) {
                            activity.showQuad(quadVertices, false);
                            focusHit = 0;
                        }
                    } else {
                        focusHit = 0;

                        if (checkQuad(quadVertices, mPreviewWidth,
                                mPreviewHeight)) {

                            // Reached only for focused quads accepted by checkQuad; quadVertices
                            // is in screen pixels here, so isNear's 30-unit window is measured in
                            // screen pixels.
                            if (checkStableQuad(quadVertices)) {
                                // A stable quad whose first x coordinate is zero is not reported.
                                if (quadVertices[0] != 0) {
                                    activity.onScanFailed(quadVertices);
                                }
                            }
                        }
                    }
                }
                // As in native mode, the failed message is posted for every frame processed in
                // this branch.
                Message message = Message.obtain(activity.getCaptureHandler(),
                        failedMsgId);
                message.sendToTarget();
            }
        }
    }

    /**
     * Undoes the screen scaling, then runs the bounds, area and angle checks in that order; &&
     * stops at the first failure, so later checks neither run nor notify the activity. Each check
     * calls one of the activity's mark methods, so on full success the activity receives
     * markSucceeded, markScanning and markDetecting in turn.
     */
    private boolean checkQuad(double[] quadArray, int mPreviewWidth, int mPreviewHeight) {
        double[] quadArrayTest = new double[8];
        quadArrayTest[0] = quadArray[0] / scaleX;
        quadArrayTest[1] = quadArray[1] / scaleY;
        quadArrayTest[2] = quadArray[2] / scaleX;
        quadArrayTest[3] = quadArray[3] / scaleY;
        quadArrayTest[4] = quadArray[4] / scaleX;
        quadArrayTest[5] = quadArray[5] / scaleY;
        quadArrayTest[6] = quadArray[6] / scaleX;
        quadArrayTest[7] = quadArray[7] / scaleY;

        return checkInBounds(quadArrayTest, mPreviewWidth, mPreviewHeight)
                && checkArea(quadArrayTest, mPreviewWidth, mPreviewHeight)
                && checkAngles(quadArrayTest, mPreviewWidth, mPreviewHeight);
    }

    /**
     * Builds the four corners from the array order top-left, top-right, bottom-left, bottom-right
     * and measures the interior angle at each, so the quad passes only if all four are near 90
     * degrees.
     */
    private boolean checkAngles(double[] quadArray, int mPreviewWidth, int mPreviewHeight) {
        PointF pointTL;
        PointF pointTR;
        PointF pointBL;
        PointF pointBR;
        //左上，右上，左下，右下的顶点
        pointTL = new PointF((float) quadArray[0], (float) quadArray[1]);
        pointTR = new PointF((float) quadArray[2], (float) quadArray[3]);
        pointBL = new PointF((float) quadArray[4], (float) quadArray[5]);
        pointBR = new PointF((float) quadArray[6], (float) quadArray[7]);
        //检测的四个顶点的内角弧度
        float tlAngle = angleAt(pointTL, pointTR, pointBL);
        float trAngle = angleAt(pointTR, pointTL, pointBR);
        float brAngle = angleAt(pointBR, pointTR, pointBL);
        float blAngle = angleAt(pointBL, pointTL, pointBR);
        Log.i("ANGLE", "tl弧度：" + tlAngle + "\n"
                + "tl角度：" + 180 * tlAngle / Math.PI + "\n"
                + "tr弧度：" + trAngle + "\n"
                + "tr角度：" + 180 * trAngle / Math.PI + "\n"
                + "br弧度：" + brAngle + "\n"
                + "br角度：" + 180 * brAngle / Math.PI + "\n"
                + "bl弧度：" + blAngle + "\n"
                + "bl角度：" + 180 * blAngle / Math.PI + "\n"
                + "12角度为" + 12 * Math.PI / 180 + "弧度");
        // Each angle must lie strictly between 90 - 12 and 90 + 12 degrees, about 1.361 and 1.780
        // radians; a corner of exactly 78 degrees fails.
        if (!(tlAngle < Math.PI / 2 + angleTolerance * Math.PI / 180 && tlAngle > Math.PI / 2 - angleTolerance * Math.PI / 180)
                || !((trAngle < Math.PI / 2 + angleTolerance * Math.PI / 180 && trAngle > Math.PI / 2 - angleTolerance * Math.PI / 180))
                || !(blAngle < Math.PI / 2 + angleTolerance * Math.PI / 180 && blAngle > Math.PI / 2 - angleTolerance * Math.PI / 180)
                || !((brAngle < Math.PI / 2 + angleTolerance * Math.PI / 180 && brAngle > Math.PI / 2 - angleTolerance * Math.PI / 180))) {
            activity.markIdle();
            return false;
        } else {
            activity.markDetecting();
            return true;
        }
    }

    /**
     * Returns the unsigned angle in radians at angleX between the rays to p1 and p2, in the range
     * 0 to pi. Example: angleX (0,0), p1 (10,0), p2 (0,10) gives rad1 = atan2(10,0) = pi/2 and
     * rad2 = atan2(0,10) = 0, so the result is pi/2.
     */
    float angleAt(PointF angleX, PointF p1, PointF p2) {
        float dis1X = p1.x - angleX.x;
        float dis1Y = p1.y - angleX.y;
        float dis2X = p2.x - angleX.x;
        float dis2Y = p2.y - angleX.y;

        // atan2 is given (x, y) rather than (y, x), measuring direction from the y axis; the
        // difference of two such directions is still the angle between the rays.
        float rad1 = (float) Math.atan2(dis1X, dis1Y);
        float rad2 = (float) Math.atan2(dis2X, dis2Y);
        float rad = rad1 - rad2;
        rad = Math.abs(rad);
        // A difference above pi is folded to the smaller angle, e.g. 3pi/2 becomes pi/2.
        if (rad > Math.PI) {
            rad = (float) Math.PI * 2 - rad;
        }
        return rad;
    }

    //判断四个点围出的图形面积是否占整个view的一定比例
    private boolean checkArea(double[] quadArray, int mPreviewWidth, int mPreviewHeight) {
        float verttexArea = 0;
        // The preview size as a float, compared against the quad area multiplied by areaFactor.
        float imArea = mPreviewWidth * mPreviewHeight;
        Point tl = new Point((int) quadArray[0], (int) quadArray[1]);
        Point tr = new Point((int) quadArray[2], (int) quadArray[3]);
        Point bl = new Point((int) quadArray[4], (int) quadArray[5]);
        Point br = new Point((int) quadArray[6], (int) quadArray[7]);

        //把面积为四边形拆成两个三角形来算
        float p;
        float s;
        //上边的长
        float flenTop = (float) distance(tl, tr);
        //下边的长
        float flenBtm = (float) distance(br, bl);
        //左边的长
        float flenLft = (float) distance(tl, bl);
        //右边的长
        float flenRgt = (float) distance(tr, br);
        //一三象限的对角线
        float f13 = (float) distance(tl, br);
        //二四象限的对角线，
        float f24 = (float) distance(tr, bl);
        //第一个三角形
        p = (flenTop + flenLft + f24) / 2;
        // Heron's formula on the triangle top-left, top-right, bottom-left, cut off by diagonal
        // f24; for sides 3, 4, 5, p is 6 and the area is sqrt(6 * 3 * 2 * 1) = 6.
        s = (float) Math.sqrt(p * (p - flenTop) * (p - flenLft) * (p - f24));
        verttexArea += s;
        //第二个三角形
        p = (flenBtm + flenRgt + f24) / 2;
        // The second triangle, bottom-right, bottom-left, top-right, shares diagonal f24, so for a
        // convex quad the two areas sum to the quad's area.
        s = (float) Math.sqrt(p * (p - flenBtm) * (p - flenRgt) * (p - f24));
        verttexArea += s;

        Log.i("TAG", verttexArea + "v");
        // Example: a 1280 x 720 preview has area 921600, so with areaFactor 5 the quad needs at
        // least 184320 square pixels.
        if (verttexArea * areaFactor >= imArea) {
            activity.markScanning();
            return true;
        } else {
            activity.markQuadDetected();
            return false;
        }
    }

    //两点之间的距离
    int distance(Point a, Point b) {
        int dis;
        int disX = a.x - b.x;
        int disY = a.y - b.y;
        // Integer coordinates and the cast truncate the length, e.g. an offset of 3,3 gives
        // sqrt(18), about 4.24, returned as 4.
        dis = (int) Math.sqrt(disX * disX + disY * disY);
        return dis;
    }


    /**
     * Checks that all four truncated corners lie in the preview rectangle; in native mode the
     * rectangle is widened on every side by preview height / borderDivisor.
     */
    private boolean checkInBounds(double[] quadArray, int mPreviewWidth, int mPreviewHeight) {
        Log.i("widthheight", mPreviewWidth + "*" + mPreviewHeight);
        Rect rect = new Rect();
        if (RecCardManager.getInstance().isUseNative()) {
            // For a 1280 x 720 preview, shrink is 36 and the rectangle runs from (-36,-36) to
            // (1316,756).
            int shrink = mPreviewHeight / borderDivisor;
            rect.set(-shrink, -shrink, mPreviewWidth + shrink, mPreviewHeight + shrink);
        } else {
            rect.set(0, 0, mPreviewWidth, mPreviewHeight);
        }
        Point tl = new Point((int) quadArray[0], (int) quadArray[1]);
        Point tr = new Point((int) quadArray[2], (int) quadArray[3]);
        Point bl = new Point((int) quadArray[4], (int) quadArray[5]);
        Point br = new Point((int) quadArray[6], (int) quadArray[7]);
        Log.i("widthheight", "tl:" + tl.x + "*" + tl.y + "tr:" + tr.x + "*" + tr.y + "bl:" + bl.x + "*" + bl.y + "br:" + br.x + "*" + br.y);
        // Rect.contains is half-open, so a corner whose x equals the right edge counts as outside.
        if ((rect.contains(tl.x, tl.y))
                && (rect.contains(tr.x, tr.y))
                && (rect.contains(br.x, br.y))
                && (rect.contains(bl.x, bl.y))) {
            Log.i("TAG", "point:true");
            activity.markSucceeded();
            return true;
        } else {
            activity.markFailed();
            return false;
        }
    }


    /**
     * Returns true when the current quad is near every entry of the full five-slot history, or
     * once resultCount has passed 30; otherwise stores the quad and returns false. Comparison
     * happens only when historyLast has reached 5: five calls fill slots 0 to 4, the next one
     * compares, and a miss restarts writing at slot 0, so the next comparison comes five stores
     * later.
     */
    private boolean checkStableQuad(double[] quadVertices) {
        // The post-increment compares the old value, so calls made while resultCount is 0 to 30
        // run the check and later calls return true at once; checkStableText advances the same
        // counter.
        if (resultCount++ <= 30) {
            Log.i("TAG", resultCount + "");
            int in = 0;
            if (historyLast + 1 > quadHistorySize) {
                quadMatchLast = 0;
                for (int i = 0; i < quadHistorySize; i++) {
                    if (quadHistory[i] != null) {
                        double[] resultLast = quadHistory[i];
                        if (isNear(resultLast[0], quadVertices[0]) &&
                                isNear(resultLast[1], quadVertices[1]) &&
                                isNear(resultLast[2], quadVertices[2]) &&
                                isNear(resultLast[3], quadVertices[3]) &&
                                isNear(resultLast[4], quadVertices[4]) &&
                                isNear(resultLast[5], quadVertices[5]) &&
                                isNear(resultLast[6], quadVertices[6]) &&
                                isNear(resultLast[7], quadVertices[7])) {
                            quadMatchLast = quadMatchLast + 1;
                            // With a threshold of 5 and five slots, every stored quad must be near
                            // the current one.
                            if (quadMatchLast >= quadMatchThreshold) {
                                in = 1;
                                break;
                            }
                        }
                    }
                }
            }
            if (in == 1) {

                return true;
            }

            if (historyLast + 1 > quadHistorySize) {
                historyLast = 0;
            }
            // A fresh copy is stored because quadVertices is overwritten on the next frame.
            quadHistory[historyLast] = new double[]{quadVertices[0], quadVertices[1], quadVertices[2], quadVertices[3],
                    quadVertices[4], quadVertices[5], quadVertices[6], quadVertices[7]};
            historyLast += 1;
            return false;
        }
        return true;
    }

    /**
     * True when a lies in the half-open window from b - 30 up to, but not including, b + 30; for b
     * = 100, 70 passes and 130 does not.
     */
    private boolean isNear(double a, double b) {
        float near = 30;
        if (a >= b - near && a < b + near) {
            Log.i("TAGCAPTURE", "result:true" + "a:" + a + "b:" + b);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matching entries counted in the current pass of checkStableText.
     */
    private int textMatchLast = 0;
    /**
     * Number of history matches checkStableText needs to accept the text.
     */
    private int textMatchThreshold = 1;
    /**
     * PRECISEMATCH needs identical text; FUZZYMATCH accepts a small Levenshtein distance relative
     * to the stored text's length.
     */
    public enum matchTypt{
        PRECISEMATCH,
        FUZZYMATCH
    }
    private int quadMatchLast = 0;
    /**
     * Number of stored quads that must be near the current one in checkStableQuad.
     */
    private int quadMatchThreshold = 5;
    // shared write index of the quad and text histories
    private int historyLast = 0;
    /**
     * Slots in quadHistory; historyLast must reach this count before a comparison runs.
     */
    private int quadHistorySize = 5;

    /**
     * With one slot, each text is compared with the text stored by the previous call.
     */
    private int textHistorySize = 1;
    private String[] textHistory = new String[textHistorySize];
    private double[][] quadHistory = new double[quadHistorySize][8];

    /**
     * Chosen per card type in decodeFrame.
     */
    private matchTypt type = matchTypt.PRECISEMATCH;
    /**
     * FUZZYMATCH allows up to this fraction of the stored text's length in edits.
     */
    private float fuzzyThreshold = 0.06f;

    /**
     * Returns true when the OCR text matches the stored text according to type, or once
     * resultCount has passed 30; a mismatch replaces the stored text and returns false. While
     * historyLast is 0 the text is only stored, and with one slot and a threshold of 1 a card is
     * accepted when two consecutive calls agree.
     */
    public boolean checkStableText(CardInfo cardInfo) {

        if (resultCount++ <= 30) {
            Log.i("TAG", "result:" + cardInfo.getOcrText());
            if (historyLast + 1 > textHistorySize) {
                textMatchLast = 0;
                for (int i = 0; i < textHistorySize; i++) {
                    if (textHistory[i] != null) {
                        String resultLast = textHistory[i];
                        if (type == matchTypt.PRECISEMATCH)
                        {
                            // Exact comparison of the stored text with the current OCR text.
                            if (resultLast.equals(cardInfo.getOcrText())) {
                                textMatchLast += 1;
                                if (textMatchLast >= textMatchThreshold) {
                                    return true;
                                }
                            }
                        }
                        else if (type == matchTypt.FUZZYMATCH)
                        {
                            int distance = levenshteinDistance(resultLast,cardInfo.getOcrText());
                            // Example: a stored text of 50 characters allows 3 edits (50 * 0.06 =
                            // 3.0); below 17 characters the limit is under 1, so only identical
                            // text matches.
                            if (distance <= resultLast.length()*fuzzyThreshold) {
                                textMatchLast += 1;
                                if (textMatchLast >= textMatchThreshold) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            if (historyLast + 1 > textHistorySize) {
                historyLast = 0;
            }
            // The current text replaces the single slot.
            textHistory[historyLast] = cardInfo.getOcrText();
            historyLast += 1;
            return false;
        }
        return true;
    }

    /**
     * Edit distance with insertions, deletions and substitutions each costing 1, keeping only two
     * rows of the table; "kitten" and "sitting" give 3.
     */
    public static int levenshteinDistance(String s, String t) {
        if (s == null || t == null) {
            throw new IllegalArgumentException ("Strings must not be null");
        }

        int n = s.length(); // length of s
        int m = t.length(); // length of t

        // An empty string needs as many insertions as the other string's length.
        if (n == 0) {
            return m;
        } else if (m == 0) {
            return n;
        }

        // The shorter string becomes s so the row arrays hold the smaller length plus one entries.
        if (n > m) {
            // swap the input strings to consume less memory
            String tmp = s;
            s = t;
            t = tmp;
            n = m;
            m = t.length();
        }

        int p[] = new int[n+1]; //'previous' cost array, horizontally
        int d[] = new int[n+1]; // cost array, horizontally
        int _d[]; //placeholder to assist in swapping p and d

        // indexes into strings s and t
        int i; // iterates through s
        int j; // iterates through t

        char t_j; // jth character of t

        int cost; // cost

        // Row for the empty prefix of t: turning the first i characters of s into nothing costs i
        // deletions.
        for (i = 0; i<=n; i++) {
            p[i] = i;
        }

        for (j = 1; j<=m; j++) {
            t_j = t.charAt(j-1);
            // Turning the empty prefix of s into the first j characters of t costs j insertions.
            d[0] = j;

            for (i=1; i<=n; i++) {
                // A matching character carries the diagonal cost over unchanged.
                cost = s.charAt(i-1)==t_j ? 0 : 1;
                // minimum of cell to the left+1, to the top+1, diagonally left and up +cost
                d[i] = Math.min(Math.min(d[i-1]+1, p[i]+1),  p[i-1]+cost);
            }

            // copy current distance counts to 'previous row' distance counts
            _d = p;
            // Swapping references reuses both arrays instead of allocating a row per character of
            // t.
            p = d;
            d = _d;
        }

        // our last action in the above loop was to switch d and p, so p now
        // actually has the most recent cost counts
        return p[n];
    }

}
