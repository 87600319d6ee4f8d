/*
 * Loads banners for the verify screen and switches the user's active verify through
 * UserVerifyModelImpl, reporting back to a VerifyView. Each call subscribes once to the model's
 * response. Failures are shown as toasts and do not reach the view.
 */
package com.quavatro.cyvozo.business.user.portrait.presenter;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.business.user.portrait.PortraitContract;
import com.quavatro.cyvozo.business.user.portrait.model.UserVerifyModelImpl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;

public class VerifyPresenter {

    private PortraitContract.VerifyView view;
    private UserVerifyModelImpl verifyModel = new UserVerifyModelImpl();

    public VerifyPresenter(PortraitContract.VerifyView v) {
        view = v;
    }

    public void loadBanners() {
        // The fixed argument 4 is passed straight to the model's banner request.
        verifyModel.getVerifyBanners(4).subscribe(new Action1<BeanResponse<HomeBannerResponseModel>>() {
            @Override
            public void call(BeanResponse<HomeBannerResponseModel> res) {
                handleBannerResponse(res);
            }

            // A failed response only shows a retry toast. A successful one with null data is
            // silently ignored.
            public void handleBannerResponse(BeanResponse<HomeBannerResponseModel> res){
                if(res.success){
                    deliverBanners(res);
                } else {
                    showNetworkError();
                }
            }

            private void showNetworkError() {
                ToastUtil.show("网络不稳定，请重试");
            }

            // region data
            private void deliverBanners(BeanResponse<HomeBannerResponseModel> res) {
                if(res!=null && res.getData()!=null) {
                    HomeBannerResponseModel modelResult = res.getData();

                    view.onBannersLoaded(modelResult.banner_list);
                }
            }
            // endregion
        });
    }

    /**
     * On success the view gets no id back; it must remember which verify it asked for.
     */
    public void switchVerify(int verifyId) {
        verifyModel.selectVerify(verifyId).subscribe(new Action1<BeanResponse<BaseModel>>() {
            @Override
            public void call(BeanResponse<BaseModel> res) {
                handleSwitchResponse(res);
            }

            public void handleSwitchResponse(BeanResponse<BaseModel> res){
                if(res.success){
                    view.onSwitchSucceeded();
                } else {
                    // The server's own error message is shown, except for error code -1, which
                    // always gets a fixed failure text.
                    String toast = res.errorMessage;
                    if(res.getErrorCode() == -1) {
                        toast = "勋章切换失败";
                    }
                    ToastUtil.show(toast);
                }
            }
        });
    }

}
