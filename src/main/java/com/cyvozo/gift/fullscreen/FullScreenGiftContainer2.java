/*
 * Queues gift messages from two sources, turns each into an AnimationInfo and plays them one at a
 * time, with entry-effect messages always taken before full-screen ones. playAnimation either
 * starts an animation through dispatchAnimation or, while playingFlag[0] is set, appends it to
 * animationQueue. Ids 26 to 28 are posted on EventBus for a subscriber to play, while ids 101, 103
 * and 106 load the gift resource, check its unpacked files and post a SpineGiftEvent plus a
 * SpineSenderHint. The end of an animation, or a failed load, reaches onAnimationEnd, which
 * schedules playNextRunnable on the main thread after displayDurationMs so the queue drains. A
 * missing resource is downloaded, and the current animation is then put back in the queue through
 * pendingAnimationQueue.
 */
package com.cyvozo.gift.fullscreen;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvozo.gift.R;
import com.cyvozo.gift.fullscreen.event.FullScreenConfigEvent;
import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.SpineSenderHint;
import com.cyvozo.gift.spine.model.BaseGiftExtraModel;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.cyvozo.gift.spine.model.SpineResourceExtraModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloadManager;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloader;
import com.cyvozo.gift.spine.model.download.callback.DownloadCallback;
import com.cyvozo.gift.spine.spine.SpineAnimationEndEvent;
import com.cyvozo.gift.util.FileUtils2;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomStatus;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Description :全屏礼物的播放
 */
public class FullScreenGiftContainer2 implements GiftContainerLifecycle {
    /**
     * Used only as the postDelayed delay in onAnimationEnd; for example, a config event with
     * durationSeconds 8 makes it 8000.
     */
    private int displayDurationMs = 5 * 1000; // 播放完成后到下一条的间隔时间，由配置事件更新
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one-element array is both the playing flag and the monitor for playAnimation and
     * playNextRunnable; the array reference is final, so the lock object stays fixed while its
     * value flips.
     */
    private final boolean[] playingFlag = new boolean[]{false}; // 播放中标志
    /**
     * Replaced each time playAnimation starts a new animation; loadGiftAndPlay, the rx chain and
     * the download callbacks all read this field rather than a captured copy.
     */
    private AnimationInfo currentAnimationInfo = null;    // 当前播放的动画
    /**
     * Read and written under the playingFlag lock in playAnimation and playNextRunnable;
     * movePendingRunnable appends to it on the main thread.
     */
    private LinkedList<AnimationInfo> animationQueue = new LinkedList<AnimationInfo>(); // 待播放的动画列表
    private ArrayList<AnimationInfo> pendingAnimationQueue = new ArrayList<AnimationInfo>(); // 资源下载完成后待放回播放队列的动画
    private String cacheFolderPath = "";
    /**
     * Stamp for this container; playAnimation gives it to every AnimationInfo whose taskId is 0
     * and rejects any nonzero taskId that differs.
     */
    private long taskId = System.currentTimeMillis();
    private CompositeSubscription subscriptions = new CompositeSubscription();  //rx，在release中清理订阅
    public UserModel creatorModel;

    /**
     * Each queue has its own hand-kept counter for the size cap; a counter goes down only in
     * playNextMsg and removeFullScreenMsgByUid.
     */
    private ConcurrentLinkedQueue<GiftMessage> fullScreenMsgQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<GiftMessage> enterEffectMsgQueue = new ConcurrentLinkedQueue<>();
    private int fullScreenMsgCount = 0;
    private int enterEffectMsgCount = 0;

    /**
     * Compared only in the config handler and reset to 0 in onDetach; while it is 0, every enabled
     * config event is applied.
     */
    private int configCreatorId = 0;

    /**
     * Cleared by messages with exclusive == 1 and set again in onAnimationEnd and
     * playNextRunnable; callers read it through isReadyForNext.
     */
    private boolean readyForNext = true;  // 是否可以开始播放下一条

    /**
     * 动画结束后播放下一条
     */
    private Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread once the delay has passed. It clears the flag and then polls
            // until one item actually starts; items that dispatchAnimation refuses, or that carry
            // a foreign taskId, are dropped as the loop moves on. Taking the monitor again inside
            // playAnimation works because Java monitors are reentrant.
            synchronized (playingFlag) {
                playingFlag[0] = false;
                readyForNext = true;
                AnimationInfo lastAnimationInfo;
                while (!playingFlag[0] && (lastAnimationInfo = animationQueue.poll()) != null) {
                    playAnimation(lastAnimationInfo);
                }
            }
        }
    };

    /**
     * 将缓存中的任务队列丢到队列中
     */
    private Runnable movePendingRunnable = new Runnable() {
        @Override
        public void run() {
            // Appends the re-queued items to the tail and does not start playback itself. Because
            // it is posted right away while playNextRunnable waits displayDurationMs, the item is
            // already in animationQueue when the drain runs.
            if (pendingAnimationQueue == null || pendingAnimationQueue.size() == 0) {
                return;
            }
            // 逐条放到播放队列里面
            for (AnimationInfo animationInfo : pendingAnimationQueue) {
                if (animationInfo != null) {
                    animationQueue.addLast(animationInfo);
                }
            }
            pendingAnimationQueue.clear();
        }
    };

    /**
     * The cache folder is resolved and created up front, and the isRegistered check keeps EventBus
     * from throwing when the container is already registered.
     */
    public FullScreenGiftContainer2(UserModel mCreator) {
        this.creatorModel = mCreator;
        ensureCacheFolder();
        if (!EventBus.getDefault().isRegistered(this)) { // 避免重复注册
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A message is accepted while the count is at most 300, so up to 301 can wait; later ones are
     * dropped without a log.
     */
    public void addFullScreenMsg(GiftMessage msg) {

        if (fullScreenMsgCount <= 300) {
            fullScreenMsgQueue.offer(msg);
            fullScreenMsgCount++;
        }

    }

    public void addEnterEffectMsg(GiftMessage msg) {
        if (enterEffectMsgCount <= 300) {
            enterEffectMsgQueue.offer(msg);
            enterEffectMsgCount++;
        }
    }

    /**
     * True only when both queues are empty; a null queue counts as empty.
     */
    public boolean hasNoPendingMsg() {
        return (enterEffectMsgQueue == null || enterEffectMsgQueue.isEmpty()) && (fullScreenMsgQueue == null || fullScreenMsgQueue.isEmpty());
    }

    /**
     * Takes at most one message per call. Full-screen messages are reached only once the
     * entry-effect queue is empty.
     */
    public void playNextMsg() {
        if (enterEffectMsgQueue != null && !enterEffectMsgQueue.isEmpty()) {
            GiftMessage msg = enterEffectMsgQueue.poll();
            if (msg != null) {
                enterEffectMsgCount--;
                Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"consumeMsg_playFullScreenGift_enterEffect"});

                playFullScreenGift(msg, msg.giftName, msg.resId);
            }
        } else if (fullScreenMsgQueue != null && !fullScreenMsgQueue.isEmpty()) {
            GiftMessage msg = fullScreenMsgQueue.poll();
            if (msg != null) {
                fullScreenMsgCount--;
                Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"consumeMsg_playFullScreenGift_FullScreenGift"});
                playFullScreenGift(msg, msg.giftName, msg.resId);
            }
        }
    }

    /**
     * Needs the resource for resId to be available from GiftResourceManager2 already; otherwise
     * the message is logged and lost. msg.sender is dereferenced, while the receiver fields stay
     * unset when msg.receiver is null. taskId 0 lets playAnimation stamp the item, and the room
     * creator id recorded here lets the spine download callback drop the gift after a room change.
     */
    private void playFullScreenGift(GiftMessage msg, String giftName, int giftID) {
        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playFullScreenGift  giftName = " + giftName});
        GiftResourceModel giftResourceModel = GiftResourceManager2.getInstance().getGiftResource(giftID);

        if (giftResourceModel != null) {
            AnimationInfo animationInfo = new AnimationInfo();
            animationInfo.msgType = msg.msgType;
            animationInfo.senderPortrait = msg.sender.getPortrait();
            animationInfo.senderNick = msg.sender.nick;
            animationInfo.senderId = msg.sender.id;
            if (msg.receiver != null) {
                animationInfo.receiverPortrait = msg.receiver.getPortrait();
                animationInfo.receiverNick = msg.receiver.nick;
                animationInfo.receiverId = msg.receiver.id;
            }
            animationInfo.hintText = msg.hintText;
            animationInfo.hintOption = msg.hintOption;
            animationInfo.giftName = giftName;
            animationInfo.animationId = giftResourceModel.aid;
            animationInfo.resId = giftID;
            animationInfo.link = giftResourceModel.link;
            animationInfo.pic = giftResourceModel.pic;
            animationInfo.extra = giftResourceModel.extra;
            animationInfo.giftId = giftResourceModel.id;
            animationInfo.taskId = 0;
            animationInfo.extraValue = msg.extraValue;
            animationInfo.eventTag = msg.eventTag;
            animationInfo.count = msg.count;
            animationInfo.hintModel = msg.hintModel;
            animationInfo.sender = msg.sender; // 发礼物的人，详细信息
            animationInfo.receiver = msg.receiver; // 收礼物的人，详细信息
            // Set before playAnimation, so an exclusive gift marks the container as not ready even
            // when it only ends up queued.
            if (msg.exclusive == 1) {
                readyForNext = false;
            } else {
                readyForNext = true;
            }
            int currentCreatorId = ServiceCenter.get(RoomStatus.class).getCurrentCreatorId();
            animationInfo.roomCreatorUid = currentCreatorId;
            playAnimation(animationInfo);
        } else {
            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playFullScreenGift  get giftResourceModel = null"});
        }
    }

    /**
     * 播放动画，正在播放时加入待播放队列
     */
    public void playAnimation(AnimationInfo animationInfo) {
        // A null argument is ignored without logging.
        if (animationInfo != null) {
            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation"});
            synchronized (playingFlag) {
                // Only a zero taskId (a new item) or this container's own taskId (a queued or
                // re-queued item) may go on to play.
                if (animationInfo.taskId != 0 && animationInfo.taskId != taskId) {
                    Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation taskID is Illegal"});
                    return;
                }

                animationInfo.taskId = taskId;
                // The result of dispatchAnimation becomes the flag, so a refused id leaves the
                // container idle for the next item.
                if (!playingFlag[0]) {
                    currentAnimationInfo = animationInfo;
                    playingFlag[0] = dispatchAnimation(animationInfo);
                    if (playingFlag[0]) {
                        // When id 7 or 10 starts, a follow-up with id 8 (for 7) or 5 (for 10) goes
                        // to the head of the queue, ahead of older items. It copies only some of
                        // the fields and keeps the taskId so that it passes the check above.
                        if (animationInfo.animationId == 7
                                || animationInfo.animationId == 10) {
                            // 构建一条后续动画，插到播放队列最前面
                            AnimationInfo followupAnimationInfo = new AnimationInfo();
                            followupAnimationInfo.animationId = animationInfo.animationId == 7
                                    ? 8 : 5;
                            followupAnimationInfo.senderNick = animationInfo.senderNick;
                            followupAnimationInfo.giftName = animationInfo.giftName;
                            followupAnimationInfo.resId = animationInfo.resId;
                            followupAnimationInfo.link = animationInfo.link;
                            followupAnimationInfo.pic = animationInfo.pic;
                            followupAnimationInfo.extra = animationInfo.extra;
                            followupAnimationInfo.taskId = animationInfo.taskId;
                            followupAnimationInfo.sender = animationInfo.sender;
                            followupAnimationInfo.receiver = animationInfo.receiver;
                            animationQueue.offerFirst(followupAnimationInfo);
                        }
                    }
                } else { // 正在播放时加入队列
                    Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation mAnimationPlayingFlag is true "});
                    // Added at the tail, behind any follow-up that offerFirst placed at the head.
                    animationQueue.offer(animationInfo);
                }
            }
        }
    }

    /**
     * Returns whether playback began, and also sets playingFlag itself; any id outside the cases
     * returns false. The null check on currentAnimationInfo matters because loadGiftAndPlay reads
     * that field and not the argument.
     */
    private boolean dispatchAnimation(AnimationInfo animationInfo) {
        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation_play"});
        boolean playAnimationResult = false;
        int animationID = animationInfo.animationId;

        if (currentAnimationInfo == null) {
            return playAnimationResult;
        }
        ensureCacheFolder();
        switch (animationID) {
            case 26:
            case 27:
            // Posted as a raw AnimationInfo. The flag is cleared only when an end event later
            // reaches onAnimationEnd.
            case 28: // 交给事件订阅者播放
                playAnimationResult = true;
                playingFlag[0] = true;
                EventBus.getDefault().post(animationInfo);
                break;
            // The flag is set before the asynchronous load, so gifts that arrive during it are
            // queued rather than started.
            case 101:
            case 103:
            case 106:
                playAnimationResult = true;
                playingFlag[0] = true;
                loadGiftAndPlay();
                break;

            default:
                break;
        }
        return playAnimationResult;
    }

    /**
     * Does not play anything itself; each call posts another delayed playNextRunnable, and release
     * removes them all.
     */
    protected void onAnimationEnd() {
        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"onAnimationEnd"});
        readyForNext = true;
        mainHandler.postDelayed(playNextRunnable, displayDurationMs);
    }

    /**
     * ---------------------------------事件监听---------------------------------
     */
    public void onEventMainThread(SpineAnimationEndEvent e) {
        // EventBus delivers onEventMainThread methods on the main thread, so the end handling and
        // the postDelayed run there.
        handleSpineFinished();
    }


    /**
     * ---------------------------------事件监听---------------------------------
     */
    public void onEventMainThread(FullScreenConfigEvent event) {
        // Applies only when the event is enabled and has a positive duration; for example,
        // durationSeconds 3 sets 3000 ms.
        if (event != null) {
            if (event.enable > 0 && event.durationSeconds > 0) {
                if (configCreatorId == 0 || configCreatorId >= event.creatorId) {
                    displayDurationMs = event.durationSeconds * 1000;
                }
            }
        }
    }


    /**
     * The lookup uses giftId, which comes from the resource model, not resId. Its result is
     * observed on the main thread, and a null model ends the turn.
     */
    private void loadGiftAndPlay() {
        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation_play_playGift"});
        if (currentAnimationInfo == null) {
            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation_play_playGift mCurrentAnimationInfo = null"});
            onAnimationEnd();
        } else {
            GiftResourceManager2.getInstance()
                    .loadGiftResource(currentAnimationInfo.giftId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<GiftResourceModel>() {
                        @Override
                        public void call(GiftResourceModel giftResourceModel) {
                            if (giftResourceModel == null) {
                                Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playAnimation_play_playGift giftResourceModel = null"});
                                onAnimationEnd();
                                return;
                            }
                            playGiftWithModel(giftResourceModel);
                        }
                    })
                    .subscribe(new DefaultSubscriber(""));
        }
    }

    /**
     * 校验礼物文件：存在则发送播放事件和发送者提示事件，不存在则下载资源
     */
    private void playGiftWithModel(GiftResourceModel giftResourceModel) {
        // These values are computed once and kept final so that the rx callbacks below can capture
        // them.
        final BaseGiftExtraModel extraModel = extractExtraModel(giftResourceModel);
        final int nowPlayGiftType = giftResourceModel.type();
        final int nowPlayGiftAid = giftResourceModel.id;
        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel"});
        Observable.just(giftResourceModel)
                .map(new Func1<GiftResourceModel, String>() {
                    @Override
                    public String call(GiftResourceModel giftResourceModel) {
                        if (giftResourceModel == null || giftResourceModel.extra == null) {
                            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel  giftResourceModel = null || giftResourceModel.extra = null"});
                            onAnimationEnd();
                            return null;
                        }
                        // The expected folder is the type's download directory plus the MD5 of
                        // zipUrl. An empty or missing folder starts a download and emits null,
                        // which makes both doOnNext steps return early.
                        String svgaTotalFile = SpineResourceDownloadManager.getPathForGiftType(nowPlayGiftType);
                        final String url = extraModel.zipUrl;
                        String svgaFileName = Md5Utils.md5OfString(url);
                        String svgaFilePath = svgaTotalFile + File.separator + svgaFileName;
                        boolean isSpineExist = FileUtils2.isDirectoryNotEmpty(svgaFilePath);
                        if (!isSpineExist) {
                            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel svgaFile not Exists"});
                            downloadExtraResource(extraModel);    // 文件不存在时下载资源
                            return null;
                        }
                        // An empty resolved path ends the turn here, and the empty string still
                        // flows on, where both later steps skip it.
                        String giftPath = resolveGiftPath(svgaFilePath, nowPlayGiftType);
                        if (StringUtils.isEmpty((CharSequence) giftPath)) {
                            onAnimationEnd();
                        }
                        return giftPath;
                    }
                })
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String GiftZipPath) {
                        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel GiftZipPath = " + GiftZipPath});
                        if (currentAnimationInfo == null || StringUtils.isEmpty((CharSequence) GiftZipPath)) {
                            return;
                        }
                        // 收礼人没有头像时使用主播头像
                        String senderUrl = StringUtils.isEmpty((CharSequence) currentAnimationInfo.receiverPortrait)
                                ? creatorModel.getPortrait() : currentAnimationInfo.receiverPortrait;
                        SpineGiftEvent event = new SpineGiftEvent("start_play", GiftZipPath, currentAnimationInfo.senderPortrait, senderUrl, currentAnimationInfo.eventTag);
                        event.setCount(currentAnimationInfo.count)
                                .setGiftType(nowPlayGiftType)
                                .setGiftId(nowPlayGiftAid)
                                .setReceiverId(currentAnimationInfo.receiverId)
                                .setSenderId(currentAnimationInfo.senderId).setReceiverId(currentAnimationInfo.receiverId)
                                .setEventTag(currentAnimationInfo.eventTag);
                        // The index field carries the room creator uid recorded when the message
                        // was converted.
                        event.index = currentAnimationInfo.roomCreatorUid;
                        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel send SpineGiftEvent to Play"});
                        EventBus.getDefault().post(event);
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String GiftZipPath) {
                        if (StringUtils.isEmpty((CharSequence) GiftZipPath)) {
                            return;
                        }
                        // The hint is the sender nick followed by hintText, or by the gift_send
                        // string plus the gift name when hintText is empty.
                        String senderName = StringUtils.isEmpty((CharSequence) currentAnimationInfo.hintText)
                                ? ResourceUtils.getContext().getString(R.string.gift_send) + currentAnimationInfo.giftName : currentAnimationInfo.hintText;
                        SpineSenderHint eventSender = new SpineSenderHint(currentAnimationInfo.senderNick + senderName, true, currentAnimationInfo.hintOption);
                        SpineHintModel hintModel = currentAnimationInfo.hintModel;
                        if (hintModel != null) {
                            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel hintModel != null"});
                            hintModel.senderUser = currentAnimationInfo.sender;
                            eventSender.withHintModel(hintModel);
                        }
                        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel send BigGiftSenderNameEvent to Play"});
                        EventBus.getDefault().post(eventSender);
                    }
                })
                .onErrorReturn(new Func1<Throwable, String>() {
                    // Any exception in map or in either doOnNext ends the turn and is turned into
                    // a null emission, so the stream does not terminate with an error.
                    @Override // 出现错误，直接进行截断处理
                    public String call(Throwable throwable) {
                        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"playWithModel onErrorReturn"});
                        onAnimationEnd();
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber(FullScreenGiftContainer2.class.getSimpleName() + "playSpineGift()"));
    }

    private BaseGiftExtraModel extractExtraModel(GiftResourceModel giftResourceModel) {
        BaseGiftExtraModel ret = null;
        // Returns null when extra is missing or the type matches no case; each case casts to the
        // subclass that its type() value implies.
        if ((giftResourceModel == null) || (giftResourceModel.extra == null)) {
            return ret;
        }

        switch (giftResourceModel.type()) {
            case GiftResourceModel.SPINE_GIFT_RESOURCE:
                SpineResourcesModel spineResourcesModel = (SpineResourcesModel) giftResourceModel;
                BaseGiftExtraModel spineExtraModel = spineResourcesModel.getExtraModel();
                if (spineExtraModel != null) {
                    ret = spineExtraModel;
                }
                break;
            case GiftResourceModel.SVGA_RESOURCE:
                SVGAResourceModel svgaResourceModel = (SVGAResourceModel) giftResourceModel;
                SpineResourceExtraModel svgaExtraModel = svgaResourceModel.getExtraModel();
                if (svgaExtraModel != null) {
                    ret = svgaExtraModel;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * 根据礼物类型，返回类型下的有效数据地址
     */
    private String resolveGiftPath(String filePath, int giftType) {
        // Type 1 looks for the first entry whose name ends in "bundle", type 6 for the first
        // ".svga" file, and any other type uses the folder itself; an empty string means nothing
        // matched.
        String ret = filePath;
        switch (giftType) {
            case 1:
                ret = findSpineBundlePath(filePath);
                break;
            case 6:
                ret = findSvgaFilePath(filePath);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Types 0 and 1 go through SpineResourceDownloader and type 6 through a new
     * SpineResourceDownloadManager; other types start no download.
     */
    private void downloadExtraResource(BaseGiftExtraModel extraModel) {//根据类型选择下载
        switch (extraModel.type) {
            case 0:
            case 1:
                SpineResourceDownloader.getInstance().download(extraModel, new DownloadCallback() {
                    @Override
                    public void onResult() {
                        // The gift is re-queued only while the same room creator is current. The
                        // order matters: it is added to pending, onAnimationEnd schedules the
                        // delayed drain, and movePendingRunnable then moves it into the queue
                        // before that drain runs. Its kept taskId passes the check, and the files
                        // now exist.
                        if (currentAnimationInfo != null) {
                            int currentCreatorId = ServiceCenter.get(RoomStatus.class).getCurrentCreatorId();
                            if (currentCreatorId == currentAnimationInfo.roomCreatorUid) {
                                pendingAnimationQueue.add(currentAnimationInfo);
                                onAnimationEnd();
                                mainHandler.post(movePendingRunnable);
                            } else {
                                onAnimationEnd();// 取消掉这个礼物
                                Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"addSpineLostGiftToQueue_downloadSpineZipResource_oResult curCreatorId =" + currentCreatorId + " != mCurrentAnimationInfo.roomCreatorUid" + currentAnimationInfo.roomCreatorUid});
                            }
                        } else {
                            onAnimationEnd();// 取消掉这个礼物
                            Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"addSpineLostGiftToQueue_downloadSpineZipResource_oResult mCurrentAnimationInfo = null"});
                        }
                    }
                });
                break;
            case 6:
                SpineResourceDownloadManager.newInstance().downloadWithCallback(extraModel, new DownloadCallback() {
                    @Override
                    public void onResult() {
                        // Unlike the spine branch, this one re-queues without checking the room
                        // creator or whether currentAnimationInfo is null.
                        pendingAnimationQueue.add(currentAnimationInfo);
                        onAnimationEnd();
                        Logger.infoRecord(true, "GiftMessage_FullScreenGiftContainerP", new Object[]{"addSpineLostGiftToQueue SVGA_RESOURCE add mCurrentAnimationInfo then post lostSpineAnimationAddQueue"});

                        mainHandler.post(movePendingRunnable);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Every spine end event is treated as the end of the current animation, whichever animation it
     * came from.
     */
    private void handleSpineFinished() {
        onAnimationEnd();
    }

    /**
     * Resolved once and cached; it is looked up again only while the stored path is empty.
     */
    private String getCacheFolderPath() {
        if (TextUtils.isEmpty(cacheFolderPath)) {
            cacheFolderPath = StoragePaths.getImageCachePath();
        }
        return cacheFolderPath;
    }

    /**
     * Returns true when the folder exists or mkdirs succeeds; the callers here ignore the result.
     */
    private boolean ensureCacheFolder() { // 缓存文件夹的检测，不存在则创建
        File imageFolder = new File(getCacheFolderPath());
        boolean isFolderExist = imageFolder.exists() && imageFolder.isDirectory();

        return isFolderExist ? true : imageFolder.mkdirs();
    }

    /**
     * Reads the flag outside the lock.
     */
    public boolean isPlaying() {
        return playingFlag[0];
    }

    public boolean isReadyForNext() {
        return readyForNext;
    }


    /**
     * The iterator of a ConcurrentLinkedQueue is weakly consistent, so removing during the
     * for-each does not throw. An empty queue resets the counter to 0, which brings it back in
     * line.
     */
    public void removeFullScreenMsgByUid(int uid) {
        if (fullScreenMsgQueue != null && !fullScreenMsgQueue.isEmpty()) {
            for (GiftMessage msg : fullScreenMsgQueue) {
                if (msg.sender != null && msg.sender.id == uid) {
                    fullScreenMsgQueue.remove(msg);
                    fullScreenMsgCount -= 1;
                }
            }
        } else {
            fullScreenMsgCount = 0;
        }
    }

    /**
     * Clears the playing state and both animation queues, and removes every pending handler
     * callback. The two message queues and their counts are kept, and onResume registers again
     * afterwards.
     */
    public void release() {
        playingFlag[0] = false;
        subscriptions.clear(); //清理订阅事件
        pendingAnimationQueue.clear();
        mainHandler.removeCallbacksAndMessages(null);
        animationQueue.clear();
        EventBus.getDefault().unregister(this);

    }

    /*--------------工具方法------------------*/

    private static String findSpineBundlePath(String filePath) {
        // Assumes the folder lists; the suffix is matched without a dot.
        String ret = "";
        File file = new File(filePath);
        File[] spienFiles = file.listFiles();
        for (File spienFile : spienFiles) {
            if (spienFile.getName().endsWith("bundle")) {
                ret = spienFile.getAbsolutePath();
                break;
            }
        }
        return ret;
    }

    private static String findSvgaFilePath(String path) {
        // A folder that cannot be listed, or that is empty, gives the empty string.
        String ret = "";
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return ret;
        }

        for (File svgaFile : files) {
            if (svgaFile.getName().endsWith(".svga")) {
                ret = svgaFile.getAbsolutePath();
                break;
            }
        }
        return ret;
    }

    @Override
    public void onStart() {

    }

    /**
     * Restores the registration that release, called from onPause, removes.
     */
    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) { // 避免重复注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        release();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        configCreatorId = 0;
    }
}
