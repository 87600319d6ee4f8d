/*
 * Header for a pull-to-refresh frame that shows a cached picture behind a crown icon when one is
 * available, and opens the picture's link if the user pulls far enough and lets go. The frame
 * calls onUIRefreshPrepare when a pull starts; it picks a random cell from HofPicManager and
 * chooses the crown or default state. onUIPositionChange then tracks the pull percentage, updates
 * text, rotation and picClickable, and detects the release. onUIRefreshBegin spins the icon only
 * when the release did not target the picture. onUIRefreshComplete and onUIReset restore the idle
 * look, and currentPic and picClickable carry state between these callbacks.
 */
package com.quavatro.cyvozo.business.main.ui.view.hotrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.entity.HofPicCell;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class HotPullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    private HofPicCell currentPic;
    private ArrayList<HofPicCell> hofPicCells;
    private ImageView headerImage;
    private TextView headerText;
    private SimpleDraweeView hofPicView;
    private Animation rotateAnimation;
    /**
     * Last value from PtrIndicator.getCurrentPercent, updated on every position change.
     */
    public float pullPercent = 0.0f;
    /**
     * Touch state from the previous position callback, used to catch the moment the finger lifts.
     */
    private boolean wasUnderTouch = false;
    /**
     * True only while the pull is past 0.82 and currentPic has a link; it controls both opening
     * the link and starting the spinner.
     */
    private boolean picClickable = false;

    public HotPullRefreshHeaderView(Context context) {
        super(context);
    }

    public HotPullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hot_refresh_header_view;
    }

    @Override
    protected void initViews() {
        this.headerImage = (ImageView) findViewById(R.id.header_image);
        this.headerText = (TextView) findViewById(R.id.header_text);
        this.hofPicView = (SimpleDraweeView) findViewById(R.id.hof_pic);
        this.rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_crown);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Back to idle: pull text, icon visible and unrotated, picture not clickable.
        this.headerText.setText(ResourceUtils.getString(R.string.pull_to_refresh));
        this.headerImage.clearAnimation();
        this.headerImage.setVisibility(View.VISIBLE);
        this.headerImage.setRotation(0.0f);
        this.picClickable = false;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        this.picClickable = false;
        this.headerImage.clearAnimation();
        // The manager's shared list is read on each pull, so a response that arrived since the
        // last pull is picked up.
        this.hofPicCells = HofPicManager.getInstance().getHofPicCells();
        // This guard protects nextInt, which throws for a bound of 0.
        if (CollectionUtils.isEmpty(this.hofPicCells)) {
            showDefaultState();
            return;
        }
        int size = this.hofPicCells.size();
        Random random = new Random();
        // The index is uniform from 0 to size - 1; with 3 cells it is 0, 1 or 2.
        int index = random.nextInt(size);
        this.currentPic = this.hofPicCells.get(index);
        if (this.currentPic != null && !TextUtils.isEmpty(this.currentPic.image)) {
            String cacheUrl = this.currentPic.image.trim();
            if (TextUtils.isEmpty(cacheUrl)) {
                showDefaultState();
                return;
            }
            // Uses the same name derivation as HofPicManager.deleteCachedPics; the two must agree
            // so that deleted files are the ones shown here.
            String picName = cacheUrl.substring(cacheUrl.lastIndexOf("/") + 1);
            String suffix = cacheUrl.substring(cacheUrl.lastIndexOf("."));
            if (TextUtils.isEmpty(suffix)) {
                picName = picName + ".dat";
            } else {
                picName = picName.replaceAll(suffix, ".dat");
            }
            File picCache = new File(StoragePaths.getHofPicDir() + picName);
            // Only a picture already in the cache folder is shown; nothing is downloaded here.
            if (picCache != null && picCache.exists()) {
                ImageLoader.displayImage(this.hofPicView, "file://" + StoragePaths.getHofPicDir() + picName, ImageRequest.CacheChoice.DEFAULT);
                showCrownState();
                return;
            }
            showDefaultState();
            return;
        }
        showDefaultState();
    }

    private void showCrownState() {
        this.headerImage.setImageResource(R.drawable.hot_pull_refresh_crown);
        this.headerText.setTextColor(ResourceUtils.getResources().getColor(R.color.base_ft_color_9));
    }

    private void showDefaultState() {
        // Clearing currentPic stops the link branch in onUIPositionChange from enabling a click.
        this.currentPic = null;
        this.headerImage.setImageResource(R.drawable.hot_pull_refresh);
        this.headerText.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_72));
        this.hofPicView.setImageResource(R.drawable.transparent_drawable);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        this.headerImage.setRotation(0.0f);
        // If the release came while the picture was clickable, the link opens instead, and no
        // refreshing text or spin starts.
        if (!this.picClickable) {
            this.headerText.setText(ResourceUtils.getString(R.string.stay_refreshing));
            this.headerImage.startAnimation(this.rotateAnimation);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        this.headerImage.clearAnimation();
        this.headerImage.setRotation(0.0f);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (ptrIndicator != null) {
            this.pullPercent = ptrIndicator.getCurrentPercent();
            // A release is a change from touched to untouched between two callbacks; the link
            // opens only if that release happens while picClickable is set.
            if (this.wasUnderTouch && !isUnderTouch && this.picClickable) {
                // Posted to the view's queue so the link opens after the current callback returns;
                // currentPic is read when the runnable runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.openLink(HotPullRefreshHeaderView.this.getContext(), HotPullRefreshHeaderView.this.currentPic.link, "");
                    }
                });
            }
            // Updated after the release check, so that check always compares against the previous
            // callback.
            this.wasUnderTouch = isUnderTouch;
            // Text, visibility and rotation change only for status value 2.
            if (status == 2) {
                if (this.pullPercent <= 0.3f) {
                    this.picClickable = false;
                    this.headerImage.setVisibility(View.VISIBLE);
                    this.headerText.setText(ResourceUtils.getString(R.string.pull_to_refresh));
                } else if (this.pullPercent <= 0.82f) {
                    this.picClickable = false;
                    this.headerImage.setVisibility(View.VISIBLE);
                    this.headerText.setText(ResourceUtils.getString(R.string.letgo_to_refresh));
                } else if (this.currentPic != null && !TextUtils.isEmpty(this.currentPic.link)) {
                    this.picClickable = true;
                    this.headerImage.setVisibility(View.GONE);
                    this.headerText.setText(ResourceUtils.getString(R.string.welcome_to_hof));
                }
                // The rotation follows the pull: 0.5 turns the icon -90 degrees, and a full pull
                // turns it -180.
                this.headerImage.setRotation((-this.pullPercent) * 180.0f);
                invalidate();
            }
        }
    }
}
