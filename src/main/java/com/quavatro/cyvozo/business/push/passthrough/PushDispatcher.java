/*
 * Single entry point for pass-through push bodies from every channel. dispatchJson parses the JSON
 * into a PushModel tagged with its channel, reports receipt, and calls dispatchPushModel. That
 * method checks the task id against PushTaskStore on an io thread and forwards only unseen
 * messages, on the main thread, to the singleton of the same-named class in the handler package.
 * Parsing and reporting run on the caller's thread because the Single has no scheduler.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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
        // An empty body stops here, before any parsing or reporting.
        if (StringUtils.isEmpty((CharSequence) json)) {
            return;
        }

        rx.Single.just(json)
         // 字符串解析为 PushModel
         .map(new Func1<String, PushModel>() {

             @Override
             public PushModel call(String s) {
                 // A parse failure yields null, which flows down the chain; each later step checks
                 // for null instead of the chain signalling an error.
                 PushModel model = SafeJsonUtils.fromJson(s, PushModel.class);
                 if (model != null) {
                     model.push_channel = channel;
                 }
                 return model;
             }

         })
         // 推送消息统计
         .doOnSuccess(new Action1<PushModel>() {

             @Override
             public void call(PushModel pushModel) {
                 if (pushModel != null) {
                     NotificationSettings.reportPushReceived(pushModel, channel, "1");
                 }
             }
         })
         // 分发推送
         .subscribe(new Action1<PushModel>() {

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
        Observable.just(pushModel)
         // 在后台线程检查
         .subscribeOn(Schedulers.io())
         // 避免重复执行
         .filter(new Func1<PushModel, Boolean>() {

             @Override
             public Boolean call(PushModel pushModel) {
                 // The store lookup also records a new task id, so this filter both checks and
                 // marks. A message whose id is already stored is dropped, while an empty id
                 // always passes.
                 return pushModel != null && !PushTaskStore.isTaskHandled(pushModel.taskid);
             }
         })
         // 在主线程执行
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Action1<PushModel>() {

             @Override
             public void call(PushModel pushModel) {
                 com.quavatro.cyvozo.business.push.handler.PushDispatcher.getInstance().dispatch(pushModel);
             }
         }, new CrashReportAction1("推送消息处理器 PushInfoManager"));

    }
}
