/*
 * Shows a round portrait with a white border, centered in a frame image that fills the full
 * diameter; both are SafetySimpleDraweeView children inflated from layout_user_head. The
 * constructor reads the sizes from XML attributes. initView then sizes the frame to the full
 * diameter and the portrait to a smaller centered square. onMeasure later recomputes the portrait
 * size from the measured width. The setters pass URLs to PortraitLoader, giving the current
 * portraitSize for the portrait, and hide the frame view when no frame URL is given.
 */
package com.quavatro.cyvozo.business.user.portrait.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DisplayUtil;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

public class UserHeadView extends RelativeLayout {
    private static String TAG = "UserHeadView";
    private static float DEFAULT_RATIO = 1.36f;

    private SafetySimpleDraweeView portraitView;
    private SafetySimpleDraweeView portraitFrameView;
    private int diameter;
    private int borderWidth;  //边框厚度
    private float ratio;    //直径与圆角头像直径之比，默认为1.36
    private int portraitSize; //头像尺寸 (内部设置)
    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the UserHeadView styleable array: index 2 is the
        // diameter (default 50dp in pixels), 0 the border width (default 0) and 1 the ratio
        // (default 1.36). initView runs after these are set because it sizes both children from
        // them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserHeadView);
        diameter = typedArray.getDimensionPixelSize(2, DisplayUtil.dp2px(context, 50.0F));
        borderWidth = typedArray.getDimensionPixelSize(0, 0);
        ratio = typedArray.getFloat(1, DEFAULT_RATIO);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_head, this);
        portraitView = (SafetySimpleDraweeView) findViewById(R.id.drawable_user_portrait);
        portraitFrameView = (SafetySimpleDraweeView) findViewById(R.id.drawable_user_portrait_frame);
        android.widget.RelativeLayout.LayoutParams rlParams = new android.widget.RelativeLayout.LayoutParams(diameter, diameter);
        portraitFrameView.setLayoutParams(rlParams);
        // The portrait side is the diameter divided by the ratio and truncated, plus the border on
        // both sides, plus one pixel. For a diameter of 100px, ratio 1.36 and a 2px border: 100 /
        // 1.36 = 73.5, truncated to 73, plus 4 plus 1 gives 78.
        portraitSize = (int)(diameter / ratio) + borderWidth * 2 + 1;
        android.widget.RelativeLayout.LayoutParams rlParams1 = new android.widget.RelativeLayout.LayoutParams(portraitSize, portraitSize);
        rlParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        portraitView.setLayoutParams(rlParams1);
        // getRoundingParams can return null when the hierarchy has no rounding yet, so a new
        // RoundingParams is created before the white border is applied.
        RoundingParams roundingParams = portraitView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setBorder(Color.WHITE, borderWidth);
        portraitView.getHierarchy().setRoundingParams(roundingParams);
    }

    //测量后重新计算大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass replaces the attribute diameter with the measured width and recomputes
        // portraitSize without the border and the extra pixel; a width of 136px gives 136 / 1.36 =
        // 100. Only later setPortraitUrl calls use this value, and the child layout params set in
        // initView are not changed.
        diameter = this.getMeasuredWidth();
        portraitSize = (int) (diameter / ratio);
    }

    /**
     * Requests the image at portraitSize on both axes, with default_head_small as the drawable
     * passed to the loader. A call made before the first measure uses the size computed in
     * initView.
     */
    public void setPortraitUrl(String portraitUrl) {
        PortraitLoader.loadPicWithSize(portraitUrl, portraitView,
                R.drawable.default_head_small, portraitSize, portraitSize );
    }

    /**
     * Same as the single-argument form, but goes through loadBannerPic with the caller's cache
     * choice.
     */
    public void setPortraitUrl(String portraitUrl, ImageRequest.CacheChoice cacheChoice) {
        PortraitLoader.loadBannerPic(portraitUrl, portraitView,
                R.drawable.default_head_small, portraitSize, portraitSize, cacheChoice );
    }

    public void setPortraitFrameUrl(String portraitFrameUrl) {
        // A blank URL hides the frame with INVISIBLE, so it still takes its space in the layout.
        // Otherwise the frame is shown and loaded without a target size.
        if(StringUtils.isBlank(portraitFrameUrl)) {
            portraitFrameView.setVisibility(View.INVISIBLE);
        } else {
            portraitFrameView.setVisibility(View.VISIBLE);
            PortraitLoader.loadPicSimple(portraitFrameUrl, portraitFrameView);
        }

    }

    public void setPortraitFrame(UserModel.HeadFrameInfo headFrameInfo) {
        // A null info object is handled the same way as a blank URL.
        if(null == headFrameInfo || StringUtils.isBlank(headFrameInfo.url)) {
            portraitFrameView.setVisibility(View.INVISIBLE);
        } else {
            portraitFrameView.setVisibility(View.VISIBLE);
            PortraitLoader.loadPicSimple(headFrameInfo.url, portraitFrameView);
        }

    }

    public void setPortrait(String portraitUrl, UserModel.HeadFrameInfo headFrameInfo){
        setPortraitUrl(portraitUrl);
        setPortraitFrame(headFrameInfo);
    }

    public void setPortrait(String portraitUrl, String portraitFrameUrl){
        setPortraitUrl(portraitUrl);
        setPortraitFrameUrl(portraitFrameUrl);
    }

    public void setBorderColor(@ColorInt int color) {
        // Changes only the border colour and keeps the width set in initView. It relies on the
        // hierarchy already holding rounding params, which initView sets.
        RoundingParams roundingParams = portraitView.getHierarchy().getRoundingParams();
        roundingParams.setBorderColor(color);
        portraitView.getHierarchy().setRoundingParams(roundingParams);
    }
}
