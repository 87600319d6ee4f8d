package com.quavatro.cyvozo.business.room.sdkstream.event;

import com.quavatro.cyvozo.business.room.sdkstream.checks.StreamActionChecker;
import com.quavatro.cyvozo.business.room.sdkstream.entry.SDKStreamResult;

import java.util.List;

/**
 * The stream instructions of a push. It is a StreamActionChecker, so the rooms that listen for
 * one get it.
 */
public class SdkStreamEvent extends StreamActionChecker {
    public final List<SDKStreamResult> info;

    public SdkStreamEvent(List<SDKStreamResult> info) {
        super(info);
        this.info = info;
    }
}
