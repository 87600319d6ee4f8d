/*
 * Full-screen pager for viewing album images by URL, with back, more and download buttons over a
 * page indicator. showImages sets the button mode, stores the URL list, builds a PhotoPagerAdapter
 * and jumps to the requested page. A scroll listener keeps currentPosition and the indicator text
 * in step. Download loads and saves the current image off the main thread, then posts back to show
 * a toast and re-enable the button. Back and more are handed to a BackListener, while replaceImage
 * and removeImage let the owner edit what is shown.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageSaver;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Description:预览控件
 */
public class AlbumPreviewLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks for leaving the preview and for opening actions on the photo at the given index.
     */
    public interface BackListener {
        void onBack();
        void onMore(int currentIndex);
    }

    private BackListener backListener;

    private ImageButton backButton, moreButton,downloadButton;
    private TextView indicator;
    private InkeViewPager viewPager;

    private PhotoPagerAdapter adapter;

    /**
     * Index of the page being scrolled, refreshed on every scroll event; download and more both
     * read it.
     */
    private int currentPosition;

    /**
     * Empty until showImages assigns the caller's list, which replaceImage then edits in place.
     */
    private ArrayList<String> imgUrls=new ArrayList<>();

    public AlbumPreviewLayout(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the root's XML layout attributes are dropped and addView
        // applies FrameLayout's default params.
        View mView = LayoutInflater.from(context).inflate(R.layout.photo_picker_fragment_photo_pager, null, false);
        addView(mView);
        initViews(mView);
    }

    private void initViews(View mView) {
        backButton = (ImageButton) mView.findViewById(R.id.btn_back);
        moreButton = (ImageButton) mView.findViewById(R.id.btn_more);
        downloadButton= (ImageButton) mView.findViewById(R.id.btn_download);
        indicator = (TextView) mView.findViewById(R.id.album_detail_indicator);
        viewPager = (InkeViewPager) mView.findViewById(R.id.photo_pager_frg_vp);


        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // Updated in onPageScrolled rather than onPageSelected, so the index and text
                // follow the leftmost visible page during a drag. On the second of five pages,
                // position is 1 and the text reads 2/5.
                currentPosition = position;
                int count = CollectionUtils.isEmpty(imgUrls) ? 0 : imgUrls.size();
                indicator.setText((position + 1) + "/" + count);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void showImages(ArrayList<String> mediaPaths, int currentItem, String pageType) {
        setPageType(pageType);
        imgUrls=mediaPaths;

        // The indicator is hidden only when the single image is the signed-in user's portrait URL.
        // Nothing here makes it visible again on later calls.
        if(imgUrls.size() == 1 && UserManager.getInstance().getUser()!=null
                && imgUrls.get(0).equals(UserManager.getInstance().getUser().portrait))
        {
            indicator.setVisibility(GONE);
        }

        // A new adapter is made on each call. replaceImage and removeImage need showImages to have
        // run first, because they use this adapter.
        adapter = new PhotoPagerAdapter(getContext(), mediaPaths);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
    }

    public void replaceImage(int currentChangeIndex, String url) {
        imgUrls.set(currentChangeIndex, url);
        adapter.notifyDataSetChanged();
    }

    public void removeImage(int currentIndex) {
        adapter.removeItem(currentIndex);
        // When the removal leaves imgUrls empty and a listener is set, the preview closes.
        if (imgUrls.size() == 0 && null != backListener) {
            goBack();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (null != backListener)
                    goBack();
                break;
            case R.id.btn_download:
                // The button stays disabled until the save result is posted back, so repeated taps
                // cannot start parallel saves.
                downloadButton.setClickable(false);
                //子线程中去做
                ThreadUtils.backgroundExecutor.get().execute(()->{
                    // The file name carries the current time in milliseconds, so successive saves
                    // into the save directory get different names.
                    final String savePath = ImageSaver.getSaveDir() + File.separator + "INKE_" + System.currentTimeMillis() + ".jpg";

                    // currentPosition is read when the background task runs, not at the moment of
                    // the tap.
                    ImageLoader.loadBitmap(0, imgUrls.get(currentPosition), 0, 0, new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onBitmapLoaded(int type, Bitmap bitmap) {
                            if (BitmapUtils.isValid(bitmap)) {
                                boolean isSuccess = ImageSaver.save(bitmap, savePath, Bitmap.CompressFormat.JPEG, true);
                                // post moves the button and toast updates onto the view's UI
                                // thread; the save itself runs in the load callback.
                                post(() -> {
                                    downloadButton.setClickable(true);
                                    if (isSuccess) {
                                        ImageSaver.notifyGallery(AlbumPreviewLayout.this.getContext(), savePath);
                                        ToastUtil.show("已保存到系统相册");
                                    } else {
                                        ToastUtil.show("保存失败");
                                    }
                                });
                            } else {
                                // An invalid bitmap counts as a failure and still re-enables the
                                // button.
                                post(() -> {
                                    downloadButton.setClickable(true);
                                    ToastUtil.show("保存失败");
                                });
                            }
                        }
                    });
                });
                break;
            case R.id.btn_more:
                if (null != backListener) {
                    backListener.onMore(currentPosition);
                }
                break;
            default:
                break;
        }
    }

    private void setPageType(String pageType) {
        // Only these two types change the buttons. Preview shows download and hides more, edit
        // does the reverse, and any other value keeps the visibility from XML.
        switch (pageType) {
            case "type_preview":
                downloadButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                break;
            case "type_edit":
                downloadButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Callers check backListener for null before calling this.
     */
    private void goBack() {
            backListener.onBack();
    }
}
