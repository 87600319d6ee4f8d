/*
 * Drives a floating web icon in a live room. It reads a base page URL from ServiceInfoManager,
 * adds room and user query parameters, and tells the view to load the result. setData only stores
 * the models; the page URL is built on onResume or an explicit pushUrlToView, and loaded only when
 * it differs from the last one. The other lifecycle calls hide, pause or release the view's web
 * view.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter;

import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowPendantContract;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

/**
 * @desc 浮标控制
 */
public class FloatingIconPresenter extends
        FloatingWindowPendantContract.FloatingWindowBasePresenter<FloatingWindowPendantContract.FloatingWindowViewActions> {

    /**
     * Last URL built, used to skip reloading an unchanged page.
     */
    private String lastUrl;
    /**
     * Stays null when the service has no URL for the key, which turns pushUrlToView into a no-op.
     */
    private WebKitParam webKitParam;
    private LiveModel liveModel;
    private UserModel userModel;
    private int bizType;

    public FloatingIconPresenter() {
        this.loadH5Url("ROOM_ICON_NEW");

    }

    private void loadH5Url(String urlKey) {
        String h5Url = ServiceInfoManager.getInstance().getServiceUrl(urlKey);
        if (!StringUtils.isEmpty((CharSequence) h5Url)) {
            this.webKitParam = new WebKitParam(h5Url);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Resuming rebuilds the URL, so data given through setData while paused takes effect here.
        this.pushUrlToView();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDetach() {
        FloatingWindowPendantContract.FloatingWindowViewActions view = this.getView();
        if (view != null) {
            // The web view is released before the base class detach runs.
            view.releaseWebView();
        }
        super.onDetach();
    }

    @Override
    public void releaseView() {
        FloatingWindowPendantContract.FloatingWindowViewActions view = this.getView();
        if (view != null) {
            view.hideWebView();
        }
    }

    @Override
    public void onStop() {
        FloatingWindowPendantContract.FloatingWindowViewActions view = this.getView();
        if (view != null) {
            view.onPause();
        }
    }

    public void pushUrlToView() {
        // All of the base URL, live model, its creator and user model must be present; otherwise
        // nothing is loaded and lastUrl stays as it was.
        if (this.webKitParam != null && !StringUtils.isEmpty((CharSequence) this.webKitParam.getUrl()) && liveModel != null
                && liveModel.creator != null && userModel != null) {
            StringBuilder urlBuilder = new StringBuilder(this.webKitParam.getUrl());
            // Every parameter is appended with a leading &, so the base URL must already carry a
            // query string; for base "p?a=1", live id 5 and creator 7 the result starts
            // "p?a=1&liveid=5&publisher=7".
            urlBuilder.append("&liveid=").append(this.liveModel.id);
            urlBuilder.append("&publisher=").append(this.liveModel.creator.id);
            urlBuilder.append("&sex=").append(this.userModel.gender);
            urlBuilder.append("&lvl=").append(this.userModel.level);
            urlBuilder.append("&rank_veri=").append(this.userModel.rank_veri);
            urlBuilder.append("&ver=").append(10);
            urlBuilder.append("&bz_type=").append(bizType);
            String url = urlBuilder.toString();
            // The comparison ignores case, so a URL differing only in letter case does not reload
            // the page.
            if (this.lastUrl == null || !this.lastUrl.equalsIgnoreCase(url)) {
                this.lastUrl = url;
                FloatingWindowPendantContract.FloatingWindowViewActions view = this.getView();
                if (view != null) {
                    view.loadPage(url);
                }
            }
        }
    }

    @Override
    public void setData(LiveModel liveModel, UserModel userModel, int uid, int bizType) {
        this.liveModel = liveModel;
        this.userModel = userModel;
        this.bizType = bizType;
    }

}
