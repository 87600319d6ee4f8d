/*
 * Runs the three red-packet requests through RoomNetFacade and routes each outcome to one of the
 * two views it was built with. Each chain moves results to the Android main thread before its
 * Subscriber touches a view, and each view call is guarded against a null view. In both cash
 * requests, a filter drops failed or empty responses and reacts to them itself. The map that
 * follows can then unwrap data without null checks, and the Subscriber sees only usable models.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.presenter;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.commercial.room.RoomNetFacade;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract.CashRedPacketContract;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract.RedPacketPresenter;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract.ToCRedPacketContract;
import com.quavatro.cyvozo.business.commercial.room.toc.model.CashRedPacketModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.CashRedPacketRequstModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.OpenCashRedPacketModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.OpenCashRedPacketRequestModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketRequstModel;
import com.quavatro.cyvozo.business.commercial.room.toc.view.CashRedPacketView;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RedPacketPresenterImpl extends RedPacketPresenter {

    /**
     * Both views are stored as given and may be null; every use checks them first.
     */
    private ToCRedPacketContract toCView;

    private CashRedPacketContract cashView;

    public RedPacketPresenterImpl(ToCRedPacketContract tocRedPacketView,
                                  CashRedPacketContract cashRedPacketView) {

        toCView = tocRedPacketView;
        cashView = cashRedPacketView;
    }

    /**
     * On an error, the load error is shown and then the content is hidden. A result goes to
     * showData as the whole TocRedPacketRequstModel wrapper, so the view reaches the list through
     * its data field.
     */
    @Override
    public void loadRedPacketList(String liveId) {

        RoomNetFacade.getInstance().fetchTocRedPacket(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TocRedPacketRequstModel>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.infoRecord(true, "%s getRedPacketListFormNet onError",
                                "RedPacketPresenter");

                        if (toCView != null) {
                            toCView.showLoadError();
                            toCView.hideContent();
                        }
                    }

                    @Override
                    public void onNext(TocRedPacketRequstModel tocRedPacketRequstModel) {
                        handleRedPacketList(tocRedPacketRequstModel);
                    }

                    private void handleRedPacketList(TocRedPacketRequstModel model) {

                        if (toCView != null) {
                            toCView.showData(model);
                        }
                    }
                });
    }

    /**
     * 获取红包信息
     */
    @Override
    public void loadCashRedPacket(int uid, int guid, String liveId) {

        // The filter runs upstream of observeOn, so its hideContent call for a null, unsuccessful
        // or data-less response runs on whichever thread the facade emits on, not necessarily the
        // main thread. Such a response never reaches onNext.
        RoomNetFacade.getInstance().fetchCashRedPacket(uid, guid, liveId)
                .filter(new Func1<ObjectResponse<CashRedPacketRequstModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<CashRedPacketRequstModel> rsp) {
                        if (rsp == null || !rsp.success
                                || rsp.getData() == null
                                || rsp.getData().data == null) {
                            if (cashView != null) {
                                cashView.hideContent();
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .map(new Func1<ObjectResponse<CashRedPacketRequstModel>, CashRedPacketModel>() {
                    @Override
                    public CashRedPacketModel call(ObjectResponse<CashRedPacketRequstModel> rsp) {

                        // The value cannot be null here, because the filter only passes responses
                        // whose getData() and data are both non-null.
                        return rsp.getData().data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CashRedPacketModel>() {
                    @Override
                    public void onCompleted() {

                        // do nothing
                    }

                    // A stream error, from the request or the mapping, hides the cash view.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        if (cashView != null) {
                            cashView.hideContent();
                        }
                    }

                    @Override
                    public void onNext(CashRedPacketModel cashRedPacketModel) {

                        handleCashRedPacket(cashRedPacketModel);
                    }

                    private void handleCashRedPacket(CashRedPacketModel cashRedPacket) {

                        if (cashView != null) {
                            cashView.showData(cashRedPacket);
                        }
                    }
                });
    }

    /**
     * 打开某红包
     */
    @Override
    public void openCashRedPacket(int uid, int publisherId, String liveId, long timestamp, String redpacketCode, String captcha) {
        // For a rejected response, the filter picks the view's reaction from getErrorCode(). This
        // also happens when success is true but data is missing. A null response is dropped with
        // no view call. For example, error code 2012 only shows the captcha error and returns
        // false, so nothing reaches onNext.
        RoomNetFacade.getInstance().openCashRedPacket(uid, publisherId, liveId, timestamp, redpacketCode, captcha)
                .filter(new Func1<ObjectResponse<OpenCashRedPacketRequestModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<OpenCashRedPacketRequestModel> rsp) {
                        if (rsp == null || !rsp.success
                                || rsp.getData() == null
                                || rsp.getData().data == null) {

                            if (rsp != null && cashView != null) {
                                int resultCode = rsp.getErrorCode();
                                switch (resultCode) {

                                    // Code 3003 shows the expired state and also hides both the
                                    // content and the loading indicator.
                                    case 3003:
                                        cashView.showRedPacketExpired();
                                        cashView.hideContent();
                                        cashView.hideLoading();
                                        break;
                                    // The 2011 and 2012 branches leave the loading indicator as it
                                    // is; only 3003 and the default case hide it.
                                    case 2011:
                                        cashView.showOpenLimitError();
                                        break;
                                    case 2012:
                                        cashView.showCaptchaError();
                                        break;
                                    default:
                                        cashView.hideLoading();
                                        break;
                                }
                            }
                            return false;
                        }

                        return true;
                    }
                })
                .map(new Func1<ObjectResponse<OpenCashRedPacketRequestModel>, OpenCashRedPacketModel>() {
                    @Override
                    public OpenCashRedPacketModel call(
                            ObjectResponse<OpenCashRedPacketRequestModel> rsp) {
                        return rsp.getData().data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OpenCashRedPacketModel>() {

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    // Any error in the chain hides both the content and the loading indicator.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        if (cashView != null) {
                            cashView.hideContent();
                            cashView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(OpenCashRedPacketModel openRedPacketModel) {

                        handleOpenResult(openRedPacketModel);
                    }

                    // Loading is hidden before the status check, so it ends for success and
                    // failure alike. Status 1 counts as success. Any other status passes the model
                    // to setViewState with state 3, and the cast there needs cashView to be a
                    // CashRedPacketView.
                    private void handleOpenResult(OpenCashRedPacketModel model) {

                        if (cashView != null) {
                            cashView.hideLoading();
                        }
                        if (model.status == 1) {

                            // cashView 领取成功
                            if (cashView != null) {
                                cashView.showOpenSuccess();
                            }

                        } else if (cashView != null) {
                            ((CashRedPacketView) cashView).setViewState(3, model);
                        }
                    }
                });
    }

    /**
     * These BasePresenter hooks do nothing. The Subscriptions returned by subscribe are not kept,
     * so there is nothing here to pause or cancel.
     */
    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }
}
