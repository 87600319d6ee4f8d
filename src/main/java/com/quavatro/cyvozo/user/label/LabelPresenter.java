/*
 * Connects an AccountViewCallback to LabelApi. The two load methods share one HttpCallback that
 * shows loading on start and then hands the label list to the view. Tagging uses its own callback,
 * which shows a toast and asks the view to refresh. For full labels the viewer id comes from
 * UserManager and the host id from the UserModel passed in.
 */
package com.quavatro.cyvozo.user.label;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountViewCallback;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.entity.LabelResultModel;

public class LabelPresenter {
    private AccountViewCallback view;
    /**
     * Both load methods share this one listener, so whichever response arrives last sets the
     * view's data.
     */
    private HttpCallback<LabelResultModel> listener = new HttpCallback<LabelResultModel>() {
        @Override
        public void onResult(LabelResultModel labelResultModel, int errorCode) {
            view.hideLoading();
            if (labelResultModel == null) {
                view.setData(null);
            } else {
                view.setData(labelResultModel.getLabel_list());
            }
        }

        @Override
        public void onStart() {
            view.showLoading();
        }
    };

    public LabelPresenter(AccountViewCallback mLabelView) {
        this.view = mLabelView;
    }

    public void loadLabels(UserModel user) {
        // The host's id and gender come from the given user, and the viewer is UserManager's
        // current uid.
        LabelApi.loadWholeLabels(user.id, user.gender, UserManager.getInstance().getUid(), listener);
    }

    public void loadUserLabelsFor(UserModel user) {
        LabelApi.loadUserLabels(user.id, listener);
    }

    public void tagLabels(int viewer_uid, int host_uid, String live_id, int[] ids) {
        LabelApi.tagLabels(viewer_uid, host_uid, live_id, ids, new HttpCallback<BaseModel>() {
            @Override
            public void onResult(BaseModel baseModel, int errorCode) {
                // Success is judged by dm_error in the body, not by the errorCode argument, and on
                // success the view reloads its labels.
                if (baseModel != null && baseModel.dm_error == 0) {
                    ToastUtils.show(AppContextUtils.getContext().getString(R.string.label_tag_success));
                    view.refreshLabels();
                } else {
                    ToastUtils.show(AppContextUtils.getContext().getString(R.string.label_tag_fail));
                }
            }

            @Override
            public void onStart() {
            }
        });
    }
}
