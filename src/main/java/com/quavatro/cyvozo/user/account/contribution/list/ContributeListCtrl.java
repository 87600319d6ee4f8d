/*
 * Static helpers that build one annotated parameter object per call, hand it to HttpRequests.send,
 * and return the resulting Observable, so the caller decides when to subscribe. Each private
 * parameter class carries its request name in its RequestConfig annotation, and its fields hold
 * the values for that request. The contributor list, hiding the caller's own contribution, hiding
 * every rank list and the three coin in/out totals all follow this pattern. They differ only in
 * parameter class, fields and response model. The caller's HttpCallback is passed through
 * unchanged alongside the Observable.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class ContributeListCtrl {
    /**
     * A user's contributors over all of the user's lives (no live id), for the user page and the
     * room's list of the anchor.
     */
    public static Observable<BeanResponse<GiftContributorListModel>> getContributionList(HttpCallback callback, int live_uid,
                                                                                  int start, int count,
                                                                                  int uid, String type) {
        // Delegates with an empty live id; every other argument goes through unchanged.
        return getContributionList(callback, "", live_uid, start, count, uid, type);
    }

    public static Observable<BeanResponse<GiftContributorListModel>> getContributionList(HttpCallback callback,
                                                                                  String liveid, int live_uid,
                                                                                  int start, int count,
                                                                                  int uid, String type) {
        // The caller's live_uid is stored in the liver_uid field; start and count are passed as
        // given, with no range check here.
        ContributionParam requestParms = new ContributionParam();
        requestParms.liveid = liveid;
        requestParms.liver_uid = live_uid;
        requestParms.start = start;
        requestParms.count = count;
        requestParms.uid = uid;
        requestParms.type = type;
        BeanResponse<GiftContributorListModel> rspInkeDefault = new BeanResponse<>(GiftContributorListModel.class);
        return HttpRequests.send(requestParms, rspInkeDefault, callback, (byte) 0);
    }

    public static Observable<BeanResponse<HideContributionModel>> hideMyContribution(HttpCallback callback, String publisher, String status) {
        HideMyContributionParam requestParms = new HideMyContributionParam();
        requestParms.publisher = publisher;
        requestParms.status = status;
        BeanResponse<HideContributionModel> rspInkeDefault = new BeanResponse<>(HideContributionModel.class);
        return HttpRequests.send(requestParms, rspInkeDefault, callback, (byte) 0);
    }

    public static Observable<BeanResponse<BaseModel>> hideAllRankList(HttpCallback callback, String action) {
        HostHideAllRankListParam requestParms = new HostHideAllRankListParam();
        requestParms.action = action;
        // type is always "all" here, so callers choose only the action.
        requestParms.type = "all";
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(requestParms, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The coins a user took in today, this week, and over all time (the header of the room's
     * contributor list).
     */
    public static Observable<BeanResponse<UserDayAccountInOutModel>> getDayInOut(HttpCallback callback, String id) {
        // Typed as InOutParam so the inherited id field can be set, but the object is a
        // DayInOutParam, whose own annotation names USER_STATISTIC_DAY_INOUT instead of
        // USER_STATISTIC_INOUT.
        InOutParam requestParms = new DayInOutParam();
        requestParms.id = id;
        return HttpRequests.send(requestParms, new BeanResponse<>(UserDayAccountInOutModel.class), callback, (byte) 0);
    }

    /**
     * Same shape as getDayInOut, with WeekInOutParam choosing the weekly request and
     * UserWeekAccountInOutModel parsing its reply.
     */
    public static Observable<BeanResponse<UserWeekAccountInOutModel>> getWeekInOut(HttpCallback callback, String id) {
        InOutParam requestParms = new WeekInOutParam();
        requestParms.id = id;
        return HttpRequests.send(requestParms, new BeanResponse<>(UserWeekAccountInOutModel.class), callback, (byte) 0);
    }

    /**
     * Uses InOutParam itself, so the request named is USER_STATISTIC_INOUT and the reply is parsed
     * as UserAccountInOutResultModel.
     */
    public static Observable<BeanResponse<UserAccountInOutResultModel>> getInOut(HttpCallback callback, String id) {
        InOutParam requestParms = new InOutParam();
        requestParms.id = id;
        return HttpRequests.send(requestParms, new BeanResponse<>(UserAccountInOutResultModel.class), callback, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "USER_STATISTIC_INOUT", builder = InkeDefaultURLBuilder.class)
    private static class InOutParam extends ParamEntity {
        String id;
    }

    @URLBuilder.RequestConfig(name = "USER_STATISTIC_DAY_INOUT", builder = InkeDefaultURLBuilder.class)
    private static class DayInOutParam extends InOutParam {
    }

    @URLBuilder.RequestConfig(name = "USER_STATISTIC_WEEK_INOUT", builder = InkeDefaultURLBuilder.class)
    private static class WeekInOutParam extends InOutParam {
    }

    /**
     * Marked cacheable, unlike the in/out requests; liveid is empty when called through the
     * overload without a live id.
     */
    @URLBuilder.RequestConfig(name = "ROOM_RANK_LIST", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class ContributionParam extends ParamEntity {
        String liveid;
        int liver_uid;
        int start;
        int count;
        int uid;
        String type;

    }


    /**
     * publisher and status are set straight from hideMyContribution's arguments, with no checks.
     */
    @URLBuilder.RequestConfig(name = "USER_STATIATIC_HIDE", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HideMyContributionParam extends ParamEntity {
        String publisher;
        String status;
    }

    @URLBuilder.RequestConfig(name = "BILL_BOARD_HIDE", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HostHideAllRankListParam extends ParamEntity {
        String action;
        String type;
    }
}
