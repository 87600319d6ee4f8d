/*
 * Keeps the share templates in one process-wide singleton and refreshes them from the server:
 * tips, marks, covers, share mark, title block and safe web domains. On its first call,
 * fetchShareTips applies the copy saved in LocalStorage under "tips", then sends the LIVE_TIPS
 * request. A successful response with dm_error 0 is saved back to storage and applied. applyTips
 * replaces a field only with a non-empty list or non-null object, so earlier data survives partial
 * responses. Several getters prefer serverTips when loaded is set, and otherwise return the fields
 * applyTips filled.
 */
package com.quavatro.cyvozo.mechanism.newshare.template;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.newshare.entity.LiveTagModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.MarksModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.RootTipsModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareMarkModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareTitleBlockModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

public final class TemplateManager {

    /**
     * Parameterless request whose URL is built by InkeDefaultURLBuilder under the name LIVE_TIPS.
     */
    @URLBuilder.RequestConfig(name = "LIVE_TIPS", builder = InkeDefaultURLBuilder.class)
    private static class GetShareTipsReq extends ParamEntity {}

    /**
     * Cacheable LIVE_SHARE_TIPS request carrying live_uid, liveid and share_type as its
     * parameters.
     */
    @URLBuilder.RequestConfig(name = "LIVE_SHARE_TIPS", builder = InkeDefaultURLBuilder.class, cacheable = true)
    private static class GetSpecialShareTipsReq extends ParamEntity {
        public String live_uid;
        public String liveid;
        public String share_type;
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    private static final TemplateManager INSTANCE = new TemplateManager();

    /**
     * The lists start empty so their getters return non-null lists before any data arrives;
     * shareMark, shareTitleBlock and safeWebDomains start as null.
     */
    private ArrayList<TipsModel> tips = new ArrayList<>();

    private ArrayList<MarksModel> marks = new ArrayList<>();

    private ArrayList<LiveTagModel> covers = new ArrayList<>();

    private ShareMarkModel shareMark;

    private ShareTitleBlockModel shareTitleBlock; // title block

    private RootTipsModel serverTips;

    private ArrayList<String> safeWebDomains; // 安全域名

    private boolean loaded = false;

    private TemplateManager() {
    }

    // 是否加载成功
    private boolean isLoaded() {
        return loaded;
    }

    /**
     * Guards loadCachedTipsOnce: it is set on the first fetchShareTips and never cleared in this
     * class, so the stored copy is read at most once per instance.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    public void fetchShareTips() {
        // Stored data is applied synchronously before the request goes out, so getters have values
        // even if the request fails; onFail does nothing.
        loadCachedTipsOnce();

        // The returned Observable is subscribed right away with no subscriber of its own; results
        // arrive only through this callback.
        requestShareTips(new HttpCallback<BeanResponse<RootTipsModel>>() {
            @Override
            public void onSuccess(BeanResponse<RootTipsModel> response) {
                handleTips(response);
            }

            @Override
            public void onFail(int code, String msg) {
            }

            public void handleTips(BeanResponse<RootTipsModel> rsp) {
                RootTipsModel rootTipsModel = rsp.getData();

                // A missing body or a non-zero dm_error leaves both storage and the current fields
                // untouched.
                if (rootTipsModel == null || rootTipsModel.dm_error != 0) {
                    return;
                }

                // Saving before applying means the next fetchShareTips in a new process starts
                // from this response.
                cacheTips(rootTipsModel);
                applyTips(rootTipsModel);
            }
        }).subscribe();
    }

    private void loadCachedTipsOnce() {
        if (fetching.compareAndSet(false, true)) {
            RootTipsModel rootTipsModel = readCachedTips();
            if (rootTipsModel != null) {
                applyTips(rootTipsModel);
            }
        }
    }

    private RootTipsModel readCachedTips() {
        String json = LocalStorage.getInstance().getString("tips", "");
        return SafeJsonUtils.fromJson(json, RootTipsModel.class);
    }

    private void cacheTips(RootTipsModel rootTipsModel) {
        // Overwrites the previous stored copy with the whole model as JSON; commit() writes it
        // out.
        LocalStorage.getInstance().putString("tips", SafeJsonUtils.toJson(rootTipsModel));
        LocalStorage.getInstance().commit();
    }

    /**
     * Pairs the LIVE_TIPS request with a BeanResponse that parses its data into RootTipsModel.
     */
    private static Observable<BeanResponse<RootTipsModel>> requestShareTips(
            HttpCallback<BeanResponse<RootTipsModel>> callback) {

        GetShareTipsReq req = new GetShareTipsReq();
        BeanResponse<RootTipsModel> rspInkeDefault = new BeanResponse<>(RootTipsModel.class);

        return HttpRequests.send(req, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Each field is replaced only by a non-empty list or a non-null object. For example, a
     * response with tips but an empty marks list updates tips and keeps the old marks. The lists
     * are taken by reference.
     */
    private void applyTips(RootTipsModel tipsModel) {
        if (tipsModel == null) {
            return;
        }

        if (!CollectionUtils.isEmpty(tipsModel.getTips())) {
            tips = tipsModel.getTips();
        }

        if (!CollectionUtils.isEmpty(tipsModel.covers)) {
            covers = tipsModel.covers;
        }

        if (!CollectionUtils.isEmpty(tipsModel.marks)) {
            marks = tipsModel.marks;
        }

        if (tipsModel.share_mark != null) {
            shareMark = tipsModel.share_mark;
        }

        if (tipsModel.share_title_block != null) {
            shareTitleBlock = tipsModel.share_title_block;
        }

        if (!CollectionUtils.isEmpty(tipsModel.safe_web_domain)) {
            safeWebDomains = tipsModel.safe_web_domain;
        }
    }

    public ArrayList<MarksModel> getMarks() {
        // serverTips wins only when loaded is true and its marks are non-empty; otherwise the list
        // from applyTips is returned.
        if (isLoaded() && serverTips != null && !CollectionUtils.isEmpty(serverTips.marks)) {
            return serverTips.marks;
        }

        return marks;
    }

    public ArrayList<LiveTagModel> getCovers() {
        return covers;
    }

    /**
     * Null until a response or stored copy supplies a share mark.
     */
    public ShareMarkModel getShareMark() {
        return shareMark;
    }

    public ArrayList<TipsModel> getTips() {
        if (isLoaded() && serverTips != null && !CollectionUtils.isEmpty(serverTips.tips)) {
            return serverTips.tips;
        }

        return tips;
    }

    public ShareTitleBlockModel getShareTitleBlock() {
        if (isLoaded() && serverTips != null && serverTips.share_title_block != null) {
            return serverTips.share_title_block;
        }

        return shareTitleBlock;
    }

    public ArrayList<String> getSafeWebDomains() {
        // Unlike getTips and getMarks, this returns a serverTips list even when it is empty, as
        // long as it is non-null. Without serverTips the result stays null until applyTips sees a
        // non-empty list.
        if (isLoaded() && serverTips != null && serverTips.safe_web_domain != null) {
            return serverTips.safe_web_domain;
        }

        return safeWebDomains;
    }
}
