/*
 * Receives parsed spine gift data in one call: JSON maps, an image map string, the gift count and
 * several ids.
 */
package com.cyvozo.gift.spine;

import org.json.JSONArray;

public interface SpineCallback {

    void onGiftDataParsed(int type, JSONArray spineGiftMap, String spineImageMap,
                          int giftCount, int senderId, int gestureId, JSONArray spineReceiverMap, int receiverId);
}
