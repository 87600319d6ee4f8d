/*
 * Serialises gift hint playback through one shared instance, so one face gift plays at a time.
 * Incoming GiftMessages are capped and buffered, turned into AnimationInfo when dispatched, and
 * either played at once or queued while busy. Playing loads the gift resource and finds its spine
 * zip on disk; if the zip is present, a FaceGiftModel goes to the HintModelListener. A missing zip
 * is downloaded while the gift is parked, and the gift is requeued four seconds later.
 * scheduleNext clears busy and plays the next queued item after intervalMs; the receiver of a
 * model needs to call it, since delivering a model leaves busy set.
 */
package com.cyvozo.gift.spine.face;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.fullscreen.AnimationInfo;
import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.spine.model.BaseGiftExtraModel;
import com.cyvozo.gift.spine.model.GiftExtraModel;
import com.cyvozo.gift.spine.model.SenseTimeResourceExtraModel;
import com.cyvozo.gift.spine.model.SenseTimeResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloadManager;
import com.cyvozo.gift.util.GiftMessage;
import com.cyvozo.gift.util.GiftUiUtil;
import com.cyvozo.gift.util.ZipUtil;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class GiftHintQueue {
    public static final String TAG = GiftHintQueue.class.getSimpleName();
    /**
     * True from loadAndPlay until scheduleNext or a reset; while it is set, showOrQueue queues
     * gifts instead of playing them.
     */
    private volatile boolean busy = false;

    // 当前礼物信息
    private AnimationInfo currentInfo = null;
    // 预加载礼物队列
    private ArrayList<AnimationInfo> pendingInfos = new ArrayList<>();

    /**
     * Main-looper handler for the delayed steps; clearAll removes everything posted on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static GiftHintQueue instance = null;

    private ConcurrentLinkedQueue<AnimationInfo> infoQueue = new ConcurrentLinkedQueue<>();
    /**
     * These three are written by the second map step and read in doOnNext for the same gift,
     * carrying the duration, the extra file URL and the spine resource id across the chain.
     */
    private int displayDuration = 10000;
    private String animationName = "";
    private int resourceId = 0;
    /**
     * Counts accepted messages separately from the queue; enqueue and dispatchNext adjust it, and
     * clearMessages sets it to zero.
     */
    private int queuedCount = 0;
    private final int maxQueueSize = 300;
    private ConcurrentLinkedQueue<GiftMessage> messageQueue = new ConcurrentLinkedQueue<>();
    public int intervalMs = 3000;

    public static GiftHintQueue getInstance() {
        // Lazy holder initialisation creates the instance on first access; the field only caches
        // it.
        if (instance == null) {
            instance = SingletonHolder.INSTANCE;
        }
        return instance;
    }

    private static class SingletonHolder {
        private static final GiftHintQueue
                INSTANCE = new GiftHintQueue();
    }

    public void enqueue(GiftMessage msg) {
        // The check is <=, so counts 0 through 300 each admit one more: 301 messages fit, and
        // later ones are dropped silently.
        if (queuedCount <= maxQueueSize) {
            messageQueue.offer(msg);
            queuedCount++;
        }
    }

    public void dispatchNext() {
        if (!GiftUiUtil.isQueueNotEmpty(messageQueue)) {
            return;
        }
        GiftMessage msg = messageQueue.poll();
        // Decremented only after the non-empty check, so an empty queue does not lower the
        // counter.
        queuedCount--;
        if (msg != null) {
            prepareAnimation(msg, msg.giftName, msg.resId);
        }
    }

    public void clearMessages() {
        if (messageQueue != null) {
            messageQueue.clear();
        }
        queuedCount = 0;
    }

    public boolean isMessageQueueEmpty() {
        return messageQueue == null || messageQueue.isEmpty();
    }

    private void prepareAnimation(GiftMessage msg, String giftName, int resId) {
        // Only gifts whose resource GiftResourceManager2 already knows are shown; other messages
        // are dropped.
        GiftResourceModel giftResourceModel = GiftResourceManager2.getInstance().getGiftResource(resId);

        if (giftResourceModel != null) {
            AnimationInfo animationInfo = new AnimationInfo();
            animationInfo.giftId = msg.giftId;
            // sender is read without a null check, while receiver is optional.
            animationInfo.senderPortrait = msg.sender.getPortrait();
            animationInfo.senderNick = msg.sender.nick;
            animationInfo.senderId = msg.sender.id;
            if (msg.receiver != null) {
                animationInfo.receiverPortrait = msg.receiver.getPortrait();
                animationInfo.receiverNick = msg.receiver.nick;
                animationInfo.receiverId = msg.receiver.id;
            }
            animationInfo.content = msg.content;
            animationInfo.count = msg.count;
            animationInfo.giftName = giftName;
            animationInfo.aid = giftResourceModel.aid;
            animationInfo.resId = resId;
            animationInfo.link = giftResourceModel.link;
            animationInfo.pic = giftResourceModel.pic;
            animationInfo.extra = giftResourceModel.extra;
            animationInfo.resourceId = giftResourceModel.id;
            animationInfo.timestamp = 0;
            animationInfo.showType = msg.showType;
            animationInfo.level = msg.level;
            animationInfo.source = msg.source;
            animationInfo.tag = msg.tag;

            // This goes through the shared instance, so it behaves the same as this.showOrQueue.
            getInstance().showOrQueue(animationInfo);
        }
    }

    public void showOrQueue(AnimationInfo animationInfo) {
        if (animationInfo == null) {
            return;
        }
        // When idle, the gift plays now; when busy, it waits for showNext, which takes one item
        // per scheduleNext.
        if (!busy) {
            currentInfo = animationInfo;
            loadAndPlay();
        } else {
            infoQueue.offer(animationInfo);
        }
    }


    private void loadAndPlay() {

        // busy is set before the async load, so gifts arriving in the meantime are queued.
        busy = true;

        if (currentInfo == null) {
            // With nothing to play, busy is released and the queue is tried again after the
            // interval.
            scheduleNext();

        } else {

            // Results are observed on the main thread, so the steps below and the handler's
            // runnables all touch this state from that thread.
            GiftResourceManager2.getInstance().
                    loadGiftResource(currentInfo.resourceId).
                    observeOn(AndroidSchedulers.mainThread()).
                    map(new Func1<GiftResourceModel, SenseTimeResourcesModel>() {
                        @Override
                        public SenseTimeResourcesModel call(GiftResourceModel giftResourcesModel) {

                            // Only types 4 and 5 are spine resources. Any other type maps to null,
                            // the next step returns a null path, and doOnNext moves on to the next
                            // gift.
                            if (giftResourcesModel.type() == 4 ||
                                    giftResourcesModel.type() == 5) {
                                return (SenseTimeResourcesModel) giftResourcesModel;
                            }
                            return null;

                        }
                    }).
                    map(new Func1<SenseTimeResourcesModel, String>() {
                        @Override
                        public String call(SenseTimeResourcesModel spineResourcesModel) {
                            String filePath = null;
                            if (spineResourcesModel != null
                                    && spineResourcesModel.extra != null) {

                                // When the extra duration is 0, displayDuration and animationName
                                // fall back to their initial values (10000 and empty).
                                resourceId = spineResourcesModel.id;
                                SenseTimeResourceExtraModel extraModel = spineResourcesModel.getExtraModel();
                                if (extraModel != null && extraModel.animationTime != 0) {
                                    displayDuration = extraModel.animationTime;
                                    animationName = extraModel.gesturePromptUrl;
                                } else {
                                    displayDuration = 10000;
                                    animationName = "";
                                }

                                // The zip's local name is the MD5 of its download URL, inside the
                                // directory for this gift type, so the same URL always maps to the
                                // same file.
                                String fileName = Md5Utils.md5OfString(extraModel.zipUrl);
                                filePath = SpineResourceDownloadManager.getGiftDirectory(spineResourcesModel.type())
                                        + File.separator + fileName + ".zip";
                                boolean isSpineExist = ZipUtil.isFileExists(filePath);
                                if (!isSpineExist) {
                                    // The path is still returned for a missing zip, so doOnNext
                                    // finds no file, and the gift is parked by downloadSpine
                                    // instead.
                                    downloadSpine(extraModel, spineResourcesModel.type());
                                }
                            }
                            return filePath;
                        }
                    }).doOnNext(new Action1<String>() {
                @Override
                public void call(String spineFilePath) {
                    boolean isSpineExist = ZipUtil.isFileExists(spineFilePath);
                    // A model is delivered only when the zip exists and a listener is set; busy
                    // then stays true until scheduleNext is called from outside.
                    if (isSpineExist && currentInfo != null && listener != null) {
                        String centenContent;
                        // The gift name is preferred as the text; content is the fallback when the
                        // name is empty.
                        if (!TextUtil.isEmpty(currentInfo.giftName)) {
                            centenContent = currentInfo.giftName;
                        } else {
                            centenContent = currentInfo.content;
                        }
                        FaceGiftModel faceGiftModel =
                                new FaceGiftModel(
                                        spineFilePath, currentInfo.senderPortrait, currentInfo.pic,
                                        currentInfo.senderNick,
                                        centenContent, displayDuration,
                                        currentInfo.showType == 1, currentInfo.level);
                        // setResourceId gets the gift resource id from AnimationInfo, while
                        // setResId gets the spine resource id kept by the map step.
                        faceGiftModel.setResourceId(currentInfo.resourceId)
                                .setFileUrl(animationName);
                        faceGiftModel.setTag(currentInfo.tag)
                                .setResId(resourceId)
                                .setReceiverId(currentInfo.receiverId)
                                .setSenderId(currentInfo.senderId);
                        listener.onModel(faceGiftModel);
                    } else if (busy) {
                        // When downloadSpine has already called scheduleNext, busy is false, so no
                        // second schedule is posted.
                        scheduleNext();
                    }
                }
            }).onErrorReturn(new Func1<Throwable, String>() {
                @Override
                public String call(Throwable throwable) {
                    // An error anywhere in the chain still releases the queue, and the null return
                    // ends the stream without a failure.
                    scheduleNext();
                    return null;
                }
            }).subscribe(new DefaultSubscriber(TAG + "onAnimationStatrt()"));

        }
    }

    private void downloadSpine(BaseGiftExtraModel extraModel, int giftType) {
        GiftExtraModel downloadModel = new GiftExtraModel();
        downloadModel.type = extraModel.type;
        downloadModel.zipUrl = extraModel.zipUrl;
        downloadModel.url = extraModel.zipUrl;
        downloadModel.md5 = extraModel.md5;
        downloadModel.giftType = giftType;
        // The download runs with a null callback; the four-second flush below is what brings the
        // gift back.
        SpineResourceDownloadManager.newInstance().download(downloadModel, null);
        // The gift is parked and the queue released, so other gifts can play while the zip
        // downloads.
        pendingInfos.add(currentInfo);
        scheduleNext();
        handler.postDelayed(flushPending, 4 * 1000);
    }

    private Runnable flushPending = new Runnable() {
        @Override
        public void run() {
            // Parked gifts go to the back of infoQueue, and playback restarts at once only if
            // idle. If the zip is still missing, the gift is downloaded and parked again.
            if (pendingInfos == null || pendingInfos.size() == 0) return;
            for (AnimationInfo info : pendingInfos) {
                if (info != null) infoQueue.offer(info);
            }
            pendingInfos.clear();
            if (!busy) {
                showNext.run();
            }
        }
    };


    public void scheduleNext() {
        // busy is cleared at once and the next item comes after intervalMs (3000ms); a gift
        // arriving through showOrQueue meanwhile plays immediately.
        busy = false;
        handler.postDelayed(showNext, intervalMs);
    }

    Runnable showNext = new Runnable() {
        @Override
        public void run() {
            // Takes at most one item; later items wait for the next scheduleNext or flush.
            AnimationInfo animationItem = infoQueue.poll();

            if (animationItem != null) {
                showOrQueue(animationItem);
            }
        }
    };

    HintModelListener listener;

    public GiftHintQueue setListener(HintModelListener listener) {
        this.listener = listener;
        // Attaching a listener discards queued, parked and scheduled gifts; buffered messages in
        // messageQueue are kept.
        busy = false;
        clearAll();
        return this;
    }

    public GiftHintQueue removeListener() {
        listener = null;
        busy = false;
        clearAll();
        return this;
    }

    public GiftHintQueue reset() {
        busy = false;
        clearAll();
        return this;
    }

    private void clearAll() {
        infoQueue.clear();
        pendingInfos.clear();
        // Removing all callbacks cancels any pending showNext and flushPending runs, so parked
        // gifts are not requeued.
        handler.removeCallbacksAndMessages(null);
        busy = false;
    }

}
