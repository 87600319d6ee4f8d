package com.quavatro.cyvozo.business.imchat.follow;

import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.logger.IKLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 打招呼接收范围: sends who may start a conversation (1 everyone, 2 fans only, 3 closed).
 */
public class ContactCountPresenter {

    public interface ContactCountCallback {
        void onSuccess();
    }

    /**
     * Saves the receive range for a conversation kind (contact type 1 = greet). The callback runs
     * on the main thread, and only when the server accepted it.
     */
    public void loadContactCount(int rangeType, int contactType, final ContactCountCallback callback) {
        IMChatNetManager.setReceiveRange(rangeType, contactType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null && rsp.isSuccess() && callback != null) {
                        callback.onSuccess();
                    }
                }, e -> IKLog.info("ContactCountPresenter", "setReceiveRange: " + e.getMessage()));
    }
}
