/*
 * Queues incoming gift messages and feeds them to continuous-gift views held by a
 * ContinueGiftViewContainer. The constructor's tag fixes the queue layout: a map of per-user
 * queues (MULTI_LOOP_TAG), one queue (SINGLE_LOOP_TAG), or two channels, normal and high, each
 * with a main and a temp queue (DEFAULT_CHANNEL_TAG). addMessage routes a message into those
 * queues, and messages leave only through flush. Each message taken out has its gift resource
 * fetched asynchronously, and the result reaches showGift on the Android main thread. When the
 * creator is the logged-in user, a timer reports the backlog every 20 seconds until resume or
 * release resets everything.
 */
package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TimerTask2;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftQueueBlock;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.ErrorSubscriber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.android.schedulers.AndroidSchedulers;

public class ContinueGiftPresenter implements ContinueGiftCallback {
    /**
     * The tag values are compared with equals; they decide which queues initQueues creates and
     * which branch dispatchMessage, drainQueues and getGiftView take. These three fields are not
     * final, but the final aliases below copy their values once, when the class initializes.
     */
    public static String SINGLE_LOOP_TAG = "GIFT_LOOP_SINGLE";
    public static String MULTI_LOOP_TAG = "GIFT_LOOP_MULTI";
    public static String DEFAULT_CHANNEL_TAG = "GIFT_DEFAULT_CHANNEL";
    /** The room's names for the three tags above. */
    public static final String multiLoopTag = MULTI_LOOP_TAG;
    public static final String singleLoopTag = SINGLE_LOOP_TAG;
    public static final String defaultChannelTag = DEFAULT_CHANNEL_TAG;
    /**
     * These two tags are never a presenter tag. drainQueues passes them to pollAndShow so that
     * getGiftView picks the normal or the high view inside the default-channel layout.
     */
    private static String NORMAL_CHANNEL_TAG = "GIFT_NORMAL_CHANNEL";
    private static String HIGH_CHANNEL_TAG = "GIFT_HIGH_CHANNEL";
    private String tag;
    /**
     * The container is held weakly, so this presenter does not keep it alive. Once it is
     * collected, getGiftView returns null and draining or showing does nothing.
     */
    private WeakReference<ContinueGiftViewContainer> viewContainer;

    private ConcurrentLinkedQueue<GiftMessage> singleQueue;
    /**
     * A raw map from an Integer user id to that user's queue. It exists only for MULTI_LOOP_TAG;
     * otherwise it stays null and the sender-queue methods do nothing.
     */
    private HashMap senderQueues = null;

    /**
     * In the default layout, main queues take routed messages. Temp queues take only messages that
     * balanceQueues moves there, and they are drained ahead of their main queue.
     */
    private ConcurrentLinkedQueue<GiftMessage> highQueue;
    private ConcurrentLinkedQueue<GiftMessage> highTempQueue;
    private ConcurrentLinkedQueue<GiftMessage> giftQueue;
    private ConcurrentLinkedQueue<GiftMessage> giftTempQueue;

    private RepeatingTimer timer;
    private UserModel creator;
    private String liveId;

    public ContinueGiftPresenter(String tag, ContinueGiftViewContainer continueGiftViewContainer, UserModel mCreator, String liveId) {
        this.tag = tag;
        this.creator = mCreator;
        this.liveId = liveId;
        // Queues and tracking are set up once, here. Tracking is never restarted after reset.
        viewContainer = new WeakReference(continueGiftViewContainer);
        initQueues(tag);
        startTracking();
    }


    /**
     * Does nothing: queued messages, views and the tracking timer are left as they are.
     */
    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    /**
     * Resuming discards every queued message and resets the view. The tracking timer cancelled by
     * reset is not started again.
     */
    @Override
    public void resume() {
        reset();
    }

    @Override
    public void release() {
        reset();
    }

    /**
     * Queues are created only for the branch matching the tag, and the other queue fields stay
     * null. A null or unknown tag creates none, and later messages are then ignored by
     * dispatchMessage.
     */
    private void initQueues(String tag) {
        if (tag != null) {
            if (tag.equals(MULTI_LOOP_TAG)) {
                senderQueues = new HashMap<Integer, ConcurrentLinkedQueue<com.cyvozo.gift.util.GiftMessage>>();
            } else if (tag.equals(SINGLE_LOOP_TAG)) {
                singleQueue = new ConcurrentLinkedQueue<GiftMessage>();
            } else if (tag.equals(DEFAULT_CHANNEL_TAG)) {
                highQueue = new ConcurrentLinkedQueue<GiftMessage>();
                highTempQueue = new ConcurrentLinkedQueue<GiftMessage>();

                giftQueue = new ConcurrentLinkedQueue<GiftMessage>();
                giftTempQueue = new ConcurrentLinkedQueue<GiftMessage>();
            }
        }
    }

    public void addMessage(GiftMessage msg) {
        dispatchMessage(msg, tag);
    }

    /**
     * The tag argument chooses the drain branch, independently of the presenter's own tag. Any tag
     * other than the two loop tags takes the default-channel path, which expects the four default
     * queues that initQueues creates only for DEFAULT_CHANNEL_TAG.
     */
    public void flush(String tag) {
        drainQueues(tag);
    }

    /**
     * The timer is stopped before the queues are cleared, so no report is built from half-cleared
     * queues. The view is looked up with the presenter's tag; for DEFAULT_CHANNEL_TAG that falls
     * through to the normal-channel view, so the high view is not reset here.
     */
    private void reset() {
        stopTracking();
        clearQueues();

        ContinueGiftDisplay giftView = getGiftView(tag);
        if (giftView != null) {
            giftView.clearQueue();
            giftView.reset();
        }
    }

    // Returns true when no message is waiting in the queues of this tag.
    public boolean hasPendingGifts() {
        // In the default layout only highQueue and giftQueue are checked, so messages waiting only
        // in a temp queue count as no gift.
        boolean isHaveNoGift = true;
        if (tag.equals(MULTI_LOOP_TAG)) {
            if (senderQueues != null) {
                Iterator iter = senderQueues.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ConcurrentLinkedQueue<GiftMessage> giftMsgQueue = (ConcurrentLinkedQueue<GiftMessage>) entry.getValue();
                    if (giftMsgQueue != null && !giftMsgQueue.isEmpty()) {
                        isHaveNoGift = false;
                        break;
                    }
                }
            }
        } else if (tag.equals(SINGLE_LOOP_TAG) && singleQueue != null && !singleQueue.isEmpty()) {
            isHaveNoGift = false;
        } else if (tag.equals(DEFAULT_CHANNEL_TAG)) {
            if (highQueue != null && !highQueue.isEmpty()) {
                isHaveNoGift = false;
            } else if (giftQueue != null && !giftQueue.isEmpty()) {
                isHaveNoGift = false;
            }
        }
        return isHaveNoGift;
    }

    /**
     * Only the default layout's two main queues are searched; temp queues and sender queues keep
     * that user's messages. Removing while iterating is allowed because ConcurrentLinkedQueue
     * iterators are weakly consistent.
     */
    public void removeSenderMessages(int uid) {
        if (giftQueue != null && !giftQueue.isEmpty()) {
            for (GiftMessage msg : giftQueue) {
                if (msg.fromUser != null && msg.fromUser.id == uid) {
                    giftQueue.remove(msg);
                }
            }
        }

        if (highQueue != null && !highQueue.isEmpty()) {
            for (GiftMessage msg : highQueue) {
                if (msg.fromUser != null && msg.fromUser.id == uid) {
                    highQueue.remove(msg);
                }
            }
        }
    }

    /**
     * put replaces any queue already stored for the uid, so the messages in it are discarded.
     */
    public void addSenderQueue(int uid) {
        if (senderQueues != null) {
            ConcurrentLinkedQueue<GiftMessage> giftQueue = new ConcurrentLinkedQueue<GiftMessage>();
            senderQueues.put(uid, giftQueue);
        }
    }

    /**
     * The queue is emptied before it is unmapped. A uid with no queue is harmless, because
     * clearQueue accepts null.
     */
    public void removeSenderQueue(int uid) {
        if (senderQueues != null) {
            ConcurrentLinkedQueue<GiftMessage> giftQueue = (ConcurrentLinkedQueue<GiftMessage>) senderQueues.get(uid);
            clearQueue(giftQueue);
            senderQueues.remove(uid);
        }
    }

    private void clearQueues() {
        clearQueue(giftTempQueue);
        clearQueue(giftQueue);

        clearQueue(singleQueue);

        clearQueue(highQueue);
        clearQueue(highTempQueue);

        if (senderQueues != null) {
            Iterator iter = senderQueues.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ConcurrentLinkedQueue<GiftMessage> giftQueue = (ConcurrentLinkedQueue<GiftMessage>) entry.getValue();
                clearQueue(giftQueue);
            }
        }
    }

    private void clearQueue(ConcurrentLinkedQueue<GiftMessage> giftQueue) {
        if (giftQueue != null) {
            giftQueue.clear();
        }
    }

    /**
     * In the multi layout a message goes to the queue keyed by its receiver's id (toUser).
     * Messages with no receiver, or whose receiver has no queue, are dropped. In the default
     * layout any positive channel goes to the high queue; zero or negative goes to the normal
     * queue.
     */
    private void dispatchMessage(GiftMessage msg, String tag) {
        if (tag != null) {
            if (tag.equals(MULTI_LOOP_TAG)) {
                UserModel userModel = msg.toUser;
                if (userModel != null) {
                    ConcurrentLinkedQueue<GiftMessage> giftMsgQueue = (ConcurrentLinkedQueue<GiftMessage>) senderQueues.get(userModel.id);
                    if (giftMsgQueue != null) {
                        offerMessage(giftMsgQueue, msg);
                    }
                }
            } else if (tag.equals(SINGLE_LOOP_TAG)) {
                offerMessage(singleQueue, msg);
            } else if (tag.equals(DEFAULT_CHANNEL_TAG)) {
                if (msg.channel > 0) {
                    offerMessage(highQueue, msg);
                } else {
                    offerMessage(giftQueue, msg);
                }
            }
        }
    }

    private void offerMessage(ConcurrentLinkedQueue<GiftMessage> giftMsgQueue, GiftMessage msg) {
        // A message is accepted while the size is at most 300, so a queue can reach 301. For
        // example, at size 300 the offer succeeds and the size becomes 301, and the next message
        // is dropped. size() walks the whole queue here.
        if (giftMsgQueue.size() <= 300) {
            giftMsgQueue.offer(msg);
        }
    }

    private void drainQueues(String tag) {
        // In the multi layout every user's queue gets one chance to show a message on the same
        // multi-live view per drain.
        if (tag.equals(MULTI_LOOP_TAG)) {
            if (senderQueues != null) {
                Iterator iter = senderQueues.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ConcurrentLinkedQueue<GiftMessage> giftMsgQueue = (ConcurrentLinkedQueue<GiftMessage>) entry.getValue();
                    pollAndShow(giftMsgQueue, MULTI_LOOP_TAG);
                }
            }
        } else if (tag.equals(SINGLE_LOOP_TAG)) {
            pollAndShow(singleQueue, SINGLE_LOOP_TAG);
        } else {
            // The high channel polls first, taking its temp queue before its main queue.
            if (!highTempQueue.isEmpty()) {
                pollAndShow(highTempQueue, HIGH_CHANNEL_TAG);
            } else if (!highQueue.isEmpty()) {
                pollAndShow(highQueue, HIGH_CHANNEL_TAG);
            }
            if (viewContainer != null && viewContainer.get() != null) {
                ContinueGiftDisplay highGiftView = viewContainer.get().getHighGiftChannel();
                ContinueGiftDisplay giftView = viewContainer.get().getGiftChannel();
                // The high channel is treated as idle and the normal channel as busy, so the high
                // view can take a waiting normal-channel sender before the normal view polls.
                // After the poll, the roles swap on the next call.
                balanceQueues(highQueue, highTempQueue, highGiftView, giftQueue, giftTempQueue, giftView);
                if (!giftTempQueue.isEmpty()) {
                    pollAndShow(giftTempQueue, NORMAL_CHANNEL_TAG);
                } else {
                    pollAndShow(giftQueue, NORMAL_CHANNEL_TAG);
                }
                balanceQueues(giftQueue, giftTempQueue, giftView, highQueue, highTempQueue, highGiftView);

                IKLog.info("GiftMessage_ContinueGiftPresenter", "giftMsgQueue:" + giftQueue.size() + ";" +
                        "giftMsgTempQueue:" + giftTempQueue.size() +
                        ";highGiftMsgQueue:" + highQueue.size() +
                        ";highGiftMsgTempQueue:" + highTempQueue.size());
            }
        }
    }

    /**
     * Any tag not matched here, DEFAULT_CHANNEL_TAG included, falls back to the normal gift
     * channel.
     */
    private ContinueGiftDisplay getGiftView(String tag) {
        if (viewContainer != null && viewContainer.get() != null) {
            if (tag.equals(MULTI_LOOP_TAG)) {
                return viewContainer.get().getMultiLiveGiftView();
            } else if (tag.equals(SINGLE_LOOP_TAG)) {
                return viewContainer.get().getSingleGiftChannel();
            } else if (tag.equals(NORMAL_CHANNEL_TAG)) {
                return viewContainer.get().getGiftChannel();
            } else if (tag.equals(HIGH_CHANNEL_TAG)) {
                return viewContainer.get().getHighGiftChannel();
            }
            return viewContainer.get().getGiftChannel();
        }
        return null;
    }


    private void pollAndShow(final ConcurrentLinkedQueue<GiftMessage> msgQueue, final String tag) {
        if (msgQueue != null && !msgQueue.isEmpty() && msgQueue.peek() != null) {
            IKLog.info("GiftMessage_ContinueGiftPresenter", "pollMessage  tag = " + tag);
            ContinueGiftDisplay giftView = getGiftView(tag);
            if (giftView == null)
                return;
            // While the view is showing, only a message whose sender and receiver match the
            // current display may be taken. Any other message stays at the head, which blocks its
            // whole queue until the view stops showing.
            if (giftView.isShowing()) {

                boolean only = giftView.isSameSenderReceiver(msgQueue.peek().fromUser, msgQueue.peek().toUser);
                if (!only) {
                    return;
                }
            }
            // The message leaves the queue before its resource is fetched, so a fetch that ends in
            // onFailure drops it.
            final GiftMessage msg = msgQueue.poll();
            if (msg != null) {

                IKLog.info("GiftMessage_ContinueGiftPresenter", "pollMessage  tag = " + tag + " 1");
                // onNext runs on the Android main thread because of observeOn, so showGift touches
                // the view on that thread. The resource arrives as Object and is cast to
                // GiftResourceModel.
                GiftResourceManager.getInstance().fetchResource(msg.resId).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        GiftResourceModel giftResourceModel = (GiftResourceModel) o;
                        GiftModel giftModel = new GiftModel();
                        giftModel.id = msg.giftId;
                        giftModel.name = msg.giftName;
                        giftModel.bundle = msg.bundle;
                        giftModel.channel = msg.channel;
                        giftModel.bundle_effect_id = msg.bundleEffectId;
                        giftModel.ec = msg.ec;
                        IKLog.info("GiftMessage_ContinueGiftPresenter", "pollMessage  showGift:giftName = " + giftModel.name);
                        showGift(giftModel, giftResourceModel, msg.fromUser, msg.toUser, msg.seq, tag);
                    }

                    @Override
                    protected void onFailure() {
                    }
                });
            }
        }
    }

    public void showGift(GiftModel giftModel, GiftResourceModel resModel, UserModel fromUser, UserModel toUser, int seq, String tag) {
        if (giftModel == null || fromUser == null) {
            return;
        }

        ContinueGiftDisplay giftView = getGiftView(tag);
        if (giftView == null)
            return;

        // A matching sender and receiver extends the running combo on the current view. A seq of 0
        // is raised to 1, so the count shown starts at one.
        if (giftView.isSameSenderReceiver(fromUser, toUser)) {

            if (seq == 0) {
                seq++;
            }

            IKLog.info("GiftMessage_ContinueGiftPresenter", "petergift onceMore = " + giftModel.name + " ec" + giftModel.ec + " fromUser:" + fromUser.nick + " toUser:" + (toUser == null ? "null" : toUser.nick));
            giftView.enqueueGift(giftModel, resModel, seq);

        } else {

            // Without a resource model, aid defaults to 8, which goes through showGift once. Any
            // aid other than 8, 5, 201 or 255 matches no case and shows nothing.
            int aid = 8;
            if (resModel != null) {
                aid = resModel.aid;
            }
            switch (aid) {

                case 8:
                    IKLog.info("GiftMessage_ContinueGiftPresenter", "showGift AID_COMMON giftView showForOnce");
                    giftView.showGift(giftModel, resModel, fromUser, toUser);
                    break;

                case 5:

                case 201:

                    // For example, seq 0 becomes 1 and seq 4 stays 4 before showFirstGift starts
                    // the combo.
                    if (seq == 0) {
                        seq++;
                    }
                    IKLog.info("GiftMessage_ContinueGiftPresenter", "petergift start = " + giftModel.name + " ec" + giftModel.ec + " fromUser:" + fromUser.nick + " toUser:" + (toUser == null ? "null" : toUser.nick));
                    giftView.showFirstGift(giftModel, resModel, fromUser, toUser, seq);

                    break;

                case 255:
                    IKLog.info("GiftMessage_ContinueGiftPresenter", "showGift AID_PUBLIC_CHAT Do Not Need Show");
                    break;
            }

        }
    }

    // When the idle channel has nothing queued, moves the next message of the busy channel
    // into the temp queue of whichever channel should show that sender.
    private synchronized void balanceQueues(ConcurrentLinkedQueue<GiftMessage> idleGiftQueue, ConcurrentLinkedQueue<GiftMessage> idleGiftTempQueue, ContinueGiftDisplay idleGift,
                         ConcurrentLinkedQueue<GiftMessage> busyGiftQueue, ConcurrentLinkedQueue<GiftMessage> busyGiftTempQueue, ContinueGiftDisplay busyGift) {


        // Balancing runs only when the idle channel has nothing in either queue and the busy view
        // is showing. synchronized serializes the two calls per drain on this presenter, but the
        // queues are still touched elsewhere without the lock.
        if (idleGiftQueue != null && idleGiftTempQueue != null && idleGiftTempQueue.isEmpty() && idleGiftQueue.isEmpty() && !busyGiftQueue.isEmpty() && busyGift != null && busyGift.isShowing()) {
            GiftMessage msg = busyGiftQueue.poll();
            if (msg != null) {

                // If the busy view is already showing this sender, the message stays with that
                // channel through its temp queue, so the combo continues there.
                if (busyGift.isSender(msg.fromUser)) {
                    if (busyGiftTempQueue != null) {
                        busyGift.setCurrentSenderId(msg.fromUser.id);
                        busyGiftTempQueue.offer(msg);
                    }
                } else {

                    idleGift.setCurrentSenderId(msg.fromUser.id);

                    // When the busy queue is now empty, there is no following message to weigh, so
                    // the message goes straight to the idle channel.
                    if (!busyGiftQueue.isEmpty()) {
                        GiftMessage msg_head = busyGiftQueue.peek();
                        if (msg_head == null) {
                            idleGiftTempQueue.offer(msg);
                            idleGift.setCurrentSenderId(msg.fromUser.id);
                        } else {
                            if (msg.fromUser != null) {
                                // For example, with busy queue A1, A2 while the busy view shows B,
                                // A1 is polled and isSender fails. A2 has the same sender, so A1
                                // goes to the busy temp queue and the busy sender becomes A. Had
                                // the next message been C1 with an empty busy temp queue, A1 would
                                // have moved to the idle temp queue.
                                if (msg_head.fromUser == null || msg.fromUser.id != msg_head.fromUser.id) {
                                    if (!busyGiftTempQueue.isEmpty()) {
                                        GiftMessage temp_Msg = busyGiftTempQueue.peek();
                                        // If the busy temp queue already holds this sender's
                                        // messages, the new one joins them to keep that sender's
                                        // gifts on one channel.
                                        if (temp_Msg != null && temp_Msg.fromUser != null && temp_Msg.fromUser.id == msg.fromUser.id) {
                                            busyGiftTempQueue.offer(msg);
                                            busyGift.setCurrentSenderId(msg.fromUser.id);
                                        } else {
                                            idleGiftTempQueue.offer(msg);
                                            idleGift.setCurrentSenderId(msg.fromUser.id);
                                        }
                                    } else {
                                        idleGiftTempQueue.offer(msg);
                                        idleGift.setCurrentSenderId(msg.fromUser.id);
                                    }
                                } else {
                                    busyGiftTempQueue.offer(msg);
                                    busyGift.setCurrentSenderId(msg.fromUser.id);
                                }
                            }
                        }
                    } else {
                        idleGiftTempQueue.offer(msg);
                        idleGift.setCurrentSenderId(msg.fromUser.id);
                    }
                }
            }
        }
    }


    /**
     * Only the room creator's own client tracks. The null check keeps a second call from starting
     * a second timer.
     */
    private void startTracking() {
        if (isCurrentUser() && timer == null) {
            timer = new RepeatingTimer();
            // The first report comes 20 seconds after construction, then one every 20 seconds.
            timer.schedule(new GiftQueueTrackTask(), 20000L, 20000L);
        }
    }

    private class GiftQueueTrackTask extends TimerTask2 {
        @Override
        public void run() {
            // giftQueue and highQueue exist only in the default layout, so presenters with the
            // loop tags never report. Temp queues are left out of the count.
            if (giftQueue != null && highQueue != null && liveId != null && !liveId.isEmpty() && creator != null) {
                int sizeA = giftQueue.size();
                int sizeB = highQueue.size();
                int count = sizeA + sizeB;
                // For example, 3 normal and 2 high messages report a count of "5". Empty queues
                // send nothing.
                if (count > 0) {
                    TrackGiftQueueBlock track = new TrackGiftQueueBlock();
                    track.live_id = liveId;
                    track.live_uid = "" + creator.id;
                    track.count = "" + count;
                    Trackers.getTracker().trackEvent(track);
                }
            }
        }
    }

    private boolean isCurrentUser() {
        return creator != null && creator.id == UserManager.getInstance().getUid();
    }

    /**
     * Nulling the field lets startTracking's null check pass again, though only the constructor
     * calls it.
     */
    private void stopTracking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String getTag() {
        return tag;
    }

}
