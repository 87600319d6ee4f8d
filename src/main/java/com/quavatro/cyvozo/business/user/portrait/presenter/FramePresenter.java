/*
 * Loads the user's head frames and applies a chosen frame through UserFrameModelImpl, reporting
 * back to a FrameView. Each call subscribes once to the model's response. Loading failures only
 * show a toast. A successful frame change also updates the cached current user and posts a message
 * so other screens can react.
 */
package com.quavatro.cyvozo.business.user.portrait.presenter;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.user.portrait.PortraitContract;
import com.quavatro.cyvozo.business.user.portrait.model.UserFrameModelImpl;
import com.quavatro.cyvozo.business.user.portrait.model.result.GetFramesResult;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;

public class FramePresenter {

    private PortraitContract.FrameView view;
    private UserFrameModelImpl frameModel = new UserFrameModelImpl();

    public FramePresenter(PortraitContract.FrameView v) {
        view = v;
    }

    /**
     * Success with null data does nothing at all: no toast and no view callback.
     */
    public void loadFrames() {
        frameModel.getFrames().subscribe(new Action1<BeanResponse<GetFramesResult>>() {
            @Override
            public void call(BeanResponse<GetFramesResult> res) {
                handleFramesResponse(res);
            }

            public void handleFramesResponse(BeanResponse<GetFramesResult> res){
                if(res.success){
                    deliverFrames(res);
                } else {
                    showNetworkError();
                }
            }

            private void showNetworkError() {
                ToastUtil.show("网络不稳定，请重试");
            }

            // region data
            private void deliverFrames(BeanResponse<GetFramesResult> res) {
                if(res!=null && res.getData()!=null) {
                    GetFramesResult result = res.getData();
                    // The head_frame list goes to the view as is; it may be null if the response
                    // has no such list.
                    view.onFramesLoaded(result.head_frame);
                }
            }
            // endregion
        });
    }

    public void setFrame(final UserModel.HeadFrameInfo frame) {
        // Only the frame's id goes to the server; its url is kept for updating the local user
        // cache on success.
        frameModel.updateHeadFrame(frame.id).subscribe(new Action1<BeanResponse<BaseModel>>() {
            @Override
            public void call(BeanResponse<BaseModel> res) {
                handleSetFrameResponse(res);
            }

            public void handleSetFrameResponse(BeanResponse<BaseModel> res){
                if(res.success){
                    ToastUtil.show("设置成功");
                    view.onFrameSetResult(true);

                    // region 更新本地跟新缓存
                    UserModel userInfo = UserManager.getInstance().getCurrentUser();
                    // The view is told about success before the cache update, and the cache and
                    // message are skipped when no user is logged in.
                    if(userInfo != null) {
                        userInfo.head_frame_url = frame.url;
                        UserManager.getInstance().updateUser(userInfo);
                        // Message 50103 is posted with zero arguments and no payload; receivers
                        // have to read the updated user from UserManager.
                        MessageDispatcher.getInstance().postMessage(50103, 0, 0, null);
                    }
                    // endregion

                } else {
                    // Only error codes 1015 and 1016 reach the view as a failure, so it can react
                    // to an expired frame. Any other failure just shows a retry toast and the view
                    // gets no callback.
                    if(res.getErrorCode()==1016 || res.getErrorCode()==1015) {
                        // 头像框失效
                        view.onFrameSetResult(false);
                        ToastUtil.show("当前头相框已失效，请重新选择");
                    } else {
                        ToastUtil.show("网络不稳定，请重试");
                    }

                }
            }
        });
    }
}
