/*
 * Turns one live-room message JSON object into a LiveMessageEntity. Header fields are read first.
 * Then each element of the "ms" array is parsed into a PublicMessage and appended unless it is
 * null or removed by the blacklist check, which combines the entity's dest with the message's
 * type, blk and liveId.
 */
package com.quavatro.cyvozo.business.room.parser;

import com.quavatro.cyvozo.business.room.entity.LiveMessageEntity;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息解析类
 */
public class LiveMessageEntityParser implements Serializable {
    public static LiveMessageEntity parser(JSONObject msJsonObj) {
        LiveMessageEntity liveMessageEntity = new LiveMessageEntity();
        // A null input yields an empty entity, never null, so callers need no null check on the
        // result.
        if (msJsonObj == null) {
            return liveMessageEntity;
        }

        // The opt getters give 0 or an empty string for missing keys. liveid must be read before
        // the loop because every message is parsed with it.
        liveMessageEntity.userid = msJsonObj.optInt("userid");
        liveMessageEntity.dest = msJsonObj.optInt("dest");
        liveMessageEntity.p = msJsonObj.optString("p");
        liveMessageEntity.liveid = msJsonObj.optString("liveid");

        JSONArray msJsonArray = msJsonObj.optJSONArray("ms");
        if (msJsonArray != null) {
            for (int i = 0; i < msJsonArray.length(); ++i) {
                JSONObject jsonData = msJsonArray.optJSONObject(i);
                PublicMessage message = PublicMessageParser.parseMessage(liveMessageEntity.liveid, jsonData);
                if (message == null) {
                    continue;
                }

                //dest 为 5 时，类型 69、72 的消息若 liveId 在 blk 中则跳过
                if (liveMessageEntity.dest == 5 &&
                        (69 == message.type ||
                                72 == message.type)
                        && isInBlackList(message.blk, message.liveId)) {
                    continue;
                }

                liveMessageEntity.publicMessages.add(message);
            }
        }

        return liveMessageEntity;
    }

    /**
     * True only on an exact match with a non-null entry. For example, blk ["a","b"] with liveid
     * "b" gives true, while a null or empty blk always gives false.
     */
    private static boolean isInBlackList(String[] blk, String liveid) {
        if (blk != null && blk.length > 0) {
            for (String b : blk) {
                if (b != null && b.equals(liveid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
