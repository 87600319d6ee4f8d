/*
 * Forces a TextureZoomView into a fixed 9:16 width-to-height box. At construction it picks, from
 * the screen's proportions, whether the width is derived from the offered height or the height
 * from the offered width.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class FixedTextureZoomView extends TextureZoomView {

    private int aspectMode;
    private final int widthFirstMode = 0;
    private final int heightFirstMode = 1;
    /**
     * screenWidth holds the screen height and screenHeight the screen width, so aspectRatio below
     * is screen width over screen height.
     */
    private float screenWidth = ScreenUtils.getScreenHeight(ResourceUtils.getAppContext());
    private float screenHeight = ScreenUtils.getScreenWidth(ResourceUtils.getAppContext());

    public FixedTextureZoomView(Context context) {
        super(context);
        updateAspectMode();
    }

    public FixedTextureZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAspectMode();
    }

    private void updateAspectMode(){
        // Example: a 1080×2340 screen gives 1080/2340 ≈ 0.46, below 0.5625, so widthFirstMode; a
        // 1080×1920 screen gives exactly 0.5625 and takes heightFirstMode.
        float aspectRatio = screenHeight / screenWidth;
        if(aspectRatio < 0.5625f){
            aspectMode = widthFirstMode;
        }else{
            aspectMode = heightFirstMode;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (aspectMode){
            case widthFirstMode:
                // e.g. an offered height of 1600 px yields an exact width of 900 px.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(height * 0.5625f), MeasureSpec.EXACTLY);
                break;
            case heightFirstMode:
                // e.g. an offered width of 900 px yields an exact height of 1600 px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width / 0.5625f), MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
