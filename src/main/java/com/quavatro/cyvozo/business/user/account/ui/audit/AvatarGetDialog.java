/*
 * Bottom-anchored, full-height dialog that pairs a one-page portrait viewer with a slide-in action
 * menu for the album picker, the camera and deletion. AvatarEditorView calls loadPortrait to fill
 * galleryViews and reset the pager, then showPage to choose a mode, then show. An index below the
 * gallery size gives the viewer with its title bar; any other index gives the menu alone.
 * currentIndex is updated by showPage, both on direct calls and on swipes, and the delete branch
 * of onClick reads it. Each action that leaves the dialog hides the menu before dismissing, so the
 * next show starts from a hidden menu.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class AvatarGetDialog extends Dialog implements View.OnClickListener {

    private List<AvatarGalleryView> galleryViews;
    private View titleLayout;
    private View moreButton;
    private InkeViewPager photoViewPager;
    private PhotoViewerAdapter photoAdapter;

    private int currentIndex;

    private LinearLayout selectFunctionLayout;
    private View centerButton;
    private View takePhotoButton;
    private View photoAlbumButton;
    private View deleteButton;
    private ImageView backButton;

    private Activity ownerActivity;

    private String currentImage;
    private UserModel.UserAuthExtra userAuthExtra;

    public AvatarGetDialog(@NonNull Context context) {
        super(context, R.style.BottomShowDialog);
        // The context must be an Activity, or this cast throws ClassCastException. The camera
        // branch further needs an CyvoZoBaseActivity.
        ownerActivity = (Activity) context;
        setContentView(R.layout.avatar_get_dialog_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // A plain ColorDrawable is transparent, so only the inflated layout is drawn over the
        // activity.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        galleryViews = new ArrayList<>();

        titleLayout = findViewById(R.id.title_layout);
        photoViewPager = (InkeViewPager) findViewById(R.id.photo_viewpager);
        photoAdapter = new PhotoViewerAdapter();
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        moreButton = findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);

        selectFunctionLayout = (LinearLayout) findViewById(R.id.selectFunctionLayout);
        selectFunctionLayout.setOnClickListener(this);

        photoAlbumButton = findViewById(R.id.btn_photoalbum);
        photoAlbumButton.setOnClickListener(this);

        takePhotoButton = findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(this);

        centerButton = findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);

        // Routing swipes through showPage keeps currentIndex and the delete button's visibility in
        // step with the page on screen.
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * On API 21 and above the visibility change below is animated as a slide from the bottom edge
     * of the menu's parent.
     */
    private void toggleFunctionLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = new Slide(Gravity.BOTTOM);
            TransitionManager.beginDelayedTransition((ViewGroup) selectFunctionLayout.getParent(), transition);
        }
        if (selectFunctionLayout.getVisibility() == View.VISIBLE) {
            selectFunctionLayout.setVisibility(View.GONE);
            // A hidden title bar means the dialog was opened in menu-only mode, so once the menu
            // is closed nothing is left to show and the dialog is dismissed.
            if (titleLayout.getVisibility() == View.GONE) {
                dismiss();
            }
        } else {
            selectFunctionLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_btn:
                toggleFunctionLayout();
                break;

            case R.id.btn_photoalbum:
                // The album picker and the camera branch both use request code 2035, so the owner
                // activity receives their results under the same code.
                PickLocalImageDialog dialog = new PickLocalImageDialog(ownerActivity);
                dialog.setRequestCode(2035);
                dialog.show();

                selectFunctionLayout.setVisibility(View.GONE);
                dismiss();
                break;

            case R.id.btn_take_photo:
                // This cast throws ClassCastException unless the owner activity is a
                // CyvoZoBaseActivity.
                UserViewHelper.startCameraForUserInfo((CyvoZoBaseActivity) ownerActivity, 2035);
                selectFunctionLayout.setVisibility(View.GONE);
                dismiss();
                break;

            case R.id.btn_del:
                // The branch is chosen from the page last passed to showPage. On page 1 the album1
                // image is sent in the fifth argument if present, otherwise the album2 image in
                // the sixth; on page 2 the album2 image is sent. Each call passes "del" as its
                // last argument, and on page 0 no call is made.
                int index = getCurrentIndex();
                if (index == 1 && userAuthExtra.getAlbumImgByType("album1") != null) {
                    UserInfoCtrl.updateUserPortrait(ownerActivity, false, null, null, userAuthExtra.getAlbumImgByType("album1"), null, "del");
                } else if (index == 1 && userAuthExtra.getAlbumImgByType("album2") != null) {
                    UserInfoCtrl.updateUserPortrait(ownerActivity, false, null, null, null, userAuthExtra.getAlbumImgByType("album2"), "del");
                } else if (index == 2) {
                    UserInfoCtrl.updateUserPortrait(ownerActivity, false, null, null, null, userAuthExtra.getAlbumImgByType("album2"), "del");
                }

                selectFunctionLayout.setVisibility(View.GONE);
                dismiss();
                break;

            case R.id.btn_center:
            case R.id.selectFunctionLayout:
                toggleFunctionLayout();
                break;

            case R.id.img_portrait:
                selectFunctionLayout.setVisibility(View.GONE);
                dismiss();
                break;

            case R.id.btn_back:
                selectFunctionLayout.setVisibility(View.GONE);
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * The gallery always ends with exactly one view, built from the default-scale URL of
     * portraitImage.
     */
    public void loadPortrait(String portraitImage) {
        galleryViews.clear();
        currentImage = portraitImage;

        AvatarGalleryView draweeView = new AvatarGalleryView(ownerActivity);
        String url = ImageUrlBuilder.buildDefaultScaleUrl(portraitImage);
        draweeView.setUrl(url);

        ImageLoader.loadImage(draweeView.getSimpleDraweeView(), url, ImageRequest.CacheChoice.DEFAULT);
        galleryViews.add(draweeView);
        // Setting the adapter again makes the pager drop the pages of the previous portrait and
        // ask for the new gallery.
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.setCurrentItem(0);
    }

    /**
     * INVISIBLE keeps the button's space in the title bar, and clearing the listener stops taps
     * from opening the menu.
     */
    public void hideMoreButton() {
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setOnClickListener(null);
    }


    /**
     * Serves the prebuilt views in galleryViews as pages, so each page object is its own view.
     * That is why isViewFromObject is a plain identity check, and destroyItem only detaches the
     * view and keeps it for reuse.
     */
    private class PhotoViewerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return galleryViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AvatarGalleryView photoView = galleryViews.get(position);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Example with one gallery view: showPage(0) shows the viewer and title with delete hidden,
     * while showPage(1) shows the menu alone with the title, pager and delete hidden.
     */
    void showPage(int index) {
        if (index >= galleryViews.size()) {
            titleLayout.setVisibility(View.GONE);
            photoViewPager.setVisibility(View.GONE);
            selectFunctionLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            photoViewPager.setVisibility(View.VISIBLE);
            selectFunctionLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);

            photoViewPager.setCurrentItem(index);

        }

        // Page 0 never offers delete, in either mode.
        if (index == 0) {
            deleteButton.setVisibility(View.GONE);
        }
        currentIndex = index;
    }
}
