/*
 * Decides whether to show a prompt to turn on notifications, using the system notification state
 * and two stored values: the one-shot flag "NeedGuidePush" and the int "TriggerType". showGuide
 * returns false at once if notifications are already on. For the feed case it starts
 * GuideNoticeDialogActivity; for the IM list case it only reports whether the caller should show
 * the bar made by createTopView. When the flag is set, it is cleared after the switch and
 * TriggerType gets the type's number, so the IM bar keeps showing until GuideIMChatTopView calls
 * resetTrigger.
 */
package com.quavatro.cyvozo.business.push.guide;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.push.guide.dialog.GuideNoticeDialogActivity;
import com.quavatro.cyvozo.business.push.guide.view.GuideIMChatTopView;
import com.quavatro.cyvozo.common.helper.NotificationUtils;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPush;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushGuidePop;

public class PushGuideManager {

    /**
     * 显示条件触发
     * @param type
     * @return 是否弹出
     */
    public static boolean showGuide(GuideType type) {
        if(NotificationUtils.isNotificationEnabled(AppContexts.getAppContext())){
            return false;
        }
        boolean needGuide = LocalStorage.getInstance().getBoolean2("NeedGuidePush", false);
        boolean bShow = false;
        switch (type) {
            case FEEDSENTSUCCESS:
                if (needGuide) {
                    bShow = true;
                    GuideNoticeDialogActivity.start(AppContexts.getAppContext());
                    resetTrigger();
                    Trackers.sendTrackData(new TrackPushGuidePop());
                }
                break;
            case IMCHATLIST:
                int triggerType = LocalStorage.getInstance().getInt2("TriggerType", 0);
                // Example: with the flag true, the first IM list visit shows the bar and stores 2.
                // Later visits read 2 == 2 and show it again until resetTrigger stores 0.
                if (needGuide || type.type == triggerType) {
                    bShow = true;
                    Trackers.sendTrackData(new TrackMessPush());
                }
                break;
        }

        // This runs after the switch, so in the feed case the 0 written by resetTrigger is
        // replaced by 1, and a later IM list check (1 != 2) does not show the bar.
        if (needGuide) {
            LocalStorage.getInstance().putInt("TriggerType", type.type);
            LocalStorage.getInstance().putBoolean("NeedGuidePush", false);
            LocalStorage.getInstance().apply();
        }
        return bShow;
    }

    /**
     * Writing 0 matches neither type number, so only a set NeedGuidePush can show the IM bar
     * again.
     */
    public static void resetTrigger() {
        LocalStorage.getInstance().putInt("TriggerType", 0);
        LocalStorage.getInstance().apply();
    }

    public static GuideIMChatTopView createTopView(Context context, GuideIMChatTopView.TopListener listener) {
        return new GuideIMChatTopView(context, listener);
    }

    public enum GuideType {

        //弹框-Feed
        FEEDSENTSUCCESS(1),

        //顶部条-IM列表页
        IMCHATLIST(2);

        int type;

        GuideType(int t){
            type = t;
        }
    }
}
