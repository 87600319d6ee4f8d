/*
 * share branches on the target. WeChat and QQ go through their SDKs once the image is ready, Weibo
 * goes through a separate assist screen, and copying a link or saving the picture finish on the
 * spot. loadImage turns each kind of ShareImage into a bitmap, and loadImageFile writes one to
 * disk for an SDK that wants a path. Two fields keep a pending share across the activity round
 * trip, so the hosting activity must pass its onActivityResult here before Weibo and QQ results
 * can reach a listener; WeChat results come instead through a one-shot MessageDispatcher
 * registration.
 */
package com.quavatro.cyvozo.base.share.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.share.core.thirdpartyentryui.SinaAssistActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.image.ImageSaver;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends a ShareParam to one ShareTarget and reports the course of the share to its listener:
 * onStart, then one of onSuccess(200), onCancel or onError(202 or the entry screen's code).
 * WeChat answers through WXEntryActivity (message 50000), QQ through the SDK listener after
 * onActivityResult, Weibo through SinaAssistActivity's result.
 */
public class ShareClient {

    /**
     * Request code the Weibo assist screen is started with; onActivityResult matches on it to tell
     * a Weibo result from any other.
     */
    public static final int REQUEST_CODE_SINA = 0x5a1;

    /** WXEntryActivity posts every WeChat share result under this message id. */
    private static final int MSG_WECHAT_SHARE = 50000;

    /** WeChat refuses thumbnails over 32 KB, so the thumbnail is scaled to this edge. */
    private static final int THUMB_SIZE = 150;

    /**
     * Listener of a Weibo share waiting for its result: set in share, taken and cleared on the
     * matching result, and replaced if another Weibo share starts first.
     */
    private ShareListener sinaListener;
    /**
     * SDK listener of a pending QQ share; each of its callbacks clears it, and while it is null
     * onActivityResult hands nothing to the QQ SDK.
     */
    private IUiListener qqListener;

    public void share(Activity activity, ShareTarget target, ShareParam param, ShareListener listener) {
        // Without a listener the share still runs, reporting to a ShareCallback whose methods do
        // nothing, so no later step has to test for null.
        ShareListener safeListener = listener != null ? listener : new ShareListener.ShareCallback() {
        };
        // onStart comes first on every path, even when the arguments are missing, so a listener
        // always sees a start before any outcome.
        safeListener.onStart(target);
        if (activity == null || param == null) {
            safeListener.onError(target, ShareListener.STATUS_ERROR, new ShareException("no activity or share param"));
            return;
        }
        try {
            // GENERATE_PIC, like any target without a case, ends in the default error branch.
            switch (target) {
                case WEIXIN:
                case WEIXIN_MONMENT:
                    shareToWeixin(activity, target, param, safeListener);
                    break;
                case QQ:
                case QZONE:
                    shareToQq(activity, target, param, safeListener);
                    break;
                case SINA:
                    // The Weibo outcome comes back only through onActivityResult, so the listener
                    // waits in the field until then.
                    sinaListener = safeListener;
                    SinaAssistActivity.start(activity, param, REQUEST_CODE_SINA);
                    break;
                case COPY_LINK:
                    copyLink(activity, target, param, safeListener);
                    break;
                case SAVE_PIC:
                    savePicture(activity, target, param, safeListener);
                    break;
                default:
                    safeListener.onError(target, ShareListener.STATUS_ERROR, new ShareException("unsupported target " + target));
                    break;
            }
        } catch (RuntimeException e) {
            // A RuntimeException thrown while share runs, from a branch or an SDK, becomes an
            // error status; code that runs later in asynchronous callbacks is outside this try.
            safeListener.onError(target, ShareListener.STATUS_ERROR, e);
        }
    }

    /**
     * Hands a result that an entry screen or an SDK returned to the pending share.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SINA) {
            ShareListener listener = sinaListener;
            sinaListener = null;
            if (listener == null) {
                return;
            }
            // No data means the assist screen returned nothing, read as a cancel; otherwise the
            // screen's code is used, 202 when the extra is absent, and dispatchStatus turns for
            // example 200 into onSuccess.
            int status = data == null ? ShareListener.STATUS_CANCEL
                    : data.getIntExtra("extra_share_error_code", ShareListener.STATUS_ERROR);
            dispatchStatus(listener, ShareTarget.SINA, status, null);
        } else if (qqListener != null) {
            // Any other request code goes to the QQ SDK, and only while a QQ share is pending.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Maps a status to one listener call. Example: 201 calls onCancel; -3 with no error calls
     * onError with a ShareException reading "share failed: -3".
     */
    static void dispatchStatus(ShareListener listener, ShareTarget target, int status, Throwable error) {
        if (status == ShareListener.STATUS_SUCCESS) {
            listener.onSuccess(target, status);
        } else if (status == ShareListener.STATUS_CANCEL) {
            listener.onCancel(target);
        } else {
            listener.onError(target, status, error != null ? error : new ShareException("share failed: " + status));
        }
    }

    // ---------------------------------------------------------------- WeChat

    private void shareToWeixin(final Activity activity, final ShareTarget target, final ShareParam param,
                               final ShareListener listener) {
        // The API object is built for each share from the configured WeChat app id.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), ShareConfigs.getWechatAppId(), true);
        if (!api.isWXAppInstalled()) {
            listener.onError(target, ShareListener.STATUS_ERROR, new ShareException("WeChat is not installed"));
            return;
        }
        // The app id is registered with WeChat before any request is sent.
        api.registerApp(ShareConfigs.getWechatAppId());
        // The request is built only once the image is known, which for a remote image may be after
        // this method has returned; a null bitmap still sends, as a web page or as text.
        loadImage(activity, imageOf(param), new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "share" + System.currentTimeMillis();
                req.message = buildWxMessage(target, param, bitmap);
                req.scene = target == ShareTarget.WEIXIN_MONMENT
                        ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // Registered before sendReq so that the answer WXEntryActivity posts finds a
                // listener.
                listenForWechatResult(target, listener);
                if (!api.sendReq(req)) {
                    listener.onError(target, ShareListener.STATUS_ERROR, new ShareException("WeChat refused the request"));
                }
            }
        });
    }

    /**
     * A web page when the param has a target URL, else the image itself, else the text. On the
     * moments target the title carries the content, which moments shows alone.
     */
    static WXMediaMessage buildWxMessage(ShareTarget target, ShareParam param, Bitmap image) {
        WXMediaMessage msg;
        // Example: a target URL with a bitmap gives a web page with that bitmap as thumbnail; no
        // URL and no bitmap gives plain text.
        if (!TextUtils.isEmpty(param.getTargetUrl())) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = param.getTargetUrl();
            msg = new WXMediaMessage(webpage);
        } else if (image != null) {
            msg = new WXMediaMessage(new WXImageObject(image));
        } else {
            WXTextObject text = new WXTextObject();
            text.text = param.getContent();
            msg = new WXMediaMessage(text);
        }
        // Example: on moments with title "T" and content "C" the title becomes "C", with empty
        // content it stays "T"; every other target uses the title.
        msg.title = target == ShareTarget.WEIXIN_MONMENT && !TextUtils.isEmpty(param.getContent())
                ? param.getContent() : param.getTitle();
        msg.description = param.getContent();
        if (image != null) {
            // Scaled to 150 by 150 whatever the source's proportions.
            msg.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
        }
        return msg;
    }

    private void listenForWechatResult(final ShareTarget target, final ShareListener listener) {
        MessageDispatcher.getInstance().register(MSG_WECHAT_SHARE, new MessageListener() {
            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                // Unregistering on the first message means each registration reports one result
                // only.
                MessageDispatcher.getInstance().unregister(MSG_WECHAT_SHARE, this);
                // WXEntryActivity: 1 success, 2 cancelled by the user, anything else an error.
                if (arg1 == 1) {
                    listener.onSuccess(target, ShareListener.STATUS_SUCCESS);
                } else if (arg1 == 2) {
                    listener.onCancel(target);
                } else {
                    listener.onError(target, ShareListener.STATUS_ERROR,
                            new ShareException(obj == null ? "WeChat share failed" : String.valueOf(obj)));
                }
            }
        });
    }

    // ---------------------------------------------------------------- QQ

    private void shareToQq(final Activity activity, final ShareTarget target, final ShareParam param,
                           final ShareListener listener) {
        final Tencent tencent = Tencent.createInstance(ShareConfigs.getQqAppId(), activity.getApplicationContext());
        // Set before anything is sent so that onActivityResult can route the SDK result to this
        // share's listener.
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                qqListener = null;
                listener.onSuccess(target, ShareListener.STATUS_SUCCESS);
            }

            @Override
            public void onError(UiError error) {
                qqListener = null;
                listener.onError(target, ShareListener.STATUS_ERROR,
                        new ShareException(error == null ? "QQ share failed" : error.errorMessage));
            }

            @Override
            public void onCancel() {
                qqListener = null;
                listener.onCancel(target);
            }
        };
        final ShareImage image = imageOf(param);
        // A missing image, a remote image or a local path goes straight to the SDK as a string; a
        // bitmap or resource image must first be written to a file.
        if (image == null || image.isNetImage() || image.isUrl()) {
            // local is true only for a non-remote image; example: a local path gives imageUrl set
            // to that path and local true, a remote image gives its URL and local false.
            sendToQq(activity, tencent, target, param, image == null ? null : image.getUrl(), image != null && !image.isNetImage());
            return;
        }
        // The path is null when the image could not be read or saved; the params then carry no
        // image key.
        loadImageFile(activity, image, new PathCallback() {
            @Override
            public void onPath(String path) {
                sendToQq(activity, tencent, target, param, path, true);
            }
        });
    }

    private void sendToQq(Activity activity, Tencent tencent, ShareTarget target, ShareParam param,
                          String imageUrl, boolean local) {
        Bundle params = buildQqParams(target, param, imageUrl, local);
        if (target == ShareTarget.QZONE) {
            // Both SDK calls report through qqListener, which shareToQq set before this runs.
            tencent.shareToQzone(activity, params, qqListener);
        } else {
            tencent.shareToQQ(activity, params, qqListener);
        }
    }

    /**
     * The QQ SDK's keys: req_type 1 is a web page, 5 a lone local image; Qzone takes a list of
     * image URLs.
     */
    static Bundle buildQqParams(ShareTarget target, ShareParam param, String imageUrl, boolean local) {
        Bundle params = new Bundle();
        // Example: the QQ target with an empty targetUrl and a local image gives req_type 5; the
        // same param on QZONE, or with a link, gives 1.
        boolean imageOnly = TextUtils.isEmpty(param.getTargetUrl()) && local && target == ShareTarget.QQ;
        params.putInt("req_type", imageOnly ? 5 : 1);
        params.putString("title", param.getTitle());
        params.putString("summary", param.getContent());
        params.putString("targetUrl", param.getTargetUrl());
        // No image key is added when the URL is null or empty.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (target == ShareTarget.QZONE) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(imageUrl);
                params.putStringArrayList("imageUrl", urls);
            } else {
                // On QQ a file path goes under imageLocalUrl and a remote URL under imageUrl.
                params.putString(local ? "imageLocalUrl" : "imageUrl", imageUrl);
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- local targets

    private void copyLink(Activity activity, ShareTarget target, ShareParam param, ShareListener listener) {
        // Without a target URL nothing is copied and the share ends in an error.
        if (TextUtils.isEmpty(param.getTargetUrl())) {
            listener.onError(target, ShareListener.STATUS_ERROR, new ShareException("no link to copy"));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title becomes the clip's label and the link its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(param.getTitle(), param.getTargetUrl()));
        listener.onSuccess(target, ShareListener.STATUS_SUCCESS);
    }

    private void savePicture(final Activity activity, final ShareTarget target, ShareParam param,
                             final ShareListener listener) {
        loadImage(activity, imageOf(param), new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Null means the param has no image or it could not be loaded.
                if (bitmap == null) {
                    listener.onError(target, ShareListener.STATUS_ERROR, new ShareException("no picture to save"));
                    return;
                }
                // Saved as JPEG in the camera directory under a millisecond-stamped name, then
                // added to the gallery; a failed save reports an error and skips the gallery step.
                File file = new File(ImageSaver.getCameraDir(), "share_" + System.currentTimeMillis() + ".jpg");
                if (ImageSaver.save(bitmap, file, Bitmap.CompressFormat.JPEG, false)) {
                    ImageSaver.addImageToGallery(activity.getApplicationContext(), file.getAbsolutePath());
                    listener.onSuccess(target, ShareListener.STATUS_SUCCESS);
                } else {
                    listener.onError(target, ShareListener.STATUS_ERROR, new ShareException("saving the picture failed"));
                }
            }
        });
    }

    // ---------------------------------------------------------------- images

    private static ShareImage imageOf(ShareParam param) {
        // An ImageShareParam is checked first and gives its image; a ThumbShareParam gives its
        // thumbnail; any other param gives none.
        if (param instanceof ImageShareParam) {
            return ((ImageShareParam) param).getImage();
        }
        if (param instanceof ThumbShareParam) {
            return ((ThumbShareParam) param).getThumb();
        }
        return null;
    }

    interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    interface PathCallback {
        void onPath(String path);
    }

    /**
     * Gives the image as a bitmap: a bitmap as it is, a resource decoded (0 is the app icon), a
     * local path decoded, a remote URL fetched by the configured image loader first. Null when
     * there is none or it can't be read.
     */
    private static void loadImage(Context context, ShareImage image, final BitmapCallback callback) {
        // The checks run in order, bitmap, remote, local path, resource, so an image reported as
        // remote is never decoded as a local path.
        if (image == null) {
            callback.onBitmap(null);
        } else if (image.isBitmap()) {
            callback.onBitmap(image.getBitmap());
        } else if (image.isNetImage()) {
            ShareListener loader = ShareConfigs.getImageLoader();
            // With no image loader configured a remote image counts as missing and the callback
            // runs at once.
            if (loader == null) {
                callback.onBitmap(null);
                return;
            }
            // Downloads go under the app cache's share_images directory; when the callback runs
            // depends on the loader.
            File dir = new File(context.getCacheDir(), "share_images");
            loader.downloadImage(image.getUrl(), dir.getAbsolutePath(), new ShareListener.ImageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String localPath) {
                    // decodeFile gives null for a file it cannot decode, which callers treat as no
                    // image.
                    callback.onBitmap(BitmapFactory.decodeFile(localPath));
                }

                @Override
                public void onFailure(String imageUrl) {
                    callback.onBitmap(null);
                }
            });
        } else if (image.isUrl()) {
            callback.onBitmap(BitmapFactory.decodeFile(image.getUrl()));
        } else {
            // Example: resId 0 falls back to the app's icon; if the icon is also 0 the bitmap is
            // null.
            int resId = image.getResId() != 0 ? image.getResId() : context.getApplicationInfo().icon;
            callback.onBitmap(resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId));
        }
    }

    /**
     * Writes a bitmap or resource image to the cache so that an SDK that takes paths can read it.
     */
    private static void loadImageFile(final Context context, ShareImage image, final PathCallback callback) {
        loadImage(context, image, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onPath(null);
                    return;
                }
                // Written as PNG into cache/share_images, named from the bitmap's hashCode.
                File file = new File(new File(context.getCacheDir(), "share_images"), "share_" + bitmap.hashCode() + ".png");
                // Creates share_images if it does not exist yet, so the save can write into it.
                file.getParentFile().mkdirs();
                // The path is passed on only when the save succeeded, otherwise null.
                callback.onPath(ImageSaver.save(bitmap, file, Bitmap.CompressFormat.PNG, false) ? file.getAbsolutePath() : null);
            }
        });
    }
}
