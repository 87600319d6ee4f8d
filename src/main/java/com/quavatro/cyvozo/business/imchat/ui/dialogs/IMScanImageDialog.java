/*
 * Full-screen viewer for chat images that pages through the messages that have image content,
 * starting on the tapped one. Each page parses the message's image JSON, prefers an existing local
 * file over the remote url, and loads it through Fresco into a zoomable PhotoDraweeView, tuning
 * the zoom once the image size is known. A more button opens IMChatMsgOperDialog limited to save
 * and cancel. Saving runs on the io scheduler and tries, in order: the local file, an earlier
 * saved copy, Fresco's disk caches, and finally a fresh download encoded to a file.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.utils.IMFileUtils;
import com.quavatro.cyvozo.common.audio.FileUtils2;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.MultiTouchViewPager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.photodraweeview.OnPhotoTapListener;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoDraweeView;
import com.quavatro.cyvozo.common.widget.photodraweeview.OnViewTapListener;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class IMScanImageDialog extends CommonDialog {
    private static final String TAG = IMScanImageDialog.class.getSimpleName();

    /**
     * Screen size is read once per instance from the application context. It bounds image decoding
     * and drives the zoom math in the pager.
     */
    private int screenWidth = DensityUtils.getScreenWidth(AppContexts.getApplication());
    private int screenHeight = DensityUtils.getScreenHeight(AppContexts.getApplication());
    /**
     * Filtered list handed to the pager adapter by reference; setMessages fills it once.
     */
    private List<UiMessageEntity> messages = new ArrayList<>();
    private CyvoZoBaseActivity activity;
    private View rootView;
    private MultiTouchViewPager viewPager;
    private IMDraweePagerAdapter pagerAdapter;
    /**
     * Start page target. It must be assigned before setMessages runs, since setMessages finds it
     * with indexOf, which uses equals.
     */
    private UiMessageEntity clickMsg;

    public IMScanImageDialog(Context context, List<UiMessageEntity> msgs, UiMessageEntity clickMsg) {
        super(context, R.style.scan_image_dialog);

        // context must be an CyvoZoBaseActivity, or this cast throws ClassCastException.
        activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(rootView);

        // Match-parent on both axes makes the window cover the screen. Gravity is set both on the
        // attributes and through setGravity.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);

        viewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);

        // Acts on the page currently shown, read from the adapter's list at the pager's current
        // index, not on clickMsg.
        findViewById(R.id.more_oper).setOnClickListener(v -> showOperDialog(pagerAdapter.getMessages().get(viewPager.getCurrentItem())));
        // Assigned before setMessages because setMessages reads it to choose the start page.
        this.clickMsg = clickMsg;
        setMessages(msgs);
    }

    /**
     * Shows the dialog and zooms it in from the given view bounds.
     */
    public void showFromLocation(int width, int height, int[] location) {
        show();
        startZoomAnimation(width, height, location);
    }

    private void showOperDialog(final UiMessageEntity entity) {
        IMChatMsgOperDialog confirmDialog = new IMChatMsgOperDialog(getContext(), entity);

        // Gives all four operation buttons one fixed text color parsed from a hex string.
        confirmDialog.setButtonsTextColor(Color.parseColor("#007AFF"));

        // Only CANCEL and SAVE are made visible. Copy and delete keep whatever visibility the
        // layout gives them.
        confirmDialog.showItems(IMChatMsgOperDialog.ClickItemType.CANCEL, IMChatMsgOperDialog.ClickItemType.SAVE);
        confirmDialog.setClickOperListener(new IMChatMsgOperDialog.OperListener() {
            @Override
            public void onOperClick(IMChatMsgOperDialog.ClickItemType item, Dialog dialog, UiMessageEntity msg) {
                // Only SAVE does work here. IMChatMsgOperDialog dismisses itself after every
                // click, so CANCEL needs no case.
                switch (item) {
                    case SAVE:
                        // saveImage does file and cache I/O, so it runs on the io scheduler. The
                        // map returns null only to fit the Observable chain, and DefaultSubscriber
                        // receives that value.
                        Observable.just(entity)
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .map(o -> {
                                    saveImage(entity);
                                    return null;
                                }).observeOn(rx.schedulers.Schedulers.io())
                                .subscribe(new DefaultSubscriber("showOptionDialog"));
                        break;
                    default:
                        break;
                }
            }
        });

        // Any exception from show is caught and ignored, so the operation dialog simply does not
        // appear in that case.
        try {
            confirmDialog.show();
        } catch (Exception e) {
        }
    }

    private void startZoomAnimation(int width, int height, int[] location) {
        // The start scale is the source view's width over the screen width, used on both axes. A
        // 270 px wide thumbnail on a 1080 px screen starts at 0.25 and grows to 1.0.
        float scale = width * 1.0f / screenWidth;
        // The pivot is the source view's centre in absolute pixels, location[0] + width / 2 and
        // location[1] + height / 2, so the zoom grows out of the thumbnail's position. location
        // must hold at least two values.
        ScaleAnimation anim = new ScaleAnimation(
                scale, 1.0f, scale, 1.0f,
                Animation.ABSOLUTE, location[0] + width / 2, Animation.ABSOLUTE, location[1] + height / 2);
        anim.setDuration(200);
        rootView.startAnimation(anim);
    }

    private void setMessages(List<UiMessageEntity> msgs) {
        for (UiMessageEntity m : msgs) {
            // A message is kept only if its image content string is non-empty and its UI status is
            // not 2. All other messages never reach the pager.
            if (!TextUtils.isEmpty(m.getImageContent()) && m.getMsgUiStatus() != 2) {
                messages.add(m);
            }
        }
        pagerAdapter = new IMDraweePagerAdapter(messages);
        viewPager.setAdapter(pagerAdapter);
        // If clickMsg was filtered out or is absent, index is -1 and the pager stays on its first
        // page.
        int index = messages.indexOf(clickMsg);

        if (index >= 0 && index < messages.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    private int getLayoutId() {
        return R.layout.layout_image_scan_viewpager;
    }

    private void saveImage(UiMessageEntity msg) {
        // A null message does nothing, not even a toast.
        if (msg != null) {
            // Target directory is the new-image dir plus the user's contact path. It is created
            // first so that later writes to filePath have a parent.
            File tempDirectory = new File(CacheDirs.getNewImageDir() + UserViewHelper.getUserContactPath());
            if (!tempDirectory.exists()) {
                tempDirectory.mkdirs();
            }
            String json = msg.getImageContent();
            if (TextUtils.isEmpty(json)) {
                ToastUtil.show(getContext().getString(R.string.global_save_fail));
                return;
            }
            // A null parse result reports failure instead of going on with no url.
            IMChatMessageImageContent content = SafeJsonUtils.fromJson(json, IMChatMessageImageContent.class);
            if (content == null) {
                ToastUtil.show(getContext().getString(R.string.global_save_fail));
                return;
            }
            // A local file that still exists counts as already saved. Nothing is copied; the path
            // is only handed to the media scanner.
            if (!TextUtils.isEmpty(content.localUrl)) {
                File temp = new File(content.localUrl);
                if (temp != null && temp.exists()) {
                    ToastUtil.show(getContext().getString(R.string.global_save_success));
                    UserViewHelper.scanMediaFile(getContext(), content.localUrl);
                    return;
                }
            }
            String url = content.url;
            // The file name is the MD5 of the original url plus _chat.png, so saving the same url
            // twice finds the first copy here. getLocalImageFile builds the same path.
            String name = Md5Utils.md5OfString(url);
            String filePath = CacheDirs.getNewImageDir() + UserViewHelper.getUserContactPath() + name + "_chat.png";

            File temp = new File(filePath);
            if (temp != null && temp.exists()) {
                ToastUtil.show(getContext().getString(R.string.global_save_success));
                UserViewHelper.scanMediaFile(getContext(), filePath);
                return;
            }
            // This is the same origin-scale url that loadImage requests for remote images, so a
            // picture already shown in the pager can be found in Fresco's disk cache and copied
            // instead of downloaded.
            url = ImageUrlBuilder.buildOriginScaleUrl(url);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
            File f = findCachedFile(cacheKey);
            if (f != null) {
                FileUtils2.copyFile(f.getAbsolutePath(), filePath);
                ToastUtil.show(getContext().getString(R.string.global_save_success));
                UserViewHelper.scanMediaFile(getContext(), filePath);
                return;
            }
            // Last resort: fetch and decode through Fresco. CallerThreadExecutor makes the
            // subscriber callbacks run on the thread that delivers the result.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, getContext());
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    File file = new File(filePath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        assert bitmap != null;
                        // The bitmap is encoded as JPEG at quality 100. A false return from
                        // compress becomes an IOException, so the catch branch deletes the partial
                        // file and reports failure.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            throw new IOException("compress failed");
                        }
                        fos.flush();
                        fos.close();
                        ToastUtil.show(getContext().getString(R.string.global_save_success));
                        UserViewHelper.scanMediaFile(getContext(), filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        ToastUtil.show(getContext().getString(R.string.global_save_fail));
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    ToastUtil.show(getContext().getString(R.string.global_save_fail));
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Checks Fresco's main disk cache first and falls back to the small-image cache only when the
     * main one lacks the key. Returns null for a null key, a key in neither cache, or a resource
     * that is not file-backed.
     */
    private static File findCachedFile(CacheKey cacheKey) {
        File localFile = null;
        if (cacheKey != null) {
            BinaryResource resource;
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (resource instanceof FileBinaryResource) {
                    localFile = ((FileBinaryResource) resource).getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if (resource instanceof FileBinaryResource) {
                    localFile = ((FileBinaryResource) resource).getFile();
                }
            }
        }
        return localFile;
    }

    /**
     * Resolves a url to a local file in three steps: the string itself as a path, then the
     * MD5-named saved copy, then Fresco's disk caches under the origin-scale url. Returns null
     * when url is null or none of these exist. loadImage uses the result only to pick the
     * placeholder.
     */
    public static File getLocalImageFile(String url) {
        File temp = null;
        if (url != null) {
            temp = new File(url);
            if (temp == null || !temp.exists()) {
                String name = Md5Utils.md5OfString(url);
                String filePath = CacheDirs.getNewImageDir() + UserViewHelper.getUserContactPath() + name + "_chat.png";

                temp = new File(filePath);
                if (temp == null || !temp.exists()) {
                    String s = ImageUrlBuilder.buildOriginScaleUrl(url);
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(s), null);
                    temp = findCachedFile(cacheKey);
                    if (temp != null && !temp.exists()) {
                        temp = null;
                    }
                }
            }

        }
        return temp;
    }

    /**
     * Skips the request when the view's tag already holds the same final uri, so rebinding a page
     * to the same image does not restart the load. The tag is set to the new uri before loading.
     */
    private void loadImage(SimpleDraweeView view, String url, int width, int height, ImageRequest.CacheChoice cacheChoice, ControllerListener controllerListener) {
        String viewDispalyUrl = "";
        Object tagObject = view.getTag();
        if (tagObject != null) {
            viewDispalyUrl = (String) tagObject;
        }
        boolean cacheExist = getLocalImageFile(url) != null;
        File imageFile = new File(url);

        String s = url.startsWith("http") ? ImageUrlBuilder.buildOriginScaleUrl(url) : (imageFile.exists() ? "file://" + url : ImageUrlBuilder.buildOriginScaleUrl(url));
        if (s.compareTo(viewDispalyUrl) != 0) {
            view.setTag(s);
            // Decoding is resized to the given width and height, here the screen size, with 10 *
            // 1024 as the resize options' third argument.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(s))
                    .setCacheChoice(cacheChoice)
                    .setResizeOptions(new ResizeOptions(width, height, 10 * 1024))
                    .build();
            // The view's current controller is passed as the old controller so Fresco can reuse it
            // on rebinding.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(view.getController())
                    .setControllerListener(controllerListener)
                    .build();
            // When no local copy was found, the default head drawable shows while loading;
            // otherwise the placeholder is transparent.
            view.getHierarchy().setPlaceholderImage(!cacheExist
                    ? ContextCompat.getDrawable(view.getContext(), R.drawable.default_head2)
                    : ContextCompat.getDrawable(view.getContext(), R.drawable.transparent_drawable), ScalingUtils.ScaleType.FIT_CENTER);

            view.setController(controller);
        }
    }

    /**
     * Each page is the inflated view itself. That is why isViewFromObject compares by identity and
     * destroyItem removes the object as a view.
     */
    public class IMDraweePagerAdapter extends PagerAdapter {
        private List<UiMessageEntity> messages;

        public List<UiMessageEntity> getMessages() {
            return messages;
        }

        public IMDraweePagerAdapter(List<UiMessageEntity> msgs) {
            this.messages = msgs;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // view stays null when the image JSON does not parse or gives no url. That null is
            // returned as the page object, and nothing is added to the container.
            View view = null;
            UiMessageEntity msg = messages.get(position);
            IMChatMessageImageContent content = SafeJsonUtils.fromJson(msg.getImageContent(), IMChatMessageImageContent.class);
            if (content != null) {
                // An existing local file wins over the remote url.
                String localUrl = (!TextUtils.isEmpty(content.localUrl) && IMFileUtils.isFileExists(content.localUrl))
                        ? content.localUrl
                        : content.url;
                if (localUrl != null) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_image_scan_viewpager_item, null);
                    final PhotoDraweeView photoDraweeView = (PhotoDraweeView) view.findViewById(R.id.photo_view);
                    // Tapping the photo or the area around it closes the whole viewer.
                    photoDraweeView.setOnViewTapListener(new OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            dismiss();
                        }
                    });
                    photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            dismiss();
                        }
                    });
                    loadImage(photoDraweeView, localUrl, screenWidth, screenHeight, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            ImageInfo info = (ImageInfo) imageInfo;
                            super.onFinalImageSet(id, imageInfo, animatable);
                            if (info != null) {
                                // Zoom is retuned only for images narrower than the screen. With a
                                // 1080 x 1920 screen and a 540 x 2000 image: xscale = 2.0, so
                                // medium is 2.0 and maximum 6.0; yscale = 2000 / 1920 ≈ 1.04, so
                                // the start scale is about 2.08.
                                if (info.getWidth() < screenWidth) {
                                    final float xscale = screenWidth * 1.0f / info.getWidth();
                                    final float yscale = info.getHeight() * 1.0f / screenHeight;
                                    photoDraweeView.setMaximumScale(xscale * 3);
                                    photoDraweeView.setMediumScale(xscale);
                                    // Posted, so it runs after the update call below has given the
                                    // view the image size.
                                    photoDraweeView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoDraweeView.setScale(xscale * yscale, 0, 0, false);
                                        }
                                    });
                                }
                                // Runs for every final image, including ones at least as wide as
                                // the screen.
                                photoDraweeView.update(info.getWidth(), info.getHeight());
                            }
                        }
                    });
                    // A failure to add the page is printed and swallowed; the view is still
                    // returned as the page object.
                    try {
                        viewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return view;
        }
    }
}
