/*
 * Turns a service push into delayed refresh calls. The service names after the last '=' of the
 * link are split on commas, and each name gets its own random delay drawn from the rand bounds. A
 * ServiceTask then posts that service's type code to ServiceHandler when the delay ends. Codes 1,
 * 4 and 7 are scheduled but do nothing when handled.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.os.Handler;
import android.os.Message;

import com.quavatro.cyvozo.base.utils.concurrent.delay.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.delay.DelayedTaskRunner;
import com.quavatro.cyvozo.business.commercial.launcher.model.SplashManager;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.bzswitch.BzSwitchManager;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

/**
 *  Link 中的服务处理器
 */

class ServiceLinkHandler {
    private static final String logTag = ServiceLinkHandler.class.getSimpleName();

    private DelayedTaskRunner taskExecutor;
    /**
     * Created with the no-argument Handler constructor, so it handles messages on the looper of
     * the thread that builds this object.
     */
    private ServiceHandler serviceHandler;

    ServiceLinkHandler() {
        taskExecutor = new DelayedTaskRunner();
        serviceHandler = new ServiceHandler();
    }

    void handleLinks(PushModel push) {
        // link and rand must be non-null, rand must be non-empty, and its first and last entries
        // must be integers, or this method throws.
        String[] linkList = push.link.split("=");
        String[] serviceList = linkList[linkList.length - 1].split(",");
        for (String service : serviceList) {
            // The delay in seconds is first + round(random * (last - first)); with rand ["2",
            // "10"] it lies in 2..10 and is drawn anew for each service.
            int delayTime = (int) (Math.round(Math.random() * (Integer.valueOf(push.rand.get(push.rand.size() - 1)) - Integer.valueOf(push.rand.get(0))))
                    + Integer.valueOf(push.rand.get(0)));

            // Unknown names are skipped without scheduling.
            if ("GET_APP_CONFIG".equals(service)) {
                scheduleService(1, delayTime);
            } else if ("ACCOM_SWITCH".equals(service)) {
                scheduleService(2, delayTime);
            } else if ("LIVE_TIPS".equals(service)) {
                scheduleService(3, delayTime);
            } else if ("CONVERSION_POINT2GOLD_SWITCH".equals(service)) {
                scheduleService(4, delayTime);
            } else if ("LIVE_SERVICEINFO".equals(service)) {
                scheduleService(5, delayTime);
            } else if ("FLASH_SCREEN".equals(service)) {
                scheduleService(6, delayTime);
            } else if ("PORT_RFRESH".equals(service)) {
                scheduleService(7, delayTime);
            } else if ("USER_INFO".equals(service)) {
                scheduleService(8, delayTime);
            }
        }
    }

    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    BzSwitchManager.getInstance().refresh();
                    break;
                case 3:
                    TemplateManager.getInstance().fetchShareTips();
                    break;
                case 4:
                    break;
                case 5:
                    ServiceInfoManager.getInstance().refreshServiceInfo();
                    break;
                case 6:
                    SplashManager.getInstance().requestSplashIfNeeded();
                    break;
                case 7:
                    break;
                case 8:
                    // The user info refresh runs only for a non-zero uid; the result is subscribed
                    // with no callbacks, so only its side effects matter.
                    if (0 != UserManager.getInstance().getUid()) {
                        UserInfoCtrl.getUserInfo(null, UserManager.getInstance().getUid()).subscribe();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class ServiceTask extends DelayedRunnable {
        private int serviceType;

        ServiceTask(int serviceType) {
            this.serviceType = serviceType;
        }

        @Override
        public void run() {
            // Removing any still-queued message of the same type first means a burst of tasks for
            // one service leaves at most one pending in the handler queue.
            serviceHandler.removeMessages(serviceType);
            serviceHandler.sendEmptyMessage(serviceType);
        }
    }

    public void scheduleService(int serviceType, int delayTime) {
        // Seconds are widened to long before being multiplied into milliseconds.
        taskExecutor.postDelayed(new ServiceTask(serviceType), delayTime * 1000L);

    }
}
