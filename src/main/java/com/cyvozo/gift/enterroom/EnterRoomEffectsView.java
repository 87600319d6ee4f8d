/*
 * Plays room-entry animations one at a time from a queue of EnterEvents. addEvent enqueues an
 * event, moving the current user's own entry to the front, then calls playNext. playNext does
 * nothing while an animation runs and skips events whose isSvga is false. Otherwise it loads the
 * SVGA file found for svgaCommonResId. After parsing, the entering user's avatar URL and a
 * rendered caption bitmap are bound to the "avatar" and "content" slots, and the animation plays
 * once. The finish callback hides the view, clears animating and continues with the next event.
 * Every failure path also clears animating and moves on, so one bad event does not stall the
 * queue.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvozo.gift.R;
import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.cyvozo.gift.util.MainThreadHandler;
import com.cyvozo.gift.util.ViewUtils;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;

/**
 * 进入房间特效
 */
public class EnterRoomEffectsView extends CustomBaseViewLinear {

    protected SVGAImageView svgaView;

    private LinkedList<EnterEvent> eventQueue;
    /**
     * Guards playNext: true from the moment an event is taken until its animation finishes or
     * fails.
     */
    public boolean animating = false;//是否正在播放动画
    protected boolean svgaReady;
    /**
     * Copied from the event being played; the creator subclass reads it when touched.
     */
    protected boolean isSvga = true;

    /** Draws the entering user's caption onto the effect; subclasses may size its text. */
    protected TextPaint textPaint;

    public EnterRoomEffectsView(Context ctx) {
        this(ctx, null);
    }

    public EnterRoomEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_enter_room_effects;
    }

    @Override
    protected void initViews() {
        svgaView = (SVGAImageView) findViewById(R.id.enter_room_bg_svga);
        // Kept hidden until a parsed animation is available.
        hideSvga();
        eventQueue = new LinkedList<EnterEvent>();

        textPaint = new TextPaint();// 创建一个绘笔
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.dimens_sp_24));
        textPaint.setColor(context.getResources().getColor(R.color.inke_color_12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // With loops set to 1, onFinished fires after a single play and drives the queue forward.
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onFinished() {
                hideSvga();
                IKLog.error("EnterRoomEffectsView onAnimationEnd");
                animating = false;
                playNext();
            }

            @Override
            public void onRepeat() {

            }
        });
    }

    private void showSvga() {
        if (svgaView != null) {
            svgaView.setVisibility(VISIBLE);
            svgaView.setLoops(1);
            svgaView.startAnimation();
        }
    }

    private void hideSvga() {
        if (svgaView != null) {
            svgaView.setVisibility(INVISIBLE);
            svgaView.stopAnimation();
        }
    }

    /**
     * GONE rather than the INVISIBLE used by hideSvga, so the animation view also gives up its
     * layout space.
     */
    private void hideView() {
        ViewUtils.setVisibilityIfChanged(svgaView, GONE);
    }

    /**
     * 加入进场事件并尝试播放
     */
    public void addEvent(EnterEvent event) {
        if (event == null) {
            return;
        }

        enqueueEvent(event);
        playNext();
    }

    /**
     * 入队列
     */
    private void enqueueEvent(EnterEvent enterRoomEvent) {
        // Events without an entering user are dropped here and never play.
        if (enterRoomEvent == null || enterRoomEvent.enterUser == null) {
            return;
        }

        //如果是自己进入的房间消息,需要优先播放
        long myUid = UserManager.getInstance().getUid();
        // For example, a queue [B, C] plus the signed-in user's own entry A becomes [A, B, C].
        if (myUid == enterRoomEvent.enterUser.id) {//add to the header of the list
            eventQueue.addFirst(enterRoomEvent);
        } else {//add to the tail of the list
            eventQueue.add(enterRoomEvent);
        }
    }

    private void playEvent(EnterEvent enterRoomEvent) {
        if (enterRoomEvent == null) {
            return;
        }

        if (svgaView == null) {
            svgaView = (SVGAImageView) findViewById(R.id.enter_room_bg_svga);
        }

        loadSvgaAndPlay(svgaView, enterRoomEvent.svgaCommonResId, enterRoomEvent);
    }

    /**
     * 播放队列
     */
    private void playNext() {
        // A call while animating does nothing; the finish or failure path calls back in.
        if (animating) {
            return;
        }

        if (eventQueue == null || eventQueue.isEmpty()) {
            animating = false;
            IKLog.error("EnterRoomEffectsView Empty:" + eventQueue.size());
            return;
        }

        // Set before the asynchronous load starts. Failure paths clear it and move on to the next
        // queued event.
        animating = true;
        EnterEvent enterRoomEvent = eventQueue.poll();
        if (enterRoomEvent == null) {
            animating = false;
            return;
        }

        isSvga = enterRoomEvent.isSvga;

        if (enterRoomEvent.isSvga) {
            playEvent(enterRoomEvent);
            return;
        }

        // Non-SVGA events are discarded and the method recurses. For example, a queue [text, text,
        // svga] plays only the svga event, using one recursion level per skipped event.
        animating = false;
        playNext();
    }

    public void clearEvents() {
        hideView();

        if (eventQueue != null) {
            eventQueue.clear();
        }

        // Removes every pending callback and message on the shared main handler, not only those
        // this view posted.
        MainThreadHandler.getMainHandler().removeCallbacksAndMessages(null);
    }


    /**
     * 加载 aid 对应的 SVGA 文件并播放
     */
    private boolean loadSvgaAndPlay(final SVGAImageView svgaImageView, final int aid, final EnterEvent enterRoomEvent) {
        if (svgaImageView == null || enterRoomEvent == null) {
            animating = false;
            return false;
        }

        // The SVGA file must already be present in EnterRoomResManager for aid; a null file skips
        // straight to the next event.
        SVGAParser parser = new SVGAParser(getContext());
        File svgaFile = EnterRoomResManager.getInstance().getFile(aid);
        if (svgaFile == null) {
            animating = false;
            IKLog.error("EnterRoomEffectsView-loadSvgaAnimAndPlay-svgaFile == null");
            playNext();
            return false;
        } else {
            try {
                // The first callback binds the avatar and caption, then shows the drawable and
                // sets svgaReady. The second callback clears animating and plays the next event.
                parser.parse(new FileInputStream(svgaFile), svgaFile.getPath(), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADynamicEntity svgaDynamicEntity = new SVGADynamicEntity();

                        bindEventContent(enterRoomEvent, svgaDynamicEntity);

                        SVGADrawable svgaDrawable = new SVGADrawable(videoItem, svgaDynamicEntity);
                        svgaImageView.setImageDrawable(svgaDrawable);
                        showSvga();
                        svgaReady = true;
                    }

                    @Override
                    public void onError() {
                        animating = false;
                        IKLog.error("EnterRoomEffectsView-loadSvgaAnimAndPlay-onError:" + aid);
                        playNext();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                animating = false;
                IKLog.error("EnterRoomEffectsView-loadSvgaAnimAndPlay-FileNotFoundException:" + aid);
                playNext();
                return false;
            }
        }

        return true;
    }

    private void bindEventContent(EnterEvent enterRoomEvent, SVGADynamicEntity svgaDynamicEntity) {
        if (enterRoomEvent == null || enterRoomEvent.enterUser == null) {
            return;
        }

        // The avatar slot is filled only when the portrait is non-empty, using a 100x100 square
        // URL built from ptr.
        if (!TextUtils.isEmpty(enterRoomEvent.enterUser.getPortrait())) {
            String imageUrl = ImageUrlBuilder.buildSquareScaleUrl(enterRoomEvent.enterUser.ptr, 100, 100);
            svgaDynamicEntity.setDynamicImage(imageUrl, "avatar");
        }

        // Caption: the nickname ellipsized to 200dp at textPaint's size, then a space, then the
        // event text, or "进入房间" when that text is empty.
        String content = new StringBuilder()
                .append(TextUtils.ellipsize(enterRoomEvent.enterUser.nick,
                        textPaint, DensityUtils.dip2px(getContext(), 200.0F), TextUtils.TruncateAt.END)).append(" ")
                .append(TextUtils.isEmpty(enterRoomEvent.content) ? "进入房间" : enterRoomEvent.content).toString();
        // The bitmap is screen width plus 300 px wide and 200 px high. ARGB_4444 uses 2 bytes per
        // pixel, against 4 for ARGB_8888.
        Bitmap textBitmap = Bitmap.createBitmap(DensityUtils.getScreenWidth(getContext()) + 200 + 100, 200, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(textBitmap);
        // Baseline is half of (37dp minus fontMetrics.top), minus 2; top is negative. For example,
        // at density 3, 37dp is 111px, and with top = -70 this gives (111+70)/2 = 90.5, cast to
        // 90, then 88.
        int centerY = (int) ((DensityUtils.dip2px(getContext(), 37.0F) - textPaint.getFontMetrics().top) / 2) - 2;
        canvas.drawText(content, 0, centerY, textPaint);
        svgaDynamicEntity.setDynamicImage(textBitmap, "content");
    }
}
