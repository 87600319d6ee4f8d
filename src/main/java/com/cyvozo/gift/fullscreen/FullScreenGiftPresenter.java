/*
 * Queues incoming gift and entrance-effect messages and plays them one at a time as full-screen
 * animations, with a configurable pause between them. playNextMessage polls a message,
 * playFullScreenGift turns it into an AnimationInfo, and playAnimation either starts it through
 * dispatchAnimation or parks it in pendingAnimations while another animation runs. Some animation
 * ids are handed to subscribers by posting the AnimationInfo on EventBus. Others fetch the gift
 * resource and locate its SVGA or Spine file on disk, downloading it first if it is absent, and
 * then post play events. Completion, missing resources and errors call onAnimationEnd, which
 * schedules playNextRunnable on the main thread to clear the playing flag and start the next
 * pending animation.
 */
package com.cyvozo.gift.fullscreen;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvozo.gift.R;
import com.cyvozo.gift.fullscreen.state.DelayConfigEvent;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.spine.BigGiftSenderNameEvent;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.model.GiftExtraModel;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloadManager;
import com.cyvozo.gift.spine.model.download.SpineResourceManager;
import com.cyvozo.gift.spine.model.download.callback.DownloadCallback;
import com.cyvozo.gift.spine.spine.SpineFinishedEvent;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomInfoProvider;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FullScreenGiftPresenter implements GiftContainerLifecycle {

    /**
     * Pause between the end of one animation and the start of the next, in milliseconds; a
     * DelayConfigEvent can replace the 3000 default.
     */
    private int displayDelayMs = 3000;
    /**
     * Runs playNextRunnable and requeueRunnable on the main thread; release2 removes everything
     * queued on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Single-element array, so the same object serves as the monitor in playAnimation and
     * playNextRunnable and as the mutable "an animation is running" flag in index 0.
     */
    private final boolean[] animationPlayingFlag = {false};
    /**
     * The animation that currently occupies the player. The resource, download and event-posting
     * steps read this field instead of taking the info as a parameter, so they act on whichever
     * animation playAnimation set most recently.
     */
    private AnimationInfo currentAnimationInfo = null;

    // 待播队列：动画播放结束后在该队列中依次留取动画播放
    private LinkedList<AnimationInfo> pendingAnimations = new LinkedList<>();

    // 资源下载完成后等待加入待播队列的动画
    private ArrayList<AnimationInfo> deferredAnimations = new ArrayList<>();
    /**
     * Resolved lazily by getCachePath; empty means not yet resolved.
     */
    private String cacheDirPath = "";
    /**
     * Identity stamped onto each animation this presenter accepts; playAnimation drops an
     * AnimationInfo that carries a different nonzero id.
     */
    private long taskId = System.currentTimeMillis();

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    public UserModel creator;
    /**
     * Both queues are drained by playNextMessage, with entrance effects taken first.
     */
    private ConcurrentLinkedQueue<GiftMessage> giftMessageQueue = new ConcurrentLinkedQueue<GiftMessage>();
    private ConcurrentLinkedQueue<GiftMessage> enterEffectQueue = new ConcurrentLinkedQueue<GiftMessage>();
    /**
     * The counters track the queue sizes beside the queues. Because the check is "<= 300", up to
     * 301 messages fit: at 300 one more is accepted, making 301, and at 301 the message is
     * silently dropped.
     */
    private int giftMessageCount = 0;
    private int enterEffectCount = 0;
    private int priorityThreshold = 0;

    /**
     * Reported by isPlayerIdle. playFullScreenGift sets it from the message's playFlag, and
     * onAnimationEnd and playNextRunnable set it back to true.
     */
    private boolean playerIdle = true;

    /**
     * Registers with EventBus so the onEventMainThread handlers receive SpineFinishedEvent and
     * DelayConfigEvent; the isRegistered guard avoids a double registration.
     */
    public FullScreenGiftPresenter(UserModel creator) {
        this.creator = creator;
        ensureCacheDirectory();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void enqueueGiftMessage(GiftMessage msg) {
        if (giftMessageCount <= 300) {
            giftMessageQueue.offer(msg);
            giftMessageCount ++;
        }
    }

    /**
     * Same cap as the gift queue, with its own counter.
     */
    public void enqueueEnterEffectMessage(GiftMessage msg) {
        if (enterEffectCount <= 300) {
            enterEffectQueue.offer(msg);
            enterEffectCount ++;
        }
    }

    /**
     * True only when both queues are empty; a null queue counts as empty.
     */
    public boolean isMessageQueueEmpty() {
        return (enterEffectQueue == null || enterEffectQueue.isEmpty()) &&
                (giftMessageQueue == null || giftMessageQueue.isEmpty());
    }

    /**
     * Plays at most one message per call and prefers entrance effects. A counter is decremented
     * only when poll actually returned a message. Does nothing when both queues are empty.
     */
    public void playNextMessage() {
        if (enterEffectQueue != null && !enterEffectQueue.isEmpty()) {
            // 优先播放进场特效
            GiftMessage msg = enterEffectQueue.poll();
            if (msg != null) {
                enterEffectCount --;
                IKLog.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_enterEffect");
                playFullScreenGift(msg, msg.giftName, msg.resId);
            }
        } else if (giftMessageQueue != null && !giftMessageQueue.isEmpty()) {
            GiftMessage msg = giftMessageQueue.poll();
            if (msg != null) {
                giftMessageCount --;
                IKLog.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_FullScreenGift");
                playFullScreenGift(msg, msg.giftName, msg.resId);
            }
        }
    }

    private void playFullScreenGift(GiftMessage msg, String giftName, int giftId) {
        IKLog.info("GiftMessage_FullScreenGiftContainerP",
                "playFullScreenGift  giftName = " + giftName
        );
        // Looks up the gift resource by the message's resId. With no resource, the message is
        // logged and discarded, not requeued.
        GiftResourceModel giftResourceModel = GiftResourceManager.getInstance().getResource(giftId);
        if (giftResourceModel != null) {
            AnimationInfo animationInfo = new AnimationInfo();
            animationInfo.payload = msg.payload;
            animationInfo.senderPortrait = msg.sender.getPortrait();
            animationInfo.senderNick = msg.sender.nick;
            animationInfo.senderId = msg.sender.id;
            if (msg.receiver != null) {
                animationInfo.receiverPortrait = msg.receiver.getPortrait();
                animationInfo.receiverNick = msg.receiver.nick;
                animationInfo.receiverId = msg.receiver.id;
            }
            animationInfo.giftText = msg.giftText;
            animationInfo.senderNameExtra = msg.senderNameExtra;
            animationInfo.giftName = giftName;
            animationInfo.animationId = giftResourceModel.aid;
            animationInfo.resId = giftId;
            animationInfo.link = giftResourceModel.link;
            animationInfo.pic = giftResourceModel.pic;
            animationInfo.extra = giftResourceModel.extra;
            animationInfo.giftId = giftResourceModel.id;

            // Zero marks a new animation, so playAnimation adopts it and stamps this presenter's
            // taskId onto it.
            animationInfo.taskId = 0;
            animationInfo.extraInfo = msg.extraInfo;
            animationInfo.liveId = msg.liveId;
            animationInfo.senderLiveId = msg.senderLiveId;

            animationInfo.hintModel = msg.hintModel;
            animationInfo.sender = msg.sender;
            animationInfo.receiver = msg.receiver;
            // A playFlag of 1 marks the player busy; any other value marks it idle.
            if (msg.playFlag == 1) {
                playerIdle = false;
            } else {
                playerIdle = true;
            }
            // Stored so a later download callback can check whether the room has changed before
            // replaying this animation.
            int curCreatorId = ServiceCenter.resolve(RoomInfoProvider.class).getCurrentCreatorId();
            animationInfo.roomCreatorUid = curCreatorId;
            playAnimation(animationInfo);
        } else {
            IKLog.info("GiftMessage_FullScreenGiftContainerP",
                    "playFullScreenGift  get giftResourceModel = null"
            );
        }
    }

    /**
     * Works under the animationPlayingFlag lock. It rejects animations from another task id,
     * starts the animation if nothing is playing, and otherwise appends it to pendingAnimations
     * for playNextRunnable to pick up. If dispatch does not handle the id, the flag stays false
     * and the animation is neither played nor queued.
     */
    public void playAnimation(AnimationInfo animationInfo) {
        if (animationInfo != null) {
            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation");
            synchronized (animationPlayingFlag) {
                // 若当前任务ID不等于taskId, 且taskId 不为0， 舍弃该任务
                if (animationInfo.taskId != 0 && animationInfo.taskId != taskId) {
                    IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation taskID is Illegal");
                    return;
                }
                animationInfo.taskId = taskId;
                if (!animationPlayingFlag[0]) {
                    currentAnimationInfo = animationInfo;
                    // dispatchAnimation sets the flag itself for handled ids; assigning its result
                    // here leaves the flag false when the id is not handled.
                    animationPlayingFlag[0] = dispatchAnimation(animationInfo);
                    if (animationPlayingFlag[0]) {
                        // 动画 7 和 10 之后分别接着播放 8 和 5
                        if (animationInfo.animationId == 7 || animationInfo.animationId == 10) {
                            AnimationInfo other = new AnimationInfo();
                            other.animationId = animationInfo.animationId == 7 ? 8 : 5;
                            other.senderNick = animationInfo.senderNick;
                            other.giftName = animationInfo.giftName;
                            other.resId = animationInfo.resId;
                            other.link = animationInfo.link;
                            other.pic = animationInfo.pic;
                            other.extra = animationInfo.extra;
                            other.taskId = animationInfo.taskId;
                            other.sender = animationInfo.sender;
                            other.receiver = animationInfo.receiver;
                            pendingAnimations.offerFirst(other);
                        }
                    }
                } else {
                    IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation mAnimationPlayingFlag is true ");
                    // Appended to the tail, so queued animations play in arrival order.
                    pendingAnimations.offer(animationInfo);
                }
            }
        }
    }


    /**
     * dispatch并返回播放状态
     * @param animationInfo
     * @return 是否开始播放
     */
    private boolean dispatchAnimation(AnimationInfo animationInfo) {
        IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play");
        boolean result = false;
        int animationID = animationInfo.animationId;
        if (currentAnimationInfo == null) {
            return result;
        }
        // Creates the image cache directory if it is missing; the boolean result is not used here.
        ensureCacheDirectory();
        // Ids 26, 27 and 28 are handed off by posting the AnimationInfo itself on EventBus for a
        // subscriber to render. Ids 101, 103 and 106 go through the resource lookup and download
        // path. Every other id returns false.
        switch (animationID) {
            case 26: {
                result = true;
                animationPlayingFlag[0] = true;
                EventBus.getDefault().post(animationInfo);
                break;
            }
            case 27:
            {
                result = true;
                animationPlayingFlag[0] = true;
                EventBus.getDefault().post(animationInfo);
                break;
            }
            case 28: {
                result = true;
                animationPlayingFlag[0] = true;
                EventBus.getDefault().post(animationInfo);
                break;
            }
            case 101:
            case 103:
            case 106:
            {
                result = true;
                animationPlayingFlag[0] = true;
                playGiftWithResource();
                break;
            }
        }
        return result;
    }

    /**
     * Marks the player idle and schedules playNextRunnable after displayDelayMs. The playing flag
     * is cleared only when that runnable runs, so animations that arrive during the pause are
     * queued rather than started.
     */
    protected void onAnimationEnd() {
        IKLog.info("GiftMessage_FullScreenGiftContainerP", "onAnimationEnd giftName = " + getCurrentGiftName());
        playerIdle = true;
        mainHandler.postDelayed(playNextRunnable, displayDelayMs);
    }

    /**
     * Unlike onAnimationEnd, this clears the playing flag at once and schedules nothing.
     * pendingAnimations is therefore not drained until a later animation ends.
     */
    protected void stopAnimationPlayer() {
        IKLog.info("GiftMessage_FullScreenGiftContainerP", "endAnimPlayer giftName = " + getCurrentGiftName());
        playerIdle = false;
        animationPlayingFlag[0] = false;
    }

    private String getCurrentGiftName() {
        return (currentAnimationInfo == null) ? "" : currentAnimationInfo.giftName;
    }

    /**
     * Runs on the main thread after the display delay. It clears the flag under the lock before
     * polling, so the reentrant playAnimation call starts the polled animation instead of
     * requeuing it. With an empty pending list, it just leaves the player idle.
     */
    private Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (animationPlayingFlag) {
                animationPlayingFlag[0] = false;
                playerIdle = true;
                AnimationInfo animationInfo = pendingAnimations.poll();
                if (animationInfo != null) {
                    playAnimation(animationInfo);
                }
            }

        }
    };


    /**
     * A finished Spine animation ends the current slot through onSpineFinished.
     */
    public void onEventMainThread(SpineFinishedEvent event) {
        onSpineFinished();
    }

    /**
     * Example: enableFlag 1 with delaySeconds 5 sets the pause to 5000 ms, while a zero or
     * negative delay or enableFlag leaves it unchanged. With priorityThreshold at 0, any priority
     * is accepted; otherwise only events whose priority is at most the threshold are accepted.
     */
    public void onEventMainThread(DelayConfigEvent event) {
        if (event == null) {
            return;
        }
        int delayTime = event.delaySeconds;
        if (event.enableFlag > 0 && delayTime > 0) {
            if (priorityThreshold == 0 || priorityThreshold >= event.priority) {
                this.displayDelayMs = delayTime * 1000;
            }
        }
    }

    /**
     * 获取当前动画的礼物资源并播放
     */
    private void playGiftWithResource() {
        IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift");
        // With no current animation, the slot is ended so the queue keeps moving.
        if (currentAnimationInfo == null) {
            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift mCurrentAnimationInfo = null");
            onAnimationEnd();
            return;
        }
        // Fetches the resource by the current animation's giftId asynchronously and continues on
        // the main thread. A null result ends the slot; otherwise playGiftModel plays it.
        GiftResourceManager.getInstance().fetchResource(
                currentAnimationInfo.giftId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<GiftResourceModel>() {
                    @Override
                    public void call(GiftResourceModel giftResourceModel) {
                        if (giftResourceModel == null) {
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift giftResourceModel = null");
                            onAnimationEnd();
                        } else {
                            playGiftModel(giftResourceModel);
                        }
                    }
                }).subscribe(new DefaultSubscriber<GiftResourceModel>(""));
    }

    /**
     * Resolves the gift's local file and, once it is found, posts a SpineGiftEvent to start
     * playback and a BigGiftSenderNameEvent for the sender line. The map step runs on the caller's
     * thread, and the two posting steps run on the io scheduler. A null or empty path from map
     * means the slot was already ended or a download was started, so both posting steps skip.
     */
    private void playGiftModel(GiftResourceModel giftResourceModel) {
        // extraModel is null for resource types other than SVGA and Spine. Reading extraModel.url
        // in map then throws, and onErrorReturn ends the slot.
        final GiftExtraModel extraModel = getExtraModel(giftResourceModel);
        final int nowPlayGiftType = giftResourceModel.type();
        final int nowPlayGiftAid = giftResourceModel.id;

        IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel");
        Observable.just(giftResourceModel)
                .map(new Func1<GiftResourceModel, String>() {
                    @Override
                    public String call(GiftResourceModel giftResourceModel) {
                        if (giftResourceModel == null || giftResourceModel.extra == null) {
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel  giftResourceModel = null || giftResourceModel.extra = null");
                            onAnimationEnd();
                            return null;
                        }
                        // The resource folder is the type's gift directory plus the MD5 of the
                        // download url, so each distinct url gets its own folder.
                        String svgaTotalFile = SpineResourceDownloadManager.getGiftDirectory(nowPlayGiftType);
                        String url = extraModel.url; // 下载地址
                        String svgaFileName = Md5Utils.md5OfString(url);
                        String svgaFilePath = svgaTotalFile + File.separator + svgaFileName;
                        boolean isSpineExist = FileUtils2.isDirectoryNotEmpty(svgaFilePath);
                        // For a missing or empty folder, the download starts and map returns null;
                        // the download callback decides whether the animation is replayed.
                        if (!isSpineExist) {
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel svgaFile not Exists");
                            downloadGiftResource(extraModel);
                            return null;
                        }
                        String giftPath = resolveResourcePath(svgaFilePath, nowPlayGiftType);
                        // If the folder holds no playable file, the slot ends, but the empty path
                        // still flows on and is skipped downstream.
                        if (StringUtils.isEmpty(giftPath)) {
                            onAnimationEnd();
                        }
                        return giftPath;
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String giftZipPath) {
                        IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel GiftZipPath = " + giftZipPath);
                        if (currentAnimationInfo != null && !StringUtils.isEmpty(giftZipPath)) {
                            // Falls back to the room creator's portrait when the message had no
                            // receiver portrait.
                            String headUrl = StringUtils.isEmpty(currentAnimationInfo.receiverPortrait) ? creator.getPortrait() : currentAnimationInfo.receiverPortrait;
                            SpineGiftEvent event = new SpineGiftEvent("start_play", giftZipPath, currentAnimationInfo.senderPortrait, headUrl, currentAnimationInfo.animationId);
                            event.setSenderLiveId(currentAnimationInfo.senderLiveId).setType(nowPlayGiftType).setGiftId(nowPlayGiftAid).setReceiverId(currentAnimationInfo.receiverId).setSenderId(currentAnimationInfo.senderId).setReceiverId(currentAnimationInfo.receiverId).setLiveId(currentAnimationInfo.liveId);
                            event.type2 = currentAnimationInfo.roomCreatorUid;
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel send SpineGiftEvent to Play");
                            EventBus.getDefault().post(event);
                        }
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String pathName) {
                        if (!StringUtils.isEmpty(pathName)) {
                            // Uses the message's own gift text when present, otherwise the
                            // localized gift_send string followed by the gift name; the sender
                            // nick is prefixed to either.
                            String giftName = StringUtils.isEmpty(currentAnimationInfo.giftText) ? AppContexts.getAppContext()
                                    .getString(R.string.gift_send) + currentAnimationInfo.giftName : currentAnimationInfo.giftText;
                            BigGiftSenderNameEvent bigGiftSenderNameEvent = new BigGiftSenderNameEvent(currentAnimationInfo.senderNick + giftName, true, currentAnimationInfo.senderNameExtra);
                            // The sender line shows it as the count after the text (SpineGiftSenderView.showGift).
                            bigGiftSenderNameEvent.giftName = String.valueOf(currentAnimationInfo.count);
                            SpineHintModel spineHintModel = currentAnimationInfo.hintModel;
                            if (spineHintModel != null) {
                                IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel hintModel != null");
                                spineHintModel.senderUser = currentAnimationInfo.sender;
                                bigGiftSenderNameEvent.hintModel = spineHintModel;
                            }
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel send BigGiftSenderNameEvent to Play");
                            EventBus.getDefault().post(bigGiftSenderNameEvent);
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        IKLog.info("GiftMessage_FullScreenGiftContainerP", "playWithModel onErrorReturn");
                        onAnimationEnd();
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber<String>(FullScreenGiftPresenter.class.getSimpleName() + "playSpineGift()"));
    }

    /**
     * Only the SVGA and Spine resource types carry a GiftExtraModel, and each cast matches the
     * type code checked in its case.
     */
    private GiftExtraModel getExtraModel(GiftResourceModel giftResourceModel) {
        if (giftResourceModel == null || giftResourceModel.extra == null) return null;
        // Any other type, or a missing extra model, gives null.
        switch (giftResourceModel.type()) {
            case GiftResourceModel.SVGA_RESOURCE: {
                SVGAResourceModel svgaResourceModel = (SVGAResourceModel) giftResourceModel;
                GiftExtraModel extraModel = svgaResourceModel.getExtraModel();
                if (extraModel != null) return extraModel;
                break;
            }
            case GiftResourceModel.SPINE_GIFT_RESOURCE: // Spine 动画
            {
                SpineResourcesModel spineResourcesModel = (SpineResourcesModel) giftResourceModel;
                GiftExtraModel extraModel = spineResourcesModel.getExtraModel();
                if (extraModel != null) return extraModel;
                break;
            }
        }
        return null;
    }

    /**
     * Type 6 looks for an .svga file in the folder and type 1 for a file ending in "bundle"; any
     * other type returns the folder path unchanged. An empty result means nothing matched.
     */
    private String resolveResourcePath(String filePath, int giftType) {
        String filePathStr = filePath;
        switch (giftType) {
            case 6: {
                filePathStr = findSvgaFile(filePath);
                break;
            }
            case 1:
                filePathStr = findSpineBundle(filePath);
        }
        return filePathStr;
    }

    private void downloadGiftResource(final GiftExtraModel extraModel) {
        // Resource types 0 and 1 use SpineResourceManager, and type 6 uses
        // SpineResourceDownloadManager. Any other type starts no download and ends the slot.
        switch (extraModel.resourceType) {
            case 0: // Spine 资源
            case 1: {
                IKLog.debug("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue spine downloadSpineZipResource：" + getCurrentGiftName() + " zip_url:" + extraModel.url);

                SpineResourceManager.getInstance().download(extraModel, new DownloadCallback() {

                    @Override
                    public void onResult() {
                        // Replays only if the room creator has not changed since the animation was
                        // built; otherwise the animation is dropped and the slot ends.
                        if (currentAnimationInfo != null) {
                            int curCreatorId = ServiceCenter.resolve(RoomInfoProvider.class).getCurrentCreatorId();
                            if (curCreatorId == currentAnimationInfo.roomCreatorUid) {
                                // The animation is added to deferredAnimations before
                                // onAnimationEnd, and requeueRunnable is posted at once while
                                // playNextRunnable waits displayDelayMs. That ordering puts the
                                // animation in pendingAnimations before the next poll. It goes to
                                // the tail, so earlier pending animations play first, and its
                                // taskId already matches, so playAnimation accepts it.
                                deferredAnimations.add(currentAnimationInfo);
                                onAnimationEnd();
                                mainHandler.post(requeueRunnable);
                            } else {
                                onAnimationEnd();
                                IKLog.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue_downloadSpineZipResource_oResult curCreatorId =" + curCreatorId + " != mCurrentAnimationInfo.roomCreatorUid" + currentAnimationInfo.roomCreatorUid);
                            }
                        } else {
                            onAnimationEnd();
                            IKLog.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue_downloadSpineZipResource_oResult mCurrentAnimationInfo = null");
                        }
                    }

                    @Override
                    public void onDownFail() {
                        IKLog.info("GiftMessage_FullScreenGiftContainerP", "onDownFail：" + getCurrentGiftName() + " zip_url:" + extraModel.url);
                        // A failed download clears the playing flag without scheduling the next
                        // animation.
                        stopAnimationPlayer();
                    }
                });
                break;
            }
            case 6: //  SVGA 资源
            {
                IKLog.debug("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue svga downloadSpineZipResource：" + getCurrentGiftName() + " zip_url:" + extraModel.url);
                SpineResourceDownloadManager.newInstance().download(extraModel, new DownloadCallback() {
                    @Override
                    public void onResult() {
                        // Unlike the Spine branch, no room check is made, and the add happens even
                        // when currentAnimationInfo is null; requeueRunnable skips null entries.
                        deferredAnimations.add(currentAnimationInfo);
                        onAnimationEnd();
                        IKLog.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue SVGA_RESOURCE add mCurrentAnimationInfo then post lostSpineAnimationAddQueue");
                        mainHandler.post(requeueRunnable);
                    }

                    @Override
                    public void onDownFail() {
                        IKLog.info("GiftMessage_FullScreenGiftContainerP", "onDownFail：" + getCurrentGiftName() + " zip_url:" + extraModel.url);
                        stopAnimationPlayer();
                    }
                });
                break;
            }
            default:
                onAnimationEnd();
                break;

        }
    }

    /**
     * Moves every non-null deferred animation, in order, to the tail of pendingAnimations and then
     * empties the deferred list; does nothing when the list is empty.
     */
    private Runnable requeueRunnable = new Runnable() {
        @Override
        public void run() {
            if (deferredAnimations == null || deferredAnimations.size() == 0) {
                return;
            }
            for (AnimationInfo info : deferredAnimations) {
                if (info != null) {
                    pendingAnimations.addLast(info);
                }
            }
            deferredAnimations.clear();
        }
    };


    private void onSpineFinished() {
        onAnimationEnd();
    }

    /**
     * Asks CacheDirs once; later calls reuse the stored path.
     */
    private String getCachePath() {
        if (TextUtils.isEmpty(cacheDirPath)) {
            cacheDirPath = CacheDirs.getNewImageDir();
        }
        return cacheDirPath;
    }

    /**
     * True when the directory already exists or mkdirs creates it, and false otherwise.
     */
    private boolean ensureCacheDirectory() {
        File imageFolder = new File(getCachePath());
        if ((imageFolder.exists() && imageFolder.isDirectory()) || (imageFolder.mkdirs())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnimationPlaying() {
        return animationPlayingFlag[0];
    }

    public boolean isPlayerIdle() {
        return playerIdle;
    }

    /**
     * Removes only from the gift queue, not the entrance-effect queue, and keeps messages with a
     * null sender. The ConcurrentLinkedQueue iterator is weakly consistent, so removing during the
     * loop does not throw. An empty queue resets the counter to 0.
     */
    public void removeGiftsOfUser(int uid) {
        if (giftMessageQueue == null || giftMessageQueue.isEmpty()) {
            giftMessageCount = 0;
            return;
        }
        Iterator<GiftMessage> iter = giftMessageQueue.iterator();
        while (iter.hasNext()) {
            GiftMessage msg = iter.next();
            if (msg.sender != null &&
                    msg.sender.id == uid) {
                giftMessageQueue.remove(msg);
                giftMessageCount --;
            }
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Re-registers with EventBus if needed rather than releasing anything.
     */
    @Override
    public void stop() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Tears the presenter's playback state down through release2.
     */
    @Override
    public void resume() {
        release2();
    }

    /**
     * Clears the playing flag, the subscriptions, and the deferred and pending animations, drops
     * any runnable scheduled on mainHandler, and unregisters from EventBus. The message queues,
     * their counters and currentAnimationInfo are left intact.
     */
    public void release2() {
        animationPlayingFlag[0] = false;
        subscriptions.clear();
        deferredAnimations.clear();
        mainHandler.removeCallbacksAndMessages(null);
        pendingAnimations.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        priorityThreshold = 0;
    }

    /**
     * Returns the absolute path of the first entry whose name ends with "bundle", or "" if there
     * is none. File.listFiles defines no order, so with several matches which one is chosen is
     * unspecified.
     */
    private static String findSpineBundle(String filePath) {
        String imageFilePath = "";
        File file = new File(filePath);
        File[] spienFiles = file.listFiles();
        for (File spienFile : spienFiles) {
            if (spienFile.getName().endsWith("bundle")) {
                imageFilePath = spienFile.getAbsolutePath();
                break;
            }
        }
        return imageFilePath;
    }

    /**
     * Returns "" for a missing, unreadable or empty directory, or one with no ".svga" entry;
     * otherwise returns the first match in listFiles order.
     */
    private static String findSvgaFile(String path) {
        String imageFilePath = "";
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) return imageFilePath;
        for (File spienFile : files) {
            if (spienFile.getName().endsWith(".svga")) {
                imageFilePath = spienFile.getAbsolutePath();
                break;
            }
        }
        return imageFilePath;
    }

}
