/*
 * Gives JavaScript the unread message count for the chat entrance, both on request and as pushed
 * events. The constructor registers the module with the default EventBus, so onEventMainThread
 * receives IntChangeNotice events on the main thread. When a notice has change type 1 and the
 * count differs from the last one pushed, a "message_unread_number" event is emitted to the
 * current React context. Both paths send the same payload built by unreadData.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.NonNull;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.rn.InkeReactHost;

import de.greenrobot.event.EventBus;

public class ReactIKRNPickEmitter extends ReactContextBaseJavaModule implements ProguardKeep {

    public static final String NAME = "IKRNPickEmitter";
    /**
     * Last count pushed by onEventMainThread. getMessageUnreadNumber does not update it, so a
     * pulled value never suppresses the next push.
     */
    private int lastUnreadCount = Integer.MIN_VALUE;

    ReactIKRNPickEmitter(ReactApplicationContext reactContext) {
        super(reactContext);
        EventBus.getDefault().register(this);
    }

    @ReactMethod
    public void getMessageUnreadNumber(Promise promise) {
        promise.resolve(unreadData());
    }

    @Override
    public String getName() {
        return NAME;
    }


    private @NonNull WritableMap unreadData() {
        WritableMap data = Arguments.createMap();

        int unreadCount = getUnreadCount();

        // Negative counts are clamped to 0. For example, -1 gives messageUnreadNumber 0 and
        // needShowRedDot true, while 5 gives 5 and false.
        data.putInt("messageUnreadNumber", Math.max(0, unreadCount));
        // -1 stands for a red dot without a number
        data.putBoolean("needShowRedDot", unreadCount == -1);

        return data;
    }

    private int getUnreadCount() {
        int unreadCount = ChatRemindManager.getInstance().getEntranceCount();

        return unreadCount;
    }


    private void notifyRnUnreadChanged() {
        ReactInstanceManager rm = InkeReactHost.getInstance().getReactInstanceManager();
        ReactContext context = rm.getCurrentReactContext();
        if(context == null) {
            Logger.debug("");
            return;
        }

        WritableMap data = unreadData();
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("message_unread_number", data);
    }

    public void onEventMainThread(IntChangeNotice event) {
        int unreadCount = getUnreadCount();

        // lastUnreadCount is updated even when notifyRnUnreadChanged returned early for lack of a
        // React context. A later notice with the same count is then not pushed.
        if(event.changeType == 1 && unreadCount != lastUnreadCount) {
            notifyRnUnreadChanged();
            lastUnreadCount = unreadCount;
        }

    }

}
