/*
 * Gathers static helpers shared by the connection code: checks that throw unchecked exceptions,
 * splitting JSON text into single objects for a consumer, a 16-bit sequence counter, per-uid
 * client ids, random strings and numbers, MD5 hex digests, UTF-8 conversion with the message
 * charset, and network and future checks. The sequence counter and the client id cache are updated
 * inside static synchronized methods, which share the class lock.
 */
package com.wellara.conn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.SparseArray;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.MessageCenter;
import com.wellara.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.function.MessageConsumer;

public class CoreUtils {
    /**
     * Raw counter before folding into 16 bits; nextSequence increments it under the class lock.
     */
    @GuardedBy("this") @VisibleForTesting static int sequence = 0;

    public static void checkArgument(boolean expression) {
        if(!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if(!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean expression, String message) {
        checkStateWithMessage(expression, message);
    }

    public static void checkArgument(boolean expression, String message) {
        if(!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkStateWithMessage(boolean expression, String message) {
        if(!expression){
            throw new IllegalStateException(message);
        }
    }

    public static boolean isChannelActive(@Nullable ChannelHandlerContext ctx) {
        // A null context counts as inactive, so callers need no separate null check.
        return ctx != null && ctx.channel().isActive();
    }

    public static <T> void forEach(Iterable<? extends T> iterable, MessageConsumer<T> consumer) {
        for(T curr : iterable) {
            consumer.accept(curr);
        }
    }

    public static void parseJson(String text, MessageConsumer<JSONObject> msgConsumer) {
        // Null or empty text is ignored and the consumer is not called.
        if(!TextUtils.isEmpty(text)) {
            if(ConnectionManager.isDebug()) {
                // Debug builds fail fast on text that starts with neither bracket; otherwise the
                // JSON parser rejects it below.
                checkState(text.startsWith("[") || text.startsWith("{"));
            }
            try{
                // A top-level array is split so the consumer gets each element; an object whose
                // bus_buf key holds an array is split the same way, and any other object is passed
                // whole.
                boolean isJsonArray = text.startsWith("[");
                if(isJsonArray) {
                    JSONArray jsonArr = new JSONArray(text);
                    dispatchArray(msgConsumer, jsonArr);
                } else {
                    JSONObject jsonObj = new JSONObject(text);
                    JSONArray bus_buf = jsonObj.optJSONArray("bus_buf");
                    if(bus_buf != null) {
                        dispatchArray(msgConsumer, bus_buf);
                    } else {
                        msgConsumer.accept(jsonObj);
                    }
                }

            }catch(JSONException e){
                // Parse errors are logged and swallowed outside debug mode; in debug mode they are
                // rethrown unchecked.
                LogHelper.error("MsgCenter", "parseJson",e);
                if(ConnectionManager.isDebug()) {
                    throw new RuntimeException("impossible", e);
                }
            }
        }
    }

    private static void dispatchArray(MessageConsumer<JSONObject> msgConsumer, JSONArray jsonArr) throws JSONException {
        // getJSONObject throws on a non-object element, so the elements before it have already
        // reached the consumer when parseJson catches the error.
        for (int i=0, arrayLength=jsonArr.length();i<arrayLength;++i) {
            JSONObject obj = jsonArr.getJSONObject(i);
            msgConsumer.accept(obj);
        }
    }

    // Increments the shared counter and folds it into the 16-bit sequence range.
    @NonNull
    public static synchronized UInt16 nextSequence() {
        // Example: when the counter reaches 65535, 65535 % 0xffff gives 0, so results cycle
        // through 0..65534; an int overflow to a negative value is reset to 0 first.
        ++sequence;
        if(sequence < 0) {
            sequence = 0;
        }
        int _seq = sequence % 0xffff;

        return UInt16.of(_seq);
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static String randomString(int length) {
        StringBuilder result = new StringBuilder(length);
        for (int i=0; i < length; i++) {
            // Each character is drawn independently from the 26 lowercase letters using the shared
            // Random.
            int ran = random.nextInt("abcdefghijklmnopqrstuvwxyz".length());
            char c = "abcdefghijklmnopqrstuvwxyz".charAt(ran);
            result.append(c);
        }
        return result.toString();
    }

    public static String md5(String str) {
        MessageDigest messageDigest = md5Digest();
        // getBytes here uses the platform default charset, not Message2.CHARSET; the 16-byte
        // digest is then hex-encoded by HexUtils.
        byte[] md5 = messageDigest.digest(str.getBytes());
        return HexUtils.toHex(md5);
    }

    private static MessageDigest md5Digest() {
        try{
            return MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException e){
            // A missing MD5 provider is rethrown unchecked, so md5 declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public static void cancelFuture(@Nullable Future<?> future) {
        // Null or finished futures are left alone; otherwise cancel(true) may interrupt the
        // running task.
        if(future != null && ! future.isDone()) {
            future.cancel(true);
        }
    }

    /**
     * int from (inclusive) and to (exclusive)
     */
    public static int randomInt(int from, int to) {
        checkArgument(from >= 0);
        checkArgument(to > 0);
        checkArgument(to > from);

        // Example: randomInt(3, 7) draws nextInt(4), giving 0..3, and returns 3..6.
        int rangeSize = to -from;
        return new Random().nextInt(rangeSize) + from;
    }

    public static byte[] encodeUtf8(@NonNull String str) {
        return str.getBytes(Message2.CHARSET);
    }

    public static String decodeUtf8(@NonNull byte[] bytes) {
        return new String(bytes, Message2.CHARSET);
    }

    public static boolean isEmpty(@Nullable byte[] arr) {
        return arr == null || arr.length <= 0;
    }

    public static boolean isMatchingType(@NonNull Message2 message2) {
        return message2.type.equals(MessageCenter.MATCHING_TYPE);
    }

    @GuardedBy("this")
    private static final SparseArray<String> clientIds = new SparseArray<>();

    // Builds a client id once per uid and caches it.
    public static synchronized String clientIdFor(int uid) {
        // The first call for a uid joins wall-clock millis, elapsed realtime, the uid and a random
        // int into one string; later calls for that uid return the same cached string.
        String cid = clientIds.get(uid);
        if(cid == null) {
            cid = System.currentTimeMillis() + "#" + SystemClock.elapsedRealtime() + "@" +uid +"$"  + new Random().nextInt();
            clientIds.put(uid, cid);
        }
        return cid;
    }

    private static final Random random = new Random();

    public static boolean isNetworkConnected() {
        boolean result = false;
        final Context context = ConnectionManager.getAppContext();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or a network that is not connected all yield false.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null && info.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is allowed and close failures are ignored.
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException ignored) {}
        }
    }
}
