// Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: only the
// members the project calls. Parsing reads the movie's size, frame rate and frame count from the
// file (SVGA 1.x zip with movie.spec, or 2.x zlib protobuf); nothing is drawn.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays an SVGADrawable: steps its frames at the movie's frame rate, telling the callback each step,
 * each repeat and the end (after loops plays; 0 loops plays on until stopped).
 */
public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private int playedLoops;
    private boolean clearsAfterStop = true;
    private boolean animating;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        if (videoItem == null) {
            setImageDrawable(null);
            return;
        }
        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
        drawable.setCleared(clearsAfterStop);
        setImageDrawable(drawable);
    }

    private SVGADrawable svgaDrawable() {
        return getDrawable() instanceof SVGADrawable ? (SVGADrawable) getDrawable() : null;
    }

    public void startAnimation() {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        drawable.setCleared(false);
        playedLoops = 0;
        animating = true;
        scheduleFrame(drawable, 0);
    }

    /**
     * Frames are posted on the main-thread Handler rather than driven by a ValueAnimator as in the
     * library. The first frame is posted at once and each later one after 1000 / fps ms in integer
     * division, so 30 fps gives 33 ms. An fps or frame count of 0 is taken as 1.
     */
    private void scheduleFrame(final SVGADrawable drawable, final int frame) {
        SVGAVideoEntity video = drawable.getVideoItem();
        int frames = Math.max(1, video.getFrames());
        long frameMs = 1000L / Math.max(1, video.getFPS());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!animating) {
                    return;
                }
                drawable.setCurrentFrame(frame);
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
                if (frame + 1 < frames) {
                    scheduleFrame(drawable, frame + 1);
                    return;
                }
                playedLoops++;
                if (loops > 0 && playedLoops >= loops) {
                    stopAnimation();
                    return;
                }
                if (callback != null) {
                    callback.onRepeat();
                }
                scheduleFrame(drawable, 0);
            }
        }, frame == 0 && playedLoops == 0 ? 0 : frameMs);
    }

    public void pauseAnimation() {
        stopAnimation(false);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        boolean wasAnimating = animating;
        animating = false;
        handler.removeCallbacksAndMessages(null);
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.setCleared(clear);
        }
        if (wasAnimating && callback != null) {
            callback.onFinished();
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        stopAnimation(false);
        int frames = Math.max(1, drawable.getVideoItem().getFrames());
        int target = Math.max(0, Math.min(frame, frames - 1));
        drawable.setCurrentFrame(target);
        if (andPlay) {
            animating = true;
            playedLoops = 0;
            scheduleFrame(drawable, target);
        } else if (callback != null) {
            callback.onStep(target, (target + 1) / (double) frames);
        }
    }

    public void stepToPercentage(double percentage, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        int frames = Math.max(1, drawable.getVideoItem().getFrames());
        stepToFrame((int) (frames * percentage), andPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }
}
