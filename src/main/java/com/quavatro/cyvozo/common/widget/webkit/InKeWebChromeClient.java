/*
 * Connects a WebView's chrome events to the app's UI. Progress, page-title and window-close events
 * go to a WebViewUiCallback. JavaScript alert and confirm calls are shown as app dialogs, and
 * their buttons answer the JsResult. Both the legacy openFileChooser overloads and
 * onShowFileChooser store the WebView's upload callback and launch an image chooser that offers a
 * gallery pick and a camera capture under request code 4. The host Activity has to pass its
 * onActivityResult to this class. That method turns the returned intent, or the camera file at
 * cameraFilePath, into Uris and answers the pending callback.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.link.UriSchemeChecker;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import java.io.File;
import java.lang.ref.SoftReference;

public class InKeWebChromeClient extends WebChromeClient {
    /**
     * Both the UI callback and the context are held softly, so this client does not keep them
     * alive; every use calls get() and tolerates a cleared reference.
     */
    private SoftReference<WebViewUiCallback> callBackRef;
    private SoftReference<Context> contextRef;
    /**
     * Upload callback from the legacy openFileChooser path; it receives a single Uri and is set to
     * null once it has been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Upload callback from onShowFileChooser; it receives a Uri array and takes priority over
     * uploadMessage when a result comes back.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static final String TAG = InKeWebChromeClient.class.getSimpleName();
    /**
     * Camera output path chosen when the chooser intent was built; it is read back when the result
     * arrives without a data intent.
     */
    private String cameraFilePath;

    public InKeWebChromeClient(Context context, WebViewUiCallback mWebViewUiCallBack) {
        this.contextRef = new SoftReference(context);
        this.callBackRef = new SoftReference(mWebViewUiCallBack);
    }

    private static void showJsAlertDialog(Context context, String describe, final InkeDialogOneButton.OnConfirmListener onConfirmListener) {
        // With no context nothing is shown; exceptions from show() are only printed.
        if (context != null) {
            InKeJsAlertDialog tipDialog = new InKeJsAlertDialog(context);
            tipDialog.setContent(describe);
            tipDialog.setOnConfirmListener(onConfirmListener);

            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showJsConfirmDialog(Context context, String title, String describe, final InKeJsConfirmDialog.ConfirmDialogListener onDialogBtnClickListener) {
        if (context != null) {
            InKeJsConfirmDialog tipDialog = new InKeJsConfirmDialog(context);
            tipDialog.setTitle(title);
            tipDialog.setContent(describe);
            tipDialog.setmOnClickListener(onDialogBtnClickListener);

            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * newProgress is the WebView's 0–100 value, passed through unscaled; the receiver does any
     * scaling.
     */
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.callBackRef != null) {
            WebViewUiCallback callBack = this.callBackRef.get();
            if (callBack != null) {
                callBack.onProgressChanged(newProgress);
            }
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    public void onReceivedTitle(WebView view, String tit) {
        if (this.callBackRef != null) {
            WebViewUiCallback callBack = this.callBackRef.get();
            // Titles that UriSchemeChecker.isWebLink accepts are dropped, so a URL is never
            // forwarded as the page title.
            if (callBack != null && !UriSchemeChecker.isWebLink(tit)) {
                callBack.onReceivedTitle(tit);
            }
        }

    }

    public void onCloseWindow(WebView window) {
        if (this.callBackRef != null) {
            WebViewUiCallback callBack = this.callBackRef.get();
            if (callBack != null) {
                // The page's request to close its window is reported as onFinish before the
                // default handling runs.
                callBack.onFinish();
            }
        }

        super.onCloseWindow(window);
    }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView this client answers the alert; without a context it
        // confirms at once so the page's script can continue.
        if (this.getSoftReferenceContext() == null) {
            result.confirm();
        } else {
            showJsAlertDialog(this.getSoftReferenceContext(), message, new InkeDialogOneButton.OnConfirmListener() {
                public void onConfirm(Dialog dialog) {
                    result.confirm();
                    dialog.dismiss();
                }
            });
        }

        return true;
    }

    /**
     * Without a context the confirm is cancelled, so the page's confirm() returns false.
     */
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (this.getSoftReferenceContext() == null) {
            result.cancel();
        } else {
            showJsConfirmDialog(this.getSoftReferenceContext(), AppContexts.getString4(R.string.global_tip), message, new InKeJsConfirmDialog.ConfirmDialogListener() {
                public void onConfirm(InkeDialogTwoButton dialog) {
                    result.confirm();
                    dialog.dismiss();
                }

                public void onCancel(InkeDialogTwoButton dialog) {
                    result.cancel();
                    dialog.dismiss();
                }

                // Dismissing the dialog without pressing a button counts as a cancel, the same as
                // the cancel button.
                public void onDismissed(InkeDialogTwoButton dialog) {
                    result.cancel();
                    dialog.dismiss();
                }
            });
        }

        return true;
    }

    private Context getSoftReferenceContext() {
        // Returns null both when no reference was set and when the referent has been cleared.
        return this.contextRef != null && this.contextRef.get() != null ? this.contextRef.get() : null;
    }

    /**
     * 尝试打开文件选择
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Calls the three-argument overload with empty acceptType and capture values.
        openFileChooser(uploadMsg, "");
    }

    /**
     * 打开文件选择
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // Calls the three-argument overload with an empty capture value.
        openFileChooser(uploadMsg, acceptType, "");
    }

    /**
     * 打开文件选择
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // acceptType and capture are not read; every request opens the same image chooser.
        this.uploadMessage = uploadMsg;
        startCameraActivity();
    }

    /**
     * 打开文件选择，结果以 Uri 数组返回
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that filePathCallback will be answered later from
        // onActivityResultAboveL or from the failure branch of startCameraActivity;
        // fileChooserParams is not read.
        uploadMessageAboveL = filePathCallback;
        startCameraActivity();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        if (consoleMessage != null) {
            consoleMessage.message();
            consoleMessage.lineNumber();
            consoleMessage.sourceId();
            consoleMessage.message();
        }

        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * 启动相机
     */
    public void startCameraActivity() {
        try {
            // Only an Activity context can start the chooser; request code 4 must match the check
            // in onActivityResult.
            if (this.getSoftReferenceContext() != null && this.getSoftReferenceContext() instanceof Activity) {
                ((Activity) this.getSoftReferenceContext()).startActivityForResult(createDefaultOpenableIntent(), 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When launching throws, each pending callback receives null, which the page reads as
            // a cancelled pick, and is cleared so a later request starts fresh.
            if (this.uploadMessageAboveL != null) {
                this.uploadMessageAboveL.onReceiveValue(null);
                this.uploadMessageAboveL = null;
            }
            if (this.uploadMessage != null) {
                this.uploadMessage.onReceiveValue(null);
                this.uploadMessage = null;
            }
        }
    }

    private Intent createDefaultOpenableIntent() {
        Intent intent = new Intent();
        // The GET_CONTENT image intent becomes the chooser's main target, and the gallery-pick and
        // camera intents are added as extra initial entries.
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        Intent chooser = this.createChooserIntent(new Intent[]{this.createPhoto(), this.createCameraIntent()});
        chooser.putExtra("android.intent.extra.INTENT", intent);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        // The chooser built here still lacks EXTRA_INTENT; the caller has to add it before
        // starting the chooser.
        Intent chooser = new Intent("android.intent.action.CHOOSER");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        if (PermissionHelper.isPermissionCheckNeeded()) {
            // The missing-permission toast only warns the user; the camera intent is built either
            // way.
            if (!InkePermission.hasPermission(PermissionHelper.permissions[0])) {
                ToastUtil.show(AppContexts.getString4(com.quavatro.cyvozo.R.string.notice_photo_permission));
            }
        }
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // Each call overwrites cameraFilePath with a new name from the current time, for example
        // DCIM/browser-photos/1700000000000.jpg, so only the most recently built chooser's file is
        // looked for.
        this.cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // "output" is the MediaStore.EXTRA_OUTPUT key, which asks the camera app to write the
        // photo to this file.
        cameraIntent.putExtra("output", Uri.fromFile(new File(this.cameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent("android.media.action.VIDEO_CAPTURE");
    }

    private Intent createSoundRecorderIntent() {
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    private Intent createPhoto() {
        Intent intent = new Intent("android.intent.action.PICK");
        // ACTION_PICK over the external image store lets the user pick an existing photo from the
        // gallery.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 用户选择文件后调用的回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results for other request codes, or results that arrive when no callback is pending
            // or the context is gone, are ignored.
            if (this.getSoftReferenceContext() != null && requestCode == 4 && (this.uploadMessage != null || this.uploadMessageAboveL != null)) {
                Uri result = null;
                // Any code other than RESULT_OK leaves the result null, which the page
                // reads as cancelled.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }

                // A camera capture written to EXTRA_OUTPUT can return RESULT_OK with no data
                // intent, so the file's existence decides whether a photo was taken; the scan
                // broadcast makes the new photo visible to the media store.
                if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(this.cameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        this.getSoftReferenceContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
                    }
                }

                // When the array callback is pending, the Uri computed above is not used;
                // onActivityResultAboveL works out its own result from the same intent.
                if (this.uploadMessageAboveL != null) {
                    this.onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    this.uploadMessage.onReceiveValue(result);
                    this.uploadMessage = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Worked example: clip data with 3 items and a null data string gives 3 Uris, while a
        // non-null data string replaces them with that single Uri; any result code other than
        // RESULT_OK gives null.
        if (this.getSoftReferenceContext() != null && requestCode == 4 && this.uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    File cameraFile = new File(this.cameraFilePath);
                    if (cameraFile.exists()) {
                        Uri result = Uri.fromFile(cameraFile);
                        results = new Uri[]{result};
                        this.getSoftReferenceContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
                    }
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];

                        for (int i = 0; i < clipData.getItemCount(); ++i) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered even with null, then cleared so the next upload request is
            // not blocked.
            this.uploadMessageAboveL.onReceiveValue(results);
            this.uploadMessageAboveL = null;
        }

    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
