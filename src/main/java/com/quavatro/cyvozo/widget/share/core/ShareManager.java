package com.quavatro.cyvozo.widget.share.core;

import com.quavatro.cyvozo.base.share.core.ShareTarget;

/**
 * Remembers the target of the share that the share dialog started last, so that a result coming
 * back from the target app (WXEntryActivity) can say which share it ends.
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    private volatile ShareTarget currentShareType;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public ShareTarget getCurrentShareType() {
        return currentShareType;
    }

    public void setCurrentShareType(ShareTarget currentShareType) {
        this.currentShareType = currentShareType;
    }

    /**
     * One share's outcome as the target app reported it: its code and message.
     */
    public static class ShareResult {
        public final ShareTarget shareType;
        public final String code;
        public final String message;

        public ShareResult(ShareTarget shareType, String code, String message) {
            this.shareType = shareType;
            this.code = code;
            this.message = message;
        }
    }
}
