/*
 * Builds analytics events for the recommendation hall and passes them to Trackers. Some events are
 * simple: channel icons, the follow list, tab refresh and tab visit. The two card-exposure methods
 * turn a list of HomeRecCard into one event that holds one Info entry per usable card. Both use
 * the same mapping by card style: styles 1 and 2 read the card's live_info, 3 and 4 read its
 * channel (4 also reads the channel's first card), and 5 reads the first ticker. trackRecCardShow
 * also handles style 6 and a tag text. Every method is static and keeps no state between calls.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallChannel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowList;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabRefresh;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackOperCardShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecCardShow;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页相关埋点
 */

public class HallTrackLog {

    /**
     * 频道icon曝光
     *
     * @param position 位置
     * @param tabkey   频道key
     */
    public static void trackChannel(int position, String tabkey) {
        TrackHallChannel t = new TrackHallChannel();
        // The position is sent as its decimal string, so 3 becomes "3".
        t.pos = String.valueOf(position);
        t.tab_key = tabkey;
        Trackers.getTracker().track(t);
    }

    /**
     * 关注列表点击
     */

    public static void trackFollowList() {
        TrackHallFollowList resultdata = new TrackHallFollowList();
        // No fields are filled, so only the event type itself is reported.
        Trackers.getTracker().track(resultdata);
    }

    /*
     * 推荐页_运营卡片曝光
     * */
    public static void trackOperCardShow(List<HomeRecCard> resultdata, long duration, String tab_key) {
        // A list that CollectionUtils.isEmpty reports as empty sends nothing. A non-empty list
        // whose cards are all skipped below still sends an event, with an empty infos list.
        if (!CollectionUtils.isEmpty(resultdata)) {
            TrackOperCardShow t = new TrackOperCardShow();
            // The duration is sent as its decimal string, so 1500 becomes "1500".
            t.duration_ms = String.valueOf(duration);
            t.page_key = tab_key;
            ArrayList<TrackOperCardShow.Info> arr = new ArrayList<>();
            // The list is attached before it is filled, so the entries added in the loop end up in
            // the event sent at the end.
            t.infos = arr;
            for (HomeRecCard card : resultdata) {
                // Cards without a cover are dropped because the style, which decides every other
                // field, is read from the cover.
                if (card == null || card.cover == null) {
                    continue;
                }
                TrackOperCardShow.Info info = new TrackOperCardShow.Info();
                // 卡片样式
                int style = card.cover.style;

                info.obj_type = String.valueOf(style);
                // Position counts only the entries added so far, so skipped cards leave no gap:
                // for the cards [A, null, B], A gets "1" and B gets "2".
                info.pos = String.valueOf(arr.size() + 1);
                if (card.data != null) {
                    info.card_token = card.data.token;
                }
                // Styles outside 1 to 5 keep only obj_type, pos and card_token.
                switch (style) {
                    case 1:
                    case 2:
                        if (card.data != null) {
                            if (card.data.live_info != null) {
                                LiveModel liveModel = card.data.live_info;
                                info.obj_id = liveModel.id;
                                info.token = liveModel.token;
                                // An empty or null live_type is reported as "live".
                                if (TextUtils.isEmpty(liveModel.live_type)) {
                                    info.live_type = "live";
                                } else {
                                    info.live_type = liveModel.live_type;
                                }
                                // This check runs after the assignment above, so when it returns
                                // true, "radio" replaces whatever live_type was chosen there.
                                if (LiveModelChecks.isNotAudioRoom(liveModel)) {
                                    info.live_type = "radio";
                                }
                                if (liveModel.creator != null) {
                                    info.obj_uid = String.valueOf(liveModel.creator.id);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (card.data != null && card.data.channel != null) {
                            // For channel styles the token is the card's own token and not a live
                            // model's, so it equals card_token.
                            info.token = card.data.token;
                            info.obj_key = card.data.channel.tab_key;
                        }
                        break;
                    case 4:
                        if (card.data != null && card.data.channel != null) {
                            info.token = card.data.token;
                            info.obj_key = card.data.channel.tab_key;
                            // Only the channel's first card is reported. A null first entry leaves
                            // obj_id, live_type and obj_uid unset.
                            ArrayList<LiveModel> arrayList = card.data.channel.cards;
                            if (!CollectionUtils.isEmpty(arrayList)) {
                                LiveModel liveModel = arrayList.get(0);
                                if (liveModel != null) {
                                    info.obj_id = liveModel.id;
                                    // Unlike styles 1 and 2, live_type is filled here only when
                                    // the creator is present, so a first card without a creator
                                    // reports obj_id but no live_type.
                                    if (liveModel.creator != null) {
                                        if (TextUtils.isEmpty(liveModel.live_type)) {
                                            info.live_type = "live";
                                        } else {
                                            info.live_type = liveModel.live_type;
                                        }
                                        if (LiveModelChecks.isNotAudioRoom(liveModel)) {
                                            info.live_type = "radio";
                                        }
                                        info.obj_uid = String.valueOf(liveModel.creator.id);
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        if (card.data != null && !CollectionUtils.isEmpty(card.data.ticker)) {
                            info.token = card.data.token;
                            // Only the first ticker is read, and its link is sent as obj_id.
                            TickerModel tickerModel = card.data.ticker.get(0);
                            if (tickerModel != null) {
                                info.obj_id = tickerModel.link;
                            }
                        }
                        break;
                }
                arr.add(info);
            }
            // The event goes through Trackers.sendTrackData, as the other exposure and refresh
            // events do; trackChannel and trackFollowList use getTracker().track instead.
            Trackers.sendTrackData(t);
        }
    }

    /*
     * 推荐页_重新刷新加载(下拉刷新)
     * */
    public static void trackTabRefresh(String tabKey, String loadtype) {
        TrackHallTabRefresh t = new TrackHallTabRefresh();
        t.tab_key = tabKey;
        t.load_type = loadtype;
        Trackers.sendTrackData(t);
    }

    /*
     推荐页详情页卡片曝光(数组)
     * */
    public static void trackRecCardShow(ArrayList<HomeRecCard> resultdata, long duration, String tab_key, String city) {
        // The empty-list rule matches trackOperCardShow: nothing is sent for an empty list, but an
        // event with empty infos is sent if every card is skipped.
        if (!CollectionUtils.isEmpty(resultdata)) {
            TrackRecCardShow t = new TrackRecCardShow();
            t.duration_ms = String.valueOf(duration);
            t.tab_key = tab_key;
            //城市
            t.city = city;
            TrackRecCardShow.Info oneitem;
            ArrayList<TrackRecCardShow.Info> arr = new ArrayList<>();
            for (HomeRecCard card : resultdata) {
                if (card == null || card.cover == null) {
                    continue;
                }
                oneitem = new TrackRecCardShow.Info();
                int style = card.cover.style;
                oneitem.obj_type = String.valueOf(style);
                // Position and page are copied from the card itself rather than counted by order,
                // so they are not renumbered after skipped cards.
                oneitem.pos = String.valueOf(card.position);
                oneitem.page = String.valueOf(card.page);
                if (card.data != null) {
                    oneitem.card_token = card.data.token;
                }
                // "0" is the default for every style. Only styles 1 and 2 may replace it with the
                // non-empty text of the posa tag; for example, a tag text "HOT" is sent as is_text
                // "HOT".
                oneitem.is_text = "0";
                // 按卡片样式填充
                switch (style) {
                    case 1:
                    case 2:
                        if (card.cover.tags != null && card.cover.tags.posa != null) {
                            if (!TextUtils.isEmpty(card.cover.tags.posa.text)) {
                                oneitem.is_text = card.cover.tags.posa.text;
                            }
                        }

                        if (card.data != null) {
                            if (card.data.live_info != null) {
                                LiveModel liveModel = card.data.live_info;
                                oneitem.obj_id = liveModel.id;
                                oneitem.token = liveModel.token;
                                if (TextUtils.isEmpty(liveModel.live_type)) {
                                    oneitem.live_type = "live";
                                } else {
                                    oneitem.live_type = liveModel.live_type;
                                }
                                if (LiveModelChecks.isNotAudioRoom(liveModel)) {
                                    oneitem.live_type = "radio";
                                }
                                if (liveModel.creator != null) {
                                    oneitem.obj_uid = String.valueOf(liveModel.creator.id);
                                }
                            }
                        }

                        break;
                    case 3:
                        if (card.data != null && card.data.channel != null) {
                            oneitem.token = card.data.token;
                            oneitem.obj_key = card.data.channel.tab_key;
                        }
                        break;
                    case 4:
                        if (card.data != null && card.data.channel != null) {
                            oneitem.token = card.data.token;
                            oneitem.obj_key = card.data.channel.tab_key;
                            ArrayList<LiveModel> arrayList = card.data.channel.cards;
                            if (!CollectionUtils.isEmpty(arrayList)) {
                                LiveModel liveModel = arrayList.get(0);
                                if (liveModel != null) {
                                    oneitem.obj_id = liveModel.id;
                                    // As in trackOperCardShow, live_type and obj_uid are filled
                                    // only when the first card has a creator, and "radio"
                                    // overrides the chosen live_type.
                                    if (liveModel.creator != null) {
                                        if (TextUtils.isEmpty(liveModel.live_type)) {
                                            oneitem.live_type = "live";
                                        } else {
                                            oneitem.live_type = liveModel.live_type;
                                        }
                                        if (LiveModelChecks.isNotAudioRoom(liveModel)) {
                                            oneitem.live_type = "radio";
                                        }
                                        oneitem.obj_uid = String.valueOf(liveModel.creator.id);
                                    }
                                }
                            }
                        }

                        break;
                    case 5:
                        if (card.data != null && !CollectionUtils.isEmpty(card.data.ticker)) {
                            oneitem.token = card.data.token;
                            TickerModel tickerModel = card.data.ticker.get(0);
                            if (tickerModel != null) {
                                oneitem.obj_id = tickerModel.link;
                            }
                        }
                        break;
                    // Style 6 adds only the card token. trackOperCardShow has no case for this
                    // style.
                    case 6:
                        if (card.data != null) {
                            oneitem.token = card.data.token;
                        }
                        break;
                }
                arr.add(oneitem);
            }
            // The list is attached after the loop and holds only the cards not skipped, in input
            // order.
            t.infos = arr;
            Trackers.sendTrackData(t);
        }
    }

    /*
     * Tab访问
     * */
    public static void trackTabVisit(String tab_key, String gender, String area, String active) {
        TrackHallTabVisit t = new TrackHallTabVisit();
        t.tab_key = "1C2076736E3D02B6";
        // The city field is filled from the area argument.
        t.city = area;
        t.gender = gender;
        Trackers.sendTrackData(t);
    }

    /**
     * The same as trackRecCardShow: the cards of a page that were in sight.
     */
    public static void sendExposureLog(ArrayList<HomeRecCard> cards, long duration, String tabKey, String city) {
        // Every argument is passed through unchanged, so the null, empty and skipped-card
        // behaviour is the same as trackRecCardShow's.
        trackRecCardShow(cards, duration, tabKey, city);
    }

    /**
     * The same as trackTabRefresh.
     */
    public static void sendRefreshLog(String tabKey, String loadType) {
        trackTabRefresh(tabKey, loadType);
    }
}
