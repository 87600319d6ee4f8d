package com.quavatro.cyvozo.business.main.notification;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.RequestSender;

import java.util.ArrayList;

import rx.c_2;

public class FeedNotifyNetManager {

    @URLBuilder.RequestConfig(name = "USER_FEED_NOTIFY", builder = InkeURLBuilder.class)
    private static class FeedRecommendParam extends ParamEntity {
        public int ack;
    }

    @URLBuilder.RequestConfig(name = "USER_FEED_NOTIFY_REPORT", builder = InkeURLBuilder.class)
    private static class FeedReportParam extends ParamEntity {
        /**
         * Serialised as a list, even though reportFeedRead only ever puts one item in it.
         */
        ArrayList<FeedReadItem> data;
    }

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
     * Reports one read feed by wrapping the arguments in a single FeedReadItem inside a
     * one-element list.
     */
    public static c_2<BeanResponse<BaseModel>> reportFeedRead(int uid, String type, long feedid, int read_count) {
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

}
