/*
 * Builds and maintains the recommended card list for one home hall tab. loadCards fetches a page
 * from one of three sources: the cache and then the network on type 0, the whole-page endpoint
 * otherwise, or the area endpoint when a stored area zip is set. parseCards then either resets all
 * state and rebuilds the list, or appends to it. Along the way it drops nulls, duplicates and a
 * game card, places banners, and trims so the count with banners stays even. The shared state
 * (cards, liveCardMap keyed by live id, the position and page counters, loadedCount) links the
 * later calls: refreshLiveCards updates live info for visible positions through liveCardMap, and
 * replaceWithDislikeLive swaps a card for a prefetched replacement and records the disliked
 * creator for the next fetch.
 */
package com.quavatro.cyvozo.business.main.recommend.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.presenter.contract.HomeHallRecService;
import com.quavatro.cyvozo.business.main.recommend.entity.CardData;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeRecCacheManager;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveDislikeReplaceModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeHallRecImp implements HomeHallRecService {
    /**
     * The accumulated list handed to callers: cleared on refresh, extended on append, and returned
     * whole from refreshLiveCards, so edits made by mergeLiveInfo show up there.
     */
    private volatile ArrayList<HomeRecCard> cards = new ArrayList<>();
    /**
     * Maps live id to the card holding it. It rejects repeated live ids on append, finds cards to
     * update in mergeLiveInfo, and lets replaceWithDislikeLive skip replacements already on
     * screen.
     */
    private HashMap<String, HomeRecCard> liveCardMap = new HashMap<>();
    private String tabKey;
    /**
     * Raw card count received since the last refresh, counted before filtering. It is the offset
     * of the next append request and is compared to loadMoreMax in hasMore.
     */
    private int loadedCount = 0;
    /**
     * Both limits are replaced from each successful response: the threshold only when the server
     * sends a positive value, the max every time.
     */
    private int loadMoreThreshold = 6;//默认加载更多阀值为6
    private int loadMoreMax = 400;//默认加载更多最大条数400
    /**
     * Banners counted towards the even-count rule; raised by insertBanners on refresh and by style
     * 6 cards on append.
     */
    private int bannerCount = 0;
    /**
     * Both counters carry on across appends and go back to 1 only in resetState.
     */
    private int cardPosition = 1;//卡片展示的顺序位置
    private int pageIndex = 1;//卡片的加载分片
    /**
     * Comma-separated creator ids of cards swapped out by replaceWithDislikeLive. The whole string
     * is sent on every replacement fetch, and nothing in this class clears it.
     */
    private StringBuilder dislikeCreatorIds = new StringBuilder();
    /**
     * Buffer filled by fetchDislikeReplaces and consumed from the front by replaceWithDislikeLive;
     * resetState leaves it alone.
     */
    private ArrayList<LiveDislikeReplaceModel.ReplaceLiveInfo> replaceLives = new ArrayList<>();

    public HomeHallRecImp(String tabKey) {
        this.tabKey = tabKey;
    }

    @Override
    public Observable<ArrayList<HomeRecCard>> loadCards(final int refreshType, final int slidePos) {
        // Logs the refresh, then requests and parses on the computation scheduler and delivers on
        // the main thread. Any error becomes a null emission, the same value parseCards gives for
        // a failed or empty response, so subscribers must handle null.
        return Observable.just(0)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        String loadTypeForLog = toLogType(refreshType);
                        HallTrackLog.trackTabRefresh(tabKey, loadTypeForLog);
                    }
                }).flatMap(new Func1<Integer, Observable<ArrayList<HomeRecCard>>>() {
                    @Override
                    public Observable<ArrayList<HomeRecCard>> call(Integer integer) {
                        int req_type = 1;
                        // Only an append (type 4) sends loadedCount as the offset. For example,
                        // after a refresh that received 20 raw cards, the next append asks from
                        // offset 20; every other type starts at 0.
                        int offset = refreshType == 4 ? loadedCount : 0;
                        //把状态常量转成网络请求时的刷新模式常量
                        int refreshMode = toRefreshMode(refreshType);
                        return requestCards(refreshType, req_type, refreshMode, slidePos, offset);
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HomeRecCard>>() {
                    @Override
                    public ArrayList<HomeRecCard> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Maps refresh type to request mode: 3 gives 0, 4 gives 2, anything else gives 1.
     */
    private int toRefreshMode(int refreshType) {
        if (refreshType == 3) {
            return 0;
        } else if (refreshType == 4) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Same split as toRefreshMode but into log strings: 3 gives "2", 4 gives "4", others give "1".
     */
    private String toLogType(int refreshType){
        if (refreshType == 3) {
            return "2";
        } else if (refreshType == 4) {
            return "4";
        } else {
            return "1";
        }
    }

    /**
     * With no stored area zip (default "0") the whole-page endpoint is used; otherwise the area
     * endpoint is called with the zip and 0. Every branch parses on the computation scheduler and
     * appends only for refreshType 4.
     */
    private Observable<ArrayList<HomeRecCard>> requestCards(final int refreshType, int req_type, int refreshMode, int slidePos, int offset) {
        String areaZip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        if ("0".equals(areaZip)) {
            if (refreshType == 0) {
                // concat subscribes to the network only after the cache observable completes, and
                // first() stops at the first non-null response. So a usable cache entry means no
                // network call is made.
                Observable<ObjectResponse<HomeRecResultModel>> cacheOb = HomeRecCacheManager.getInstance().takeCache();
                return Observable.concat(cacheOb, HomeHallRecNetManager.getWholePageRecommend(req_type, refreshMode, slidePos, offset))
                        .first(new Func1<ObjectResponse<HomeRecResultModel>, Boolean>() {
                            @Override
                            public Boolean call(ObjectResponse<HomeRecResultModel> objectResponse) {
                                return objectResponse != null;
                            }
                        })//过滤掉null数据继续从网络获取数据
                        .observeOn(Schedulers.computation())
                        .map(new Func1<ObjectResponse<HomeRecResultModel>, ArrayList<HomeRecCard>>() {
                            @Override
                            public ArrayList<HomeRecCard> call(ObjectResponse<HomeRecResultModel> objectResponse) {
                                return parseCards(refreshType == 4, objectResponse);
                            }
                        });
            } else {
                return HomeHallRecNetManager.getWholePageRecommend(req_type, refreshMode, slidePos, offset)
                        .observeOn(Schedulers.computation())
                        .map(new Func1<ObjectResponse<HomeRecResultModel>, ArrayList<HomeRecCard>>() {
                            @Override
                            public ArrayList<HomeRecCard> call(ObjectResponse<HomeRecResultModel> objectResponse) {
                                return parseCards(refreshType == 4, objectResponse);
                            }
                        });
            }
        } else {
            // This branch ignores refreshMode, slidePos and offset.
            return HomeHallRecNetManager.getAreaPageRecommend(areaZip, 0)
                    .observeOn(Schedulers.computation())
                    .map(new Func1<ObjectResponse<HomeRecResultModel>, ArrayList<HomeRecCard>>() {
                        @Override
                        public ArrayList<HomeRecCard> call(ObjectResponse<HomeRecResultModel> objectResponse) {
                            return parseCards(refreshType == 4, objectResponse);
                        }
                    });
        }
    }

    @Override
    public int getLoadMoreThreshold() {
        return loadMoreThreshold;
    }

    @Override
    public boolean hasMore() {
        // Compares the raw received count, not the filtered one, against the server maximum (400
        // until a response sets it).
        return loadedCount < loadMoreMax;
    }

    /**
     * A non-append call resets all state before the response is checked, so a failed refresh
     * leaves an empty list and returns null. A failed append leaves state untouched and also
     * returns null.
     */
    private ArrayList<HomeRecCard> parseCards(boolean appendData, ObjectResponse<HomeRecResultModel> resp) {
        ArrayList<HomeRecCard> processedCards = null;
        if (!appendData) {
            resetState();
        }

        if (resp != null && resp.getData() != null && resp.getData().isSuccess()
                && !CollectionUtils.isEmpty(resp.getData().cards)) {
            HomeRecResultModel result = resp.getData();
            if (result.loadmore_threshod > 0)
                loadMoreThreshold = result.loadmore_threshod;
            // Unlike the threshold, loadmore_max is taken even when it is zero, and hasMore then
            // turns false at once.
            loadMoreMax = result.loadmore_max;
            ArrayList<HomeRecCard> rawCards = resp.getData().cards;
            if (appendData)
                processedCards = processAppendCards(rawCards);
            else
                processedCards = processRefreshCards(rawCards);
        }
        return processedCards;
    }

    /**
     * 处理刷新的卡片数据
     * 处理步骤：1.根据刷新卡片类型需要，重置参数
     * 2.收集刷新结果中的banner数据，最后会被添加到返回数据中
     * 3.过滤无效或重复的直播和频道数据频道数据，并更新请求参数
     * 4.调整为偶数个
     *
     * @param originCards 原始刷新卡片数据
     * @return 处理过的刷新卡片数据
     */
    private ArrayList<HomeRecCard> processRefreshCards(ArrayList<HomeRecCard> originCards) {

        // Set from the raw size before banners are pulled out and before filtering, so banners and
        // dropped cards are counted too.
        loadedCount = originCards.size();

        // Banners are taken out first and put back at their data.pos, so each position is judged
        // against the non-banner list plus the banners inserted before it.
        ArrayList<HomeRecCard> banners = extractBanners(originCards);
        insertBanners(originCards, banners);
        //在此操作之前会为所有其他的卡片设置位置属性，在bannerCount改变的情况下，可以保证卡片的位置正确
        ArrayList<HomeRecCard> pureCards = filterCards(originCards);
        if (!CollectionUtils.isEmpty(pureCards)) {
            //调整偶数的末尾的内容
            if ((pureCards.size() + bannerCount) % 2 == 1) {
                pureCards.remove(pureCards.size() - 1);
            }
            // cards was emptied by resetState, so after a refresh it holds exactly this list.
            cards.addAll(pureCards);
        }
        return pureCards;

    }

    /**
     * Clears everything a refresh rebuilds; dislikeCreatorIds and replaceLives survive.
     */
    private void resetState() {
        loadedCount = 0;
        cardPosition = 1;
        pageIndex = 1;
        bannerCount = 0;
        liveCardMap.clear();
        cards.clear();
    }

    /**
     * 过滤无效或重复的直播和频道数据，并初始化收集数据
     *
     * @param pureCards 过滤过的数据
     */
    private ArrayList<HomeRecCard> filterCards(ArrayList<HomeRecCard> pureCards) {
        //按cover cover过滤重复数据
        //用于过滤重复直播
        Set<HomeRecCard> coverSet = new HashSet<>();
        //用于过滤游戏直播卡片后，保证频道不会推荐同一个直播给用户

        HashSet<Integer> liveIdSet = new HashSet<>();
        //如果频道没有封面图，则收集起来，再此遍中，均有直播卡片构造一个不重复的频道卡片，避免频道中门面为同一个直播
        ArrayList<HomeRecCard> channelList = new ArrayList<>();

        // Filters in place through the iterator, so the returned list is the same object the
        // caller passed in.
        Iterator<HomeRecCard> itr = pureCards.iterator();
        HomeRecCard tmpCover;
        while (itr.hasNext()) {
            // A card is dropped when it, its cover or its data is null, or when an equal card (by
            // HomeRecCard's equals and hashCode) was already kept in this pass. The set add runs
            // last, so null cards never enter the set.
            tmpCover = itr.next();
            //过滤null报，cover为null的卡片
            if (tmpCover == null || tmpCover.cover == null || tmpCover.data == null
                    || !coverSet.add(tmpCover)) {
                itr.remove();
                continue;
            }
            //过滤狼人杀游戏卡片
            if (tmpCover.data != null && !CollectionUtils.isEmpty(tmpCover.data.ticker)
                    && tmpCover.data.ticker.get(0) != null
                    && TextUtils.equals(tmpCover.data.ticker.get(0).link, "blive://pname=werewolf")) {
                // A card whose first ticker entry has the werewolf game link is dropped before it
                // takes a position, so kept positions stay contiguous.
                itr.remove();
                continue;
            }

            //补充关键位置信息
            tmpCover.page = pageIndex;
            // Only kept cards get positions. On a refresh cardPosition restarts at 1, so the first
            // kept card, a banner included, is position 1.
            tmpCover.position = cardPosition;
            cardPosition++;

            // Styles 1 and 2 carry live_info. The creator id is collected for channel pruning, and
            // the card is indexed by live id, with a later card overwriting an earlier one that
            // has the same id. Style 4 cards are gathered as channels.
            switch (tmpCover.cover.style) {
                case 1:
                case 2:
                    if (tmpCover.data.live_info != null) {
                        LiveModel live = tmpCover.data.live_info;
                        if (live.creator != null && live.creator.id != 0)
                            liveIdSet.add(live.creator.id);
                        liveCardMap.put(live.id, tmpCover);
                    }
                    break;
                case 4:
                    channelList.add(tmpCover);
                    break;
                default:
                    break;
            }
        }
        // Raised once per call, not per card, so every card from one response shares a page
        // number.
        pageIndex++;

        // Runs after the loop so every creator id on the page is known before any channel is
        // pruned.
        filterChannelLives(liveIdSet, channelList);

        coverSet.clear();
        return pureCards;
    }

    /**
     * Only channels without a cover image are pruned. Their lives are removed when null, when the
     * creator is missing or has id 0, or when the creator already appears on a standalone live
     * card.
     */
    private void filterChannelLives(HashSet<Integer> liveIdSet, ArrayList<HomeRecCard> channelList) {
        //频道内的直播，每个直播必须是不同的主播
        if (!CollectionUtils.isEmpty(channelList)) {
            Iterator<LiveModel> liveItr;
            LiveModel tmpLive;
            HomeRecChannel channel;
            for (HomeRecCard tmpChannel : channelList) {
                if (!TextUtils.isEmpty(tmpChannel.cover.image)) continue;
                channel = tmpChannel.data.channel;
                if (channel == null) continue;
                ArrayList<LiveModel> lives = channel.cards;
                if (!CollectionUtils.isEmpty(lives)) {
                    tmpLive = null;
                    for (liveItr = lives.iterator(); liveItr.hasNext(); ) {
                        tmpLive = liveItr.next();
                        if (tmpLive == null || tmpLive.creator == null || tmpLive.creator.id == 0) {
                            liveItr.remove();
                            continue;
                        }
                        if (liveIdSet.contains(tmpLive.creator.id)) {
                            liveItr.remove();
                            continue;
                        }

                    }
                    // If every live was removed, the last one iterated is put back so the channel
                    // is not empty, unless that one was null. For example, lives A (creator 5) and
                    // B (creator 7) with both creators already shown leave just B.
                    if (lives.size() == 0 && tmpLive != null) {
                        lives.add(tmpLive);
                    }
                }
            }
            liveIdSet.clear();
            channelList.clear();
        }
    }

    //加载更多卡片有可能重复，用liveid判断是否重复过滤，原有数据在全局list中维护
    private ArrayList<HomeRecCard> processAppendCards(ArrayList<HomeRecCard> originCards) {
        // Raw size is added before filtering, matching how the refresh path counts.
        loadedCount += originCards.size();
        HomeRecCard tmpCover;
        Iterator<HomeRecCard> itr = originCards.iterator();
        while (itr.hasNext()) {
            tmpCover = itr.next();

            // There is no equality set here; repeats are caught only for live cards, by live id
            // against every card indexed since the last refresh.
            if (tmpCover == null || tmpCover.cover == null || tmpCover.data == null) {
                itr.remove();
                continue;
            }
            //过滤狼人杀游戏卡片
            if (tmpCover.data != null && !CollectionUtils.isEmpty(tmpCover.data.ticker)
                    && tmpCover.data.ticker.get(0) != null
                    && TextUtils.equals(tmpCover.data.ticker.get(0).link, "blive://pname=werewolf")) {
                itr.remove();
                continue;
            }
            // A live card with no live_info is dropped too. Style 6 banners stay where the server
            // put them and are only counted; their data.pos is not used on this path.
            switch (tmpCover.cover.style) {
                case 1:
                case 2:
                    //根据liveid来判断直播卡片中可能重复，过滤掉，认为是脏数据
                    if (tmpCover.data.live_info == null
                            || liveCardMap.containsKey(tmpCover.data.live_info.id)) {
                        itr.remove();
                        continue;
                    } else {
                        //判断重复后，把新的live加入map中
                        liveCardMap.put(tmpCover.data.live_info.id, tmpCover);
                    }
                    break;
                case 6:
                    bannerCount++;
                    break;
                default:
            }

            //加载更多数据附上位置信息
            tmpCover.position = cardPosition;
            cardPosition++;
            //加载更多分页递增
            tmpCover.page = pageIndex;
        }
        pageIndex++;
        if (!CollectionUtils.isEmpty(originCards)) {
            //调整偶数个
            if ((cards.size() + bannerCount + originCards.size()) % 2 == 1) {
                originCards.remove(originCards.size() - 1);
            }
            cards.addAll(originCards);
        }
        return originCards;
    }

    /**
     * Inserts in the order the banners appeared, checking each index against the list's current
     * size, which grows by one per insert. With 10 cards, banners at pos 3 and 10 are both
     * inserted; the second fits only because the first made the size 11. Banners that are null,
     * have null data or are out of range are dropped and not counted.
     */
    private void insertBanners(ArrayList<HomeRecCard> originCards, ArrayList<HomeRecCard> banners) {
        HomeRecCard tmpCover;
        for (Iterator<HomeRecCard> itr = banners.iterator(); itr.hasNext(); ) {
            tmpCover = itr.next();
            if (tmpCover == null || tmpCover.data == null) continue;
            //防止后台返回位置下标不合理
            if (tmpCover.data.pos >= 0 && tmpCover.data.pos < originCards.size()) {
                originCards.add(tmpCover.data.pos, tmpCover);
                bannerCount++;
            }
        }
        banners.clear();
    }

    //提取banner数据，并从原数据中移除
    public ArrayList<HomeRecCard> extractBanners(ArrayList<HomeRecCard> originData) {
        HomeRecCard card = null;
        ArrayList<HomeRecCard> BannerCards = new ArrayList<>();
        // Keeps the banners' relative order and removes them from the source list in place through
        // the iterator.
        for (Iterator<HomeRecCard> itr = originData.iterator(); itr.hasNext(); ) {
            card = itr.next();
            if (card != null && card.cover != null && card.cover.style == 6) {
                BannerCards.add(card);
                itr.remove();
            }
        }
        return BannerCards;
    }

    @Override
    public Observable<ArrayList<HomeRecCard>> refreshLiveCards(final int type, final int[] positions) {
        // When the visible range yields no ids, the request is skipped and the stream completes
        // without emitting. Otherwise it emits the whole merged cards list, and errors become
        // null. The type argument is passed on, but buildLiveIds does not read it.
        return Observable.just(0)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        return buildLiveIds(type, positions);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String liveIds) {
                        return !TextUtils.isEmpty(liveIds);
                    }
                })
                .flatMap(new Func1<String, Observable<ArrayList<HomeRecCard>>>() {
                    @Override
                    public Observable<ArrayList<HomeRecCard>> call(String liveIds) {
                        return fetchLivesByIds(liveIds);
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HomeRecCard>>() {
                    @Override
                    public ArrayList<HomeRecCard> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public String buildLiveIds(int type, int[] positions) {
        //目前仅支持当前展示的卡片更新
        String liveIds = null;
        // positions must hold at least a first and a last index; fewer, or an empty card list,
        // gives null.
        if (positions == null || positions.length < 2 || CollectionUtils.isEmpty(cards))
            return liveIds;
        int firstPos = positions[0];
        int lastPos = positions[1];
        // Negative indexes clamp to 0 and lastPos is capped at the last card, so positions {-2,
        // 50} on 30 cards scans indexes 0 to 29. If lastPos ends below firstPos, collectLiveIds
        // loops zero times.
        firstPos = Math.max(0, firstPos);
        lastPos = Math.max(0, lastPos);
        if (firstPos >= cards.size())
            return liveIds;
        lastPos = Math.min(lastPos, cards.size() - 1);
        //ids按key排序
        TreeSet<String> ids = collectLiveIds(cards, firstPos, lastPos);
        if (!CollectionUtils.isEmpty(ids)) {
            liveIds = joinIds(ids);
        }

        return liveIds;
    }

    /*
    * 收集列表中，某一区域的直播ids
    * */
    private TreeSet<String> collectLiveIds(ArrayList<HomeRecCard> cards, int startPos, int endPos) {
        TreeSet<String> ids = new TreeSet<>();
        int type;
        for (int i = startPos; i <= endPos; i++) {
            HomeRecCard cover = cards.get(i);
            // Only style 1 and 2 cards with a live_info contribute ids; null cards, covers and
            // data are skipped.
            if (cover == null || cover.data == null || cover.cover == null) continue;
            type = cover.cover.style;
            if (type == 1
                    || type == 2) {
                LiveModel live = cover.data.live_info;
                if (live != null) ids.add(live.id);
            }
        }
        return ids;
    }

    /**
     * Skips empty ids and strips the trailing comma, so {"11","7"} becomes "11,7". A set holding
     * only empty ids yields null rather than an empty string, which the filter in refreshLiveCards
     * then drops.
     */
    private String joinIds(TreeSet<String> idSet) {
        StringBuilder idsbuilder = new StringBuilder();
        for (String id : idSet) {
            if (!TextUtils.isEmpty(id))
                idsbuilder.append(id).append(",");
        }
        String ids = idsbuilder.toString();
        if (!TextUtils.isEmpty(ids) && ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (TextUtils.isEmpty(ids))
            ids = null;
        return ids;
    }

    private Observable<ArrayList<HomeRecCard>> fetchLivesByIds(String liveIds) {
        // A failed response, or one with no lives, is filtered out, so the stream completes
        // without emitting.
        return HomeHallRecNetManager.getLiveInfos(liveIds)
                .filter(new Func1<ObjectResponse<HomePageResultModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<HomePageResultModel> objectResponse) {
                        return objectResponse != null && objectResponse.getData() != null
                                && objectResponse.getData().isSuccess()
                                && !CollectionUtils.isEmpty(objectResponse.getData().lives);
                    }
                })
                .map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<LiveModel>>() {
                    @Override
                    public ArrayList<LiveModel> call(ObjectResponse<HomePageResultModel> inkeDefault) {
                        return inkeDefault.getData().lives;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<ArrayList<LiveModel>, ArrayList<HomeRecCard>>() {
                    @Override
                    public ArrayList<HomeRecCard> call(ArrayList<LiveModel> liveModels) {
                        // The merge writes into the card objects indexed in liveCardMap, which are
                        // shared with cards, and then the full list is returned rather than only
                        // the updated cards.
                        mergeLiveInfo(liveModels);
                        return cards;
                    }
                });
    }

    /**
     * Swaps each matching card's live_info for the fresh model, first copying token and group from
     * the old model onto the fresh one. Lives with no matching card are ignored.
     */
    private void mergeLiveInfo(ArrayList<LiveModel> liveModels) {
        HomeRecCard cachedCard = null;
        for (LiveModel live : liveModels) {
            if (live == null) continue;
            cachedCard = liveCardMap.get(live.id);
            if (cachedCard != null && cachedCard.data.live_info != null) {
                String token = cachedCard.data.live_info.token;
                int group = cachedCard.data.live_info.group;
                live.token = token;
                live.group = group;
                cachedCard.data.live_info = live;
            }
        }
    }

    @Override
    public Observable<ObjectResponse<LiveDislikeReplaceModel>> fetchDislikeReplaces() {
        // Sends every recorded disliked creator id. It queues each returned entry that has a live,
        // skipping entries already queued by ReplaceLiveInfo's equals; a failed or empty response
        // emits nothing.
        return HomeHallRecNetManager.getDislikeReplace(dislikeCreatorIds.toString())
                .filter(new Func1<ObjectResponse<LiveDislikeReplaceModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<LiveDislikeReplaceModel> inkeDefault) {
                        return inkeDefault != null && inkeDefault.isSuccess() &&
                                inkeDefault.getData() != null
                                && !CollectionUtils.isEmpty(inkeDefault.getData().data);
                    }
                })
                .doOnNext(new Action1<ObjectResponse<LiveDislikeReplaceModel>>() {
                    @Override
                    public void call(ObjectResponse<LiveDislikeReplaceModel> inkeDefault) {
                        Iterator<LiveDislikeReplaceModel.ReplaceLiveInfo> itr;
                        LiveDislikeReplaceModel.ReplaceLiveInfo tmpInfo;
                        for (itr = inkeDefault.getData().data.iterator(); itr.hasNext(); ) {
                            tmpInfo = itr.next();
                            if (tmpInfo != null && tmpInfo.live != null) {
                                if (!replaceLives.contains(tmpInfo))
                                    replaceLives.add(tmpInfo);
                            }
                        }
                    }
                });
    }

    @Override
    public HomeRecCard replaceWithDislikeLive(int dislikePos) {
        HomeRecCard newCard = null;
        // With three or fewer entries left, a refill is subscribed here but not awaited; this call
        // then reads whatever the buffer holds.
        if (replaceLives.size() <= 3) {
            fetchDislikeReplaces()
                    .subscribe(new DefaultSubscriber("HomeHallRecImp -> getDisLikeReplaceData2"));
        }
        if (!CollectionUtils.isEmpty(replaceLives)) {
            int replaceSize = replaceLives.size();
            int i = 0;
            LiveDislikeReplaceModel.ReplaceLiveInfo replaceInfo;
            // Takes entries from the front at most once each and discards those whose live is
            // already indexed. The first usable entry becomes a style 1 card for the disliked
            // index.
            while (i < replaceSize) {
                replaceInfo = replaceLives.remove(0);
                i++;
                if (replaceInfo != null && replaceInfo.live != null &&
                        !liveCardMap.containsKey(replaceInfo.live.id)) {
                    newCard = new HomeRecCard();
                    // position counts from 1 like cardPosition, while dislikePos itself indexes
                    // the cards list.
                    newCard.position = dislikePos + 1;
                    newCard.cover = new CoverModel();
                    newCard.cover.style = 1;
                    newCard.data = new CardData();
                    newCard.data.redirect_type = replaceInfo.type;
                    newCard.data.live_info = replaceInfo.live;

                    //记录不喜欢的主播id
                    HomeRecCard dislikeCard = cards.remove(dislikePos);
                    // Only a live card (style 1 or 2) with a creator records the creator id and
                    // leaves liveCardMap. For example, disliking creator 42 after 17 gives "17,42"
                    // for the next fetch.
                    if (dislikeCard != null && dislikeCard.cover != null &&
                            (dislikeCard.cover.style == 2
                                    || dislikeCard.cover.style == 1)
                            && dislikeCard.data != null && dislikeCard.data.live_info != null &&
                            dislikeCard.data.live_info.creator != null) {
                        if (dislikeCreatorIds.length() > 0)
                            dislikeCreatorIds.append(",");
                        dislikeCreatorIds.append(dislikeCard.data.live_info.creator.id);
                        liveCardMap.remove(dislikeCard.data.live_info.id);
                    }

                    // The new card goes back at the same index, so the list size and the other
                    // cards' indexes do not change.
                    cards.add(dislikePos, newCard);
                    liveCardMap.put(replaceInfo.live.id, newCard);
                    return newCard;
                }
            }
            // Reached only when the buffer was drained without a usable entry, so another fetch is
            // started and null is returned.
            fetchDislikeReplaces()
                    .subscribe(new DefaultSubscriber("HomeHallRecImp -> getDisLikeReplaceData2"));
        }
        return newCard;
    }
}
