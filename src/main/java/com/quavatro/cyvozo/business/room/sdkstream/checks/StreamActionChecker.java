/*
 * Sets streamAction to true only when the first entry of a non-null, non-empty result list is
 * non-null and its type is exactly "stream_action".
 */
package com.quavatro.cyvozo.business.room.sdkstream.checks;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.sdkstream.entry.SDKStreamResult;

import java.util.List;

public class StreamActionChecker {

    public boolean streamAction;

    public StreamActionChecker(List<SDKStreamResult> results) {
        streamAction = results != null && results.size() > 0 && results.get(0) != null
                && TextUtils.equals("stream_action", results.get(0).getType());
    }
}
