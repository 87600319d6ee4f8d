/*
 * Turns item actions on live previews into PreviewRepository requests and reports each reply to
 * the PreviewDataCallback. Each of the four methods starts one request and relays the result and
 * error code unchanged, adding the model captured from the call where the view needs it.
 * Appointment requests carry the row position so that the reply can be matched to its row.
 */
package com.quavatro.cyvozo.business.tab.livepreview.presenter;

import com.quavatro.cyvozo.business.tab.livepreview.callback.ItemPositionCallback;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewCallbacks.PreviewActionCallback;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewCallbacks.PreviewDataCallback;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.PreviewRepository;
import com.quavatro.cyvozo.business.tab.livepreview.model.PreviewRepositoryImpl;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class OrderPresenter implements PreviewActionCallback {

    private PreviewRepository model = new PreviewRepositoryImpl();
    private PreviewDataCallback view;

    public OrderPresenter(PreviewDataCallback view) {
        this.view = view;
    }

    @Override
    public void onItemClick(LivePreviewModel livePreviewModel, int position) {
        // The position given to the view is the one the repository hands back, which shadows the
        // method argument; the model is the one captured from the call.
        model.appointPreview(new ItemPositionCallback<BaseModel>() {
            @Override
            public void onItemSelected(BaseModel baseModel, int position, int errorCode) {
                view.onActionResultAt(baseModel, errorCode, position, livePreviewModel);
            }
        }, position, livePreviewModel);
    }

    @Override
    public void onMessage(String tab_key) {
        // Identify lookup for a tab key; the reply is forwarded as it is.
        model.getIdentify(new ResultCallback<IDentifyModel>() {
            @Override
            public void onResult(IDentifyModel iDentifyModel, int errorCode) {
                view.onIdentifyResult(iDentifyModel, errorCode);
            }
        }, tab_key);
    }

    @Override
    public void onItemChanged(int hostId, LivePreviewModel livePreviewModel) {
        // Relation lookup by host id; the original preview model travels with the reply.
        model.getUserRelation(new ResultCallback<UserRelationModel>() {
            @Override
            public void onResult(UserRelationModel baseModel, int errorCode) {
                view.onRelationResult(baseModel, errorCode, livePreviewModel);
            }
        }, hostId);
    }

    @Override
    public void onPositionSelected(int hostId) {
        // hostId goes straight to cancelPreview, and the reply reaches onActionResult without a
        // position.
        model.cancelPreview(new ResultCallback<BaseModel>() {
            @Override
            public void onResult(BaseModel baseModel, int errorCode) {
                view.onActionResult(baseModel, errorCode);
            }
        }, hostId);
    }

}
