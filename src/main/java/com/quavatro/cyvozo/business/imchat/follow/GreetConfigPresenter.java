package com.quavatro.cyvozo.business.imchat.follow;

import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.logger.IKLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 打招呼设置: reads the user's chat config and saves the greet remind switch; clears the greet
 * conversations on the server.
 */
public class GreetConfigPresenter {
    private static final String TAG = "GreetConfigPresenter";

    public interface ConfigCallback {
        void onConfigLoaded(Object config);
    }

    /**
     * The callback gets the UserConfigEntity, on the main thread, when the request succeeded.
     */
    public void loadUserConfig(final ConfigCallback callback) {
        IMChatNetManager.getUserConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null && rsp.isSuccess() && rsp.getData() != null && callback != null) {
                        callback.onConfigLoaded(rsp.getData());
                    }
                }, e -> IKLog.info(TAG, "loadUserConfig: " + e.getMessage()));
    }

    /**
     * remindType 1 on, 2 off.
     */
    public void setRemindSwitch(int remindType, int contactType) {
        IMChatNetManager.setRemindType(remindType, contactType)
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> {
                }, e -> IKLog.info(TAG, "setRemindSwitch: " + e.getMessage()));
    }

    /**
     * Deletes every conversation of this kind on the server (contact type 1 = greet); the callback
     * runs on the main thread once it succeeded.
     */
    public void fetchGreetStatus(int contactType, final ContactCountPresenter.ContactCountCallback callback) {
        IMChatNetManager.deleteContactList(contactType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null && rsp.isSuccess() && callback != null) {
                        callback.onSuccess();
                    }
                }, e -> IKLog.info(TAG, "deleteContactList: " + e.getMessage()));
    }
}
