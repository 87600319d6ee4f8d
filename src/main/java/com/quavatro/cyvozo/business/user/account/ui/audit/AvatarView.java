/*
 * A 64dp square tile that shows an avatar in one of three states. An empty image string shows an
 * add background, the string "default" shows a placeholder resource, and any other value is loaded
 * as a 200-pixel square image with optional main and audit labels. setAvatatInfo records the label
 * flags, and setEnabled uses them when it switches between the avatar and a no-avatar background.
 * Instances are made in code or from XML, and either way they are sized by the two static
 * dimensions.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class AvatarView extends RelativeLayout {

    /**
     * Computed once when the class loads, so the application context must already be available at
     * that point.
     */
    private static final int avatarWidth = DensityUtils.dip2px(AppContexts.getAppContext(), 64.0f);
    private static final int avatarHeight = DensityUtils.dip2px(AppContexts.getAppContext(), 64.0f);

    private View noAvatarBackground;
    private View addAvatarBackground;
    private SimpleDraweeView portraitView;
    private View mainLabel;
    private View auditTextView;
    private boolean showMainLabel;
    private boolean showAuditLabel;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AvatarView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // These params replace any layout size set from XML attributes.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(avatarWidth, avatarHeight);
        setLayoutParams(layoutParams);
        LayoutInflater.from(getContext()).inflate(R.layout.avatar_view_layout, this);

        noAvatarBackground = findViewById(R.id.noAvatatBg);
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        mainLabel = findViewById(R.id.avatatLabel);
        auditTextView = findViewById(R.id.auditText);
        addAvatarBackground = findViewById(R.id.avatatAddBg);

        setClickable(true);

    }

    public void setAvatatInfo(String portraitImage, Boolean isMainAvatat, Boolean isAudit) {
        // Cleared first, so the empty and default branches leave both labels hidden when
        // setEnabled(true) is called later.
        showMainLabel = false;
        showAuditLabel = false;
        // Empty or null input hides the portrait entirely and shows only the add background.
        if (TextUtils.isEmpty(portraitImage)) {
            portraitView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2131231100"));
            portraitView.setTag(null);
            addAvatarBackground.setVisibility(VISIBLE);
            auditTextView.setVisibility(GONE);
            mainLabel.setVisibility(GONE);
            portraitView.setVisibility(GONE);
            return;
        } else if (portraitImage.equals("default")) {
            portraitView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2131231100"));
            portraitView.setTag(null);
            addAvatarBackground.setVisibility(GONE);
            auditTextView.setVisibility(GONE);
            mainLabel.setVisibility(GONE);
            portraitView.setVisibility(VISIBLE);
            return;
        }

        // A null tag becomes an empty string so the prefix check below works. A tag that is not a
        // String throws ClassCastException here.
        String imageUriFromTag = (String) portraitView.getTag();
        if (imageUriFromTag == null) imageUriFromTag = "";
        String imageurl = ImageUrlBuilder.buildSquareScaleUrl(portraitImage, 200, 200);
        if (imageUriFromTag.startsWith("file://")) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            if (!imagePipeline.isInBitmapMemoryCache(Uri.parse(imageurl))) {
                ImageRequest avatar_high = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageurl))
                        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                        .build();

                imagePipeline.prefetchToBitmapCache(avatar_high, null);
            }
        } else {
            ImageLoader.loadImage(portraitView, imageurl, ImageRequest.CacheChoice.DEFAULT);
        }
        portraitView.setVisibility(VISIBLE);
        addAvatarBackground.setVisibility(GONE);
        // Both flags are unboxed, so they must not be null. Each label is shown or hidden to match
        // its flag.
        showMainLabel = isMainAvatat;
        showAuditLabel = isAudit;
        mainLabel.setVisibility(showMainLabel ? VISIBLE : GONE);
        auditTextView.setVisibility(showAuditLabel ? VISIBLE : GONE);
        noAvatarBackground.setVisibility(GONE);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling shows the labels that match the flags last passed to setAvatatInfo.
        if (!enabled) {
            noAvatarBackground.setVisibility(VISIBLE);
            portraitView.setVisibility(GONE);
            mainLabel.setVisibility(GONE);
            auditTextView.setVisibility(GONE);
        } else {
            noAvatarBackground.setVisibility(GONE);
            portraitView.setVisibility(VISIBLE);
            mainLabel.setVisibility(showMainLabel ? VISIBLE : GONE);
            auditTextView.setVisibility(showAuditLabel ? VISIBLE : GONE);
        }
    }
}
