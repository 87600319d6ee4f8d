/*
 * Fetches a chat banner for the current live when the module starts, inflates the banner view once
 * a valid response arrives, and shows the banner only when runPendingActions is called. onStart
 * sends the request with the signed-in user's id and the live id, and the callback stores the
 * model and loads its image into the stubbed image view. bannerModel and bannerView are shared by
 * runPendingActions and the click handler, and both do nothing until a banner has loaded. A click
 * sends a click track event and opens the banner's skip URL in a web page.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.RoomChatViewBannerModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveResClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveResView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

/**
 * 独立模块: Banner（中插位横幅）面板
 */
public class BannerPanel extends BaseRoomModule {

    /**
     * Guards the one-time ViewStub inflation. It is set before inflating, so a root view that is
     * missing at that moment still never causes a second attempt.
     */
    private boolean bannerInflated = false;
    private SimpleDraweeView bannerView;
    /**
     * Set only after a non-error response that carries a banner. It stays null on failure, which
     * keeps runPendingActions and clicks inert.
     */
    private RoomChatViewBannerModel bannerModel;

    public BannerPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        UserModel userInfo = UserManager.getInstance().getCurrentUser();
        LiveModel liveModel = getLiveModel();
        // The request needs a non-empty live id and a signed-in user. Without either, no banner is
        // fetched on this start.
        if (liveModel != null && !TextUtils.isEmpty(liveModel.id) && userInfo != null) {
            // The "" prefix turns the user id into the string the request takes. subscribe()
            // starts the request, and bannerCallback is the callback passed with it.
            LiveNetManager.fetchChatBanner(bannerCallback, "" + userInfo.id, liveModel.id).subscribe();
        }
    }

    // ---- Banner 网络回调 ----

    private final HttpCallback<ObjectResponse<RoomChatViewBannerModel>> bannerCallback =
            new HttpCallback<ObjectResponse<RoomChatViewBannerModel>>() {
                @Override
                public void onSuccess(ObjectResponse<RoomChatViewBannerModel> rsp) {
                    onBannerLoaded(rsp);
                }

                public void onBannerLoaded(ObjectResponse<RoomChatViewBannerModel> rsp) {
                    RoomChatViewBannerModel model = rsp.getData();
                    // A dm_error of 0 counts as success. Any other value, a null payload or a
                    // missing banner leaves the panel untouched.
                    if (model != null && model.dm_error == 0 && model.banner != null) {
                        ensureBannerInflated();
                        // bannerView stays null if the root view was unavailable at inflation
                        // time, and in that case the model is not stored either.
                        if (bannerView != null) {
                            bannerModel = model;
                            loadBannerImage(bannerView, model.banner.imag_url);
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // empty
                }
            };

    /**
     * 上报展示并显示 Banner.
     */
    public void runPendingActions() {
        // Showing needs both a loaded model and a bound view. A call made before the response
        // arrives does nothing, and this method does not retry it.
        if (bannerModel == null || bannerView == null) return;
        TrackLiveResView trackLiveResView = new TrackLiveResView();
        Trackers.sendTrackData(trackLiveResView);
        bannerView.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    // ---- 不能直接暴露给其他模块 ----

    private void ensureBannerInflated() {
        if (!bannerInflated) {
            bannerInflated = true;
            inflateBanner();
        }
    }

    private void inflateBanner() {
        View rootView = getRootView();
        if (rootView != null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.banner_stub);
            View root = stub.inflate();
            bindBannerView(root);
        }
    }

    private void bindBannerView(View rootView) {
        bannerView = (SimpleDraweeView) rootView.findViewById(R.id.iv_banner);
        bannerView.setOnClickListener(v -> {
            // Clicks are ignored unless a loaded banner has a non-empty skip URL, so the click is
            // tracked only when a link is actually opened.
            if (bannerModel == null || bannerModel.banner == null
                    || TextUtils.isEmpty(bannerModel.banner.skip_url)) return;
            TrackLiveResClick trackLiveResClick = new TrackLiveResClick();
            Trackers.sendTrackData(trackLiveResClick);
            WebKitParam bannerWebKitParam = new WebKitParam(bannerModel.banner.skip_url, true);
            InKeWebActivity.openLink(getRoomActivity(), bannerWebKitParam);
        });
    }

    private void loadBannerImage(final SimpleDraweeView simpleDraweeView, String url) {
        // An empty URL loads no image; the empty value is only stored as the view's tag.
        if (TextUtils.isEmpty(url)) {
            simpleDraweeView.setTag(url);
        } else {
            ImageLoader.loadImage(simpleDraweeView, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }
}
