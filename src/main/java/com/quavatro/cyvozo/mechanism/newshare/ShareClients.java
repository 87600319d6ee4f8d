/*
 * Supplies one process-wide ShareClient, and on the first request for it fills the static
 * ShareConfig suppliers with QQ, WeChat and Sina settings and with an image loader. The loader is
 * a private singleton that gets an image for sharing into a given directory. It names the file
 * after the URL's hash and returns an existing file at once. Otherwise it fetches the image
 * through Fresco's pipeline and copies the encoded file out of Fresco's main disk cache. Results
 * go to the caller's ImageCallback as onStart, then onSuccess with a path or onFailure with the
 * URL.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareClient;
import com.quavatro.cyvozo.base.share.core.ShareConfig;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.config.sina.SinaConfig;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ShareClients implements ProguardKeep {
    // 新浪微博基本配置
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "invitation_write,follow_app_official_microblog";

    /**
     * Built once when the class loads, from the app key, redirect address and the comma-joined
     * scope string above, and handed to ShareConfig.sinaConfig on first initialisation.
     */
    private static final SinaConfig SINA_CONFIG = new SinaConfig(
            "YOUR_SINA_APP_KEY",
            "http://redirect.example/ticker/invoke.html",
            SINA_SCOPE);

    // 是否已经设置
    private static final AtomicBoolean hasInitialize = new AtomicBoolean(false);

    // 全局分享 client
    private static ShareClient globalShareClient = new ShareClient();

    public static ShareClient getGlobalShareClient() {
        // compareAndSet lets exactly one caller write the ShareConfig suppliers, even when first
        // calls race; later calls go straight to the return.
        if (hasInitialize.compareAndSet(false, true)) {
            ShareConfig.qqAppId = Suppliers.ofInstance("YOUR_QQ_APP_ID");
            ShareConfig.wechatAppId = Suppliers.ofInstance("YOUR_WECHAT_APP_ID");
            ShareConfig.sinaConfig = Suppliers.ofInstance(SINA_CONFIG);
            ShareConfig.imageLoader = Suppliers.ofInstance(ShareImageLoader.getInstance());
        }

        // The same instance comes back on every call; it is created when the class loads, not
        // here.
        return globalShareClient;
    }

    private ShareClients() {
    }

    /**
     * Stateless singleton registered as ShareConfig.imageLoader, so every download request from
     * the share code goes through downloadImage below.
     */
    private static class ShareImageLoader implements ShareListener {
        private static final ShareImageLoader INSTANCE = new ShareImageLoader();

        public static ShareListener getInstance() {
            return INSTANCE;
        }

        @Override
        public final void downloadImage(
                final String imageUrl, final String targetFileDirPath, final ShareListener.ImageCallback
                callback) {
            // A null or empty URL fails at once without onStart; callback may be null everywhere,
            // so each call on it is guarded.
            if (TextUtils.isEmpty(imageUrl)) {
                if (callback != null) {
                    callback.onFailure(imageUrl);
                }
            } else {
                Context context = AppContexts.getAppContext();
                String filePath = resolveTargetPath(context, imageUrl, targetFileDirPath);

                // A null path means there is no context, the directory argument is empty, or the
                // directory could not be created.
                if (TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.onFailure(imageUrl);
                    }

                    return;
                }

                File targetFile = new File(filePath);
                // A file already at the hashed path counts as a finished download, so repeated
                // shares of one URL reuse it without fetching; onStart is not sent on this path.
                if (targetFile.exists()) {
                    if (callback != null) {
                        callback.onSuccess(targetFile.getAbsolutePath());
                    }
                } else {
                    fetchToFile(imageUrl, filePath, callback);
                }
            }
        }

        /**
         * Asks Fresco to fetch and decode the image, which also puts the encoded bytes in its disk
         * cache, then copies that cached file to filePath. onStart is sent before the request;
         * results are delivered on the UI thread through the subscriber.
         */
        private void fetchToFile(
                final String imageUrl,
                final String filePath,
                final ShareListener.ImageCallback callback) {
            if (callback != null) {
                callback.onStart();
            }

            ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

            dataSource.subscribe(
                    new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        @Override
                        protected void onNewResultImpl(
                                DataSource<CloseableReference<CloseableImage>> dataSource
                        ) {
                            // The decoded image itself is not needed: the reference is closed at
                            // once and afterwards only checked for null as a sign that the fetch
                            // produced a result.
                            CloseableReference<CloseableImage> imageReference =
                                    dataSource.getResult();
                            CloseableReference.closeSafely(imageReference);

                            if (imageReference != null) {
                                // The encoded cache key is rebuilt from a fresh request for the
                                // same URL with a null caller context; it has to match the key the
                                // pipeline wrote under for the lookup to find the file.
                                ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
                                CacheKey cacheKey = DefaultCacheKeyFactory
                                        .getInstance().getEncodedCacheKey(imageRequest, null);
                                BinaryResource cacheResult =
                                        Fresco.getImagePipelineFactory()
                                                            .getMainFileCache()
                                                            .getResource(cacheKey);

                                // Only a file-backed cache entry can be copied; a missing entry,
                                // another resource type or a failed copy falls through to
                                // onFailure below.
                                if (cacheResult instanceof FileBinaryResource) {
                                    File localFile = ((FileBinaryResource) cacheResult).getFile();
                                    File shareFile = new File(filePath);
                                    try {
                                        FileIO.copy(localFile, shareFile);

                                        if (callback != null) {
                                            callback.onSuccess(filePath);
                                        }

                                        // Returning here keeps the success path from also reaching
                                        // the onFailure call below.
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (callback != null) {
                                callback.onFailure(imageUrl);
                            }
                        }

                        @Override
                        protected void onFailureImpl(
                                DataSource<CloseableReference<CloseableImage>> dataSource
                        ) {
                            if (callback != null) {
                                callback.onFailure(imageUrl);
                            }
                        }
                    },
                    UiThreadImmediateExecutorService.getInstance());
        }

        /**
         * Builds targetDir/<imageUrl.hashCode()> with no extension; for example, a URL whose
         * hashCode is -12345 maps to the file "-12345" in that directory.
         */
        private String resolveTargetPath(
                Context context,
                String imageUrl,
                String targetFileDirPath) throws ShareException {

            if (context == null || TextUtils.isEmpty(imageUrl) || TextUtils
                    .isEmpty(targetFileDirPath)) {
                return null;
            }

            File shareFileDir = new File(targetFileDirPath);
            String imageFileName = String.valueOf(imageUrl.hashCode());
            File imageFile = new File(shareFileDir, imageFileName);

            // An existing file is returned without checking the directory; otherwise the directory
            // is created if needed and the same path returned, or null if mkdirs fails.
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }

            // 确保目录存在
            return (shareFileDir.exists() || shareFileDir.mkdirs())
                    ? imageFile.getAbsolutePath()
                    : null;
        }
    }
}
