/*
 * Plays one gift animation from a local SVGA file and swaps the sender's and receiver's avatars
 * into the frames keyed sender_head and anchor_head. play opens and parses the file, playSvga
 * loads both avatars together and builds the drawable, and the animation then runs once. Playback
 * ends through finishPlay, which notifies the listener, clears the playing flag and posts a
 * SpineFinishedEvent on the default EventBus. Finishing frames, an empty path, a missing file, a
 * parse error, an avatar-load error and reset all reach finishPlay.
 */
package com.cyvozo.gift.spine.svga;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.SpineLogMessages;
import com.cyvozo.gift.spine.spine.SpineAnimationListener;
import com.cyvozo.gift.spine.spine.SpineFinishedEvent;
import com.cyvozo.gift.util.BitmapUtils;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import rx.functions.Func1;
import rx.functions.Func2;
import rx.Observable;

public class SVGAGiftView extends SVGAImageView {
    /**
     * Set at the start of play and cleared only in finishPlay, so it stays true while the file
     * parses and the avatars load, not just while frames draw.
     */
    public boolean playing;
    /**
     * Told when frames start and when playback ends; cleared on detach, so a view attached again
     * stays silent until setListener is called again.
     */
    private SpineAnimationListener listener;
    /**
     * Read only by setGameLandHide, where the value 4 enables alpha changes; starts at 0.
     */
    private int roomKind;

    /**
     * Each constructor ends with initCallback, so the single-loop setting and the finish callback
     * are in place before any play call.
     */
    public SVGAGiftView(Context context) {
        super(context);
        this.playing = false;
        this.roomKind = 0;
        this.initCallback();
    }

    public SVGAGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.playing = false;
        this.roomKind = 0;
        this.initCallback();
    }

    public SVGAGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.playing = false;
        this.roomKind = 0;
        this.initCallback();
    }

    public void setListener(SpineAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Limits each animation to one loop, so onFinished fires after a single run and hands over to
     * finishPlay; onRepeat only logs.
     */
    private void initCallback() {
        setLoops(1);
        setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                IKLog.debug("--->onFinished:");
                SVGAGiftView.this.finishPlay();
            }

            @Override
            public void onRepeat() {
                IKLog.debug("--->onRepeat:");
            }

            @Override
            public void onStep(int i, double v) {
            }
        });
    }

    /**
     * Marks the view as playing, then parses the file asynchronously, and a successful parse hands
     * the entity to playSvga. An empty path, a missing file or a parse error each end at once
     * through finishPlay, so listeners still get an end signal.
     */
    public void play(final SpineGiftEvent event) {
        this.playing = true;
        IKLog.debug(SpineLogMessages.describeSvgaEvent(0));
        if (TextUtil.isEmpty((CharSequence) event.filePath)) {
            IKLog.debug(SpineLogMessages.describeSvgaEvent(1));
            this.finishPlay();
        } else {
            InputStream inStream = null;

            try {
                inStream = this.openFile(event.filePath);
            } catch (FileNotFoundException e) {
                IKLog.debug(SpineLogMessages.describeSvgaEvent(2));
                this.finishPlay();
                e.printStackTrace();
                return;
            }

            // The file path is passed as the parser's cache key.
            SVGAParser parser = new SVGAParser(this.getContext());

            try {
                parser.parse(inStream, event.filePath, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(final SVGAVideoEntity videoItem) {
                        SVGAGiftView.this.playSvga(event, videoItem);
                        IKLog.debug(SpineLogMessages.describeSvgaEvent(3));
                    }

                    @Override
                    public void onError() {
                        IKLog.debug(SpineLogMessages.describeSvgaEvent(4));
                        SVGAGiftView.this.finishPlay();
                    }
                });
            } catch (Exception e1) {

            }

        }
    }

    /**
     * Fires onAnimationStart before the avatars are fetched, then zips the two bitmap loads so
     * that buildDrawable runs only once both have arrived. If the loads, the build or the
     * main-thread step throws, onErrorReturn ends playback through finishPlay and emits null
     * instead of an error, so the subscriber never sees a failure.
     */
    private void playSvga(final SpineGiftEvent event, final SVGAVideoEntity videoItem) {
        if (listener != null) {
            IKLog.debug(SpineLogMessages.describeSvgaEvent(5));
            listener.onAnimationStart();
        }

        Observable.zip(GiftResourceManager2.getInstance().loadBitmap(event.senderUrl), GiftResourceManager2.getInstance().loadBitmap(event.receiverUrl), new Func2<Bitmap, Bitmap, SVGADrawable>() {
            @Override
            public SVGADrawable call(Bitmap senderBitmap, Bitmap anchorBitmap) {
                IKLog.debug(SpineLogMessages.describeSvgaEvent(6));
                return SVGAGiftView.this.buildDrawable(senderBitmap, anchorBitmap, videoItem);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new rx.functions.Action1<SVGADrawable>() {
            @Override
            public void call(SVGADrawable svgaDrawable) {
                SVGAGiftView.this.setImageDrawable(svgaDrawable);
                SVGAGiftView.this.startAnimation();
                IKLog.debug(SpineLogMessages.describeSvgaEvent(7));
            }
        }).onErrorReturn(new Func1<Throwable, SVGADrawable>() {
            @Override
            public SVGADrawable call(Throwable throwable) {
                IKLog.debug(SpineLogMessages.describeSvgaEvent(8));
                SVGAGiftView.this.finishPlay();
                return null;
            }
        }).subscribe(new DefaultSubscriber("playSVGAStart svga"));
    }

    /**
     * Calls onAnimationEnd first, then clears the flag and posts the event. It does not check
     * playing, so reset posts an event even when nothing is playing.
     */
    private void finishPlay() {
        if (this.listener != null) {
            this.listener.onAnimationEnd();
        }

        this.playing = false;
        IKLog.debug(SpineLogMessages.describeSvgaEvent(9));
        de.greenrobot.event.EventBus.getDefault().post(new SpineFinishedEvent());
    }

    /**
     * Only bitmaps that pass BitmapUtils.isValidBitmap are bound to their key; an invalid or
     * missing avatar leaves that slot without a replacement.
     */
    private SVGADrawable buildDrawable(Bitmap senderBitmap, Bitmap anchorBitmap, SVGAVideoEntity videoItem) {
        SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
        if (BitmapUtils.isValidBitmap(senderBitmap)) {
            dynamicItem.setDynamicImage(senderBitmap, "sender_head");
        }

        if (BitmapUtils.isValidBitmap(anchorBitmap)) {
            dynamicItem.setDynamicImage(anchorBitmap, "anchor_head");
        }

        return new SVGADrawable(videoItem, dynamicItem);
    }

    /**
     * Drops the listener so a detached view no longer calls back into its owner; the playing flag
     * is left as it is.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.listener = null;
    }

    /**
     * Throws FileNotFoundException when the path is missing or unreadable, and play turns that
     * into an immediate finishPlay.
     */
    public InputStream openFile(String filePath) throws FileNotFoundException {
        File f = new File(filePath);
        return new BufferedInputStream(new FileInputStream(filePath));
    }

    public void setRoomKind(int roomKind) {
        this.roomKind = roomKind;
    }

    /**
     * Stops the frames, then runs finishPlay, so listeners and EventBus subscribers get an end
     * signal even when the animation was cut short.
     */
    public void reset() {
        stopAnimation();
        this.finishPlay();
    }

    /**
     * Applies the alpha only when roomKind is 4; for any other room kind the call does nothing.
     */
    public void setGameLandHide(float alp) {
        if (this.roomKind == 4) {
            this.setAlpha(alp);
        }

    }
}
