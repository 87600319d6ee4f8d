/*
 * Shared JSON helpers for the push handlers. parseBusBuffer pulls the bus_buf array out of a
 * message's text. buildResponse assembles a CMD_NONARY acknowledgement whose body
 * BusBufJson.toJsonBytes produces from the user id and the task array made by buildTaskArray. The
 * caller chooses the seq and the type string.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BusBufJson;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: push 相关的小工具
 *
 */

public class PushHelper {
    /**
     * Builds one {type, taskid} map per id, in list order; an empty list gives an empty JSONArray.
     */
    private static JSONArray buildTaskArray(List<String> taskIds, String type) {
        ArrayList<Map<String, String>> collector = new ArrayList<>();
        for (String taskId : taskIds) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = CollectionUtils.mapOf(new Pair[]{
                    CollectionUtils.pair("type", type),
                    CollectionUtils.pair("taskid", taskId)});

            collector.add(map);
        }
        return new JSONArray(collector);
    }

    @Nullable
    static JSONArray parseBusBuffer(@NonNull ProtocolMessage msg) {
        JSONArray result = null;
        try {
            // Text that is not a JSON object, or that lacks a bus_buf array, throws and is caught
            // here, so the method returns null; msg.text must not be null, and both callers check
            // that it is non-empty first.
            result = new JSONObject(msg.text).getJSONArray("bus_buf");
        } catch (JSONException ignore) {
        }
        return result;
    }

    public static ProtocolMessage buildResponse(@NonNull SocketUid uid,
                                                @NonNull UInt16 seq,
                                                @NonNull List<String> taskIds,
                                                @NonNull String type) {
        ProtocolMessage responseMsg = new ProtocolMessage();
        responseMsg.basic = ProtocolConstants.BasicCodes.TYPE_BASIC;
        responseMsg.cmd = ProtocolConstants.CommandCodes.CMD_NONARY;
        responseMsg.rescode = ProtocolConstants.StatusCodes.STATUS_OK;
        responseMsg.uid = uid;
        // The seq comes from the caller: PushAckHandler passes the pushed message's seq, while
        // SyncPushHandler passes a fresh one.
        responseMsg.seq = seq;
        responseMsg.body = BusBufJson.toJsonBytes(uid, buildTaskArray(taskIds, type));
        return responseMsg;
    }
}
