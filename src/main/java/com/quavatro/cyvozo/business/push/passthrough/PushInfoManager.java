/*
 * Turns a raw push JSON string into a PushModel tagged with its source channel, reports its
 * receipt, and hands it on unless its task id was seen before. Parsing and the receipt report run
 * on the caller's thread, the seen-id check runs on an io thread, and PushMessageHandler runs on
 * the main thread.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.business.push.handler.PushMessageHandler;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *  Push 信息处理
 */

public class PushInfoManager {


    public static void handlePushJson(String message,final String from) {

        // An empty string is dropped before any parsing or reporting.
        if (!StringUtils.isEmpty((CharSequence) message)) {
            Single.just(message).map(new Func1<String, PushModel>() {
                @Override
                public PushModel call(String s) {
                    return parsePushModel(s);
                }

                public PushModel parsePushModel(String s) {
                    PushModel pushModel = JsonUtils.fromJson(s , PushModel.class);
                    if (pushModel != null) {
                        // A null result from JSON parsing passes through unchanged and is filtered
                        // out in the next two steps.
                        pushModel.push_channel = from;
                    }
                    return pushModel;
                }
            }).doOnSuccess(new Action1<PushModel>() {
                @Override
                public void call(PushModel pushModel) {
                    forwardToPushManager(pushModel);
                }

                public void forwardToPushManager(PushModel pushModel) {
                    if (pushModel != null) {
                        // Receipt is reported before the duplicate check, so a repeated task id is
                        // still reported as received.
                        NotificationSettings.reportPushReceived(pushModel, from, "1");
                    }
                }
            }).subscribe(new Action1<PushModel>() {
                @Override
                public void call(PushModel pushModel) {
                    dispatchModel(pushModel);
                }

                public void dispatchModel(PushModel pushModel) {
                    if (pushModel != null) {
                        dispatchPush(pushModel);
                    }
                }
            });

        }


    }

    private static void dispatchPush(@NonNull PushModel pushModel) {
        // PushTaskIdStore touches disk, so the check runs on Schedulers.io before observeOn moves
        // delivery to the main thread.
        Observable.just(pushModel).subscribeOn(Schedulers.io()).filter(new Func1<PushModel, Boolean>() {
            @Override
            public Boolean call(PushModel pushModel) {
                return isNewTask(pushModel);
            }

            public Boolean isNewTask(PushModel pushModel) {
                // hasTask also records an unseen id, so the first message with a given task id
                // passes and later ones with it are dropped; an empty task id always passes.
                return pushModel != null && !PushTaskIdStore.hasTask(pushModel.taskid);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PushModel>() {
            @Override
            public void call(PushModel pushModel) {
                pushToHandler(pushModel);
            }

            public void pushToHandler(PushModel pushModel) {
                PushMessageHandler.getInstance().handlePush(pushModel);
            }
        } , new CrashReportAction1("推送消息处理器 PushInfoManager"));


    }

}
