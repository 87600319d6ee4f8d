/*
 * Entry point for the MyView account requests. Each request method delegates to MyViewNetManager
 * with a null callback and returns the Observable for the caller to subscribe to. togetIsWhiteUser
 * is the one method that consumes a result itself: it fetches the task-count response and stores
 * its whiteTrue flag in preferences under a key scoped to the current uid.
 */
package com.quavatro.cyvozo.business.user.account.model.manager;

import com.quavatro.cyvozo.business.user.account.entity.ChannelAuthEntity;
import com.quavatro.cyvozo.business.user.account.entity.InkeTaskResultModel;
import com.quavatro.cyvozo.business.user.account.entity.RedDotResult;
import com.quavatro.cyvozo.business.user.account.entity.TaskCenterSurplusModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("ALL")
public class MyViewDataManager {

    private static final String TAG = MyViewDataManager.class.getSimpleName();
    private static MyViewDataManager instance = null;

    /**
     * Returns the holder's single instance, which is created the first time this path touches
     * SingletonHolder.
     */
    public static MyViewDataManager ins() {
        return instance == null ? SingletonHolder.INSTANCE : instance;
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this class once, on first access, so
     * INSTANCE is built lazily and only once even across threads.
     */
    private static class SingletonHolder {
        private static final MyViewDataManager INSTANCE = new MyViewDataManager();
    }

    public Observable<ObjectResponse<InkeTaskResultModel>> requestInkeTaskNum() {
       return MyViewNetManager.reqInkeTaskNum(null);
    }

    public Observable<ObjectResponse<BaseModel>> requestUpClickRedDot(int buzId) {
       return MyViewNetManager.upClickRedDot(null,buzId);
    }

    public Observable<ObjectResponse<RedDotResult>> reqestRedDot() {
        return MyViewNetManager.reqRedDot(null);
    }

    /**
     * 获取直播频道权限
     */
    public Observable<ObjectResponse<ChannelAuthEntity>> getChannelAuth() {

        return MyViewNetManager.getChannelAuth();

    }

    public Observable<ObjectResponse<TaskCenterSurplusModel>> getTaskCenterSurplus() {

        return MyViewNetManager.getTaskCenterSurplus();
    }

    /**
     * Fire-and-forget refresh of the white-user flag; nothing is returned, and callers read the
     * flag from preferences afterwards.
     */
    public void togetIsWhiteUser() {
        // observeOn moves onNext, and with it the preference write, onto the Android main thread.
        ins().requestInkeTaskNum().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ObjectResponse<InkeTaskResultModel>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(ObjectResponse<InkeTaskResultModel> rsp) {
                    // Only a successful response with a body updates the flag. The key is the
                    // constant followed by the uid, so each account on the device keeps its own
                    // value.
                    if (rsp.isSuccess() && rsp.getData() != null) {
                        PreferenceManager.getInstance()
                            .putBoolean(InkeTaskResultModel.IS_INKE_TASK_WHITE_USER + UserManager.getInstance().getUid(), rsp.getData().isWhiteTrue);
                        // commit runs after the put so that the new value is persisted.
                        PreferenceManager.getInstance().commit();
                    }
                }
            });

    }

}
