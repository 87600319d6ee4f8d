/*
 * Keeps the city hall card list in memory and refreshes it at two levels. fetchCards loads the
 * whole page, throttled by a full-refresh interval. It moves the banner card and drops null,
 * duplicate or coverless cards. It then numbers the cards from 1 and indexes live cards by live id
 * and by group. It also prunes channel cards of creators already shown in the top 20 live cards.
 * fetchCardsAsync later takes the groups of the cards in a position range and fetches fresh live
 * info for every card in those groups. It patches that info into the cached cards in place and
 * reports the changed position range. Both paths share the timestamps, the intervals and the
 * indexes, so the partial refresh needs a whole-page load first.
 */
package com.quavatro.cyvozo.business.main.city.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.city.manager.HomeHallCityNetManager;
import com.quavatro.cyvozo.business.main.city.model.cards.CityCardApi;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class HomeHallCityImpl implements CityCardApi {
    /**
     * Both timestamps start at -1, so the first whole-page request is never throttled.
     */
    private long lastRequestTime = -1;//全量刷新时间戳
    private long lastPartRefreshTime = -1;//局部刷新时间戳
    /**
     * Default intervals of 60000 ms and 30000 ms; a successful response with positive interval
     * fields replaces them.
     */
    private long fullRefreshInterval = 1L * 60 * 1000;//毫秒
    private long groupRefreshInterval = 30L * 1000;//毫秒

    /**
     * 保存首页推荐卡片列表数据
     */
    private ArrayList<HomeRecCard> cards = new ArrayList<>();

    /**
     * 保存首页推荐卡片列表数据(按group分组)
     */
    private SparseArray<ArrayList<HomeRecCard>> cardsByGroup = new SparseArray<>();

    /**
     * 保存首页推荐卡片列表数据(按liveId分组)
     */
    private HashMap<String, HomeRecCard> cardsByLiveId = new HashMap<>();

    /**
     * 记录每一group最后刷新时间(局部刷新用)
     */
    private SparseArray<Long> groupLastRefreshTime = new SparseArray<>();

    /**
     * 局部刷新的卡片位置范围
     */
    private int startPosition = 0, endPosition = 6;


    //前20个位置内直播卡片的主播id
    private HashSet<Integer> creatorIds = new HashSet<>();
    /**
     * Filled during indexing and emptied by fillChannelCards once it has pruned these cards.
     */
    private ArrayList<HomeRecCard> channelCards = new ArrayList<>();//前20个位置内的频道卡片

    /**
     * refrshType 4 maps to requestType 0 and every other type to 1. Only type 2 is throttled. For
     * example, a type-2 call 40000 ms after the last whole-page request, with the 60000 ms
     * default, emits null instead of a list, so subscribers must accept a null item.
     */
    @Override
    public Observable<ArrayList<HomeRecCard>> fetchCards(final int refrshType, int mode, int dataType) {
        Observable<ArrayList<HomeRecCard>> obs;
        long lastTime = System.currentTimeMillis();

        int requestType = 1;
        if (refrshType == 4) {
            requestType = 0;
        }

        if (refrshType == 2 && (lastTime - lastRequestTime < fullRefreshInterval)) {
            //未到全量刷新间隔，不发起请求
            obs = Observable.just(null);
        } else {
            // The timestamp is set before the response arrives, so a failed request still counts
            // against the throttle.
            lastRequestTime = lastTime;
            // Starting the partial-refresh clock here makes a type-2 partial refresh wait a full
            // group interval after the first whole-page load.
            if (lastPartRefreshTime == -1) {
                // 首次全量请求时初始化局部刷新时间
                lastPartRefreshTime = lastTime;
            }
            obs = fetchWholePageObs(requestType, mode, dataType);
        }

        return obs;
    }

    private Observable<ArrayList<HomeRecCard>> fetchWholePageObs(int requestType, int mode, int dataType) {
        return HomeHallCityNetManager.getWholePage(requestType, mode, dataType)
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<HomeRecCard>>>() {
                    @Override
                    public Observable<ArrayList<HomeRecCard>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        // 存缓存(存在内存中)
                        applyResponse(rsp);
                        // Emits the shared cards field itself, not a copy, so later partial
                        // refreshes change the list that subscribers hold.
                        return Observable.just(cards);
                    }
                });
    }

    private void applyResponse(ObjectResponse<HomeRecResultModel> rsp) {
        if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
            HomeRecResultModel homeRecResult = rsp.getData();
            if (homeRecResult.full_refresh_interval > 0) {
                // The server values are multiplied by 1000 into milliseconds; zero or negative
                // values keep the current interval.
                fullRefreshInterval = homeRecResult.full_refresh_interval * 1000;
            }
            if (homeRecResult.group_refresh_interval > 0) {
                groupRefreshInterval = homeRecResult.group_refresh_interval * 1000;
            }
            ArrayList<HomeRecCard> cards = rsp.getData().cards;
            if (!CollectionUtils.isEmpty(cards)) {
                storeCards(cards);
            } else {
                // An empty or failed response empties the cached list, but the indexes from the
                // last good response stay in place.
                this.cards.clear();
            }
        } else {
            this.cards.clear();
        }
    }

    @Override
    public void fetchCardsAsync(int requestType, int[] refresh, final RecommendCallback<ArrayList<HomeRecCard>> partPageListener) {
        // Only types 1 and 3 move the refresh range. Negative bounds become 0, and an array with
        // fewer than two entries leaves the previous range in use.
        switch (requestType) {
            case 1:
            case 3:
                if (refresh != null && refresh.length >= 2) {
                    startPosition = Math.max(0, refresh[0]);
                    endPosition = Math.max(0, refresh[1]);
                }
                break;
            default:
                break;
        }

        long lastTime = System.currentTimeMillis();

        if (requestType == 2 && (lastTime - lastPartRefreshTime < groupRefreshInterval)) {
            // 距上次局部刷新未超过间隔
            return;
        }

        // Nothing happens until a whole page has loaded, or when the range starts past the last
        // card.
        if (CollectionUtils.isEmpty(cards) || startPosition >= cards.size()) {
            return;
        }

        // Clamps the end to the last index. When the end falls below the start, collectGroupIds
        // looks only at the card at the start.
        endPosition = Math.min(endPosition, cards.size() - 1);

        TreeSet<Integer> groups = collectGroupIds(cards, startPosition, endPosition);
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }

        // Type 3 throttles each group on its own timestamp. For example, with a 30000 ms interval,
        // group 5 refreshed 10000 ms ago is dropped, and a group never refreshed reads 0 and
        // passes. The timestamps are stamped before the request, so a failed request still blocks
        // that group.
        if (requestType == 3) {
            // 每个group在groupRefreshInterval内只刷新一次
            for (Iterator<Integer> iterator = groups.iterator(); iterator.hasNext(); ) {
                int group = iterator.next();
                long lastRefreshTs = groupLastRefreshTime.get(group, 0L);
                if (lastTime - lastRefreshTs >= groupRefreshInterval) {
                    // 此刻刷新对应的group
                    groupLastRefreshTime.put(group, lastTime);
                } else {
                    // 丢弃 不在此次刷新组
                    iterator.remove();
                }
            }
            if (groups.size() == 0) {
                // 没有需要刷新的地方了
                return;
            }
        }

        deliverGroupCards(partPageListener, groups);
    }

    /**
     * Returns a sorted set of distinct group ids. For example, cards at indexes 2..4 with groups
     * 7, -1 and 7 give {7}.
     */
    private TreeSet<Integer> collectGroupIds(ArrayList<HomeRecCard> cards, int start, int end) {
        TreeSet<Integer> groups = new TreeSet<>();
        if (start > end) {
            int gid = getGroupId(cards.get(start));
            if (gid != -1) {
                groups.add(gid);
            }
        } else {
            for (int i = start; i <= end; i++) {
                int gid = getGroupId(cards.get(i));
                if (gid != -1) {
                    groups.add(gid);
                }
            }
        }
        return groups;
    }

    /**
     * Only live cards with cover style 1 or 2 that carry live_info have a group; every other card
     * returns -1.
     */
    private int getGroupId(HomeRecCard card) {
        int group = -1;
        if (card != null && card.data != null && card.cover != null) {
            if (card.cover.style == 1 || card.cover.style == 2) {
                LiveModel live = card.data.live_info;
                if (live != null) {
                    group = live.group;
                }
            }
        }
        return group;
    }

    /**
     * Gathers every indexed card of the selected groups, which may lie outside the requested
     * range, and joins their non-empty live ids. For example, ids a and b become "a,b" once the
     * trailing comma is cut.
     */
    private void deliverGroupCards(final RecommendCallback<ArrayList<HomeRecCard>> partPageListener, TreeSet<Integer> groups) {
        // 收集组内卡片
        if (!CollectionUtils.isEmpty(groups)) {
            ArrayList<HomeRecCard> groupsLivesCard = new ArrayList<>();
            for (Integer gid : groups) {
                ArrayList<HomeRecCard> cards = cardsByGroup.get(gid.intValue());
                if (!CollectionUtils.isEmpty(cards)) {
                    groupsLivesCard.addAll(cards);
                }
            }

            // 拼接需要局部刷新的直播id
            if (!CollectionUtils.isEmpty(groupsLivesCard)) {
                StringBuilder liveIdsBuilder = new StringBuilder();
                for (HomeRecCard card : groupsLivesCard) {
                    if (card == null || card.data == null) {
                        continue;
                    }
                    LiveModel live = card.data.live_info;
                    if (live == null || TextUtils.isEmpty(live.id)) {
                        continue;
                    }
                    liveIdsBuilder.append(live.id).append(",");
                }

                String liveIds = liveIdsBuilder.toString();
                if (!TextUtils.isEmpty(liveIds) && liveIds.endsWith(",")) {
                    liveIds = liveIds.substring(0, liveIds.length() - 1);
                }

                if (!TextUtils.isEmpty(liveIds)) {
                    // The partial-refresh time is stamped before the request is sent, so the
                    // type-2 throttle counts from when a request went out.
                    lastPartRefreshTime = System.currentTimeMillis();
                    requestPartPage(liveIds, partPageListener);
                }
            }
        }
    }

    /**
     * The listener is only called for a successful response with at least one live. Failures end
     * in DefaultSubscriber, and the listener is not called.
     */
    private void requestPartPage(String liveIds, final RecommendCallback<ArrayList<HomeRecCard>> partPageListener) {
        HomeHallCityNetManager.getLiveInfos(liveIds)
                .filter(new Func1<ObjectResponse<HomePageResultModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<HomePageResultModel> rsp) {
                        return rsp != null && rsp.getData() != null && rsp.getData().isSuccess();
                    }
                })
                .flatMap(new Func1<ObjectResponse<HomePageResultModel>, Observable<ArrayList<LiveModel>>>() {
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomePageResultModel> rspInkeDefault) {
                        return Observable.just(rspInkeDefault.getData().lives);
                    }
                })
                .doOnNext(new Action1<ArrayList<LiveModel>>() {
                    @Override
                    public void call(ArrayList<LiveModel> lives) {
                        if (!CollectionUtils.isEmpty(lives)) {
                            int[] position = applyLivePositions(lives);
                            // Passes the whole shared list with the range of positions that
                            // changed, not just the updated cards.
                            partPageListener.onResult(HomeHallCityImpl.this.cards, position);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("HomeHallCityImpl-->doPartRefreshRequest"));
    }

    /**
     * Positions start at 1 because of indexCards, so 0 means that no bound has been set yet. For
     * example, matched cards at positions 8, 3 and 5 give {3, 8}. If nothing matches, the result
     * is {0, 0}. Each fresh LiveModel keeps the cached token and group and then replaces live_info
     * in the cached card.
     */
    private int[] applyLivePositions(ArrayList<LiveModel> lives) {
        int start = 0, end = 0;
        for (LiveModel live : lives) {
            if (live == null) {
                continue;
            }
            HomeRecCard homeRecCard = cardsByLiveId.get(live.id);
            if (homeRecCard == null || homeRecCard.data == null || homeRecCard.data.live_info == null) {
                continue;
            }
            if (start == 0) {
                start = homeRecCard.position;
            }
            if (end == 0) {
                end = homeRecCard.position;
            }
            start = Math.min(start, homeRecCard.position);
            end = Math.max(end, homeRecCard.position);

            String token = homeRecCard.data.live_info.token;
            int group = homeRecCard.data.live_info.group;

            live.token = token;
            live.group = group;
            homeRecCard.data.live_info = live;
        }
        return new int[]{start, end};
    }

    /**
     * Moves the first style-6 banner card to data.pos. The index is checked against the list after
     * the banner has been removed. For example, a banner at index 3 with pos 4 is removed and
     * inserted at 4. A pos that is odd, negative or beyond the list size leaves the banner out.
     */
    private void storeCards(ArrayList<HomeRecCard> cards) {
        HomeRecCard bannerCard = null;

        for (HomeRecCard card : cards) {
            if (card == null || card.cover == null) {
                continue;
            }
            if (card.cover.style == 6) {
                bannerCard = card;
                break;
            }
        }

        if (bannerCard != null && bannerCard.data != null) {
            int pos = cards.indexOf(bannerCard);
            if (pos != bannerCard.data.pos) {
                // 移动到指定位置
                cards.remove(bannerCard);
                int destPos = bannerCard.data.pos;
                if (destPos >= 0 && destPos <= cards.size() && destPos % 2 == 0) {
                    cards.add(destPos, bannerCard);
                }
            }
        }

        // 建立索引并过滤无效卡片
        indexCards(cards);

        // 每次保持最新的有效数据
        this.cards.clear();
        // The incoming list is copied into the field rather than assigned, because the field is
        // the list already handed to subscribers.
        this.cards.addAll(cards);
    }

    /**
     * Rebuilds every index from scratch. Duplicates are judged by HomeRecCard equals and hashCode,
     * and the first copy is kept. Positions are assigned only to the cards that survive, so they
     * run 1, 2, 3 with no gaps.
     */
    private void indexCards(ArrayList<HomeRecCard> cards) {
        cardsByGroup.clear();
        cardsByLiveId.clear();
        creatorIds.clear();

        int realPosition = 1;
        Set<HomeRecCard> filterRepeatHallItems = new HashSet<>();
        for (Iterator<HomeRecCard> iterator = cards.iterator(); iterator.hasNext(); ) {
            HomeRecCard card = iterator.next();
            if (card == null) {
                iterator.remove();
                continue;
            }
            // 首页列表去重
            if (!filterRepeatHallItems.add(card)) {
                iterator.remove();
                continue;
            }
            if (card.cover == null) {
                iterator.remove();
                continue;
            }

            card.position = realPosition;
            realPosition += 1;


            switch (card.cover.style) {
                case 1: //直播卡片
                case 2: //直播卡片
                    if (card.data == null || card.data.live_info == null) {
                        break;
                    }
                    LiveModel live = card.data.live_info;
                    // A repeated live id keeps the later card in the map, but both cards still go
                    // into their group list.
                    cardsByLiveId.put(live.id, card);
                    //记录前20个位置内直播卡片的主播id
                    if (card.position <= 20 && live.creator != null && live.creator.id != 0) {
                        creatorIds.add(live.creator.id);
                    }
                    ArrayList<HomeRecCard> groupList = cardsByGroup.get(live.group);
                    if (groupList == null) {
                        groupList = new ArrayList<>();
                        cardsByGroup.put(live.group, groupList);
                    }
                    groupList.add(card);
                    break;
                case 4://频道卡片
                    if (card.position <= 20) {
                        // channelCards is not cleared at the start of indexing, so only the top 20
                        // positions are added here.
                        channelCards.add(card);
                    }
                    break;
                default:
                    break;
            }

        }

        //去除频道卡片中与直播卡片重复的主播
        fillChannelCards();

        filterRepeatHallItems.clear();
    }

    /**
     * 过滤频道卡片中与直播卡片重复的主播
     */
    private void fillChannelCards() {
        // Channel cards with a cover image are left alone. For the rest, lives with no creator or
        // creator id 0 are removed, as are lives whose creator is in creatorIds. If every live is
        // removed, the last one visited is added back so the channel is not left empty.
        if (!CollectionUtils.isEmpty(channelCards)) {
            for (HomeRecCard cCard : channelCards) {
                if (cCard == null
                        || cCard.data == null
                        || cCard.cover == null
                        || !TextUtils.isEmpty(cCard.cover.image)) {
                    continue;
                }
                HomeRecChannel channel = cCard.data.channel;
                if (channel == null) continue;
                ArrayList<LiveModel> cards = channel.cards;
                if (!CollectionUtils.isEmpty(cards)) {
                    LiveModel eModel = null;
                    for (Iterator<LiveModel> it = cards.iterator(); it.hasNext(); ) {
                        eModel = it.next();
                        if (eModel == null
                                || eModel.creator == null
                                || eModel.creator.id == 0) {
                            it.remove();
                            continue;
                        }
                        //主播已在直播卡片中出现则移除
                        if (creatorIds.contains(eModel.creator.id)) {
                            it.remove();
                        }
                    }
                    if (cards.size() == 0 && eModel != null)
                        cards.add(eModel);//保底
                }
            }
            // channelCards is emptied only here, when non-empty; creatorIds is also emptied before each indexing.
            creatorIds.clear();
            channelCards.clear();
        }
    }
}
