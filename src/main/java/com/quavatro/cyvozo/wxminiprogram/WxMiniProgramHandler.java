/*
 * Handles a ShowMessageFromWX request by taking the link carried in the message's messageExt
 * field. It passes that link to LinkRouter with the source tag "inkeminiprogram".
 */
package com.quavatro.cyvozo.wxminiprogram;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 拦截小程序唤起尝试，将连接转给唤起逻辑.
 */

public class WxMiniProgramHandler {
    public static void handleShowMessage(@NonNull Context context, @NonNull ShowMessageFromWX.Req req) {
        WXMediaMessage message = req.message;
        Preconditions.check(message != null);
        // Besides the Preconditions check above, this test makes a null message skip all work.
        if (message != null) {
            String openUrl = message.messageExt;
            Preconditions.check(!TextUtils.isEmpty(openUrl));
            IKLog.info("微信小程序打开音泡，link: %s", openUrl);
            try {
                // An empty link is logged but never routed.
                if (!TextUtils.isEmpty(openUrl)) {
                    LinkRouter.openLink(context, openUrl, "inkeminiprogram");
                }
            } catch (Exception e) {
                // Any exception from routing is posted to Bugly and not rethrown, so the handler
                // returns normally.
                CrashReport.postCatchedException(e);
            }
        }
    }
}
