/*
 * Shows a swipeable gallery of GalleryMediaItems, each page a zoomable photo view with a progress
 * spinner. It overrides the base pager count with the real item count, so pages do not wrap
 * around. Each page holder is built by createItemHolder with the callback current at that moment,
 * resolves a local path or http(s) URL, and loads it through Fresco at display size. Taps toggle a
 * bars-visible flag shared by every instance and report it through the callback, and long presses
 * are reported too. When the decoded image is narrower than the screen, the holder derives zoom
 * limits and an initial scale from its size.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.ui.callback.ImageCallback;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;
import com.quavatro.cyvozo.common.widget.photodraweeview.OnViewTapListener;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoDraweeView;

/**
 * 通用图片展示适配器
 */

public class CommonImageShowAdapter extends ImageBannerBasePagerAdapter<GalleryMediaItem> {

    private LayoutInflater inflater;

    /**
     * Must be called before the pager creates pages: each holder copies the callback when it is
     * constructed, so holders made earlier keep the older value.
     */
    public void setCallback(ImageCallback imageCallBack) {
        this.callback = imageCallBack;
    }

    private ImageCallback callback;
    /**
     * Static, so the toggled state carries over between pages and between adapter instances; it
     * starts as true.
     */
    private static boolean barsVisible = true;

    public CommonImageShowAdapter(Context context, int width, int height) {
        super(width, height);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Uses the real item count instead of the base class's looping count, so the pager stops
        // at the first and last image and positions map one to one onto items.
        return getItems().size();
    }

    @Override
    protected PagerViewHolder<GalleryMediaItem> createItemHolder() {
        return new ImageItemHolder(inflater, width, height, callback);
    }


    /**
     * Skips the request when the view's tag already holds the same URL, so rebinding the same page
     * does not reload it. Otherwise it records the URL in the tag and builds a new controller,
     * passing the old one so Fresco can reuse it. The image is decoded resized to defaultWidth by
     * defaultHeight, with 10 * 1024 passed as the resize options' maximum bitmap size.
     */
    private static void loadImage(SimpleDraweeView image, String url, int defaultWidth, int defaultHeight, ImageRequest.CacheChoice cacheChoice, ControllerListener controllerListener) {
        String imageUrl = "";
        Object tag = image.getTag();
        if (tag != null) {
            imageUrl = (String) tag;
        }

        if (url.compareTo(imageUrl) != 0) {
            image.setTag(url);

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setCacheChoice(cacheChoice)
                    .setResizeOptions(new ResizeOptions(defaultWidth, defaultHeight, (float) (10 * 1024)))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().
                    setImageRequest(imageRequest).setOldController(image.getController()).
                    setControllerListener(controllerListener).
                    build();
            image.setController(controller);
        }
    }

    /**
     * 单个图片item
     */
    private static class ImageItemHolder extends PagerViewHolder<GalleryMediaItem> {

        private PhotoDraweeView photoView;
        private ProgressBar progressBar;

        private final ImageCallback callback;

        /**
         * The base constructor inflates the layout and calls initViews before callback is assigned
         * here, which works because initViews does not read it.
         */
        public ImageItemHolder(LayoutInflater layoutInflater, int width, int height, ImageCallback callback) {
            super(layoutInflater, width, height);
            this.callback = callback;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.common_image_show_item;
        }

        @Override
        protected void initViews(View pagerView) {
            // itemView is set by the base constructor before initViews runs, so this check only
            // fails if inflation produced nothing.
            if (itemView != null) {
                photoView = (PhotoDraweeView) itemView.findViewById(R.id.photo_view);
                progressBar = (ProgressBar) itemView.findViewById(R.id.image_progress_bar);
            }
        }

        @Override
        public void bindData(final GalleryMediaItem imageBean, int position) {
            if (imageBean == null) {
                return;
            }

            // Items of type 2 show neither photo nor spinner and start no load.
            if (imageBean.type == 2) {
                photoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                // Load image
                photoView.setVisibility(View.VISIBLE);
                // The spinner stays visible until Fresco reports either the final image or a
                // failure.
                progressBar.setVisibility(View.VISIBLE);

                String imageUrl = imageBean.picUrl;
                if (!imageUrl.startsWith("http") && !imageUrl.startsWith("https")) {
                    imageUrl = "file://" + imageUrl;
                }

                photoView.setOnViewTapListener(new OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        // Flips the shared flag and then reports the new value, so the first tap
                        // ever reports false.
                        barsVisible = !barsVisible;
                        callback.onImageTap(barsVisible);
                    }
                });

                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        callback.onImageLongClick();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                loadImage(photoView, imageUrl, AppContexts.getDisplayMetrics().widthPixels, AppContexts.getDisplayMetrics().heightPixels, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {

                    @Override
                    public void onFinalImageSet(String id, Object info, Animatable animatable) {
                        // Fresco hands the decoded image's ImageInfo to this listener as info, so
                        // the cast matches what it delivers.
                        handleFinalImage(id, (ImageInfo) info, animatable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // Hides the spinner on failure so it does not keep spinning over an empty
                        // view.
                        progressBar.setVisibility(View.GONE);
                    }

                    public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        progressBar.setVisibility(View.GONE);
                        // Without image info, neither the zoom limits nor update are applied.
                        if (imageInfo == null) {
                            return;
                        }

                        // Example with a 1080x1920 screen and a 540x960 image: scaleX = 1080/540 =
                        // 2 and scaleY = 960/1920 = 0.5, so maximum zoom is 6, medium is 2, and
                        // the initial scale is 2 * 0.5 = 1, anchored at the top-left. Images at
                        // least as wide as the screen skip this block.
                        if (imageInfo.getWidth() < AppContexts.getDisplayMetrics().widthPixels) {
                            final float scaleX = 1.0f * AppContexts.getDisplayMetrics().widthPixels / imageInfo.getWidth();
                            final float scaleY = 1.0f * imageInfo.getHeight() / AppContexts.getDisplayMetrics().heightPixels;

                            photoView.setMaximumScale(scaleX * 3);
                            photoView.setMediumScale(scaleX);

                            // 通过 post 延后设置缩放比例
                            photoView.post(new Runnable() {
                                @Override
                                public void run() {
                                    photoView.setScale(scaleX * scaleY, 0, 0, false);
                                }
                            });
                        }

                        // Runs for both narrow and wide images, passing the decoded size to the
                        // photo view.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
            }
        }

    }

}
