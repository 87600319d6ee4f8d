package com.quavatro.cyvozo.prelive;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * The pre-live view of a live started by a link (PreLiveLauncher): a loading dialog while the live
 * is created, its errors as toasts, and the created live opened with the link's topic as its tag,
 * as the home title's create button opens it.
 */
public class LaunchPreLiveView implements PreLiveView {
    private final Context context;
    private final String topicName;
    private InkeLoadingDialog loadingDialog;

    public LaunchPreLiveView(Context context) {
        this(context, "");
    }

    public LaunchPreLiveView(Context context, String topicName) {
        this.context = context;
        this.topicName = topicName;
    }

    public void initView() {
        loadingDialog = InkeLoadingDialog.newInstance(context, true);
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.showDialog();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void showToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.show(toast);
        }
    }

    /**
     * Falls back to the generic failure text when msg is empty or errCode is -1.
     */
    @Override
    public void showError(int errCode, String msg) {
        ToastUtil.show(TextUtils.isEmpty(msg) || errCode == -1 ? AppContexts.getString(R.string.live_createroom_failure) : msg);
    }

    @Override
    public void showLive(LiveModel liveModel, FromEntity fromEntity) {
        if (liveModel != null) {
            DMGT.gotoLiveRoom(context, liveModel, fromEntity, 0, "", "", topicName);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }
}
