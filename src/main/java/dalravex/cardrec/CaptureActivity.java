/*
 * Runs the landscape camera screen that captures a card image, shows detection progress on a
 * viewfinder overlay and reports the outcome through the shared RecCardManager singleton. onCreate
 * picks one of two layouts by isUseNative, probes the camera and checks the engine's expiry date.
 * onResume opens the camera at once if the preview surface already exists, or otherwise waits for
 * surfaceCreated to do so. A CaptureActivityHandler is created only after the driver opens. Public
 * methods such as handleDecode, handleResult, onScanFailed, showQuad and the mark methods update
 * the overlay and write status, card data or images to RecCardManager before the screen finishes.
 * onPause tears down the handler and camera so the next resume starts fresh.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalravex.core.EngineHelper;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    public int requestCode = 102;
    private PopupWindow popupWindow;//弹出提示框
    private RecCardManager recCardManager;
    private static int counter = 10;
    private static final int initialCounter = counter++;
    /**
     * Quadrant code 1 to 4 set by the orientation listener; it keeps its last value while the
     * angle lies between bands.
     */
    private int orientation;// 1..4，传给ViewfinderView的方向值

    /**
     * Created only after the camera driver opens and cleared in onPause; null means no capture
     * handler is running.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinder;
    private ProgressBar progressBar;

    private boolean resumed;// 是否处于前台运行状态
    private boolean surfaceReady;// 预览Surface是否已创建
    private boolean torchOn;
    private boolean cameraAvailable;// 摄像头是否可用

    private boolean beepEnabled;// 是否播放提示音
    private boolean decoding;// 扫描中
    private MediaPlayer beepPlayer;// 播放器

    private OrientationEventListener orientationListener;// 屏幕方向
    private boolean initFailed;// 是否初始化失败
    /**
     * Cancelled and cleared in onDestroy together with scanTimer.
     */
    private TimerTask scanTimeoutTask;//扫描计时任务
    private Timer scanTimer;//扫描定时器

    /**
     * Plays an AudioManager sound effect when the camera shutter fires.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.playSoundEffect(4);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared manager so finishActivities can close this screen later.
        RecCardManager.getInstance().addActivity(this);
        // Stores the host package name once; ResourceLookup uses it below to resolve every layout,
        // id and raw resource by name.
        if (RecCardManager.getInstance().getPackageName() == null) {
            RecCardManager.getInstance().setPackageName(getApplicationContext().getPackageName());
        }
        recCardManager = RecCardManager.getInstance();
        // Probes the camera before CameraManager is set up; the result decides whether the preview
        // path or the failure popup runs.
        cameraAvailable = isCameraAvailable();
        CameraManager.init(getApplication());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明导航栏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Both branches load a layout by name, hide the logo when the manager disables it and run
        // the expiry check; they differ only in resource names.
        if (recCardManager.isUseNative()) {
            int nativepreviewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "layout", "nativepreview");
            setContentView(nativepreviewId);// 高拍仪预览界面
            int native_logo_rtv_id = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "native_logo_rtv_id");
            RotateTextView native_logo = (RotateTextView) findViewById(native_logo_rtv_id);
            if (!RecCardManager.getInstance().isShowLogo()) {
                native_logo.setVisibility(RotateTextView.GONE);
            }
            checkExpiry();
        } else {
            int clientpreviewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "layout", "clientpreview");
            setContentView(clientpreviewId);// 手持设备预览界面
            int client_logo_rtv_id = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "client_logo_rtv_id");
            RotateTextView client_logo = (RotateTextView) findViewById(client_logo_rtv_id);
            if (!RecCardManager.getInstance().isShowLogo()) {
                client_logo.setVisibility(RotateTextView.GONE);
            }
            checkExpiry();
        }
        // Without a camera none of the preview views are fetched, so viewfinder and progressBar
        // stay null and onResume skips all setup.
        if (cameraAvailable) {
            if (RecCardManager.getInstance().isUseNative()) {// 高拍仪预览
                viewfinder = (ViewfinderView) findViewById(ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "native_viewfinder_viewID"));//扫描线
            } else {// 手持设备预览
                viewfinder = (ViewfinderView) findViewById(ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "viewfinder_viewID"));//扫描线
            }
            viewfinder.setActivity(this);
            surfaceReady = false;
            initFailed = false;

            int pb_id = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "pb_id");
            progressBar = (ProgressBar) findViewById(pb_id);

            torchOn = false;

            // Setup screen orientation listener
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                // Receives the device angle in degrees and turns it into the quadrant code that
                // the viewfinder draws with.
                public void onOrientationChanged(int orientation) {

                    // A negative angle means the device lies flat and has no usable orientation,
                    // so the last quadrant is kept.
                    if (orientation < 0 || viewfinder == null) return;

                    // Adds the display rotation so the angle is relative to the screen; for
                    // example 350 from the sensor plus 90 gives 440, which is reduced to 80.
                    orientation = orientation + getDisplayRotation();
                    while (orientation > 360) orientation -= 360;

                    // Only the 30-degree bands around 0, 90, 180 and 270 change the quadrant, so
                    // 80 yields 4 and 130 leaves the previous value; 360 itself stays 360 and maps
                    // to 1.
                    if (orientation < 15 || orientation > 345) CaptureActivity.this.orientation = 1;
                    else if (orientation > 75 && orientation < 105) CaptureActivity.this.orientation = 4;
                    else if (orientation > 165 && orientation < 195) CaptureActivity.this.orientation = 2;
                    else if (orientation > 255 && orientation < 285) CaptureActivity.this.orientation = 3;

                    viewfinder.setOrientation(CaptureActivity.this.orientation);
                }
            };

            // If the engine failed to load, the user must confirm a dialog that records
            // SCAN_FAILED and closes the screen.
            if (!EngineLoader.isLoaded()) {// 识别核心初始化失败
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("识别核心初始化失败，请检查授权并重试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recCardManager.setStatus(Status.SCAN_FAILED);
                                finish();
                            }
                        }).create();
                alertDialog.show();
            }
        } else {//打开摄像头失败
            // Deferred so the popup is shown after onCreate returns and its anchor preview view is
            // attached to a window.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = popupHandler.obtainMessage(1001);
                    msg.sendToTarget();
                }
            };
            popupHandler.postDelayed(runnable, 100);//延迟100毫秒
        }
    }

    /**
     * Bound to the thread that builds the activity; message 1001 inflates the camera-failure
     * popup, centres it on the preview view and wires its OK button to record SCAN_FAILED and
     * finish.
     */
    private Handler popupHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    int popupId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "layout", "popupview");
                    View contentView = getLayoutInflater().inflate(popupId, null);

                    int btnId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "okButton");
                    Button button = (Button) contentView.findViewById(btnId);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            recCardManager.setStatus(Status.SCAN_FAILED);
                            finish();
                        }
                    });
                    // A focusable popup sized to its content.
                    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setTouchable(true);
                    if (recCardManager.isUseNative()) {
                        int nativeIDpreview_viewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "native_IDpreview_view");
                        popupWindow.showAtLocation((View) findViewById(nativeIDpreview_viewId), Gravity.CENTER, 0, 0);
                    } else {
                        int IDpreview_viewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "IDpreview_view");
                        popupWindow.showAtLocation((View) findViewById(IDpreview_viewId), Gravity.CENTER, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the engine's expiry from its version string, compares it with a fixed date and shows a
     * warning dialog when the earlier of the two falls within the next week.
     */
    private void checkExpiry() {//有效期
        int native_version_tv_id = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "native_version_tv_id");
        int client_version_tv_id = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "client_version_tv_id");
        TextView version_tv;
        if (RecCardManager.getInstance().isUseNative()) {
            version_tv = (TextView) findViewById(native_version_tv_id);
        } else {
            version_tv = (TextView) findViewById(client_version_tv_id);
        }
        String versionStr = EngineHelper.getInstance().getVersion();
        Log.i("version", "version:" + versionStr.split(";")[1].substring(5, 15));
        // The expiry is taken from characters 5 to 14 of the second ';'-separated field of the
        // version string and must be in yyyy-MM-dd form.
        String validDate = versionStr.split(";")[1].substring(5, 15);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date jniValiddate = null;
        Date javaValiddate;
        Date now = null;
        // 47304000000 ms is 547.5 days, that is 1.5 × 365 days of 86400000 ms each.
        final long One_And_Half_Year = 47304000000L;//1.5年
        try {
            jniValiddate = sdf.parse(validDate);
            now = new Date();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The version label is hidden only when the engine date lies at least 1.5 years ahead and
        // the string comparison also holds; otherwise the expiry warning check runs.
        if (jniValiddate.getTime() - now.getTime() >= One_And_Half_Year && "2019-9-1".equals("")) {
            version_tv.setVisibility(View.GONE);
        } else {
            try {
                javaValiddate = sdf.parse("2019-9-1");
                // The warning uses whichever of the engine date and the fixed date comes first.
                long minValiddateMillis = Math.min(jniValiddate.getTime(), javaValiddate.getTime());
                Date minValiddate = new Date(minValiddateMillis);
                final long ONE_WEEK = 604800000L;//一周
                // Warns only for a date strictly in the future and at most 604800000 ms (7 days)
                // away: a date 3 days ahead gives a gap of 259200000 and shows the dialog, while a
                // past date gives a negative gap and shows nothing.
                if (minValiddateMillis - now.getTime() <= ONE_WEEK && minValiddateMillis - now.getTime() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示：\n");
                    builder.setMessage("ExQuadSDK将于" + sdf.format(minValiddate) + "过期");
                    builder.setCancelable(true);
                    builder.create().show();
                }
            } catch (ParseException e) {
                // If the fixed date cannot be parsed, the same one-week check runs on the engine
                // date alone.
                long minValiddateMillis = jniValiddate.getTime();
                Date minValiddate = new Date(minValiddateMillis);
                final long ONE_WEEK = 604800000L;      // 一周
                if (minValiddateMillis - now.getTime() <= ONE_WEEK && minValiddateMillis - now.getTime() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示：\n");
                    builder.setMessage("ExQuadSDK将于" + sdf.format(minValiddate) + "过期");
                    builder.setCancelable(true);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Converts the display's Surface rotation constant into degrees; any other value yields 0.
     */
    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int natural_orientation = wm.getDefaultDisplay().getRotation();
        int degree = 0;
        if (natural_orientation == Surface.ROTATION_0) {
            degree = 0;
        } else if (natural_orientation == Surface.ROTATION_90) {
            degree = 90;
        } else if (natural_orientation == Surface.ROTATION_180) {
            degree = 180;
        } else if (natural_orientation == Surface.ROTATION_270) {
            degree = 270;
        }
        return degree;
    }

    /**
     * 判断照相机是否可用
     *
     * @return true：照相机可用；false：照相机不可用
     */
    public static boolean isCameraAvailable() {
        // Opening the default camera and writing its own parameters back confirms that it is
        // present and can be configured; any exception marks it unavailable.
        boolean ret = true;
        Camera camera = null;
        try {
            camera = Camera.open();//尝试打开
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            ret = false;
        }
        // Camera.open returns null when the device has no back-facing camera, and that case also
        // counts as unavailable.
        if (camera == null) {
            ret = false;
        } else {
            // The probe camera is always released, so openCamera can open it again later.
            camera.release();
        }
        return ret;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Skipped entirely without a camera or after a failed init, so the orientation listener,
        // surface callback and beep stay unset.
        if (cameraAvailable && !initFailed) {
            if (orientationListener != null) orientationListener.enable();

            SurfaceHolder surfaceHolder;
            if (RecCardManager.getInstance().isUseNative()) {
                int IDpreview_viewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "native_IDpreview_view");
                SurfaceView surfaceView = (SurfaceView) findViewById(IDpreview_viewId);// 高拍仪预览
                surfaceHolder = surfaceView.getHolder();
            } else {
                int IDpreview_viewId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "id", "IDpreview_view");
                SurfaceView surfaceView = (SurfaceView) findViewById(IDpreview_viewId);// 手持设备预览
                surfaceHolder = surfaceView.getHolder();
            }

            // When the surface still exists, for example on a later resume, the camera opens at
            // once; otherwise surfaceCreated calls openCamera.
            if (surfaceReady) {
                openCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            // The beep is enabled only in normal ringer mode; silent or vibrate mode disables it.
            beepEnabled = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                beepEnabled = false;
            }
            playBeep();

            resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (orientationListener != null) orientationListener.disable();
        // The handler is stopped and dropped before the driver closes, so openCamera builds a new
        // one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the timer, its task and the media player; the camera was already closed in
        // onPause.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanTimeoutTask != null) {
            scanTimeoutTask.cancel();
            scanTimeoutTask = null;
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Opens the camera driver on the given surface and creates the capture handler only when that
     * succeeds.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException offers the user a dialog that finishes with SCAN_FAILED. A
            // RuntimeException from the driver is handled the same way. In both cases no handler
            // is created, so no decoding starts.
            try {
                CameraManager.getInstance().openDriver(surfaceHolder);
            } catch (RuntimeException driverError) {
                throw new IOException(driverError);
            }
        } catch (IOException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("摄像头获取失败");
            builder.setMessage("请重试");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recCardManager.setStatus(Status.SCAN_FAILED);
                    finish();
                }
            });
            builder.setCancelable(true);// 点击返回，则关闭页面
            builder.create().show();
            return;
        } catch (RuntimeException re) {
            return;
        }
        // An existing handler is kept; because onPause nulls it, each resume gets a new one.
        if (captureHandler == null)
            captureHandler = new CaptureActivityHandler(this);
    }

    /**
     * Size changes are ignored; the driver is set up once in openCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from opening the camera a second time.
        if (!surfaceReady && !initFailed) {
            surfaceReady = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated open the camera again.
        surfaceReady = false;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }



    public void resetViewfinder() {
        viewfinder.refresh();
    }
    /**
     * Ignores null, so handleDecode(null) calls elsewhere have no effect. Without stored card
     * vertices the screen just finishes. Otherwise the original image is saved, warped by the
     * engine using the vertices, rotated 90 degrees and saved as the detected image, and then
     * either ShowAcitivity opens or all tracked activities finish and the listener is notified.
     */
    public void handleDecode(Bitmap result) {
        if (result != null) {
            if (RecCardManager.getInstance().getCardVertices() == null) {
                finish();
                Log.e("handleDecode", "getVertex==null");
            } else {
                decoding = false;
                if (result != null) {
                    RecCardManager.getInstance().setOriginalImage(result);
                    Bitmap detectedBitmap;
                    double[] vertex;
                    if (RecCardManager.getInstance().getCardVertices() != null) {
                        vertex = RecCardManager.getInstance().getCardVertices();
                    } else {
                        vertex = new double[]{0, 0,
                            result.getWidth(), 0,
                            0, result.getHeight(),
                            result.getWidth(), result.getHeight()};
                    }
                    // The vertex array holds four x,y corner pairs, eight values, laid out as in
                    // the fallback array above.
                    detectedBitmap = DALRAVEXEngine.nativeTransformImageStill(result, 1000, vertex);
                    Bitmap RotatedetectedBitmap = rotateBitmap(detectedBitmap, 90);//矫正图旋转90°
                    RecCardManager.getInstance().setDetectedImage(RotatedetectedBitmap);
                    if (RecCardManager.getInstance().isShowResultActivity()) {// 是否显示矫正后图片
                        Intent intent = new Intent(CaptureActivity.this, ShowAcitivity.class);
                        startActivity(intent);
                    } else {
                        RecCardManager.getInstance().finishActivities();
                        // The listener receives the unrotated warp, while setDetectedImage above
                        // holds the rotated copy.
                        RecCardManager.getInstance().notifyDetected(detectedBitmap);
                    }
                }
            }
        }
    }

    /**
     * Returns a new filtered bitmap; a 90-degree turn swaps the sides, so a 1000×600 image becomes
     * 600×1000.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Ignores null; for a result it records SCAN_SUCCESS and the card data, finishes, and only
     * then notifies, so the listener sees the stored values.
     */
    public void handleResult(CardInfo result) {
        if (result != null) {
            decoding = false;
            if (result != null) {
                recCardManager.setStatus(Status.SCAN_SUCCESS);
                recCardManager.setCardInfo(result);
            }
            finish();
            recCardManager.notifyResult();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Records a cancel with an empty CardInfo before the default back handling closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CardInfo result = new CardInfo();
            recCardManager.setStatus(Status.SCAN_CANCEL);
            recCardManager.setCardInfo(result);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds the player at most once and only while the beep is enabled; the raw "beep" resource
     * is set to 10% volume.
     */
    private void playBeep() {
        if (beepEnabled && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            int beepId = ResourceLookup.getId(RecCardManager.getInstance().getPackageName(), "raw", "beep");
            AssetFileDescriptor file = getResources().openRawResourceFd(beepId);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is discarded, so a later playBeep call tries again.
                beepPlayer.release();
                beepPlayer = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works only on Ice Cream Sandwich or later with a working camera; a NullPointerException
        // from missing camera state is swallowed and the touch is reported as unhandled.
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (cameraAvailable) {
                    float x = event.getX();
                    float y = event.getY();

                    Point res = CameraManager.getInstance().getConfigManager().getScreenResolution();
                    // Lifting a finger anywhere except the top-right region starts a capture; on a
                    // 1920×1080 screen, taps with x above 1536 and y below 270 are left to other
                    // views.
                    if (event.getAction() == MotionEvent.ACTION_UP && (x > res.x * 8 / 10 && y < res.y / 4 ? false : true)) {
                        handleDecode(null);
                        if (captureHandler != null)
                            captureHandler.requestCapture();
                        ret = true;
                    }
                }
            }
        } catch (NullPointerException npe) {

        }

        return ret;
    }

    /**
     * Rewinds after each play so the same prepared player can sound again.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Shows the progress bar by posting to the UI thread, so this can be called from any thread,
     * then asks the handler to retry decoding; captureHandler must not be null here.
     */
    public void onScanFailed(double[] vertexData) {
        handleDecode(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        captureHandler.retryDecode();

    }

    /**
     * With isQ false the quad is placed, the overlay is set to succeeded and then to scanning, and
     * it redraws after 2000 ms; with isQ true the quad is placed and redrawn at once.
     */
    public void showQuad(double[] vertexData, boolean isQ) {
        if (!isQ) {
            Log.i("TAG", "扫描结果为空");
            viewfinder.setQuad(vertexData);
            viewfinder.showSucceeded();
            viewfinder.showScanning();
            viewfinder.postInvalidateDelayed(2000);
        } else {
            viewfinder.setQuad(vertexData);
            viewfinder.postInvalidate();
        }
    }

    /**
     * postInvalidate lets this and the other mark methods be called off the UI thread.
     */
    public void markQuadDetected() {
        viewfinder.showQuadDetected();
        viewfinder.postInvalidate();
    }

    public void markScanning() {
        viewfinder.showScanning();
        viewfinder.postInvalidate();
    }

    public void markFailed() {
        viewfinder.showFailed();
        viewfinder.postInvalidate();
    }

    public void markSucceeded() {
        viewfinder.showSucceeded();
        viewfinder.postInvalidate();
    }

    /**
     * 取消点击事件
     * Cancel click event
     */
    public void back(View view) {
        // Records SCAN_CANCEL and closes without setting card data, unlike the back key.
        recCardManager.setStatus(Status.SCAN_CANCEL);
        finish();
    }

    /**
     * 闪光灯
     * Flash Mode
     */
    public void flash(View view) {
        // torchOn mirrors the torch state and starts false in onCreate, so the first call turns
        // the torch on.
        if (torchOn) {
            CameraManager.getInstance().turnOffTorch();
            torchOn = false;
        } else {
            CameraManager.getInstance().turnOnTorch();
            torchOn = true;
        }
    }

    /**
     * Sets the view directly, so unlike onScanFailed it must run on the UI thread.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void markDetecting() {
        viewfinder.showDetecting();
        viewfinder.postInvalidate();
    }

    /**
     * Like the other mark methods, switches the overlay state and then requests a redraw.
     */
    public void markIdle() {
        viewfinder.showIdle();
        viewfinder.postInvalidate();
    }
}
