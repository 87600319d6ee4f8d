package com.quavatro.cyvozo.business.push.passthrough;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.business.push.handler.PushInfoManager;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;

import rx.b.b;
import rx.b.g;
import rx.c_2;

/**
 * 推送消息分发器，不管是哪个渠道的，都分发到这里
 */

public class PushDispatcher {

    /**
     * 处理json格式的推送消息体，原始字符串
     *
     * @param json    推送消息体
     * @param channel 来源
     */
    public static void dispatchJson(String json, String channel) { //json可能为空
        if (StringUtils.isEmpty((CharSequence) json)) {
            return;
        }

        rx.g.a(json)
         // 字符串解析为 PushModel
         .a(new g<String, PushModel>() {

             @Override
             public PushModel call(String s) {
                 PushModel model = SafeJsonUtils.fromJson(s, PushModel.class);
                 if (model != null) {
                     model.push_channel = channel;
                 }
                 return model;
             }

         })
         // 推送消息统计
         .b(new b<PushModel>() {

             @Override
             public void call(PushModel pushModel) {
                 if (pushModel != null) {
                     NotificationSettings.reportPushReceived(pushModel, channel, "1");
                 }
             }
         })
         // 分发推送
         .a(new b<PushModel>() {

             @Override
             public void call(PushModel pushModel) {
                 if (pushModel != null) {
                     dispatchPushModel(pushModel);
                 }
             }
         });
    }


    /**
     * 处理解析好的推送Model
     *
     * @param pushModel PushModel
     */
    private static void dispatchPushModel(@NonNull PushModel pushModel) {
        c_2.a(pushModel)
         // 在后台线程检查
         .b(rx.e.a_2.c())
         // 避免重复执行
         .b(new g<PushModel, Boolean>() {

             @Override
             public Boolean call(PushModel pushModel) {
                 return pushModel != null && !PushTaskStore.isTaskHandled(pushModel.taskid);
             }
         })
         // 在主线程执行
         .a(rx.a.b.a_2.a())
         .a(new b<PushModel>() {

             @Override
             public void call(PushModel pushModel) {
                 PushInfoManager.getInstance().handlePush(pushModel);
             }
         }, new CrashReportAction1("推送消息处理器 PushInfoManager"));

    }
}
