/*
 * Plays the hit animation for a round of bubble gifts: a caller passes a bill key, a list of gift
 * ids and a hit count, the ids are turned into gifts through the presenter, and the gifts are
 * queued per bill. A chain of property animations then runs. A 100 ms rise of the hit layout leads
 * into a repeating beat of stick, number and gift icon that pulls one queued gift per beat, and
 * after each beat a copy of the previous gift flies off. Three SVGA backgrounds are parsed once
 * and shown or stopped along the way. The count, bill, duration and animStarting fields are shared
 * by all these callbacks, so setupRound must run before playUpAnim, and clear stops a round and
 * empties the queues.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.collect.Iterables;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BubbleHitAnimView extends CustomBaseViewRelative {
    private LinearLayout hitLayout;
    private ImageView stickView;
    private TextView numText;
    private SimpleDraweeView giftIcon;
    private SimpleDraweeView tranGiftIcon;
    private SVGAImageView packBg;
    private SVGAImageView tranBg;
    private SVGAImageView openBg;

    private ObjectAnimator rotateAnim;
    private ObjectAnimator numScaleAnim;
    private ObjectAnimator giftScaleAnim;
    private ObjectAnimator tranAnim;
    private ObjectAnimator upAnim;
    private AnimatorSet beatAnimSet;

    /**
     * Length in ms of one cycle of each beat animator; setupRound sets it to 250 when the count is
     * over 200 and to 300 otherwise, and the fly-off runs 100 ms shorter.
     */
    private long duration = 300;
    /**
     * Hits left to show; each beat start and each repeat first prints it and then lowers it by
     * one, so a count of 3 shows x 3, x 2 and then x 1.
     */
    private int count = 0;
    /**
     * Repeats given to each beat animator, count - 1 but never below 0, so count beats play in
     * total.
     */
    private int repeatCount = 0;
    /**
     * Non-null ids queued so far by the current big batch.
     */
    private int bigListIndex = 0;
    /**
     * Id lists longer than this take the background path; half of it, 25, is the number of queued
     * ids at which a big batch starts its round.
     */
    private final int bigListThreshold = 50;
    /**
     * True from setupRound until the beat ends, playBeatAnim finds no gift, or clear runs; the
     * fly-off end callback resets the view only when it is false.
     */
    private boolean animStarting = false;

    private IGameBubblePresenter presenter;
    /**
     * One queue of gifts per bill; only the queue for the current bill is read by the beats.
     */
    private ArrayMap<String, ConcurrentLinkedQueue<GameBubbleConfig.Gift>> giftQueues = new ArrayMap<>();
    /**
     * Gift last polled for the beat icon; the fly-off icon loads its image from it.
     */
    private GameBubbleConfig.Gift currentGift;
    /**
     * Key of the current round, set by setupRound and used to pick the queue.
     */
    private String bill = "";

    /**
     * Each loaded flag is set only in a successful parse callback while its view exists, so a
     * failed parse leaves it false and the next round parses again.
     */
    private boolean tranBgLoaded = false;
    private boolean packLoaded = false;
    private boolean openLoaded = false;
    private SVGAParser svgaParser;

    public BubbleHitAnimView(Context context) {
        super(context);

    }

    public BubbleHitAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_bubble_hit_anim;
    }

    @Override
    protected void initViews() {
        hitLayout = (LinearLayout) findViewById(R.id.rl_hit);
        // The hit layout starts invisible and appears only through the rise animation's start
        // callback.
        hitLayout.setVisibility(View.INVISIBLE);
        stickView = (ImageView) findViewById(R.id.iv_stick);
        numText = (TextView) findViewById(R.id.tv_num);
        giftIcon = (SimpleDraweeView) this.findViewById(R.id.gift_icon);
        tranGiftIcon = (SimpleDraweeView) this.findViewById(R.id.gift_icon_tran);
        packBg = (SVGAImageView) findViewById(R.id.bubble_pack_bg);
        // The backgrounds stay hidden until the beat shows them, even though loading starts their
        // animation.
        packBg.setVisibility(INVISIBLE);
        tranBg = (SVGAImageView) findViewById(R.id.bubble_tran_bg);
        tranBg.setVisibility(INVISIBLE);
        openBg = (SVGAImageView) findViewById(R.id.bubble_open_bg);
        openBg.setVisibility(INVISIBLE);
        hideGiftIcon();
        hideTranGiftIcon();

        // One parser serves all three loaders; the flags are reset so a new set of views parses
        // its assets again.
        svgaParser = new SVGAParser(getContext());
        tranBgLoaded = false;
        packLoaded = false;
        openLoaded = false;

    }

    private void show() {
        this.setVisibility(View.VISIBLE);
    }

    private void hide() {
        this.setVisibility(View.GONE);
    }


    /**
     * Parses the asset and, in the completion callback, sets it on tranBg and starts it; skipped
     * once loaded. The error callback does nothing, so a failed parse just leaves the background
     * blank.
     */
    private void loadTranBgSvga() {
        if (!tranBgLoaded) {
            try {
                svgaParser.parse("bubble/bubble_tran_bg.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        if (null != tranBg) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            tranBg.setImageDrawable(drawable);
                            tranBg.setLoops(0);
                            tranBg.startAnimation();
                            tranBgLoaded = true;
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as loadTranBgSvga, for packBg and guarded by packLoaded.
     */
    private void loadPackSvga() {
        if (!packLoaded) {
            try {
                svgaParser.parse("bubble/bubble_pack.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        if (null != packBg) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            packBg.setImageDrawable(drawable);
                            packBg.setLoops(0);
                            packBg.startAnimation();
                            packLoaded = true;
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow again, for openBg and guarded by openLoaded.
     */
    private void loadOpenSvga() {
        if (!openLoaded) {
            try {
                svgaParser.parse("bubble/bubble_pack.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        if (null != openBg) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            openBg.setImageDrawable(drawable);
                            openBg.setLoops(0);
                            openBg.startAnimation();
                            openLoaded = true;
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showHitLayout() {
        if (null != hitLayout) {
            hitLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideHitLayout() {
        if (null != hitLayout) {
            hitLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Polls the next gift into currentGift before showing the icon, so every call uses up one
     * queued gift; with an empty queue the previous image stays.
     */
    private void showGiftIcon() {
        if (giftIcon != null) {
            setGiftIcon();
            giftIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads currentGift's image into the fly-off icon; called from the fly-off start callback.
     */
    private void showTranGiftIcon() {
        if (tranGiftIcon != null) {
            setTranGiftIcon();
            IKLog.debug("打泡泡动画-showTranGiftView--VISIBLE");
            tranGiftIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideGiftIcon() {
        if (giftIcon != null) {
            giftIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void hideTranGiftIcon() {
        if (tranGiftIcon != null) {
            tranGiftIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hiding also stops the animation, so the next showPackBg finds it not animating and starts it
     * again.
     */
    private void hidePackBg() {
        if (packBg != null) {
            packBg.setVisibility(View.INVISIBLE);
            packBg.stopAnimation();
        }
    }

    private void showPackBg() {
        if (packBg != null) {
            packBg.setVisibility(View.VISIBLE);
            // Restarts only when stopped, so calling this on every beat does not restart a loop
            // that is already playing.
            boolean en = packBg.isAnimating();
            if (!en) {
                packBg.setLoops(0);
                packBg.startAnimation();
            }
        }
    }

    private void hideTranBg() {
        if (tranBg != null) {
            tranBg.setVisibility(View.INVISIBLE);
            tranBg.stopAnimation();
        }
    }

    /**
     * Same restart-only-when-stopped rule as showPackBg.
     */
    private void showTranBg() {
        if (tranBg != null) {
            tranBg.setVisibility(View.VISIBLE);
            if (!tranBg.isAnimating()) {
                tranBg.setLoops(0);
                tranBg.startAnimation();
            }
        }
    }

    private void hideOpenBg() {
        if (openBg != null) {
            openBg.setVisibility(View.INVISIBLE);
            openBg.stopAnimation();
        }
    }

    /**
     * Same restart-only-when-stopped rule as showPackBg.
     */
    private void showOpenBg() {
        if (openBg != null) {
            openBg.setVisibility(View.VISIBLE);
            if (!openBg.isAnimating()) {
                openBg.setLoops(0);
                openBg.startAnimation();
            }
        }
    }

    private void setGiftIcon() {
        if (null != giftIcon) {
            // Returns without change when there is no queue for bill or it is empty, leaving
            // currentGift as it was.
            if (giftQueues == null || giftQueues.isEmpty()) {
                return;
            }
            ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(bill);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            IKLog.debug("打泡泡动画-setGiftIcon size:" + queue.size());

            // poll removes the head, so gifts appear in the order their ids were enqueued.
            currentGift = queue.poll();
            IKLog.debug("打泡泡动画-setGiftIcon name:" + currentGift.name + "  url:" + currentGift.image);
            String url = currentGift.image;
            ImageLoader.loadImage(giftIcon, url, ImageRequest.CacheChoice.SMALL);
        }
    }

    private void setTranGiftIcon() {
        if (null != tranGiftIcon) {
            // Null until the first beat has polled a gift; the icon then keeps whatever image it
            // had.
            if (currentGift != null) {
                IKLog.debug("打泡泡动画-showTranGiftView name:" + currentGift.name
                        + "  url:" + currentGift.image);
                String url = currentGift.image;
                ImageLoader.loadImage(tranGiftIcon, url, ImageRequest.CacheChoice.SMALL);
            }
        }
    }

    private void setTextNum(int count) {
        if (null != numText) {
            // Count 5 gives the text "x 5 " with a trailing space.
            numText.setText("x ".concat(count + " "));
        }
    }

    /**
     * enqueueGift uses the presenter to map ids to gifts; ids enqueued while it is null are
     * dropped.
     */
    public void setPresenter(IGameBubblePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Entry point for a round. A null or empty list does nothing, up to 50 ids take the
     * synchronous path, and more go through the background path. A count of -1 only queues the
     * gifts and logs, without playing.
     */
    public void showBubbles(final String bill, final List<Integer> ids, final int count) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        int size = ids.size();
        IKLog.debug("打泡泡动画-bill:" + bill + "--->size:" + size + "--->used:" + count);
        if (size > bigListThreshold) {
            showBigBatch(bill, ids, count);
        } else {
            showSmallBatch(bill, ids, count);
        }
    }

    private void showSmallBatch(final String bill, final List<Integer> ids, final int count) {
        // No scheduler is set, so every id is enqueued on the calling thread before
        // handleBatchResult runs below.
        Observable.from(ids).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Integer id = (Integer) o;
                onGiftId(id);
            }

            public void onGiftId(Integer id) {
                // Null ids are skipped; ids the presenter does not know are dropped inside
                // enqueueGift.
                if (null != id) {
                    enqueueGift(id, bill);
                }
            }
        }, Iterables.errorPrinter());
        handleBatchResult(bill, ids.size(), count);
    }

    // Large lists are queued off the main thread; the round starts once half of them are queued.
    private void showBigBatch(final String bill, final List<Integer> ids, final int count) {
        bigListIndex = 0;
        // Ids are produced on a computation thread but delivered on the main thread, so
        // enqueueGift and the round start below run on the main thread.
        Observable.from(ids)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Integer id = (Integer) o;
                        onGiftId(id);
                    }

                    public void onGiftId(Integer id) {
                        if (null != id) {
                            bigListIndex++;
                            enqueueGift(id, bill);
                            // With the threshold of 50 this fires on the 25th non-null id; the
                            // remaining ids keep arriving while the round plays and are polled by
                            // later beats. If fewer than 25 ids are non-null, the round never
                            // starts.
                            if (bigListIndex == bigListThreshold / 2) {
                                IKLog.debug("打泡泡动画-handleBigSizeGiftList" + bill + " index:" + bigListIndex);
                                handleBatchResult(bill, ids.size(), count);
                            }
                        }
                    }
                }, Iterables.errorPrinter());

    }

    private void handleBatchResult(String bill, int size, int used) {
        // A used value of -1 marks a batch that is only queued and logged; any other value is the
        // hit count that drives the round.
        if (used == -1) {
            IKLog.debug("打泡泡动画-长链接返回:-bill:" + bill + "--->size:" + size);
        } else {
            setupRound(bill, used);
            playUpAnim();
        }
    }

    private void setupRound(String bill, int count) {
        this.count = count;
        this.bill = bill;
        // Set before any animation starts, so isAnimStarting already reports true while the rise
        // runs.
        this.animStarting = true;
        loadPackSvga();
        loadOpenSvga();
        loadTranBgSvga();
        // Both icons start hidden; the beat start callback shows the gift icon after polling the
        // first gift.
        hideTranGiftIcon();
        hideGiftIcon();
        setTextNum(this.count);
        show();

        // Count 201 gives 250 ms per beat and a 150 ms fly-off; count 200 gives 300 ms and 200 ms.
        this.duration = (count > 200) ? 250 : 300;
        // Only affects a fly-off animator that already exists; a new one takes the current
        // duration when it is built.
        updateTranDuration();
    }

    private void cancelBeatAnim() {
        if (null != beatAnimSet) {
            if (beatAnimSet.isRunning()) {
                beatAnimSet.cancel();
            }
        }
    }

    private void enqueueGift(int id, String bill) {
        // Nothing is queued while the presenter is null.
        if (null != presenter && giftQueues != null) {
            GameBubbleConfig.Gift gift = presenter.getGift(id);
            if (gift != null) {
                ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(bill);
                // The queue for a bill is created with its first gift; ids without a matching gift
                // never create one.
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                    queue.offer(gift);
                    giftQueues.put(bill, queue);
                } else {
                    queue.offer(gift);
                }
            }
        }
    }


    /**
     * Built once on first use and reused; a call while it runs is ignored. It lifts the hit layout
     * 73 dp into place while fading it in over 100 ms.
     */
    public void playUpAnim() {
        if (upAnim == null || !upAnim.isRunning()) {
            if (null == upAnim) {
                PropertyValuesHolder dropAnim = PropertyValuesHolder.ofFloat("translationY", DensityUtils.dip2px(getContext(), 73), 0);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                upAnim = ObjectAnimator.ofPropertyValuesHolder(hitLayout, dropAnim, alpha);
                upAnim.setDuration(100);
                upAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        showHitLayout();
                        // The backgrounds are hidden here so the beat start callback can show them
                        // again together with the first beat.
                        hidePackBg();
                        hideTranBg();
                        hideOpenBg();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        IKLog.debug("打泡泡动画-upAnim--onAnimationEnd");
                        // This is the only path from the rise into the beats.
                        playBeatAnim();
                    }
                });
            }
            upAnim.start();
        }
    }

    private void decrementCount() {
        count--;
    }

    private void playBeatAnim() {
        // Ends the round at once when the bill's queue is empty, because every beat polls a gift;
        // this also covers a batch where no id matched a gift.
        if (null == giftQueues
                || CollectionUtils.isEmpty(giftQueues.get(bill))
                || null == numText
                || null == stickView) {
            animStarting = false;
            return;
        }

        if (beatAnimSet == null || !beatAnimSet.isRunning()) {
            // count - 1 repeats give count beats; a count of 0 or less still plays one beat.
            repeatCount = count - 1;
            if (repeatCount < 0) {
                repeatCount = 0;
            }

            // The getters run on every start so that the cached animators take this round's
            // duration and repeat count.
            ObjectAnimator rotateAnim = getRotateAnim();
            ObjectAnimator numScaleAnim = getNumScaleAnim();
            ObjectAnimator giftScaleAnim = getGiftScaleAnim();

            // The listener and the play-together wiring are added only when the set is first
            // built; later rounds reuse both.
            if (beatAnimSet == null) {
                beatAnimSet = new AnimatorSet();
                // The listener sits on the gift scale child, whose start, repeats and end mark the
                // beats.
                getGiftScaleAnim().addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        IKLog.debug("打泡泡动画-mAnimSetBeat--onAnimationStart");
                        setTextNum(count);
                        decrementCount();
                        showGiftIcon();
                        showPackBg();
                        showTranBg();
                        showOpenBg();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                        IKLog.debug("打泡泡动画-mAnimSetBeat--onAnimationRepeat");
                        setTextNum(count);
                        decrementCount();
                        hideGiftIcon();
                        // The fly-off starts before showGiftIcon polls the next gift into
                        // currentGift, the field the fly-off icon loads from, so the previous gift
                        // flies away as the next one appears.
                        playTranAnim();
                        showGiftIcon();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Cleared before playTranAnim so that the last fly-off's end callback
                        // resets the view and shows the finished toast.
                        animStarting = false;
                        IKLog.debug("打泡泡动画-mAnimSetBeat--onAnimationEnd" + "-isAnimStarting:" + animStarting);
                        hideGiftIcon();
                        hideOpenBg();
                        playTranAnim();
                    }
                });
                beatAnimSet.play(rotateAnim).with(numScaleAnim)
                        .with(giftScaleAnim);
            }
            beatAnimSet.start();
        }
    }

    private void playTranAnim() {
        if (tranAnim == null) {
            tranAnim = getTranAnim();
            if (null == tranAnim) {
                // Without the fly-off icon there is nothing to animate, so the view is reset at
                // once.
                resetViews();
                return;
            }

            tranAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    IKLog.debug("打泡泡动画-mAnimSetTran--onAnimationStart");
                    showTranGiftIcon();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    IKLog.debug("打泡泡动画-tranGiftAnim--onAnimationEnd:queue is empty:"
                            + CollectionUtils.isEmpty(giftQueues.get(bill)) + "-->isAnimStarting:" + animStarting);
                    hideTranGiftIcon();
                    // Only the fly-off after the last beat, or one ending after clear, finds this
                    // false, and it ends the round with a reset and a toast.
                    if (!animStarting) {
                        resetViews();
                        cancelBeatAnim();
                        ToastUtil.show(getContext().getResources().getString(R.string.bubble_finish));
                        IKLog.debug("打泡泡动画-tranGiftAnim--null");
                    }
                }
            });
        }
        // A fly-off still running from the previous beat is cancelled first; its end callback
        // hides the icon, and because animStarting is still true mid-round, it does not reset the
        // view.
        if (tranAnim.isRunning()) {
            IKLog.debug("打泡泡动画-tranGiftAnim--cancel");
            tranAnim.cancel();
        }
        tranAnim.start();
    }

    private void resetViews() {
        // Hides the whole view and each part of it; hiding the backgrounds also stops their
        // animations.
        hide();
        hidePackBg();
        hideHitLayout();
        hideTranBg();
        hideOpenBg();
        hideTranGiftIcon();
        hideGiftIcon();
    }

    private ObjectAnimator getRotateAnim() {
        if (null == rotateAnim) {
            // The pivot sits at the stick's bottom-right corner, taken from its measured size when
            // the animator is first built; each beat swings the stick from 30 to -10 and back to
            // 30 degrees.
            stickView.setPivotX(stickView.getMeasuredWidth());
            stickView.setPivotY(stickView.getMeasuredHeight());
            rotateAnim = ObjectAnimator.ofFloat(stickView, "rotation", 30, -10, 30);

            rotateAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs after the last repeat, so the hit layout disappears when the stick
                    // stops.
                    hideHitLayout();
                }
            });
        }
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(repeatCount);
        return rotateAnim;
    }

    private ObjectAnimator getNumScaleAnim() {
        // playBeatAnim has already returned when numText is null, so this null is not reached from
        // there.
        if (numText == null) {
            return null;
        }

        if (null == numScaleAnim) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f, 1f);
            numScaleAnim = ObjectAnimator.ofPropertyValuesHolder(numText, scaleX, scaleY);
        }
        numScaleAnim.setDuration(duration);
        numScaleAnim.setRepeatCount(repeatCount);
        return numScaleAnim;
    }

    private ObjectAnimator getGiftScaleAnim() {
        if (giftIcon == null) {
            return null;
        }

        if (null == giftScaleAnim) {
            // The gift icon grows from nothing to full size on each beat.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
            giftScaleAnim = ObjectAnimator.ofPropertyValuesHolder(giftIcon, scaleX, scaleY);
        }
        giftScaleAnim.setDuration(duration);
        giftScaleAnim.setRepeatCount(repeatCount);
        return giftScaleAnim;
    }

    private ObjectAnimator getTranAnim() {
        if (tranGiftIcon == null) {
            return null;
        }
        if (null == tranAnim) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f);
            int[] location = new int[2];
            tranGiftIcon.getLocationInWindow(location);
            // Center of the fly-off icon in window coordinates.
            int maxX = location[0] + tranGiftIcon.getMeasuredWidth() / 2;
            int maxY = location[1] + tranGiftIcon.getMeasuredHeight() / 2;

            // Not laid out yet: fall back to the bottom center of the screen
            if (maxX == 0 || maxY == 0) {
                maxX = DensityUtils.getScreenWidth(getContext()) / 2;
                maxY = DensityUtils.getScreenHeight(getContext()) - DensityUtils.dip2px(getContext(), 10);
            }
            // Distance from the center to the farther screen edge: on a 1080 px wide screen a
            // center x of 300 gives max(300, 780) = 780, and the end offset is 780 minus 20 dp.
            int distanceWidth = Math.max(maxX, DensityUtils.getScreenWidth(getContext()) - maxX);
            int distanceHeight = Math.max(maxY, DensityUtils.getScreenHeight(getContext()) - maxY);
            // Both offsets are positive, so the copy always moves right and down while shrinking
            // to 40 percent.
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX",
                    0f, distanceWidth - DensityUtils.dip2px(getContext(), 20));
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY",
                    0f, distanceHeight - DensityUtils.dip2px(getContext(), 20));
            tranAnim = ObjectAnimator.ofPropertyValuesHolder(tranGiftIcon, scaleX, scaleY, x, y);
            // The path is computed once; later calls return the cached animator with the same
            // target.
            updateTranDuration();
        }
        return tranAnim;
    }

    private void updateTranDuration() {
        if (tranAnim != null) {
            // 200 ms with a 300 ms beat, 150 ms with a 250 ms beat.
            tranAnim.setDuration(duration - 100);
        }
    }

    /**
     * Lets callers tell whether a round is still in progress.
     */
    public boolean isAnimStarting() {
        return animStarting;
    }

    /**
     * Stops the three backgrounds first. With no queued gifts it only clears the flag; otherwise
     * it cancels the beat, removes the listeners from the rise, gift scale and fly-off animators,
     * and empties every queue.
     */
    public void clear() {
        IKLog.debug("打泡泡动画-clear-bill:" + bill);
        if (null != packBg) {
            packBg.stopAnimation();
            packBg.stopAnimation(true);
        }
        if (null != tranBg) {
            tranBg.stopAnimation();
            tranBg.stopAnimation(true);
        }
        if (null != openBg) {
            openBg.stopAnimation();
            openBg.stopAnimation(true);
        }

        if (giftQueues == null || giftQueues.isEmpty()) {
            animStarting = false;
            return;
        }

        animStarting = false;
        cancelBeatAnim();
        if (null != upAnim) {
            upAnim.removeAllListeners();
        }
        // getGiftScaleAnim and getTranAnim build their animator here if none exists yet.
        if (null != getGiftScaleAnim()) {
            getGiftScaleAnim().removeAllListeners();
        }
        if (null != getTranAnim()) {
            getTranAnim().removeAllListeners();
        }
        if (null == giftQueues || giftQueues.isEmpty()) {
            return;
        }
        ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(bill);
        if (queue != null) {
            queue.clear();
        }
        // Queues for every bill are dropped, not just the current one.
        giftQueues.clear();
    }
}
