/*
 * Keeps at most one gift being prepared: each play cancels the earlier load, reads the head
 * config, and only when that config asks for heads loads both portraits and zips them into head
 * entities. The result is delivered on the main thread to the view. A null head list plays the
 * animation without head pictures. The paused flag outlives each load, so a gift whose loading
 * ends during a pause is paused as soon as it starts. cancelAnimation either stops a running play,
 * leaving the view to report its end, or drops a pending load and posts the end itself.
 */
package com.cyvozo.gift.spine.spine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.logger.IKLog;

import org.cocos2dx.lib.SpineHeadEntity;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Plays the Spine gifts of SpineGiftEvents on a SpineAnimationView: reads the head picture
 * points from the gift's config.json, loads the sender's and the receiver's portraits, puts
 * them on their bones and starts the animation. A play that can't start ends at once with a
 * SpineFinishedEvent, so the full-screen queue moves on.
 */
public class SpineController {
    private static final String TAG = "GiftMessage_SpineController";

    private final SpineAnimationView.SpineAnimationViewCallback view;
    /**
     * Subscription of the current preparation; null or unsubscribed when nothing is being
     * prepared.
     */
    private Subscription loading;
    private int roomType;
    private boolean paused = false;

    public SpineController(SpineAnimationView.SpineAnimationViewCallback view) {
        this.view = view;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void play(final SpineGiftEvent event) {
        // A null event or an empty path still posts SpineFinishedEvent, so the queue does not wait
        // on it.
        if (event == null || TextUtils.isEmpty(event.filePath)) {
            IKLog.info(TAG, "play: no spine file");
            EventBus.getDefault().post(new SpineFinishedEvent());
            return;
        }
        // A newer play drops the older preparation without posting a SpineFinishedEvent for it.
        cancelLoading();
        final GiftResourceManager2 resources = GiftResourceManager2.getInstance();
        loading = resources.loadSpineHead(event.filePath)
                .flatMap(new Func1<SpineHeadModel, Observable<List<SpineHeadEntity>>>() {
                    @Override
                    public Observable<List<SpineHeadEntity>> call(final SpineHeadModel headModel) {
                        // just(null) emits one null item, so onNext still runs and the animation
                        // plays without head pictures.
                        if (headModel == null || !headModel.isNeedHeaderIcon()) {
                            return Observable.just(null);
                        }
                        // zip waits for both portraits; loadPortrait turns a failure or an empty
                        // url into null, so one missing portrait does not fail the whole play.
                        return Observable.zip(loadPortrait(event.senderUrl), loadPortrait(event.receiverUrl),
                                new Func2<Bitmap, Bitmap, List<SpineHeadEntity>>() {
                                    @Override
                                    public List<SpineHeadEntity> call(Bitmap sender, Bitmap receiver) {
                                        return resources.buildSpineHeadEntities(headModel, sender, receiver);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SpineHeadEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from the head config or the entity building ends the play at
                        // once, so the queue moves on.
                        IKLog.info(TAG, "play: " + e);
                        EventBus.getDefault().post(new SpineFinishedEvent());
                    }

                    @Override
                    public void onNext(List<SpineHeadEntity> heads) {
                        view.playAnimation(event.filePath, heads);
                        // The paused state is applied again because playAnimation has just started
                        // the view.
                        if (paused) {
                            view.pauseAnimation();
                        }
                    }
                });
    }

    /**
     * A portrait that fails to load is left out (null): the default head is used instead.
     */
    private Observable<Bitmap> loadPortrait(String url) {
        if (TextUtils.isEmpty(url)) {
            return Observable.just(null);
        }
        return GiftResourceManager2.getInstance().loadBitmap(url).onErrorReturn(new Func1<Throwable, Bitmap>() {
            @Override
            public Bitmap call(Throwable throwable) {
                return null;
            }
        });
    }

    private void cancelLoading() {
        if (loading != null && !loading.isUnsubscribed()) {
            loading.unsubscribe();
        }
        loading = null;
    }

    /**
     * The gift that plays, or is being prepared, ends now.
     */
    public void cancelAnimation() {
        // Captured before cancelLoading clears the field, since afterwards it can no longer tell
        // whether a load was pending.
        boolean wasLoading = loading != null && !loading.isUnsubscribed();
        cancelLoading();
        // A running play is ended through the view; otherwise only a cancelled load posts the
        // event, so calling this with nothing pending posts nothing.
        if (view.isPlaying()) {
            view.stopAnimation();
        } else if (wasLoading) {
            EventBus.getDefault().post(new SpineFinishedEvent());
        }
    }

    /**
     * Same as stop: both only call cancelAnimation.
     */
    public void stopPlaying() {
        cancelAnimation();
    }

    public void stop() {
        cancelAnimation();
    }

    public void pause() {
        paused = true;
        view.pauseAnimation();
    }

    public void resume() {
        paused = false;
        view.resumeAnimation();
    }

    public void release() {
        // Cancels a pending load without posting SpineFinishedEvent.
        cancelLoading();
        view.releaseAnimation();
    }

    public boolean isFinished() {
        // It only asks the view, so it returns true while a gift is still loading.
        return !view.isPlaying();
    }
}
