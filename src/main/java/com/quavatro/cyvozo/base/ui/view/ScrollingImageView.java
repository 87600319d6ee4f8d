package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavatro.cyvozo.base.ui.R;

import java.util.Collections;
import java.util.List;

/**
 * <h1>支撑任意高度的往下滚动的的imageView,暂时不支撑横向滚动</h1>
 */
public class ScrollingImageView extends View {
    /**
     * Bitmap loading facility. This interface is to be implemented by a class
     * capable of loading Bitmaps
     */
    public interface BitmapLoader {
        /**
         * Loads the specified resource from the apk
         *
         * @param context The context
         * @param resource The resource id to be loaded from the apk
         * @return Bitmap of the loaded resource
         */
        public Bitmap load(Context context, int resource);
    }


    /**
     * Default bitmap loader Loads the given the bitmap from the APK
     */
    public static BitmapLoader bitmapLoader = new BitmapLoader() {
        public Bitmap load(Context context, int resource) {
            return BitmapFactory.decodeResource(context.getResources(), resource);
        }
    };
    /** The order of the frames */
    private int[] frameOrder;

    /** The current scene */
    private int currentIndex = 0;


    /** Is the animation currently running */
    private boolean running;

    /** The list of bitmap references that the animation will load */
    private List<Bitmap> bitmaps;

    /** This holds the clip bounds of the animation view which we attached */
    private Rect clipBounds;

    /**高度*/
    private int bitmapHeight = 0;

    /**该view的可视高度*/
    private int viewHeight = 0;



    private int srcResId;

    //******动画效果属性*********//
    /** The desired vertical offset of the scrolling image */
    private float offset = 0;

    /** The desired scrolling velocity in pixels per frame */
    private float speed;

    /**
     * Only an XML-style constructor exists. The speed default of 10 is raw pixels, not dp. A null
     * bitmap leaves the list empty, and onDraw then draws nothing.
     */
    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipBounds = new Rect();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);
        int status = 0;
        try {
            status = ta.getInt(R.styleable.ParallaxView_initialState, 0);
            speed = ta.getDimension(R.styleable.ParallaxView_speed, 10);//默认是10px
            srcResId = ta.getResourceId(R.styleable.ParallaxView_src,0);
            setBitmap(srcResId);
        } finally {
            ta.recycle();
        }

        // State 0 starts scrolling at once, which also blocks setSrcByResId for that view.
        if (status == 0) {
            startScroll();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener reads the measured height once after the first layout, then removes itself.
        // Later size changes are not picked up.
        if(viewHeight == 0){
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            viewHeight = getMeasuredHeight();
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            if (!bitmaps.isEmpty()) {
                // Get the clipbounds of the canvas, this will be used to hide parts of
                // the view as images are drawn
                canvas.getClipBounds(clipBounds);

                //出现的帧
                int sceneIndex = 0;

                //************offset 和 currentIndex的取值范围:
                // 1. offset的范围是（ - (bitmap.height) ,0)
                // 2. currentIndex的范围是[0 ,frameOrder.length )
                while (offset <= -getBitmap(currentIndex).getHeight()) {
                    offset += getBitmap(currentIndex).getHeight();
                    currentIndex = (currentIndex + 1) % frameOrder.length; // 移动到下张图片

                }

                float left = 0;
                float top = offset;

                //循环画帧
                while (top < clipBounds.height()) {
                    Bitmap fBitmap = getBitmap((currentIndex + sceneIndex) % frameOrder.length);
                    int fWidth = fBitmap.getHeight();
                    canvas.drawBitmap(fBitmap, left, top, null);
                    top += fWidth;
                    sceneIndex ++;

                }

                // Reverses before the next step would show past the bitmap's bottom. Example:
                // bitmap 2000, viewHeight 800, speed 10 reverses at offset -1190. Positive speed
                // moves offset down (content up).
                if (Math.abs(offset) + Math.abs(speed) + viewHeight >= bitmapHeight){
                    speed = -speed;//反转往上推
                }
                //到达顶部时反转
                if (offset + Math.abs(speed) > 0 && speed < 0){
                    Log.d("ScrollingImageView", "onDraw speed 反转 2");
                    speed = -speed;
                }
                if (running && speed != 0) {
                    if(speed > 0){
                        Log.d("ScrollingImageView","onDraw offset 2:"+offset);
                        offset -= Math.abs(speed);
                    }else{
                        offset += Math.abs(speed);
                        Log.d("ScrollingImageView","onDraw offset 2:"+offset);

                    }

                    // Each drawn frame schedules the next, so drawing continues while running
                    // stays true.
                    invalidateDependingOnSDK();
                }

            }
        }
    }

    /**
     * 设置背景图片
     *
     * @param bitmap
     */
    private void setBitmap(int bitmap) {
        Bitmap temp = bitmapLoader.load(getContext(), bitmap);
        if (temp != null) {
            bitmaps = Collections.singletonList(temp);
            frameOrder = new int[]{0};
            bitmapHeight = bitmaps.get(0).getHeight();
        } else {
            bitmaps = Collections.emptyList();
        }
    }

    private Bitmap getBitmap(int sceneIndex) {
        // sceneIndex selects a slot in frameOrder, whose value indexes bitmaps.
        return bitmaps.get(frameOrder[sceneIndex]);
    }


    /**
     * 设置背景
     *
     * @param resId
     */
    public void setSrcByResId(int resId) {
        // Ignored while running, so the source can change only before scrolling starts.
        if (!running) {
            srcResId = resId;
            this.setBitmap(srcResId);
        }
    }

    /**
     * 设置该view的高度
     * @param viewHeight
     */
    public void setViewHeight(int viewHeight) {
        // The one-time layout listener may still overwrite this value after the first layout.
        this.viewHeight = viewHeight;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if(running){

            invalidateDependingOnSDK();
        }

    }


    public void startScroll(){
        if(!running){
            running = true;
            invalidateDependingOnSDK();
        }

    }

    /**
     * From API 16, the redraw is aligned to the next display frame. Older versions post a plain
     * invalidate.
     */
    private void invalidateDependingOnSDK(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            this.postInvalidateOnAnimation();
        }else{
            this.postInvalidate();
        }
    }

}
