/*
 * Loads a room creator's portrait as a small blurred backdrop through Fresco, and prefetches the
 * blurred portraits of the neighbouring rooms into the bitmap cache. Both paths read the portrait
 * URL from the creator and skip empty ones. They resize the URL with ImageUrlBuilder using 64 and
 * avatarSize, then build the request the same way, with a fresh blur postprocessor and the SMALL
 * cache choice.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module.backdrop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.ScreenSize;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

import javax.annotation.Nullable;

public class AvatarBackdropModule extends RoomActivityDelegate {
    /**
     * Computed once when the class loads, as 64 scaled by screen width over height; for example,
     * 1080x1920 gives 0.5625, so (int)(64 * 0.5625) = 36.
     */
    private static final int avatarSize;

    static {
        ScreenSize screenSize = ResourceUtils.getScreenSize();
        // The float cast avoids integer division, which would give 0 on any portrait screen.
        float ratio = (float)screenSize.getWidth() / screenSize.getHeight();
        avatarSize = (int)(64 * ratio);
    }

    public AvatarBackdropModule(@NonNull RoomActivity activity) {
        super(activity);
    }

    public void loadAvatar(@NonNull SimpleDraweeView img, @NonNull LiveModel liveModel) {
        String url = getPortraitUrl(liveModel);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        applyBlurAndLoad(img, resizeUrl(url));
    }

    private static String getPortraitUrl(LiveModel liveModel) {
        String url = "";
        try {
            // Any exception, such as a null creator, leaves url as "", and the callers' isEmpty
            // check then skips loading; a null portrait is skipped the same way.
            url = liveModel.creator.getPortrait();
        } catch (Exception ignored) {
        }
        return url;
    }

    private static String resizeUrl(@NonNull String url) {
        return ImageUrlBuilder.buildSizedUrl(url, 64, avatarSize);
    }


    public void preloadNeighbors(List<LiveModel> liveModels, int currentIndex) {
        // Only currentIndex + 1 and currentIndex - 1 are prefetched, each when in range; for
        // example, index 0 in a list of three prefetches only index 1.
        int next = currentIndex + 1;
        if (next < liveModels.size()) {
            LiveModel nextModel = liveModels.get(next);
            prefetchAvatar(nextModel);
        }

        int previous = currentIndex - 1;
        if (previous >= 0) {
            LiveModel nextModel = liveModels.get(previous);
            prefetchAvatar(nextModel);
        }
    }


    public static void prefetchAvatar(LiveModel liveModel) {
        // liveModel must be non-null. As in loadAvatar, an empty portrait URL is skipped
        // here.
        Contracts.assertCondition(liveModel != null);
        String url = getPortraitUrl(liveModel);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        prefetchBlurred(resizeUrl(url));
    }

    private static void applyBlurAndLoad(SimpleDraweeView view, String url) {
        Postprocessor processor = createBlurPostprocessor();
        // The SMALL cache choice and blur postprocessor match the prefetch request built in
        // prefetchBlurred.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(processor)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();

        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // each load.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();

        view.setController(controller);
    }

    @NonNull
    private static DelegatingPostprocessor createBlurPostprocessor() {
        // A new blur postprocessor (radius 4, 3 iterations, per Fresco's constructor) is wrapped
        // on every call, so loads and prefetches never share an instance.
        return new DelegatingPostprocessor(new BlurPostProcessor(4, ResourceUtils.getContext(), 3));
    }

    private static void prefetchBlurred(String url) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(createBlurPostprocessor())
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();

        Fresco.getImagePipeline()
                .prefetchToBitmapCache(imageRequest, "");
    }

    /**
     * Forwards process, getName and getPostprocessorCacheKey unchanged, so the name and cache key
     * are the wrapped blur postprocessor's own.
     */
    static class DelegatingPostprocessor implements Postprocessor {

        private final Postprocessor delegate;

        DelegatingPostprocessor(Postprocessor delegate) {
            this.delegate = delegate;
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            return delegate.process(sourceBitmap, bitmapFactory);
        }

        @Override
        public String getName() {
            return delegate.getName();
        }

        @Nullable
        @Override
        public CacheKey getPostprocessorCacheKey() {
            return delegate.getPostprocessorCacheKey();
        }
    }
}
