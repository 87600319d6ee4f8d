/*
 * Turns server-sent command lists into delayed refresh jobs. scheduleByLink pulls the commands out
 * of the push link, draws a random delay for each, and queues a DelayedPushTask on the repeating
 * timer. When a task fires, it posts a message to PushActionHandler whose what is the service
 * type, and that handler runs the matching refresh. The handler is created with the no-argument
 * constructor, so it is bound to the looper of the thread that builds this scheduler.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.os.Handler;
import android.os.Message;

import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TimerTask2;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

/**
 * 推送调度，用于消息下发
 */
class PushScheduler {

    private static final String TAG = PushScheduler.class.getSimpleName();
    private RepeatingTimer scheduler = new RepeatingTimer();
    private PushActionHandler handler = new PushActionHandler();

    /**
     * 处理服务器下发的消息，按照条件，指定延迟时间
     */
    void scheduleByLink(PushModel model) {
        // The command list is the text after the last "=" in the link, split on commas; for
        // example "x?cmd=LIVE_TIPS,USER_INFO" yields LIVE_TIPS and USER_INFO. A link with no "="
        // is used whole.
        String[] array = model.link.split("=");
        String[] cmds = array[array.length - 1].split(",");
        // Each command gets its own delay in seconds, uniform between the first and last entries
        // of rand. For example, with rand ["10","60"] and Math.random() 0.5, delay =
        // round(50*0.5)+10 = 35. rand must hold at least one numeric string or this throws.
        for (String cmd : cmds) {
            // 随机延迟时间
            int delay = (int) Math.round((Integer.valueOf(model.rand.get(model.rand.size() - 1)) - Integer
                    .valueOf(model.rand.get(0))) * Math.random()) + Integer.valueOf(model.rand.get(0));
            // Each command string maps to the numeric type that PushActionHandler switches on.
            // FLASH_SCREEN is recognised but schedules nothing, and unknown commands are ignored.
            if ("GET_APP_CONFIG".equals(cmd)) {
                scheduleService(1, delay);
            } else if ("LIVE_TIPS".equals(cmd)) {
                scheduleService(3, delay);// 分享文案更新
            } else if ("CONVERSION_POINT2GOLD_SWITCH".equals(cmd)) {
                scheduleService(4, delay);
            } else if ("LIVE_SERVICEINFO".equals(cmd)) {
                scheduleService(5, delay);
            } else if ("FLASH_SCREEN".equals(cmd)) {
                // 闪屏不做处理
            } else if ("PORT_RFRESH".equals(cmd)) {
                scheduleService(7, delay);
            } else if ("USER_INFO".equals(cmd)) {
                scheduleService(8, delay);
            }
        }
    }

    /**
     * 
     * scheduleService 指定服务调度时间
     * 
     * @param type :服务类型
     * @param delay:延迟时间(秒)
     */
    public void scheduleService(int type, int delay) {
        // The delay is converted to milliseconds in long arithmetic, so large second counts do not
        // overflow int.
        scheduler.schedule(new DelayedPushTask(type), (long) delay * 1000);
    }

    /**
     * 使用定时器，在规定时间后，调用需要的相应服务
     */
    private class DelayedPushTask extends TimerTask2 {
        private int serviceType;

        DelayedPushTask(int type) {
            this.serviceType = type;
        }

        @Override
        public void run() {
            // Drops any still-queued message of the same type, so repeated commands for one
            // service do not pile up before the handler runs.
            handler.removeMessages(serviceType);
            handler.sendEmptyMessage(serviceType);
        }

    }

    /**
     * 根据消息类型，执行相应的更新
     * 
     */
    private class PushActionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only types 5, 3 and 8 trigger work here; any other what value reaches only the base
            // handleMessage.
            switch (msg.what) {
                case 5:
                    // 服务器信息更新
                    ServiceInfoManager.getInstance().refreshHostUpdate();
                    break;
                case 3:
                    // 分享文案更新
                    TemplateManager.getInstance().fetchShareTips();
                    break;
                case 8:
                    // 更新用户信息
                    if (0 != UserManager.getInstance().getUid()) {
                        UserInfoCtrl.getUserInfo(null, UserManager.getInstance().getUid()).subscribe();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
