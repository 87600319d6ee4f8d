/*
 * Handles the server's reply after a portrait image is uploaded. On success it renames the local
 * file to the cache path of the returned URL, then passes the URL to UserInfoCtrl for the portrait
 * slot chosen by portraitIndex. Only slot 0 goes through updateCallback, which copies the image
 * into the new-image directory, posts its file URI as a PortraitHolder on EventBus, updates
 * UserManager and dispatches a message. setPortraitSavePath and setPortraitInfo must be called
 * before the upload replies, because onSuccess2 reads both values. Failures show a toast and start
 * hideRunnable's delayed repeat.
 */
package com.quavatro.cyvozo.business.user.account.ui.portrait;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.PortraitHolder;
import com.quavatro.cyvozo.common.audio.ImageSpec;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.link.ErrorMessages;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class PortraitUploader implements ImageUploader.UploadCallback {
    private Context context;

    /**
     * When false, every path skips dismissing the loading dialog.
     */
    private boolean needLoadingDialog = true;
    
    private LoadingDialog loadingDialog;
    
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a thread that has one.
     */
    private Handler handler = new Handler();
    
    /**
     * Values 0, 1 and 2 each pick a different updateUserPortrait call; any other value uploads the
     * file but updates nothing.
     */
    private int portraitIndex = 0;
    
    @SuppressWarnings("unused")
    private String portraitName;
    /**
     * Set by the caller before upload; after a successful reply it is switched to the cache path,
     * which saveToLocal later reads.
     */
    private String portraitPath;

    public PortraitUploader(Context context, boolean needLoadingDialog) {
        this.context = context;
        this.needLoadingDialog = needLoadingDialog;
    }

    public void setPortraitSavePath(String localpath) {
        portraitPath = localpath;
    }

    @Override
    public void onSuccess2(int statusCode, String content) {
        // A parse failure leaves jobj null, which the next check treats as an upload failure.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // optInt returns 0 for a missing key, so a reply without dm_error counts as success.
        if (jobj == null || jobj.optInt("dm_error") != 0) {
            if (needLoadingDialog) {
                UserViewHelper.dismissDialog(loadingDialog);
            }
            
            ToastUtil.show(AppContexts.getString4(R.string.account_upload_fail));
            handler.postDelayed(hideRunnable, 1000);
            return;
        }
        
        try {
            // Stops hideRunnable if an earlier failure had started it.
            handler.removeCallbacks(hideRunnable);
            String url = jobj.optString("url");
            // A blank URL skips the rename and the profile update, and only the dialog is
            // dismissed.
            if (!StringUtils.isBlank(url)) {
            	
            	ImageSpec img = new ImageSpec(url, 10, 2);
                String imagePath = img.getCacheKey();
                
                // move the uploaded local file to the cache path of the returned url
                File newFile = new File(imagePath);
                File tmpFile = new File(portraitPath);
                tmpFile.renameTo(newFile);
                // From here portraitPath names the renamed file, whether or not renameTo returned
                // true.
                portraitPath = imagePath;
            	
                // Slots 1 and 2 use the context overload and put the URL in its fifth or sixth
                // argument; they get none of updateCallback's local save, user update or message.
                if (portraitIndex == 0) {
                    UserInfoCtrl.updateUserPortrait(updateCallback, url, "set");
                } else if (portraitIndex == 1) {
                    UserInfoCtrl.updateUserPortrait(PortraitUploader.this.context, false, null, null, url, null, "set");
                } else if (portraitIndex == 2) {
                    UserInfoCtrl.updateUserPortrait(PortraitUploader.this.context, false, null, null, null, url, "set");
                }
            }
            if (needLoadingDialog) {
                UserViewHelper.dismissDialog(loadingDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (needLoadingDialog) {
                UserViewHelper.dismissDialog(loadingDialog);
            }
        }
    }

    /**
     * Declared with a raw HttpCallback, so onSuccess receives a BaseHttpResponse and casts it to
     * the expected bean type.
     */
    private HttpCallback<BeanResponse<UserModifyResult>> updateCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleSuccess((BeanResponse<UserModifyResult>) response);
        }

        public void handleSuccess(BeanResponse<UserModifyResult> rsp) {
            // A missing response or missing data shows the generic failure toast and skips the
            // local save.
            if (rsp == null) {
                ToastUtil.show(AppContexts.getString4(R.string.operation_failure));
                return;
            }
            UserModifyResult model = rsp.getData();
            if (model == null) {
                ToastUtil.show(AppContexts.getString4(R.string.operation_failure));
                return;
            }
            // The image is copied and announced before the user object is updated and message
            // 50103 is posted.
            saveToLocal();
            
            if (model.getUser() != null) {
                UserManager.getInstance().updateUser(model.getUser());
            }
            MessageDispatcher.getInstance().postMessage(50103, 1, 0, null);
        }

        @Override
        public void onFail(int code, String reason) {
            // Falls back in order: the server's reason, then the mapped text for the code, then
            // the generic failure string; an empty reason with an unmapped code ends at the
            // generic string.
            String message = reason;
            if (TextUtils.isEmpty(message)) {
                message = ErrorMessages.getErrorMessage(code);
                if (StringUtils.isBlank(message)) {
                    message = AppContexts.getString4(R.string.operation_failure);
                }
            }
            ToastUtil.show(message);
        }
    };
    
    /**
     * Covers transport failures; same dismiss, toast and delayed repeat as a failed reply.
     */
    @Override
    public void onFailure(int statusCode, String responseString, Throwable throwable) {
        if (needLoadingDialog) {
            UserViewHelper.dismissDialog(loadingDialog);
        }
        
        ToastUtil.show(AppContexts.getString4(R.string.account_upload_fail));
        
        handler.postDelayed(hideRunnable, 1000);
    }

    /**
     * Reposts itself every 1000ms and stops on the run that finds count at 3, after three reposts;
     * count lives in this single instance and is never reset, so a later posting stops on its
     * first run.
     */
    private Runnable hideRunnable = new Runnable() {
                    private int count = 0;
                    @Override
                    public void run() {
                        if(count >= 3) {
                            handler.removeCallbacks(hideRunnable);
                            return ;
                        }
                        count++;
                        handler.postDelayed(hideRunnable, 1000);
                    }
                };
    
    /**
     * Must be called before the upload replies; index selects which portrait slot onSuccess2
     * updates.
     */
    public void setPortraitInfo(int index, String name) {
        portraitIndex = index;
        portraitName = name;
    }

    /**
     * Copies rather than moves, so the cache file stays; the copy gets a timestamp name, and if
     * the source file is gone a toast replaces the event.
     */
    private void saveToLocal() {
        File resource = new File(portraitPath);
        if (!resource.exists()) {
            ToastUtil.show(AppContexts.getString4(R.string.userhome_pic_noexsists));
            return;
        }
        
        File target = new File(CacheDirs.getNewImageDir() + String.valueOf(System.currentTimeMillis()) + ".jpg");
        ImageLoader.copyFile(resource, target);
        String protraiturl = "file://" + target.getAbsolutePath();
        
        EventBus.getDefault().post(new PortraitHolder(protraiturl));
    }
}
