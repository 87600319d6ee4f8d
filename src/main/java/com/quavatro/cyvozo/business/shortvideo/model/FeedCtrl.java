/*
 * Builds and sends the short-video feed requests: publishing, viewing, deleting, liking, sharing
 * and reporting feeds, comments, gifts, music, effects and settings. Most public static methods
 * fill a request-parameter object and pass it to HttpRequester.get or post with a response holder
 * that parses the reply, then return the resulting Observable. Each nested parameter class carries
 * an ApiEndpoint annotation naming its endpoint and URL builder, so a method only has to choose
 * the fields and the HTTP verb. Replies are parsed into a model class by ObjectResponse, kept as
 * raw text by StringResponse, or handled by the single-feed and hot-feed parsers. No state is kept
 * between calls; location is read from GeoLocation and the topic switch from ShortVideoSwitches
 * each time a request is built.
 */
package com.quavatro.cyvozo.business.shortvideo.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.main.entity.RecommandPosModel;
import com.quavatro.cyvozo.business.shortvideo.config.ReqAddCommentParam;
import com.quavatro.cyvozo.business.shortvideo.config.ReqGetFeedCommentsParam;
import com.quavatro.cyvozo.business.shortvideo.config.ReqSendGiftParam;
import com.quavatro.cyvozo.business.shortvideo.config.ReqShareAddrParam;
import com.quavatro.cyvozo.business.shortvideo.config.ReqShortVideoDislikeParam;
import com.quavatro.cyvozo.business.shortvideo.config.ReqShortVideoReportParam;
import com.quavatro.cyvozo.business.shortvideo.constant.FeedConstants;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryResultEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetResultEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.OtherDynamicResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicCatResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoStatusModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.AddCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentsResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HallRecommendFeedResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HotFeedTopResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.SeedGiftResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.ShortVideoSwitches;
import com.quavatro.cyvozo.business.shortvideo.model.feedparse.SingleFeedParser;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqDeleteMineMusicParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqFeedMiscParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqGetFeedParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqGetFeedsFromHallParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqGetRecommendsFeedParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqLikeFeedParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqShortVideoMusicCategoryParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqShortVideoMusicListParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqShortVideoMusicSearchParm;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqShortVideoMusicSearchStatParm;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqUnLikeFeedParam;
import com.quavatro.cyvozo.business.shortvideo.model.req.ReqUploadMineMusicParam;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ReqUploadTokenParamEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.SendFeedResultEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * Has no fields of its own and every public method is static, so callers use FeedCtrl.method(...)
 * directly; the nested classes define the request bodies and one raw-string response holder.
 */
public class FeedCtrl {
  /**
   * 发送动态
   */
  public static Observable<ObjectResponse<SendFeedResultEntity>> sendFeed(String content, int group,
                                                                          String receivers, String live_id,
                                                                          int type, String md5, String title, int duration,
                                                                          String flag,String topic_id,String desc,String rawMd5,
                                                                          String reverse,String color,HttpCallback<ObjectResponse<SendFeedResultEntity>> listener,
                                                                          String policy,String upload_dpi,String original_dpi,String origin_uid) {
    // Location is not a parameter: it is read from the GeoLocation singleton when the call is
    // made, so the feed carries whatever position that singleton holds at that moment.
    String cityCode = GeoLocation.getInstance().cityCode;
    String adCode = GeoLocation.getInstance().adCode;
    String latitude = GeoLocation.getInstance().latitude;
    String longitude = GeoLocation.getInstance().longitude;

    ReqSendFeedParam reqSendFeedParam = new ReqSendFeedParam();
    // Callers pass content as JSON text, and JsonUtils turns it into a FeedConstants.ContentObj
    // here, so the request carries a structured object rather than the string.
    reqSendFeedParam.content = JsonUtils.fromJson(content, FeedConstants.ContentObj.class);
    // The remaining arguments are copied one-to-one onto the matching fields; only rawMd5 is
    // renamed, to raw_md5, and the four location values come from the lines above.
    reqSendFeedParam.group = group;
    reqSendFeedParam.receivers = receivers;
    reqSendFeedParam.latitude = latitude;
    reqSendFeedParam.longitude = longitude;
    reqSendFeedParam.city_code = cityCode;
    reqSendFeedParam.ad_code = adCode;
    reqSendFeedParam.live_id = live_id;
    reqSendFeedParam.type = type;
    reqSendFeedParam.md5 = md5;
    reqSendFeedParam.title = title;
    reqSendFeedParam.duration = duration;
    reqSendFeedParam.flag = flag;
    reqSendFeedParam.topic_id = topic_id;
    reqSendFeedParam.desc = desc;
    reqSendFeedParam.raw_md5 = rawMd5;
    reqSendFeedParam.reverse = reverse;
    reqSendFeedParam.color = color;
    reqSendFeedParam.policy = policy;
    reqSendFeedParam.upload_dpi = upload_dpi;
    reqSendFeedParam.original_dpi = original_dpi;
    reqSendFeedParam.origin_uid =origin_uid;

    // Sent as a POST; the reply is parsed into SendFeedResultEntity by the ObjectResponse holder,
    // and the listener is passed through to HttpRequester with it.
    return HttpRequester.post(reqSendFeedParam, new ObjectResponse<SendFeedResultEntity>(SendFeedResultEntity.class), listener, (byte) 0);
  }

  /**
   * 浏览动态上报
   */
  public static Observable<ObjectResponse<BaseModel>> viewFeed(int destUid, long feedID,String feedSource, String recTokenId,HttpCallback<ObjectResponse<BaseModel>> listener) {
    // destUid is stored as owner_uid and recTokenId as token_id, so the view report names the
    // feed's owner along with the source and token the feed was shown with.
    ReqFeedViewParam reqParam = new ReqFeedViewParam();
    reqParam.owner_uid = destUid;
    reqParam.feed_id = feedID;
    reqParam.feed_source = feedSource;
    reqParam.token_id = recTokenId;

    return HttpRequester.post(reqParam, new ObjectResponse<BaseModel>(BaseModel.class), listener, (byte) 0);
  }

  /**
   * 获取用动态
   */
  public static Observable<ObjectResponse<OtherDynamicResultModel>> getOwnerDynamics(
      int destUid, long startTime, int limit, int isAll, HttpCallback<ObjectResponse<OtherDynamicResultModel>> listener) {
    // startTime and limit select the page of one owner's feeds, and isAll is passed through
    // unchanged as an int to the FEEDS endpoint.
    ReqFeedsParam reqParam = new ReqFeedsParam();
    reqParam.owner_uid = destUid;
    reqParam.start_time = startTime;
    reqParam.limit = limit;
    reqParam.is_all = isAll;

    return HttpRequester.get(reqParam, new ObjectResponse<OtherDynamicResultModel>(OtherDynamicResultModel.class), listener, (byte) 0);
  }

  /**
   * 获取Uploader Token
   */
  public static Observable<ObjectResponse<String>> getUploadToken(JSONArray r, HttpCallback<ObjectResponse<String>> listener) {

    // The JSONArray is turned back into text and parsed into a list of ReqUploadTokenParamEntity,
    // so each array element must fit that class; a null r throws NullPointerException at toString.
    String rJson = r.toString();
    ReqUploadTokenParam req = new ReqUploadTokenParam();
    req.resource = JsonUtils.fromJsonList(rJson, ReqUploadTokenParamEntity.class);
    // StringResponse keeps the whole reply body as text, so the caller receives the token response
    // unparsed and must read its structure itself.
    return HttpRequester.post(req, new StringResponse(String.class), listener, (byte) 0);
  }

  /**
   * 原样保存返回的字符串
   */
  private static class StringResponse extends ObjectResponse<String> {
    /**
     * String.class is passed up so the holder is typed for String, although parseData below never
     * uses the class to decode anything.
     */
    StringResponse(Class<String> c) {
      super(c);
    }

    /**
     * Replaces the default parsing: the raw body is stored as data and the JSON object is ignored,
     * and success is reported only when a body string arrived, so a null body counts as a failed
     * parse.
     */
    @Override
    public boolean parseData(String rowData, JSONObject jsonObject) {
      data = rowData;
      return data != null;
    }

    /**
     * getData is routed through getString, and both return the raw text stored by parseData.
     */
    @Override
    public String getData() {
      return this.getString();
    }

    public String getString() {
      return data;
    }
  }

  /**
   * Request body for the upload-token call; the UPLOAD_TOKEN endpoint is resolved through
   * InkeDefaultURLBuilder and resource holds the entries built in getUploadToken.
   */
  @RequestAnnotations.ApiEndpoint(name = "UPLOAD_TOKEN", builder = InkeDefaultURLBuilder.class)
  private static class ReqUploadTokenParam extends ParamEntity {
    List<ReqUploadTokenParamEntity> resource;
  }

  /**
   * 删除动态
   */
  public static Observable<ObjectResponse<BaseModel>> deleteFeed(long feedId, HttpCallback<ObjectResponse<BaseModel>> listener) {
    ReqDelFeedParam req = new ReqDelFeedParam();
    req.feed_id = feedId;
    // Sent as a POST carrying only the feed id; the reply is parsed into a plain BaseModel.
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), listener, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "DEL_FEED", builder = InkeDefaultURLBuilder.class)
  private static class ReqDelFeedParam extends ParamEntity {
    long feed_id;
  }

  /**
   * 获取动态配置
   */

  public static Observable<ObjectResponse<String>> getFeedConfig(HttpCallback<ObjectResponse<String>> listener) {
    // The config request has no fields, and StringResponse keeps its reply as raw text, so the
    // caller parses the configuration itself.
    ReqFeedConfigParam req = new ReqFeedConfigParam();
    return HttpRequester.get(req, new StringResponse(String.class), listener, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "GET_FEED_CONFIG", builder = InkeDefaultURLBuilder.class)
  private static class ReqFeedConfigParam extends ParamEntity {
  }

  /**
   * Holds location as four strings, the same values sendFeed reads from GeoLocation.
   */
  @RequestAnnotations.ApiEndpoint(name = "GET_FEED_RESOURCE", builder = InkeDefaultURLBuilder.class)
  private static class ReqFeedResourceParam extends ParamEntity {
    String latitude;
    String longitude;
    String ad_code;
    String city_code;
  }

  /**
   * 获取滤镜效果分类
   */
  public static Observable<ObjectResponse<EffectCategoryResultEntity>> getEffectCategories(HttpCallback<ObjectResponse<EffectCategoryResultEntity>> listener) {
    ReqEffectCategoryParam req = new ReqEffectCategoryParam();
    // Takes no request parameters; the category list is parsed into EffectCategoryResultEntity.
    return HttpRequester.get(req, new ObjectResponse<EffectCategoryResultEntity>(EffectCategoryResultEntity.class), listener, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "GET_FEED_EFFECT_CATEGORY", builder = InkeDefaultURLBuilder.class)
  private static class ReqEffectCategoryParam extends ParamEntity {
  }

  /**
   * Public class that names the same GET_FEED_EFFECT_CATEGORY endpoint as ReqEffectCategoryParam
   * and, like it, declares no fields.
   */
  @RequestAnnotations.ApiEndpoint(name = "GET_FEED_EFFECT_CATEGORY", builder = InkeDefaultURLBuilder.class)
  public static class ReqVideoEditResourceParam extends ParamEntity {
  }

  /**
   * 获取滤镜效果列表
   */
  public static Observable<ObjectResponse<EffectSetResultEntity>> getEffectSets(String type, ArrayList<String> ids, HttpCallback<ObjectResponse<EffectSetResultEntity>> listener) {
    ReqEffectListParam req = new ReqEffectListParam();
    // ids is set only for a non-empty list; otherwise the field keeps its default null.
    if (!CollectionUtils.isEmpty(ids)) {
      StringBuilder sb = new StringBuilder();
      final int count = ids.size();
      // Joins the ids with commas and no trailing comma: for ["3", "7", "9"] the loop appends 3
      // and a comma, 7 and a comma, then 9 without one because i equals count - 1, giving "3,7,9";
      // a one-element list yields just that element.
      for (int i = 0; i < count; i++) {
        sb.append(ids.get(i));
        if (i < count - 1) sb.append(",");
      }
      req.ids = sb.toString();
    }

    // TextUtils.isEmpty is true for null and for a zero-length string, so either one leaves type
    // at null.
    if (!TextUtils.isEmpty(type)) {
      req.type = type;
    }
    return HttpRequester.get(req, new ObjectResponse<EffectSetResultEntity>(EffectSetResultEntity.class), listener, (byte) 0);
  }

  /**
   * 根据分类，获取滤镜效果列表
   */
  public static Observable<ObjectResponse<EffectSetResultEntity>> getEffectSetsByCategory(String category, HttpCallback<ObjectResponse<EffectSetResultEntity>> listener) {
    ReqEffectListParam req = new ReqEffectListParam();
    // Puts the category into the ids field and fixes type to "0", so this call reaches the same
    // GET_FEED_EFFECT_LIST endpoint as getEffectSets with a category in place of an id list.
    req.ids = category;
    req.type = "0";
    return HttpRequester.get(req, new ObjectResponse<EffectSetResultEntity>(EffectSetResultEntity.class), listener, (byte) 0);
  }

  /**
   * Shared by both effect-list calls; ids holds either a comma-joined id list or a single category
   * string.
   */
  @RequestAnnotations.ApiEndpoint(name = "GET_FEED_EFFECT_LIST", builder = InkeDefaultURLBuilder.class)
  private static class ReqEffectListParam extends ParamEntity {
    String ids;
    String type;
  }


  /**
   * page and perPage are copied into start and limit without conversion; no callback is passed, so
   * the returned Observable is the caller's only handle on the result.
   */
  public static Observable<ObjectResponse<ShortVideoMusicResultModel>> searchMusic(String keyword, int page, int perPage) {
    ReqShortVideoMusicSearchParm req = new ReqShortVideoMusicSearchParm();
    req.query = keyword;
    req.start = page;
    req.limit = perPage;
    return HttpRequester.get(req, new ObjectResponse<ShortVideoMusicResultModel>(ShortVideoMusicResultModel.class), null, (byte) 0);
  }

  /**
   * Uses the same paging fields as searchMusic, filtered by categoryId instead of a query string.
   */
  public static Observable<ObjectResponse<ShortVideoMusicResultModel>> getMusicList(int categoryId, int page, int perPage) {
    ReqShortVideoMusicListParam req = new ReqShortVideoMusicListParam();
    req.category_id = categoryId;
    req.start = page;
    req.limit = perPage;
    return HttpRequester.get(req, new ObjectResponse<ShortVideoMusicResultModel>(ShortVideoMusicResultModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<ShortVideoMusicCatResultModel>> getMusicCategories() {
    // Sends an empty request and no callback; the categories are parsed into
    // ShortVideoMusicCatResultModel.
    ReqShortVideoMusicCategoryParam req = new ReqShortVideoMusicCategoryParam();
    return HttpRequester.get(req, new ObjectResponse<ShortVideoMusicCatResultModel>(ShortVideoMusicCatResultModel.class), null, (byte) 0);

  }

  /**
   * 上传我的音乐
   */
  public static Observable<ObjectResponse<BaseModel>> uploadMineMusic(int dmMusicId) {
    // The id is sent in the dm_music_id field, the same field deleteMineMusic fills from its
    // musicId argument.
    ReqUploadMineMusicParam req = new ReqUploadMineMusicParam();
    req.dm_music_id = dmMusicId;

    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  /**
   * 删除我的音乐
   */
  public static Observable<ObjectResponse<BaseModel>> deleteMineMusic(int musicId) {
    ReqDeleteMineMusicParam req = new ReqDeleteMineMusicParam();
    req.dm_music_id = musicId;

    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  /**
   * 获取我的浮层动态
   */
  public static Observable<ObjectResponse<FeedUserInfoModel>> getFeed(String feedOwnerId, String feedId, HttpCallback<ObjectResponse<FeedUserInfoModel>> listener) {
    ReqGetFeedParam req = new ReqGetFeedParam();
    req.owner_uid = feedOwnerId;
    req.feed_id = feedId;
    // Unlike getFeedMisc, which sends the same two ids through a different request class, this
    // call parses the reply with SingleFeedParser instead of the plain ObjectResponse.
    return HttpRequester.get(req, new SingleFeedParser<FeedUserInfoModel>(FeedUserInfoModel.class), listener, (byte) 0);
  }

  /**
   * 获取推荐好友的动态列表
   */
  public static Observable<ObjectResponse<HotFeedTopResultModel>> getRecommendFeeds(String lat, String lon, int start, int limit, String source, HttpCallback<ObjectResponse<HotFeedTopResultModel>> listener) {
    // start and limit page through the recommended feeds, and lat and lon are sent as the caller
    // passes them instead of being read from GeoLocation.
    ReqGetRecommendsFeedParam req = new ReqGetRecommendsFeedParam();
    req.start = start;
    req.limit = limit;
    req.source = source;
    req.latitude = lat;
    req.longitude = lon;
    //开关开启且不是关注页（"follow"）时，禁用短视频话题
    req.video_topic_disable = (ShortVideoSwitches.getInstance().isVideoTopicDisabled() && !"follow".equals(source)) ? 1 : 0;
    // With the topic switch on, source "hot" gives video_topic_disable 1 and "follow" gives 0; a
    // null source also gives 1, because "follow".equals(null) is false. With the switch off the
    // flag is 0 for every source.
    return HttpRequester.get(req, new ObjectResponse<HotFeedTopResultModel>(HotFeedTopResultModel.class) {
      @Override
      public boolean parseData(String json, JSONObject jsonInfo) {
        // The parser gets both the raw text and the parsed JSON, and a null result marks the
        // response as failed.
        data = FeedListParser.parseHotFeedTop(json, jsonInfo);
        return data != null;
      }
    }, listener, (byte) 0);
  }

  /**
   * Passes null as source, so by the flag rule in getRecommendFeeds the request sends
   * video_topic_disable 1 whenever the switch is on and 0 otherwise.
   */
  public static Observable<ObjectResponse<HotFeedTopResultModel>> getRecommendFeedsWithoutSource(String lat, String lon, int start, int limit, HttpCallback<ObjectResponse<HotFeedTopResultModel>> listener) {
    return getRecommendFeeds(lat, lon, start, limit, null, listener);
  }

  /**
   * 获取大厅推荐短视频页面
   */
  public static Observable<ObjectResponse<HallRecommendFeedResultModel>> getHallRecommendFeeds(String lat, String lon, int start, int limit, String source, HttpCallback<ObjectResponse<HallRecommendFeedResultModel>> listener) {
    // Fills the same fields and the same topic flag as getRecommendFeeds but on
    // ReqGetFeedsFromHallParam, and uses the stock ObjectResponse parsing instead of
    // FeedListParser.
    ReqGetFeedsFromHallParam req = new ReqGetFeedsFromHallParam();
    req.start = start;
    req.limit = limit;
    req.source = source;
    req.latitude = lat;
    req.longitude = lon;
    //开关开启且不是关注页（"follow"）时，禁用短视频话题
    req.video_topic_disable = (ShortVideoSwitches.getInstance().isVideoTopicDisabled() && !"follow".equals(source)) ? 1 : 0;
    return HttpRequester.get(req, new ObjectResponse<HallRecommendFeedResultModel>(HallRecommendFeedResultModel.class), listener, (byte) 0);
  }

  public static Observable<ObjectResponse<FeedUserInfoModel>> getFeedMisc(String feedOwnerId, String feedId, HttpCallback<ObjectResponse<FeedUserInfoModel>> listener) {
    ReqFeedMiscParam req = new ReqFeedMiscParam();
    req.owner_uid = feedOwnerId;
    req.feed_id = feedId;
    // Sends the same owner and feed ids as getFeed, but passes 1 as the last HttpRequester
    // argument where every other request in this class passes 0.
    return HttpRequester.get(req, new ObjectResponse<FeedUserInfoModel>(FeedUserInfoModel.class), listener, (byte) 1);
  }

  public static Observable<ObjectResponse<BaseModel>> likeFeed(String feedId, String feedOwnerId, String feedSource,  String tokenId, HttpCallback<ObjectResponse<BaseModel>> listener) {
    // feedOwnerId goes into the uid field, so uid here names the feed's owner; the source and
    // token are sent with a like but not with unlikeFeed.
    ReqLikeFeedParam req = new ReqLikeFeedParam();
    req.feed_id = feedId;
    req.uid = feedOwnerId;
    req.feed_source = feedSource;
    req.token_id = tokenId;

    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), listener, (byte) 0);
  }

  public static Observable<ObjectResponse<BaseModel>> unlikeFeed(String feedId, String feedOwnerId, HttpCallback<ObjectResponse<BaseModel>> listener) {
    // Sends only the feed id and the owner uid.
    ReqUnLikeFeedParam req = new ReqUnLikeFeedParam();
    req.feed_id = feedId;
    req.uid = feedOwnerId;

    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), listener, (byte) 0);
  }

  public static Observable<ObjectResponse<ShareResultModel>> shareFeed(FeedUserInfoModel entity, String who_ming) {
    ReqShareAddrParam req = new ReqShareAddrParam();
    // type is fixed to 2 here and to 4 in shareTopic, which tells apart the two requests built on
    // ReqShareAddrParam; entity's fields are read directly, so it must not be null.
    req.type = 2;
    req.feedid = entity.feedId;
    req.user_name = who_ming;
    req.creator_name = entity.nickname;
    req.creator = entity.uid;
    req.topic = entity.title;
    return HttpRequester.post(req, new ObjectResponse<ShareResultModel>(ShareResultModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<ShareResultModel>> shareTopic(TopicEntity entity) {
    // result stays null unless the topic has an id, so for a null or empty id the caller gets null
    // rather than an Observable and must check before subscribing.
    Observable<ObjectResponse<ShareResultModel>> result = null;
    ReqShareAddrParam req = new ReqShareAddrParam();
    if (!TextUtils.isEmpty(entity.getTopicId())) {
      // Integer.parseInt turns "12" into 12 but throws NumberFormatException for a non-numeric id
      // such as "12a".
      req.topic_id = Integer.parseInt(entity.getTopicId());
      req.topic_name = entity.getTopicName();
      req.type = 4;
      result = HttpRequester.post(req, new ObjectResponse<ShareResultModel>(ShareResultModel.class), null, (byte) 0);
    }
    return result;
  }


  /**
   * 获取指定日期之后的动态
   *
   * @param start_time 从指定时间开始请求
   * @param limit      请求的条数
   * @param listener   回调
   */
  public static Observable<ObjectResponse<OtherDynamicResultModel>> getFeedsSince(
          long start_time, int limit, @NonNull HttpCallback<ObjectResponse<OtherDynamicResultModel>> listener) {
    // Unlike getOwnerDynamics, this sends no owner or is_all and goes to GET_FEEDS rather than
    // FEEDS; listener is the only callback here marked @NonNull.
    RequestFeedsParam param = new RequestFeedsParam();
    param.start_time = start_time;
    param.limit = limit;

    return HttpRequester.get(param, new ObjectResponse<OtherDynamicResultModel>(
            OtherDynamicResultModel.class), listener, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "GET_FEEDS", builder = InkeDefaultURLBuilder.class)
  private static final class RequestFeedsParam extends ParamEntity {
    public long start_time;
    public int limit;
  }

  public static Observable<ObjectResponse<BaseModel>> reportFeed(int destUid, long feedId) {
    ReqShortVideoReportParam req = new ReqShortVideoReportParam();
    // destUid is stored as feed_uid; no reason, source or token is sent, unlike dislikeFeed.
    req.feed_uid = destUid;
    req.feed_id = feedId;
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<BaseModel>> dislikeFeed(int uid, int destUid, long feedId, String feedSource, String reason,
                                                                 String tokenId) {
    // Sends both the acting uid and the feed owner's destUid, plus the reason text and the source
    // and token the feed was shown with.
    ReqShortVideoDislikeParam req = new ReqShortVideoDislikeParam();
    req.uid = uid;
    req.feed_uid = destUid;
    req.feed_id = feedId;
    req.feed_source = feedSource;
    req.reason = reason;
    req.token_id = tokenId;
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<FeedCommentsResultModel>> getFeedComments(int feedUid, long feedId, int start, int limit) {
    // start and limit page through the comments of the feed identified by feedUid and feedId.
    ReqGetFeedCommentsParam req = new ReqGetFeedCommentsParam();
    req.feed_uid = feedUid;
    req.feed_id = feedId;
    req.start = start;
    req.limit = limit;
    return HttpRequester.get(req, new ObjectResponse<FeedCommentsResultModel>(FeedCommentsResultModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<AddCommentResultModel>> addComment(int feedUid, long feedId, String comment, String cid,String feedSource, String tokenId,String comment_uid) {
    // cid is stored as comment_id and comment_uid is passed through as a string; with no callback,
    // the created comment comes back only through the Observable as AddCommentResultModel.
    ReqAddCommentParam req = new ReqAddCommentParam();
    req.feed_uid = feedUid;
    req.feed_id = feedId;
    req.content = comment;
    req.comment_id = cid;
    req.feed_source = feedSource;
    req.token_id = tokenId;
    req.comment_uid = comment_uid;

    return HttpRequester.post(req, new ObjectResponse<AddCommentResultModel>(
            AddCommentResultModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<BaseModel>> reportComment(long feedId, int feeUid, int cuid, int cid, String content) {
    // feeUid is stored as feed_uid and cuid as comment_uid, so the report names both the feed
    // owner and the comment author.
    ReqShortVideoCommentReportParam req = new ReqShortVideoCommentReportParam();
    req.feed_id = feedId;
    req.feed_uid = feeUid;
    req.comment_uid = cuid;
    req.cid = cid;
    req.content = content;
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "FEED_COMMENT_REPORT", builder = InkeDefaultURLBuilder.class)
  public static class ReqShortVideoCommentReportParam extends ParamEntity {
    public int cid;
    public int comment_uid;
    public String content;
    public long feed_id;
    public int feed_uid;
  }

  public static Observable<ObjectResponse<BaseModel>> setCommentSwitch(String uid, int strangerCommentUnNotify, int commentNotify) {
    // strangerCommentUnNotify is stored as unfollowing_comment_switch and commentNotify as
    // comment_notify_switch; both ints are sent as given, with no range check.
    ReqShortVideoSwitchParam req = new ReqShortVideoSwitchParam();
    req.uid = uid;
    req.unfollowing_comment_switch = strangerCommentUnNotify;
    req.comment_notify_switch = commentNotify;
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "FEED_COMMENT_SET_SWITCH", builder = InkeDefaultURLBuilder.class)
  public static class ReqShortVideoSwitchParam extends ParamEntity {
    public int comment_notify_switch;
    public String uid;
    public int unfollowing_comment_switch;
  }

  /**
   * 获取短视频的设置：陌生人评论不通知、评论通知
   */
  public static Observable<ObjectResponse<ShortVideoStatusModel>> getShortVideoSwitch(){
    // The request has no fields; the reply is parsed into ShortVideoStatusModel and returned only
    // through the Observable.
    GetShortVideoSwitchParam param=new GetShortVideoSwitchParam();
    ObjectResponse<ShortVideoStatusModel> response=new ObjectResponse<ShortVideoStatusModel>(ShortVideoStatusModel.class);
    return HttpRequester.get(param,response, null, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "FEED_COMMENT_GET_SWITCH", builder = InkeDefaultURLBuilder.class)
  public static class GetShortVideoSwitchParam extends ParamEntity{

  }

  public static Observable<ObjectResponse<BaseModel>> deleteComment(long feedId, int uid, int cid) {
    ReqShortVideoCommentDeleteParam req = new ReqShortVideoCommentDeleteParam();
    req.feed_id = feedId;
    // uid is stored as feed_uid, and cid selects the comment within the feed given by feedId.
    req.feed_uid = uid;
    req.cid = cid;
    return HttpRequester.post(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "FEED_COMMENT_DEL_COMMENT", builder = InkeDefaultURLBuilder.class)
  public static class ReqShortVideoCommentDeleteParam extends ParamEntity {
    public int cid;
    public long feed_id;
    public int feed_uid;
  }

  public static Observable<ObjectResponse<SeedGiftResultModel>> sendGift(int toUid, int type, GiftSendParam data, String feedSource, FeedUserInfoModel feedInfo) {
    ReqSendGiftParam req = new ReqSendGiftParam();
    // data and feedInfo are dereferenced without checks, so both must be non-null; toUid fills the
    // id field and feedSource fills sub_type.
    req.id = toUid;
    req.type = type;
    req.gift_id = data.giftId;
    req.repeat = data.repeatCount;
    req.bundle = data.bundleId;
    req.sub_type = feedSource;
    req.combo_code = data.comboCode;
    // feedInfo.new FeedInfo(...) creates an inner-class instance bound to feedInfo, given the
    // cover_url value that ShortVideoFeedUtils reads from the feed's content JSON.
    req.sub_res = feedInfo.new FeedInfo(ShortVideoFeedUtils.parseJsonField(feedInfo.content, "cover_url"));
    req.bz_type=data.bizType;
    return HttpRequester.post(req, new ObjectResponse<SeedGiftResultModel>(SeedGiftResultModel.class), null, (byte) 0);
  }

  public static Observable<ObjectResponse<BaseModel>> getMusicSearchStat() {
      // Sends an empty request with no callback and parses the reply only as a BaseModel.
      ReqShortVideoMusicSearchStatParm req = new ReqShortVideoMusicSearchStatParm();
      return HttpRequester.get(req, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);

  }

  public static Observable<ObjectResponse<RecommandPosModel>> getRecommendPos(HttpCallback<ObjectResponse<RecommandPosModel>> listener) {
    // The config key is fixed inside RecommendPosReqParam, so this call always requests
    // follow_rec_location through APPCONFIG_GET_RAW.
    RecommendPosReqParam req = new RecommendPosReqParam();
    return HttpRequester.get(req, new ObjectResponse<RecommandPosModel>(RecommandPosModel.class), listener, (byte) 0);
  }

  @RequestAnnotations.ApiEndpoint(name = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
  public static class RecommendPosReqParam extends ParamEntity {
    /**
     * Public and mutable, but getRecommendPos never changes it, so every request it builds carries
     * this key.
     */
    public String key = "follow_rec_location";
  }

  @RequestAnnotations.ApiEndpoint(name = "FEEDS", builder = InkeDefaultURLBuilder.class)
  private static class ReqFeedsParam extends ParamEntity {
    int is_all;
    int limit;
    int owner_uid;
    long start_time;
  }

  @RequestAnnotations.ApiEndpoint(name = "FEED_VIEW", builder = InkeDefaultURLBuilder.class)
  private static class ReqFeedViewParam extends ParamEntity {
    long feed_id;
    String feed_source;
    int owner_uid;
    String token_id;
  }

  @RequestAnnotations.ApiEndpoint(name = "SEND_FEED", builder = InkeDefaultURLBuilder.class)
  private static class ReqSendFeedParam extends ParamEntity {
    String ad_code;
    String city_code;
    String color;
    FeedConstants.ContentObj content;
    String desc;
    int duration;
    String flag;
    int group;
    String latitude;
    String live_id;
    String longitude;
    String md5;
    String origin_uid;
    String original_dpi;
    String policy;
    String raw_md5;
    String receivers;
    String reverse;
    String title;
    String topic_id;
    int type;
    String upload_dpi;
  }
}
