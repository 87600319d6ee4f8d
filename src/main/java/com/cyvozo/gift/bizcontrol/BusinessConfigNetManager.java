/*
 * Builds POST requests for the APP_ENTRY_SWITCH endpoint and returns them as Observables of a
 * parsed BusinessConfigModel. Each fetch method creates a ReqBusinessConfigParam with pt_ver 1 and
 * seq 0, adds one ReqBusinessControlEntity per buz_id and entry_id pair, and hands the param to
 * the app-wide HttpRequester. The methods differ only in their entry list and in whether a
 * callback is passed.
 */
package com.cyvozo.gift.bizcontrol;

import com.cyvozo.gift.bizcontrol.entity.BusinessConfigModel;
import com.cyvozo.gift.bizcontrol.entity.ReqBusinessControlEntity;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class BusinessConfigNetManager {

    private static final String TAG = BusinessConfigNetManager.class.getSimpleName();

    /**
     * Asks for twelve entries in one request. Each buz_id requested here has a matching branch in
     * the business-config handler of VasSonicResourceManager, so a new id added here is ignored
     * there until a branch is added for it. The callback goes to requestPost as given, and
     * BusinessConfigManager passes null.
     */
    static Observable<ObjectResponse<BusinessConfigModel>> fetchBusinessConfig(HttpCallback<ObjectResponse<BusinessConfigModel>> callback) {

        // 礼物入口
        ReqBusinessConfigParam param = new ReqBusinessConfigParam();

        param.pt_ver = 1;
        param.seq = 0;

        ReqBusinessControlEntity reqBusinessControlEntity = new ReqBusinessControlEntity();
        reqBusinessControlEntity.buz_id = 1004;
        reqBusinessControlEntity.entry_id = 2;

        ReqBusinessControlEntity reqBusinessPackage = new ReqBusinessControlEntity();
        reqBusinessPackage.buz_id = 1005;
        reqBusinessPackage.entry_id = 1;

        ReqBusinessControlEntity reqFansEnter = new ReqBusinessControlEntity();
        reqFansEnter.buz_id = 4002;
        reqFansEnter.entry_id = 1;

        ReqBusinessControlEntity reqGiftPackage = new ReqBusinessControlEntity();
        reqGiftPackage.buz_id = 1007;
        reqGiftPackage.entry_id = 1;

        ReqBusinessControlEntity reqFloattingType = new ReqBusinessControlEntity();
        reqFloattingType.buz_id = 9001;
        reqFloattingType.entry_id = 1;

        ReqBusinessControlEntity reqDefaultGesture = new ReqBusinessControlEntity();
        reqDefaultGesture.buz_id = 5001;
        reqDefaultGesture.entry_id = 1;

        ReqBusinessControlEntity reqDefaultVip = new ReqBusinessControlEntity();
        reqDefaultVip.buz_id = 7001;
        reqDefaultVip.entry_id = 1;

        ReqBusinessControlEntity reqGiftRecord = new ReqBusinessControlEntity();
        reqGiftRecord.buz_id = 3002;
        reqGiftRecord.entry_id = 1;

        ReqBusinessControlEntity reqPrivilegeControlEntity = new ReqBusinessControlEntity();
        reqPrivilegeControlEntity.buz_id = 7002;
        // This is the only entry sent with entry_id 0; the 7002 branch of the handler reads only
        // show_id, so entry_id is not checked on the way back.
        reqPrivilegeControlEntity.entry_id = 0;

        ReqBusinessControlEntity reqGame = new ReqBusinessControlEntity();
        reqGame.buz_id = 8001;
        // entry_id 2 must stay in step with the 8001 branch of the handler, which keeps res_ids
        // only when the returned entry also has entry_id 2.
        reqGame.entry_id = 2;

        ReqBusinessControlEntity reqGiftLog =  new ReqBusinessControlEntity();
        reqGiftLog.buz_id = 9002;
        reqGiftLog.entry_id = 1;

        ReqBusinessControlEntity reqShortCutGiftWall =  new ReqBusinessControlEntity();
        reqShortCutGiftWall.buz_id = 3003;
        reqShortCutGiftWall.entry_id = 1;

        param.entries.add(reqBusinessControlEntity);
        param.entries.add(reqBusinessPackage);

        param.entries.add(reqFansEnter);
        param.entries.add(reqGiftPackage);
        param.entries.add(reqFloattingType);
        param.entries.add(reqDefaultGesture);
        param.entries.add(reqDefaultVip);
        param.entries.add(reqGiftRecord);
        param.entries.add(reqPrivilegeControlEntity);
        param.entries.add(reqGame);
        param.entries.add(reqGiftLog);
        param.entries.add(reqShortCutGiftWall);

        // The wrapper is given BusinessConfigModel.class as the type to parse the response body
        // into; a fresh wrapper is made for each request.
        ObjectResponse<BusinessConfigModel> rspInkeDefault = new ObjectResponse<BusinessConfigModel>(BusinessConfigModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The annotation binds every request built from this class to the APP_ENTRY_SWITCH url key
     * resolved by InkeDefaultURLBuilder, so all three fetch methods post to the same endpoint and
     * differ only in their entries.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "APP_ENTRY_SWITCH", builder = InkeDefaultURLBuilder.class)
    static class ReqBusinessConfigParam extends ParamEntity {
        public int pt_ver;
        public int seq;
        /**
         * Starts as an empty list so the builders can add to it directly; entries go into the list
         * in the order they are added.
         */
        public List<ReqBusinessControlEntity> entries = new ArrayList<>();
    }

    /**
     * Requests the single 6001 entry with no callback; the business-config handler in
     * VasSonicResourceManager has no branch for 6001, so the result is handled only by whoever
     * subscribes.
     */
    public static Observable<ObjectResponse<BusinessConfigModel>> fetchDefaultConfig() {
        ReqBusinessConfigParam param = new ReqBusinessConfigParam();
        param.pt_ver = 1;
        param.seq = 0;

        ReqBusinessControlEntity reqAskVip = new ReqBusinessControlEntity();
        reqAskVip.buz_id = 6001;
        reqAskVip.entry_id = 1;

        param.entries.add(reqAskVip);
        ObjectResponse<BusinessConfigModel> rspInkeDefault = new ObjectResponse<BusinessConfigModel>(BusinessConfigModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * Requests only the 9003 entry, which subscribeSonicConfig checks for show_id 1 and a non-null
     * conf before it starts a download.
     */
    public static Observable<ObjectResponse<BusinessConfigModel>> fetchVasSonicConfig() {
        ReqBusinessConfigParam param = new ReqBusinessConfigParam();
        param.pt_ver = 1;
        param.seq = 0;

        ReqBusinessControlEntity reqVasSonicControl = new ReqBusinessControlEntity();
        reqVasSonicControl.buz_id = 9003;
        reqVasSonicControl.entry_id = 1;

        param.entries.add(reqVasSonicControl);
        ObjectResponse<BusinessConfigModel> rspInkeDefault = new ObjectResponse<BusinessConfigModel>(BusinessConfigModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, rspInkeDefault, null, (byte) 0);
    }
}
