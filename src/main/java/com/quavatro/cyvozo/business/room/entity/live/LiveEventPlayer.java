/*
 * Replays a recorded log of room events against a playback clock. A background worker thread
 * downloads the text log over HTTP in blocks; the main thread turns each line into a typed
 * LiveEvent and hands it to the listener when the clock reaches its timestamp. Control alternates
 * between the two handlers: the worker connects and reads a block, the main thread parses one
 * event and schedules it, and each delivery triggers parsing of the next. Using up a block asks
 * the worker for another. The raw-event list and its index are shared by both threads and are
 * swapped or moved under the instance lock; nothing is read until start.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.plugin.model.Resource;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LiveEventPlayer {
    /**
     * Codes 0x1 to 0x4 are handled by the worker's MyHandler and codes 0x64 to 0x66 by the
     * main-thread handler, so each thread owns its own set.
     */
    private static final int MSG_CONNECT_TO_SERVER = 0x1;
    private static final int MSG_CLOSE_CONNECTION = 0x2;
    private static final int MSG_READ_ONE_BLOCK = 0x3;
    private static final int MSG_PRE_QUIT_WORKER = 0x4;


    private static final int MSG_SEND_LIVE_EVENT = 0x64;
    private static final int MSG_PARSE_RAW_EVENTS = 0x65;
    private static final int MSG_POST_QUIT_WORKER = 0x66;
    private static final int SECOND_TO_MS = 1000;
    /**
     * Character budget per block: 50 * 1024 = 51200. A block stops at the first line that pushes
     * the running total past it, so one block may run slightly over.
     */
    private static final int MAX_BLOCK_SIZE = 50 * 1024;

    public enum EventType {
        PubChat, FirstPraise, Praise, SendGift, SysMsg,
    }

    //直播间实时处理 事件：公屏消息 点赞 送礼物
    public interface ReferenceClock {
        /**
         * Must be in the same unit as event pts after the start offset is subtracted;
         * parseRawEvents treats both as seconds when it multiplies their difference by 1000.
         */
        int getCurTime();
    }

    public interface LiveEventListener {
        void onEvent(LiveEvent event);
    }

    /**
     * Base of every delivered event; each subclass fixes eventType in its constructor so a
     * listener can switch on it before casting.
     */
    public class LiveEvent {
        EventType eventType;
    }

    private String mBuzUrl;
    private Handler mWorkerHandler;
    private Handler mMainHandler;
    private HttpURLConnection mConnection;
    private BufferedReader mBufferedReader;
    /**
     * Current block of raw events; each readOneBlock replaces it whole and never appends to it.
     */
    private List<RawEvent> mRawEventList = new ArrayList<>();
    /**
     * Position of the next raw event to parse. It moves past each event as soon as that event is
     * scheduled, and readOneBlock and seekTo reset it.
     */
    private int mRawEventIndex;
    /**
     * True while one event delivery is queued on the main handler; parseRawEvents returns at once
     * while it is set, so at most one event is in flight.
     */
    private boolean mReqParsePending = false;
    private LiveEventListener mEventListener;
    private ReferenceClock mClock;
    /**
     * Set by stop so started() turns false at once, while the worker thread is still alive;
     * cleared when the main thread finally quits that thread.
     */
    private boolean mQuitWorkerPending = false;
    private boolean mPaused = false;
    private HandlerThread mHandlerThread;
    /**
     * Value from the log's start-time line; it is subtracted from every later pts so times count
     * from the start of the recording.
     */
    private int mStartPts;
    /**
     * Content length of the response; a non-positive value ends playback before any read.
     */
    private int mFileSize;

    /**
     * One timestamped log line, kept as unparsed JSON until the main thread reaches it.
     */
    private class RawEvent {
        /**
         * 时间戳
         */
        int pts;
        /**
         * json内容
         */
        String eventDesc;
        /**
         * 同一时间连续重复的数量
         */
        int repeatCount;
    }

    /**
     * Builds only the main-thread handler; the worker thread and the network connection wait for
     * start.
     */
    public LiveEventPlayer(String buzUrl, int durationSecs, LiveEventListener listener, ReferenceClock clock) {
        mBuzUrl = buzUrl;
        mEventListener = listener;
        mClock = clock;

        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_LIVE_EVENT:
                        // An event whose delay ends after stop or pause is dropped, not delivered.
                        if (running()) {
                            mEventListener.onEvent((LiveEvent) msg.obj);
                        }
                        // Must be cleared before falling through; otherwise parseRawEvents returns
                        // at once and no further event is ever scheduled.
                        mReqParsePending = false;
                        // 事件发出后继续解析下一个事件
                    case MSG_PARSE_RAW_EVENTS:
                        if (running()) {
                            try {
                                parseRawEvents();
                            } catch (AssertionError error) {
                                ThrowableExtension.printStackTrace(error);
                            }
                        }
                        break;
                    case MSG_POST_QUIT_WORKER:
                        // Second half of stop: runs on the main thread after the worker has closed
                        // the connection and emptied its queue, then quits the looper and clears
                        // the handler.
                        mHandlerThread.quit();
                        mHandlerThread = null;
                        mWorkerHandler = null;
                        mQuitWorkerPending = false;
                        break;
                }
            }
        };

    }

    public void start() {
        // Each start creates a fresh background-priority thread. The connect message is the first
        // work queued on it, so all network I/O stays off the main thread.
        mHandlerThread = new HandlerThread("LiveEventPlayer worker thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mWorkerHandler = new MyHandler(mHandlerThread.getLooper());
        // arg1 stays 0, so connectToServer receives progress 0.
        mWorkerHandler.sendEmptyMessage(MSG_CONNECT_TO_SERVER);
    }

    /**
     * Drops any scheduled delivery, then moves the index to the first raw event whose pts is at
     * least progress, unpauses and restarts parsing. Only the loaded block is searched. If every
     * pts is below progress, the index stays put and nothing is posted. Example: pts 3, 8, 12 and
     * progress 7 give index 1. The lock keeps this from interleaving with the list swap in
     * readOneBlock.
     */
    public synchronized void seekTo(int progress) {
        mMainHandler.removeCallbacksAndMessages(null);
        mReqParsePending = false;
        int rawEventCount = mRawEventList.size();
        for (int i = 0; i < rawEventCount; i++) {
            if (progress <= mRawEventList.get(i).pts) {
                mRawEventIndex = i;
                mPaused = false;
                mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
                break;
            }
        }
    }

    public void pause() {
        // Clearing every main-handler message also discards a scheduled delivery; parsing later
        // restarts from the current index.
        mMainHandler.removeCallbacksAndMessages(null);
        mReqParsePending = false;
        mPaused = true;
    }

    public void resume() {
        // The main handler still checks running() when it handles this, so it has no effect before
        // start or after stop.
        mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
        mPaused = false;
    }

    /**
     * First half of a two-step shutdown. Queued main-thread work is dropped, and started() turns
     * false at once through mQuitWorkerPending. The worker is then asked to close the connection
     * before the main thread quits it. When not started, this does nothing.
     */
    public void stop() {
        if (started()) {
            mMainHandler.removeCallbacksAndMessages(null);
            mReqParsePending = false;

            mQuitWorkerPending = true;
            mWorkerHandler.sendEmptyMessage(MSG_PRE_QUIT_WORKER);
            mPaused = false;
        }
    }

    public boolean started() {
        // False both before start and from the moment stop is called, even though the worker
        // thread lives a little longer.
        return mWorkerHandler != null && !mQuitWorkerPending;
    }

    public boolean paused() {
        return mPaused;
    }

    public boolean running() {
        return started() && !paused();
    }

    /**
     * Runs on the worker thread. On HTTP 200 with a positive content length it keeps the
     * connection and queues the first block read. Any other status, a missing length or an
     * exception leaves nothing queued, so no events are ever produced.
     */
    public void connectToServer(int progress) {
        HttpURLConnection connection = null;
        try {
            //连接服务器
            URL url = new URL(mBuzUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3 * SECOND_TO_MS);
            connection.setReadTimeout(3 * SECOND_TO_MS);
            connection.setRequestMethod("GET");
            // Asking for identity encoding keeps the body from being transparently compressed, so
            // its Content-Length stays usable for the size check below.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mFileSize = connection.getContentLength();
                if (mFileSize > 0) {
                    //获取connection
                    mConnection = connection;
                    // to read stream
                    mBufferedReader = null;
                    // mBufferedReader has just been reset, so this first read opens a new reader
                    // on this connection's stream.
                    mWorkerHandler.sendEmptyMessage(MSG_READ_ONE_BLOCK);
                    return;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The reader is kept across calls, so each block continues where the previous one stopped. The
     * list is replaced, so the index restarts at 0. If the stream yields no events, no parse is
     * posted and playback ends.
     */
    public void readOneBlock() {
        try {
            // closeConnection and connectToServer both null the reader, so the first read after
            // either of them opens a fresh one.
            if (null == mBufferedReader) {
                InputStreamReader inputStreamReader = new InputStreamReader(mConnection.getInputStream());
                mBufferedReader = new BufferedReader(inputStreamReader);
            }

            List<RawEvent> rawEvents = new ArrayList<>();

            String inputLine;
            String tmp = null;
            int totalSize = 0;

            while ((inputLine = mBufferedReader.readLine()) != null) {

                // A line equal to the last line that produced an event is folded into that event's
                // repeatCount instead of adding a new one. tmp is set only after an add, so the
                // list is never empty here. Example: three identical like lines become one
                // RawEvent with repeatCount 3.
                if (tmp != null && tmp.equals(inputLine)) {
                    int lastIndex = rawEvents.size() - 1;
                    rawEvents.get(lastIndex).repeatCount++;
                    continue;
                }
                // Lines that yield null (blank, malformed, or the start-time header) are skipped
                // but still count toward the block size.
                RawEvent rawEvent = parseInputLine(inputLine);
                if (rawEvent != null) {
                    rawEvents.add(rawEvent);
                    tmp = inputLine;
                }
                totalSize += inputLine.length();
                // Folded duplicates skip the count above, so only distinct lines fill the
                // 51200-character budget.
                if (MAX_BLOCK_SIZE < totalSize) {
                    break;
                }
            }

            // The swap and index reset happen under the same lock as parseRawEvents and seekTo, so
            // the main thread never pairs the new list with an old index.
            synchronized (this) {
                mRawEventList = rawEvents;
                if (!mRawEventList.isEmpty()) {
                    mRawEventIndex = 0;
                    mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
                }
            }

        } catch (IOException e) {
            // A read failure leaves the old list in place and queues nothing, so playback stops
            // after the events already loaded.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Recognises two line shapes. An event line "[pts]json" returns a RawEvent; a header line
     * starting with "start time:" updates mStartPts and returns null. Example: with mStartPts
     * 1000, "[1005]{...}" gives pts 5 and eventDesc "{...}". A pts below the start is clamped to
     * 0.
     */
    private RawEvent parseInputLine(String inputLine) {
        inputLine = inputLine.trim();
        if (inputLine.isEmpty()) {
            return null;
        }
        int pos = 0;
        int len = inputLine.length();
        char ch = 0;

        if (inputLine.charAt(pos++) == '[') {
            //解析时间戳
            StringBuilder ptsString = new StringBuilder();
            while (pos < len) {
                ch = inputLine.charAt(pos++);
                if (ch == ']') {
                    break;
                }
                ptsString.append(ch);
            }
            // Reached when no ']' was found or ']' is the last character, so there is no JSON
            // after the timestamp.
            if (pos == len) {
                return null;
            }
            int pts = 0;
            // Past the check above, the loop ended on ']', so this branch always runs; a
            // non-numeric timestamp drops the line.
            if (ch == ']') {
                try {
                    pts = Integer.parseInt(ptsString.toString());
                    pts = pts - mStartPts;
                    pts = pts >= 0 ? pts : 0;
                } catch (Exception ex) {
                    return null;
                }
            }
            RawEvent rawEvent = new RawEvent();
            rawEvent.pts = pts;
            rawEvent.eventDesc = inputLine.substring(pos);
            rawEvent.repeatCount = 1;
            return rawEvent;
        } else if (inputLine.startsWith("start time:")) {
            // Everything after "timestamp:" is taken as the start value; if it does not parse, the
            // previous mStartPts is kept.
            String startTimeString = "timestamp:";
            int tsStartIndex = inputLine.indexOf(startTimeString);
            if (tsStartIndex != -1) {
                tsStartIndex += startTimeString.length();
                try {
                    mStartPts = Integer.parseInt(inputLine.substring(tsStartIndex));
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Runs on the main thread. Walks forward from mRawEventIndex, skipping null entries,
     * unparsable JSON and unknown types. It turns the first usable line into a LiveEvent,
     * schedules its delivery at its pts and stops. Delivery later re-enters this method through
     * the fall-through in the main handler.
     */
    public synchronized void parseRawEvents() {
        if (mReqParsePending) {
            return;
        }

        while (mRawEventIndex < mRawEventList.size()) {
            RawEvent rawEvent = null;
            try {
                rawEvent = mRawEventList.get(mRawEventIndex);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
            if (null == rawEvent) {
                mRawEventIndex++;
                continue;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rawEvent.eventDesc);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                mRawEventIndex++;
                continue;
            }

            // org.json returns an empty string for a missing key, so an absent tp matches no
            // branch below and the line is skipped by the final else.
            String tp = jsonObject.optString("tp");
            if (tp == null) {
                mRawEventIndex++;
                continue;
            }

            LiveEvent liveEvent = null;
            //特殊处理
            if (tp.equals("pub") && jsonObject.optJSONObject("gift") != null) {
                tp = "gift";
            }

            if (tp.equals("pub")) {
                PubChatEvent event = new PubChatEvent();
                JSONObject json_from = jsonObject.optJSONObject("from");
                if (json_from != null) {
                    event.fromUser = PublicMessageParser.parseUser(json_from);
                }
                event.content = jsonObject.optString("c");//消息内容
                event.toUserId = jsonObject.optInt("to");// 被回复的id
                liveEvent = event;
            } else if (tp.equals("like")) {
                //点赞
                int sys = jsonObject.optInt("sys");
                JSONArray likeJsonArray = jsonObject.optJSONArray("like");
                ArrayList<Resource> resources = PublicMessageParser.parseResources(likeJsonArray);
                if (!CollectionUtils.isEmpty(resources)) {
                    // Like resources listed on the line are handed to LikeResourceManager before
                    // the event is built.
                    LikeResourceManager.getInstance().loadDiffLikeResource2(resources);
                }

                // A sys value of 1 marks a first lighting, which carries the sender. Any other
                // value becomes a plain praise whose repeatCount comes from folded duplicate
                // lines.
                if (sys == 1) {
                    //首次点亮
                    FirstPraiseEvent event = new FirstPraiseEvent();
                    JSONArray cjsonArray = jsonObject.optJSONArray("cl");
                    event.color = PublicMessageParser.parseHeartColor(cjsonArray);
                    JSONObject from_Json = jsonObject.optJSONObject("from");
                    if (from_Json != null) {
                        event.fromUser = PublicMessageParser.parseUser(from_Json);
                    }
                    liveEvent = event;
                } else {
                    PraiseEvent event = new PraiseEvent();
                    JSONArray cjsonArray = jsonObject.optJSONArray("cl");
                    event.color = PublicMessageParser.parseHeartColor(cjsonArray);
                    event.repeatCount = rawEvent.repeatCount;
                    liveEvent = event;
                }
            } else if (tp.equals("gift")) {
                //打赏礼物处理
                SendGiftEvent event = new SendGiftEvent();
                //内容
                event.content = jsonObject.optString("c");
                //接受者
                event.receiverId = jsonObject.optInt("rcv");
                //打赏者
                JSONObject from_Json = jsonObject.optJSONObject("from");
                if (from_Json != null) {
                    event.fromUser = PublicMessageParser.parseUser(from_Json);
                }
                JSONObject giftJsonArray = jsonObject.optJSONObject("gift");
                // Only reachable when tp was literally gift, since a pub line is relabelled only
                // when a gift object exists.
                if (giftJsonArray == null) {
                    //remove the events with parse error
                    mRawEventIndex++;
                    continue;
                }
                event.giftModel = PublicMessageParser.parseGift(giftJsonArray);

                //礼物次数
                if (event.giftModel != null) {
                    // The gift count comes from the gift payload, not from folded duplicate lines;
                    // it is 1 when the gift could not be parsed.
                    event.repeatCount = event.giftModel.repeat;
                } else {
                    event.repeatCount = 1;
                }

                liveEvent = event;
            } else if (tp.equals("sys")) {
                SysMsgEvent event = new SysMsgEvent();
                event.content = jsonObject.optString("c");
                liveEvent = event;
            }

            if (null != liveEvent) {
                // The difference is clamped at 0 and turned from seconds into milliseconds.
                // Example: pts 12 at clock 10 gives a 2000 ms delay, while pts 8 at clock 10 is
                // sent at once.
                int delay = rawEvent.pts - mClock.getCurTime();
                delay = delay < 0 ? 0 : delay;
                delay *= 1000;
                sendEventAfterDelay(liveEvent, delay);
                // The index moves past the event when it is scheduled, not when it is delivered.
                mRawEventIndex++;
                break;
            } else {
                mRawEventIndex++;
            }
        }

        // When the block is used up, the worker reads the next one. This can happen while the last
        // event is still scheduled; the new block's parse request then returns early until that
        // delivery clears mReqParsePending.
        if (mRawEventIndex == mRawEventList.size()) {
            // 已经获取到的部分处理完毕，获取下一个block
            mWorkerHandler.sendEmptyMessage(MSG_READ_ONE_BLOCK);
        }
    }

    public void closeConnection() {
        // Runs on the worker; clearing the reader too keeps a later read from reusing a stream of
        // the closed connection.
        if (null != mConnection) {
            //关闭连接
            mConnection.disconnect();
            mConnection = null;
            mBufferedReader = null;
        }
    }

    private void sendEventAfterDelay(LiveEvent event, int delayMillis) {
        // Marks a delivery in flight before posting, so a parse request arriving meanwhile returns
        // without scheduling a second event.
        mReqParsePending = true;
        Message message = mMainHandler.obtainMessage(MSG_SEND_LIVE_EVENT);
        message.obj = event;
        mMainHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * 公屏消息
     */
    public class PubChatEvent extends LiveEvent {

        /**
         * 公屏发送的人
         */
        public UserModel fromUser;
        /**
         * 公屏内容
         */
        public String content;

        public int toUserId;//被回复人的id

        public PubChatEvent() {
            super();
            eventType = EventType.PubChat;
        }
    }

    /**
     * 第一次送心
     */
    public class FirstPraiseEvent extends LiveEvent {

        public UserModel fromUser;
        /**
         * 点亮颜色
         */
        public HeartColor color;

        public FirstPraiseEvent() {
            super();
            eventType = EventType.FirstPraise;
        }
    }

    /**
     * 送心
     */
    public class PraiseEvent extends LiveEvent {

        public HeartColor color;

        /**
         * Number of identical consecutive like lines folded into this event, at least 1.
         */
        public int repeatCount;

        public PraiseEvent() {
            super();
            eventType = EventType.Praise;
        }
    }

    /**
     * 送礼物
     */
    public class SendGiftEvent extends LiveEvent {
        /**
         * 消息
         */
        public String content;

        /**
         * servergiftmodel
         */
        public ServerGiftModel giftModel;

        /**
         * 发送者
         */
        public UserModel fromUser;

        /**
         * 接受者
         */
        public int receiverId;

        /**
         * 重复次数
         */
        public int repeatCount;

        public SendGiftEvent() {
            super();
            eventType = EventType.SendGift;
        }
    }

    /**
     * 系统消息事件
     */
    public class SysMsgEvent extends LiveEvent {
        /**
         * 系统消息
         */
        public String content;

        public SysMsgEvent() {
            super();
            eventType = EventType.SysMsg;
        }
    }

    /**
     * Worker-thread side of the message loop; every network call happens here.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_TO_SERVER:
                    int progress = msg.arg1;
                    connectToServer(progress);
                    break;
                case MSG_READ_ONE_BLOCK:
                    readOneBlock();
                    break;
                case MSG_CLOSE_CONNECTION:
                    closeConnection();
                    break;
                case MSG_PRE_QUIT_WORKER:
                    // Close the network, drop any queued block reads so none runs against the
                    // closed connection, then let the main thread quit this looper.
                    closeConnection();
                    removeCallbacksAndMessages(null);
                    mMainHandler.sendEmptyMessage(MSG_POST_QUIT_WORKER);
                    break;
            }
        }
    }
}
