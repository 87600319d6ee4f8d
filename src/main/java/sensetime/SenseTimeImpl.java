/*
 * Wraps native face-detection, beautify, sticker and filter objects behind two facades, the
 * StickerCallback and the EffectCallback, and runs them on each camera frame. Calls must come in
 * order: initEffects chooses which native objects exist from a bit mask, initCommonContext posts
 * the detection model load to a private looper thread, initParams records preview geometry, and
 * initGlContext creates native instances and textures, so it needs a current GL context.
 * processFrame then turns the input into a texture through the EffectRenderer and chains beautify
 * and filter, and a stage replaces the output texture only when it returns 0. Ready flags set by
 * the init steps and cleared by release gate the native calls in processFrame and
 * detectHumanAction, and humanActionLock keeps the worker's model load apart from release.
 */
package sensetime;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.STMobileStreamFilterNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;

import sensetime.glutils.GlUtil;
import sensetime.util.FileUtils;
import sensetime.util.STLog;

public class SenseTimeImpl {

    /**
     * Set to the EffectCallback in the constructor and handed out by getEffectProcessor; release
     * clears it.
     */
    private EffectProcessor effectProcessor;//ST特效调用
    /**
     * Injected through setEffectRenderer; processFrame calls it without a null check, so it must
     * be set before the first frame.
     */
    private EffectRenderer effectRenderer;
    /**
     * Receives init and per-frame results; each call site null-checks it because release sets it
     * to null.
     */
    private RenderListener renderListener;

    private StickerListener stickerListener;

    /**
     * Background thread whose looper backs the handler used for the detection model load, so the
     * load runs off the caller's thread.
     */
    private LooperThread processingThread;
    private Handler handler;

    private Context context;

    /**
     * When true, initHumanAction takes the model path from FileUtils.getTrackModelPath instead of
     * modelPath.
     */
    private boolean useTrackModel = false;

    private int previewWidth, previewHeight;
    private int imageFormat;
    /**
     * rotation is 3 for the front camera and 1 otherwise, and is passed to every detection call.
     */
    private int orientation, rotation;
    private boolean frontCamera;
    /**
     * Sized in initParams as width*height*3/2, e.g. a 1280x720 preview gives 1382400 bytes.
     */
    private byte[] yuvBuffer;

    /**
     * One-shot guards: each init method runs its body once, and release resets only the GL,
     * common-context and params guards.
     */
    private boolean resourcesInited = false;
    private boolean glInited = false;
    private boolean commonContextInited = false;
    private boolean paramsInited = false;
    private int effectFlags = 0;

    /**
     * Bit mask passed to detection; updateTriggerAction, selectSticker, onRenderSupportChanged and
     * detectHumanAction all write it.
     */
    private long triggerAction;

    private Object syncLock = new Object();

    /**
     * Latest detection result, read and then cleared by stickerItemCallback, so one result
     * produces at most one onStickerRendered report.
     */
    private STHumanAction humanAction;
    private STMobileHumanActionNative humanActionNative;             // 检测用到的接口
    private STBeautifyNative beautifyNative;            // 美颜指炼用到的接口
    private STMobileStickerNative faceStickerNative;        // 贴纸用到的接口
    private STMobileStickerNative gestureStickerNative;    // 贴纸原生接口类
    private STMobileStreamFilterNative filterNative;

    private boolean beautifyEnabled = false;

    private String modelPath; // STModelFile
    private String stickerPath; // 脸部贴纸路径
    private String currentStickerName; // 手势贴纸路径

    private String currentFilterStyle; // 当前滤镜名字
    private String pendingFilterStyle; // 准备要设置的滤镜名字
    private boolean stickerActive = false; // 是否有贴纸或者滤镜
    private boolean renderSupported = false; //是否支持美颜
    private boolean filterEnabled = false;

    private boolean ready = true;

    /**
     * In processFrame, a positive value in slot 3, 4 or 5 makes detection run before beautify.
     */
    private float[] beautyParams = new float[8]; // 保存美颜参数
    private float filterStrength = 0.5f; // 当前滤镜强度
    /**
     * processFrame copies pending style and strength into the current values and pushes them to
     * the native filter only when they differ.
     */
    private float pendingFilterStrength = 0.5f; // 准备要设置的滤镜强度

    /**
     * Single-element arrays holding GL texture ids, each created once at preview size by its init
     * method and deleted in release.
     */
    private int[] stickerTexture; // 脸部贴纸texture
    private int[] filterTexture;
    private int[] beautifyTexture;

    private int outputWidth, outputHeight;

    private int[] supportedActionTypes = { // 用户所使用的模型可检测的行为
            1, 3, 4, 5, 6, 7
    };

    /**
     * Set by onRenderSupportChanged; decides whether updateTriggerAction resets the mask or ORs
     * into it.
     */
    private boolean renderOpened = false;

    private boolean beautifyReady = false;
    private boolean filterReady = false;
    private boolean stickerReady = false;
    /**
     * Volatile because the looper thread sets it after createInstance succeeds while the frame
     * thread reads it in detectHumanAction.
     */
    private volatile boolean humanActionReady = false;

    /**
     * A single instance passed as the last argument of every beautify processTexture call.
     */
    private STHumanAction defaultHumanAction = new STHumanAction();

    /**
     * Guards humanActionNative between the looper thread's createInstance and release on the
     * caller's thread.
     */
    private final Object humanActionLock = new Object();

    /**
     * Set through the EffectProcessor and notified when render support opens or closes.
     */
    private RenderStateCallback renderStateCallback;

    /**
     * Thread that runs a looper.
     */
    private class LooperThread extends Thread {

        /**
         * Published under this thread's monitor so getLooper can wait for it to appear.
         */
        Looper looper;
        int threadId = -1;
        int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

        public LooperThread(String threadName) {
            super(threadName);
        }

        protected void onThreadStart() {

        }

        @Override
        public void run() {
            threadId = android.os.Process.myTid();
            // The looper is prepared before waiters are notified, so getLooper never wakes to a
            // missing looper while the thread is alive.
            Looper.prepare();
            synchronized (this) {
                looper = Looper.myLooper();
                notifyAll();
            }
            try {
                // A failure to set the priority is only printed; the loop still starts.
                Process.setThreadPriority(threadPriority);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onThreadStart();
            // Blocks until the looper quits, after which threadId goes back to -1.
            Looper.loop();
            threadId = -1;
        }

        public Looper getLooper() {
            // A thread that was never started or has already ended has no looper, so return null
            // rather than wait forever.
            if (!isAlive()) {
                return null;
            }

            // If the thread has been started, wait until the looper has been
            // created.
            synchronized (this) {
                // The loop covers spurious wakeups and stops waiting if the thread dies before
                // creating its looper; interrupts are swallowed and the wait resumes.
                while (isAlive() && looper == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return looper;
        }

        /**
         * Returns false when there is no looper; Looper.quit drops messages still pending in the
         * queue.
         */
        public boolean quitLooper() {
            boolean result=false;
            Looper looper = getLooper();
            if(looper!=null) {
                looper.quit();
                result=true;
            }
            return result;
        }

        /**
         * quitSafely lets messages already due run before the loop ends; it is called only on API
         * 18 and above.
         */
        public boolean quitLooperSafely() {
            boolean result=false;
            Looper looper = getLooper();
            if(looper!=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    looper.quitSafely();
                }
                result=true;
            }
            return result;
        }
    }

    public SenseTimeImpl() {
        this(null);
        useTrackModel=false;
    }

    /**
     * The constructor blocks in getLooper until the worker's looper exists, so the handler is
     * bound before any init step posts to it.
     */
    public SenseTimeImpl(Context context) {

        this.context = context;
        this.stickerListener = new StickerCallback();
        this.effectProcessor = new EffectCallback();

        processingThread = new LooperThread(getClass().getSimpleName());
        processingThread.start();
        handler = new Handler(processingThread.getLooper());


    }

    public void setEffectRenderer(EffectRenderer mEffectRenderer) {
        this.effectRenderer = mEffectRenderer;
    }

    /**
     * Builds native wrappers for each bit set in flags, e.g. flags 13 (1, 4 and 8) gives the
     * detection object when the device config allows it, the filter and the beautify object, but
     * no stickers; native createInstance calls happen later in the init steps.
     */
    public void initEffects(int flags) {
        if (!resourcesInited) {
            STLog.d("Sense time resource inited!");
            this.effectFlags = flags;
            if ((effectFlags & 1) == 1) { // 如果效果包含检测功能
                // If the device config reports no camera-effect support, humanActionNative stays
                // null and initHumanAction later does nothing under its lock.
                if (humanActionNative == null && AdaptConfigMgr.getInstance().getSupportCameraEffect()) {
                    humanActionNative = new STMobileHumanActionNative();
                }
            }
            if ((effectFlags & 2) == 2 // 如果是贴纸选项
                    && faceStickerNative == null) {

                faceStickerNative = new STMobileStickerNative();

            }
            if ((effectFlags & 0x20) == 0x20 // 如果是手势选项
                    && gestureStickerNative == null) {

                gestureStickerNative = new STMobileStickerNative();

            }
            if ((effectFlags & 8) == 8
                    && beautifyNative == null) {
                beautifyNative = new STBeautifyNative();
                beautifyEnabled = true;
            }
            if ((effectFlags & 4) == 4) {

                filterNative = new STMobileStreamFilterNative();
                filterEnabled = true;
            }

            // resourcesInited is never reset by release, so this method builds objects only once
            // per instance.
            resourcesInited = true;
        }
    }

    /**
     * 初始化 human action 模块
     */
    private void initHumanAction() {

        // handler is null after release, in which case nothing is posted.
        if (handler != null) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs on the looper thread; an empty path is only logged and createInstance
                    // is still attempted.
                    final String modelPath = useTrackModel ? FileUtils
                                            .getTrackModelPath(context)
                            : SenseTimeImpl.this.modelPath; // 模型的路径

                    if (TextUtils.isEmpty(modelPath)) {
                        STLog.e("initHumanAction error, the model path is null!");
                    }

                    // human action config flags
                    int configTrack = 131184;

                    // Holding the lock keeps release from destroying the native object while
                    // createInstance or setParam runs.
                    synchronized (humanActionLock) {
                        if (humanActionNative != null) {
                            int result = humanActionNative.createInstance(modelPath,
                                    configTrack);
                            STLog.i("The result for createInstance for human_action is "
                                    + result);
                            // Only a 0 result sets the parameter and publishes humanActionReady;
                            // any other code goes to onHumanActionInitError.
                            if (result == 0) {
                                humanActionNative.setParam(4, 2.0f);
                                humanActionReady = true;
                            } else if (null != renderListener)
                                renderListener.onHumanActionInitError("Init human acton error", result);
                        }
                    }

                }
            });
        }

    }

    /**
     * 初始化脸部贴纸
     */

    private void initFaceSticker() {

        // stickerReady and the trigger mask change only when createInstance returns 0; the texture
        // and the listener call happen whatever the result.
        int result = faceStickerNative.createInstance(context,
                stickerPath);

        if (0 == result) {
            stickerReady = true;
            updateTriggerAction(faceStickerNative);
        }
        // Texture size comes from previewWidth and previewHeight, so initParams must run before
        // initGlContext.
        if(stickerTexture==null) {
            stickerTexture=new int[1];
            GlUtil.initEffectTexture(previewWidth,
                    previewHeight, stickerTexture, GLES20.GL_TEXTURE_2D);
        }
        STLog.i("The result for create face sticker instance is " + result);
        if (null != renderListener)
            renderListener.onStickerInited(
                    -10000,
                    "Init Face sticker",
                    result);

        // Registers stickerItemCallback on the native class itself, so its per-item render events
        // reach this instance's listener.
        STMobileStickerNative
                .setCallback(stickerItemCallback);

    }

    /**
     * 初始化美颜指炼
     */

    private void initBeautify() {

        // On success pushes default parameters and mirrors them into beautyParams slots 0 to 5;
        // the texture and listener report follow whatever the result.
        int result = beautifyNative.createInstance();
        if (result == 0) {
            beautifyReady = true;
            // 设置默认参数
            beautifyNative.setParam(1, 0.36f);
            beautifyNative.setParam(3, 0.74f);
            beautifyNative.setParam(4, 0.02f);
            beautifyNative.setParam(5, 0.00f);
            beautifyNative.setParam(6, 0.00f);
            beautifyNative.setParam(7, 0.00f);

            beautyParams[0] = 0.36f;
            beautyParams[1] = 0.74f;
            beautyParams[2] = 0.02f;
            beautyParams[3] = 0.00f;
            beautyParams[4] = 0.00f;
            beautyParams[5] = 0.00f;
        }

        if(beautifyTexture==null) {
            beautifyTexture=new int[1];
            GlUtil.initEffectTexture(previewWidth,
                    previewHeight, beautifyTexture, GLES20.GL_TEXTURE_2D);
        }
        if (null != renderListener)
            renderListener.onBeautifyInited("InitBeauty", result);
        STLog.i("the result is for initBeautify " + result);

    }

    private void initFilter() {

        // Current and pending styles both start empty, so processFrame sees no style change until
        // a new one is queued.
        currentFilterStyle = "";
        pendingFilterStyle = "";

        int result = filterNative.createInstance();
        if (result == 0) {

            filterReady = true;
            filterNative.setStyle(currentFilterStyle);
            // Adopts any strength queued before the native filter existed.
            filterStrength = pendingFilterStrength;
            filterNative.setParam(0, filterStrength);

        }
        if(filterTexture==null) {
            filterTexture=new int[1];
            GlUtil.initEffectTexture(previewWidth,
                    previewHeight, filterTexture, GLES20.GL_TEXTURE_2D);
        }
        if (null != renderListener)
            renderListener.onFilterInited("Init filter", result);

    }

    /**
     * 更新触发动作
     *
     * @param stickerNative 提供触发动作的贴纸
     */
    private void updateTriggerAction(STMobileStickerNative stickerNative) {
        // Before render support opens the mask is reset to 96; once open, each sticker's trigger
        // bits are ORed in, so bits from face and gesture stickers accumulate.
        if (!renderOpened) {
            triggerAction = 96L;
        } else {
            triggerAction |= stickerNative.getTriggerAction();
        }
    }

    /**
     * Tears down in order: stops the worker, drops callbacks, clears ready flags so later frames
     * skip the native stages, destroys native objects, then deletes textures, which needs the GL
     * context current on the calling thread.
     */
    public void release() {

        if (processingThread != null) {
            // On API 18 and above a model load already due can finish before the loop ends; older
            // versions drop pending messages.
            if(Build.VERSION.SDK_INT>=18) {
                processingThread.quitLooperSafely();
            }else{
                processingThread.quitLooper();
            }
            handler = null;
            processingThread = null;
        }

        context = null;

        stickerListener = null;
        effectProcessor = null;
        effectRenderer = null;
        renderListener = null;
        renderStateCallback = null;

        beautifyReady = false;
        filterReady = false;
        stickerReady = false;
        humanActionReady = false;

        if (beautifyNative != null) {
            beautifyNative.destroyBeautify();
            beautifyNative = null;
        }

        if (faceStickerNative != null) {
            faceStickerNative.destroyInstance();
            faceStickerNative = null;
        }

        // Same lock initHumanAction holds, so destruction waits for a running load.
        synchronized (humanActionLock) {
            if (humanActionNative != null) {
                humanActionNative.destroyInstance();
                humanActionNative = null;
            }
        }

        if (filterNative != null) {
            filterNative.destroyInstance();
            filterNative = null;
        }
        if (stickerTexture != null) {
            GLES20.glDeleteTextures(1, stickerTexture, 0);
            stickerTexture = null;
        }
        if (beautifyTexture != null) {
            GLES20.glDeleteTextures(1, beautifyTexture, 0);
            beautifyTexture = null;
        }
        if (filterTexture != null) {
            GLES20.glDeleteTextures(1, filterTexture, 0);
            filterTexture = null;
        }
        // Clearing these lets the init steps run again; resourcesInited stays true, so native
        // objects are not rebuilt.
        glInited = false;
        commonContextInited = false;
        paramsInited = false;

        STLog.d("Sense time is released!");

    }

    public StickerListener getStickerListener() {
        return stickerListener;
    }

    public EffectProcessor getEffectProcessor() {
        return effectProcessor;
    }

    /**
     * 贴纸操作
     */
    private class StickerCallback extends StickerListener.StickerListenerAdapter {

        /**
         * Changes the gesture sticker; a non-empty name ORs its trigger bits into the mask, an
         * empty name clears stickerActive and sets the mask to 0.
         */
        @Override
        public void selectSticker(String stickerName) {

            currentStickerName = stickerName;

            if (gestureStickerNative != null) {

                int result = gestureStickerNative
                        .changeSticker(currentStickerName);

                if (!TextUtils.isEmpty(currentStickerName)) {
                    updateTriggerAction(gestureStickerNative);
                } else {
                    stickerActive = false;
                    triggerAction = 0;
                }

                STLog.d("selectSpecificSpineGift result:  " + result);
                // 监听
                if (null != renderListener)
                    renderListener.onStickerChanged(
                            -20000,
                            stickerName, result);
            } else {
                STLog.e("selectSpecificSpineGift error, the StHandStickerNative is null");
            }

        }

        /**
         * Opening sets the mask to 224 and closing to 96, replacing bits gathered from stickers;
         * on open the callback fires before the mask changes, on close after.
         */
        @Override
        public void onRenderSupportChanged(boolean supported) {

            renderOpened = supported;
            renderSupported = supported;

            if (supported) {

                if (null != renderStateCallback)
                    renderStateCallback.onStRenderOpened();

                triggerAction = 224L;
            } else {
                triggerAction = 96L;
                if (null != renderStateCallback)
                    renderStateCallback.onStRenderClosed();
            }
        }

        /**
         * Reports renderOpened, which always holds the same value as renderSupported.
         */
        @Override
        public boolean isRenderSupported() {
            return renderOpened;
        }

    }

    /**
     * Reports only while a detection result is pending, using -100000 as the hand action when no
     * hand was seen, then clears humanAction so the next report needs a new detection.
     */
    private STMobileStickerNative.ItemCallback stickerItemCallback = new STMobileStickerNative.ItemCallback() {

        @Override
        public void processTextureCallback(String materialId,
                                           STMobileStickerNative.RenderStatus status) {

            if (null != renderListener && null != humanAction) {

                long handAction = -100000;

                int handCount = humanAction.handCount;
                if (humanAction.handCount > 0) {

                    handAction = humanAction.hands[0].handAction;

                }
                renderListener.onStickerRendered(
                        -20000,
                        stickerPath, materialId, handAction, handCount,
                        status);
                humanAction = null;
            }
        }
    };

    /**
     * humanActionDetecting is toggled through setHumanActionDetect and must be true, along with
     * humanActionReady, for detection to run.
     */
    private class EffectCallback extends EffectProcessor.EffectProcessorAdapter {

        private boolean initialized = false;
        private boolean humanActionDetecting = false;

        @Override
        public void setRenderStateCallback(RenderStateCallback mCallback) {
            renderStateCallback=mCallback;
        }

        /**
         * vo is not used; the detection model load is queued only when bit 1 is set, and only
         * once.
         */
        @Override
        public void initCommonContext(InitParams vo) {

            if (!commonContextInited) {

                if ((effectFlags & 1) == 1) { // 如果效果包含检测功能
                    initHumanAction();

                }
                commonContextInited = true;
                STLog.d("initCommonCtx is ok!");
            }

        }

        @Override
        public void initParams(InitParams vo) {
            // Copies geometry once; a null vo leaves paramsInited false so a later call can try
            // again.
            if (!paramsInited) {
                if (null != vo) {

                    previewWidth = vo.previewWidth;
                    previewHeight = vo.previewHeight;
                    imageFormat = vo.imageFormat;
                    orientation = vo.orientation;
                    outputWidth = vo.outputWidth;
                    outputHeight = vo.outputHeight;
                    yuvBuffer = new byte[previewWidth*previewHeight*3/2];
                    frontCamera = vo.frontCamera;

                    if (frontCamera) {
                        rotation = 3; // 镜像用roatation =3确定
                    } else {
                        rotation = 1;
                    }
                    paramsInited = true;
                    STLog.d("initParams OK!");
                } else {
                    STLog.e("initParams error, param obj is null!");
                }

            }
        }

        /**
         * Runs beautify, face sticker, then filter init, and each reads the preview size set by
         * initParams for its texture.
         */
        @Override
        public void initGlContext(InitParams vo) {

            if (!glInited) {

                if ((effectFlags & 8) == 8) { // 如果效果包含美颜设置
                    initBeautify();
                }
                if ((effectFlags & 2) == 2) { // 如果是脸部贴纸类
                    initFaceSticker();
                }
                if ((effectFlags & 4) == 4) {
                    initFilter();
                }

                glInited = true;
                STLog.d("initOpenGlESCtx is ok!");
            }

        }

        /**
         * Lets the camera switch update rotation and orientation without running initParams again.
         */
        @Override
        public void setCameraOrientation(int cameraId, int orientation) {

            SenseTimeImpl.this.orientation = orientation;

            if (CameraInfo.CAMERA_FACING_FRONT == cameraId) {
                frontCamera = true;
                rotation = 3;
            } else {
                frontCamera = false;
                rotation = 1;
            }
        }

        /**
         * 检测一帧图像中的手势
         */
        @Override
        public STHumanAction detectHumanAction(byte[] imageData) {

            STHumanAction humanAction = null;

            if (humanActionReady && humanActionDetecting) {

                triggerAction = 1L;
                // 3: pixel format of imageData
                humanAction = humanActionNative.humanActionDetect(imageData,
                        3, triggerAction, rotation,
                        previewWidth, previewHeight);
                if (null != humanAction) {
                    SenseTimeImpl.this.humanAction = humanAction;
                    if (null != renderListener && humanAction.handCount > 0) {
                        long handAction = humanAction.hands[0].handAction;
                        renderListener
                                .onHandActionDetected(-20000,
                                        currentStickerName, handAction);
                    }
                }

            }

            return humanAction;
        }

        @Override
        public void setHumanActionDetect(boolean flag) {
            humanActionDetecting = flag;
            Log.e("tricker", "HumanActionDetectFlag---------> " + flag);
        }

        @Override
        public boolean isRenderOpened() {
            return beautifyReady;
        }

        @Override
        public boolean isFilterReady() {
            return filterReady;
        }

        /**
         * A textureId of -1 selects the byte-array path. Example: with both stages ready and
         * returning 0, input texture T becomes beautifyTexture[0], then filterTexture[0]; a
         * non-zero status keeps the previous texture, so a failing stage passes its input through.
         */
        @Override
        public int processFrame(byte[] srcImage, int textureId) {
            int outputTexture;
            if (textureId!=-1) {
                outputTexture = effectRenderer.processOesTexture(textureId);
            } else {

                // Any imageFormat other than NV21 passes true as the first argument.
                outputTexture = effectRenderer.processYuvData(imageFormat != ImageFormat.NV21, ByteBuffer.wrap(srcImage), null);
            }
            if (beautifyEnabled) {

                STHumanAction detectedByRender = null;
                // Detection runs only when slot 3, 4 or 5 is positive; otherwise null is passed as
                // the action.
                if (beautyParams[3] > 0 || beautyParams[4] > 0
                        || beautyParams[5] > 0) {
                    detectedByRender = detectHumanAction(srcImage);
                }
                if (beautifyReady) {
                    int chect = beautifyNative.processTexture(outputTexture,
                            previewWidth, previewHeight, 0, detectedByRender,
                            beautifyTexture[0], defaultHumanAction);

                    if (chect == 0)
                        outputTexture = beautifyTexture[0];

                    if (null != renderListener)
                        renderListener.onBeautifyProcessed(chect);
                }
            }

            if (filterEnabled && filterReady) {

                // Style and strength reach the native filter only here, on the thread that
                // processes frames, and only once per change.
                if (currentFilterStyle
                        .equals(pendingFilterStyle) == false) {
                    currentFilterStyle = pendingFilterStyle;
                    filterNative.setStyle(currentFilterStyle);
                }

                if (filterStrength != pendingFilterStrength) {
                    filterStrength = pendingFilterStrength;
                    filterNative.setParam(0, filterStrength);
                }

                int ret = filterNative.processTexture(outputTexture,
                        previewWidth, previewHeight, filterTexture[0]);

                if (ret == 0) {
                    outputTexture = filterTexture[0];
                }

                if (null != renderListener) {
                    renderListener.onFilterProcessed(currentFilterStyle,filterStrength);
                }
            }

            return outputTexture;
        }

        /**
         * Delegates to the outer release, so the same ordering and GL-context rule apply.
         */
        @Override
        public void releaseAll() {
            release();
        }

    }

}
