/*
 * Runs the network side of the guard purchase screen: it loads the page data for a creator and
 * performs a two-step purchase that first fetches a purchase id and then buys with it. It keeps
 * one subscription per request kind, cancels the previous one before starting another, and start()
 * cancels both. The view is held through a SoftReference, and each callback returns early if it is
 * gone. Load results go to showBuyResult or showError; purchase results go to showLoading on
 * success or showToast on failure.
 */
package com.quavatro.cyvozo.business.room.guard.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.room.guard.GuardBuyContract;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyIDEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyServerEntity;
import com.quavatro.cyvozo.business.room.guard.remote.GuardRemoteRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.lang.ref.SoftReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 守护购买类接口
 */
public class GuardBuyPresenter implements GuardBuyContract.GuardBuyPresenter {
    /** 用于持有购买界面 */
    private SoftReference<GuardBuyContract.GuardBuyView> viewRef;
    /** 后台代理 */
    private GuardBuyContract.GuardBuyApi repository;
    /** 购买后台接口 */
    private Subscription buySubscription;
    /**
     * Tracks the page-data request so a new load or start() can cancel it.
     */
    private Subscription buyInfoSubscription;

    public GuardBuyPresenter(GuardBuyContract.GuardBuyView view) {
        // A soft reference keeps the presenter from holding the view strongly; once it is cleared,
        // responses are dropped.
        viewRef = new SoftReference<>(view);
        repository = new GuardRemoteRepository();
    }

    /** 获取守护购买信息 */
    @Override
    public void loadGuardDetail(int puid) {
        // Cancelling the earlier load ensures that only the newest response reaches the view.
        if (buyInfoSubscription != null && !buyInfoSubscription.isUnsubscribed()) {
            buyInfoSubscription.unsubscribe();
        }

        buyInfoSubscription = repository.getBuyServerInfo(puid)
                .subscribe(new Action1<ObjectResponse<GuardBuyServerEntity>>() {
                    @Override
                    public void call(ObjectResponse<GuardBuyServerEntity> response) {
                        if (viewRef == null || viewRef.get() == null) {
                            return;
                        }

                        GuardBuyContract.GuardBuyView view = viewRef.get();
                        if (response.isSuccess()) {
                            GuardBuyServerEntity entity = response.getResultEntity();
                            // A success with no entity still calls showBuyResult, passing null.
                            view.showBuyResult(entity == null ? null : entity.data);
                        } else {
                            view.showError(response.getErrorMessage());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (viewRef == null || viewRef.get() == null) {
                            return;
                        }

                        // The throwable's own message is discarded in favour of a fixed failure
                        // text.
                        viewRef.get().showError(AppContextUtils.getString(R.string.req_guard_buy_page_fail));
                    }
                });
    }


    /** 提交购买接口(这里要首先获取购买请求的id，然后通过购买接口完成购买) */
    @Override
    public void submitBuy(int guardBuyId, int puid, String liveId) {

        // A second purchase started while one is running cancels the first chain.
        if (buySubscription != null && !buySubscription.isUnsubscribed()) {
            buySubscription.unsubscribe();
        }

        buySubscription = repository.fetchBuyId(guardBuyId)
                .filter(new Func1<ObjectResponse<GuardBuyIDEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<GuardBuyIDEntity> response) {
                        // The chain stops here when the id request fails or returns no id, after
                        // the reason is toasted; if the view is gone it stops without a toast.
                        if (!response.isSuccess() || response.getResultEntity() == null || TextUtils.isEmpty(response.getResultEntity().id)) {
                            if (viewRef == null || viewRef.get() == null) {
                                return false;
                            }
                            String message = response.getErrorMessage();
                            // Error code -1 replaces the server message with the default failure
                            // text.
                            if (response.getErrorCode() == -1) {
                                // 错误码为-1时使用默认提示
                                message = AppContextUtils.getString(R.string.guard_fail);
                            }

                            viewRef.get().showToast(message);
                            return false;
                        }
                        return true;
                    }
                }).map(new Func1<ObjectResponse<GuardBuyIDEntity>, String>() {
            @Override
            public String call(ObjectResponse<GuardBuyIDEntity> response) {
                // The filter has already guaranteed a non-null entity with a non-empty id.
                return response.getResultEntity().id;
            }
        }).flatMap(new Func1<String, Observable<ObjectResponse<BaseModel>>>() {
            @Override
            public Observable<ObjectResponse<BaseModel>> call(String id) {
                // The buy request carries both the plan id and the purchase id fetched in the
                // first step.
                return repository.buyGuard(guardBuyId, id, puid, liveId);
            }
        }).subscribe(new Action1<ObjectResponse<BaseModel>>() {
            @Override
            public void call(ObjectResponse<BaseModel> response) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                GuardBuyContract.GuardBuyView view = viewRef.get();
                if (response.isSuccess()) {
                    // Success is reported through showLoading, which on the dialog shows the
                    // success toast and reloads the page.
                    view.showLoading();
                } else {
                    String message = response.getErrorMessage();
                    if (response.getErrorCode() == -1) {
                        // 错误码为-1时使用默认提示
                        message = AppContextUtils.getString(R.string.guard_fail);
                    }

                    view.showToast(message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                // A failure in either request ends here with the generic failure toast.
                viewRef.get().showToast(AppContextUtils.getString(R.string.guard_fail));
            }
        });
    }

    @Override
    public void start() {

        // Cancels both requests; the purchase dialog calls this from dismiss().
        if (buyInfoSubscription != null && !buyInfoSubscription.isUnsubscribed()) {
            buyInfoSubscription.unsubscribe();
        }

        if (buySubscription != null && !buySubscription.isUnsubscribed()) {
            buySubscription.unsubscribe();
        }

    }
}
