/*
 * Wraps the feed notification requests: fetching notifications with or without acknowledgement,
 * reading and changing per-business switches, and reporting how many notifications of a feed were
 * read. Each method fills a private ParamEntity subclass whose RequestConfig names the request and
 * its URL builder. It then returns the Observable of HttpRequester or, for the read report,
 * RequestSender. Every request passes null as its callback, so callers get results by subscribing
 * to the returned Observable.
 */
package com.quavatro.cyvozo.business.main.notification;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifyListModel;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifySettingModel;

import java.util.ArrayList;

import rx.Observable;

public class FeedNotifyNetManager {

    @URLBuilder.RequestConfig(name = "USER_FEED_NOTIFY", builder = InkeURLBuilder.class)
    private static class FeedRecommendParam extends ParamEntity {
        /**
         * Set to 0 by fetchNotifyList, or to the caller's value by fetchNotifyListByAck.
         */
        public int ack;
    }

    /**
     * The user's switches of the named businesses, joined by commas ("feed", "pick,other").
     */
    @URLBuilder.RequestConfig(name = "USER_SWITCH", builder = InkeURLBuilder.class)
    private static class SettingsParam extends ParamEntity {
        String business;
    }

    /**
     * Sets one switch of a business to a value.
     */
    @URLBuilder.RequestConfig(name = "USER_SWITCH", builder = InkeURLBuilder.class)
    private static class SetSettingParam extends ParamEntity {
        /**
         * Uses the same USER_SWITCH name as SettingsParam. setSetting sends it as a POST, while
         * fetchSettings reads with a GET.
         */
        String business;
        int id;
        int value;
    }

    @URLBuilder.RequestConfig(name = "USER_FEED_NOTIFY_REPORT", builder = InkeURLBuilder.class)
    private static class FeedReportParam extends ParamEntity {
        /**
         * reportFeedRead always sets this to a list with exactly one element.
         */
        ArrayList<FeedReadItem> data;
    }

    /**
     * One read report. The SerializedName annotations give the JSON keys, so feedId is sent as
     * feed_id and readCount as read_count.
     */
    public static class FeedReadItem {
        @SerializedName("uid")
        int uid;
        @SerializedName("type")
        String type;
        @SerializedName("feed_id")
        long feedId;
        @SerializedName("read_count")
        int readCount;

    }

    /**
     * Builds a single FeedReadItem from the arguments and posts it through RequestSender, with a
     * BeanResponse of BaseModel as the reply type.
     */
    public static Observable<BeanResponse<BaseModel>> reportFeedRead(int uid, String type, long feedid, int read_count) {
        FeedReportParam param = new FeedReportParam();
        FeedReadItem rpi = new FeedReadItem();
        rpi.uid = uid;
        rpi.type = type;
        rpi.feedId = feedid;
        rpi.readCount = read_count;

        ArrayList<FeedReadItem> objs = new ArrayList<>();
        objs.add(rpi);
        param.data = objs;

        BeanResponse<BaseModel> response = new BeanResponse<>(BaseModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestPost(param, response, null, (byte) 0);
    }

    /**
     * The feeds that have notifications, without acknowledging them.
     */
    public static Observable<ObjectResponse<FeedNotifyListModel>> fetchNotifyList() {
        return fetchNotifyListByAck(0);
    }

    /**
     * ack 1 tells the server that the notifications returned have been received.
     */
    public static Observable<ObjectResponse<FeedNotifyListModel>> fetchNotifyListByAck(int ack) {
        // The ack value is passed as given. Values other than 0 and 1 are not checked.
        FeedRecommendParam param = new FeedRecommendParam();
        param.ack = ack;
        ObjectResponse<FeedNotifyListModel> response = new ObjectResponse<>(FeedNotifyListModel.class);
        return HttpRequester.getInstance(AppContexts.getAppContext()).requestGet(param, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<FeedNotifySettingModel>> fetchSettings(String... business) {
        SettingsParam param = new SettingsParam();
        // Joins the names with commas and no spaces. ("feed", "pick") gives "feed,pick", one name
        // gives just that name, and no arguments give an empty string. StringBuilder appends a
        // null element as the text "null".
        StringBuilder joined = new StringBuilder();
        for (String name : business) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(name);
        }
        param.business = joined.toString();
        ObjectResponse<FeedNotifySettingModel> response = new ObjectResponse<>(FeedNotifySettingModel.class);
        return HttpRequester.getInstance(AppContexts.getAppContext()).requestGet(param, response, null, (byte) 0);
    }

    /**
     * Writes one switch. The response is typed as FeedNotifySettingModel, the same model
     * fetchSettings returns.
     */
    public static Observable<ObjectResponse<FeedNotifySettingModel>> setSetting(String business, int id, int value) {
        SetSettingParam param = new SetSettingParam();
        param.business = business;
        param.id = id;
        param.value = value;
        ObjectResponse<FeedNotifySettingModel> response = new ObjectResponse<>(FeedNotifySettingModel.class);
        return HttpRequester.getInstance(AppContexts.getAppContext()).requestPost(param, response, null, (byte) 0);
    }
}
