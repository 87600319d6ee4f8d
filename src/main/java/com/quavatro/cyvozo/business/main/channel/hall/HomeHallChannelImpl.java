/*
 * Keeps the hall's recommendation page in memory and refreshes it either whole or group by group.
 * fetchRecommend requests the page, throttles one refresh type by a server-given interval, and on
 * success stores the result and rebuilds indexes: cards by group, cards by live id, and top-20
 * creator ids used to prune channel cards. refreshPartial picks the groups visible in a window of
 * card indexes, optionally throttles them per group, then fetches fresh details for every card in
 * those groups. It patches them into the cached cards and tells the listener which positions
 * changed. Shared state is guarded by this object's monitor, and partial refresh needs a
 * successful whole-page fetch first.
 */
package com.quavatro.cyvozo.business.main.channel.hall;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.channel.HomeHallChannelManager;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeHallChannelImpl implements HomeHallChannel {

    /**
     * Time of the last whole-page request in ms. -1 means none yet, so the first throttled call
     * always goes through.
     */
    private long lastRequestTime = -1;
    /**
     * Both intervals are held in milliseconds for comparison with System.currentTimeMillis.
     * applyResult replaces them with the server's seconds times 1000.
     */
    private long fullRefreshInterval = 60 * 1000;//默认间隔为一分钟,服务器会返回新的间隔时间,单位:s
    private long groupRefreshInterval = 30 * 1000;//默认间隔为30s,服务器会返回新的间隔时间,单位:s

    /**
     * Holds the last successful page. refreshPartial only acts once its cards list is non-empty.
     */
    private HomeRecResultModel cachedResult = new HomeRecResultModel();

    private SparseArray<ArrayList<HomeRecCard>> cardsByGroup = new SparseArray<>();//按group分组区分的直播间
    private HashMap<String, HomeRecCard> cardsByLiveId = new HashMap<>();//按liveId区分的直播间
    private SparseArray<Long> groupLastRefresh = new SparseArray<>();//刷新组的时间池子

    /**
     * Inclusive zero-based indexes into cachedResult.cards. They are kept across calls, so refresh
     * types other than 1 and 3 reuse the last window.
     */
    private int startPosition = 0;
    private int endPosition = 6;

    private HashSet<Integer> creatorIds = new HashSet<>();//前20个直播卡片的主播id,用于过滤频道推荐
    private ArrayList<HomeRecCard> topicCards = new ArrayList<>();//频道卡片

    @Override
    public Observable<HomeRecResultModel> fetchRecommend(final int refreshType, int slidePos, int type, String tabkey) {
        long currentTime = System.currentTimeMillis();
        //类型4使用刷新模式0,其余使用刷新模式1
        final int requestType = refreshType == 4 ? 0 : 1;
        Observable<HomeRecResultModel> observable;
        //类型2在整页刷新间隔内不请求
        if (refreshType == 2 && currentTime - lastRequestTime < fullRefreshInterval) {
            // Emits null without touching the cache or lastRequestTime. Example: with the default
            // 60000 ms and a request at t, a type-2 call at t+30000 lands here, while one at
            // t+60000 goes to the network.
            observable = Observable.just(null);
        } else {
            // Stamped before the response arrives, so a failed request still delays the next
            // type-2 refresh.
            lastRequestTime = currentTime;
            // After the response, cachedResult is emitted on the main thread, so a failed response
            // yields the previous page rather than null.
            observable = HomeHallChannelManager.fetchWholePage(requestType, slidePos, type, tabkey)
                                               .observeOn(Schedulers.computation())
                                               .doOnNext(rsp -> {
                                                   // Taken on the computation thread under the same
                                                   // lock as refreshPartial and updateCardPositions, so
                                                   // indexes are not rebuilt while a partial refresh
                                                   // reads them.
                                                   synchronized (HomeHallChannelImpl.this) {
                                                       if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                                                           cachedResult = rsp.getData();
                                                           applyResult(cachedResult);
                                                       }
                                                   }
                                               })
                                               .observeOn(AndroidSchedulers.mainThread())
                                               .map(result -> cachedResult);
        }

        return observable;
    }

    /**
     * Only positive intervals override the current ones. Cards are rearranged and indexed only
     * when the list is non-empty, so an empty page keeps the previous indexes.
     */
    private void applyResult(HomeRecResultModel homeRecResultModel) {
        if (homeRecResultModel != null) {
            if (homeRecResultModel.full_refresh_interval > 0) {
                fullRefreshInterval = homeRecResultModel.full_refresh_interval * 1000;//单位:s
            }
            if (homeRecResultModel.group_refresh_interval > 0) {
                groupRefreshInterval = homeRecResultModel.group_refresh_interval * 1000;//单位:s
            }
            ArrayList<HomeRecCard> cards = homeRecResultModel.cards;
            if (!CollectionUtils.isEmpty(cards)) {
                arrangeCards(homeRecResultModel);
            }
        }
    }

    /**
     * Types 1 and 3 move the window to positions[0]..positions[1], with negatives clamped to 0. A
     * null or short array keeps the old window. Type 3 also skips groups refreshed within
     * groupRefreshInterval and returns early if none remain. Other types refresh every visible
     * group.
     */
    @Override
    public synchronized void refreshPartial(int refreshType, int[] positions, RecommendCallback<HomeRecResultModel> listener) {
        switch (refreshType) {
            case 1:
            case 3:
                //限制可视区index
            {
                if (positions != null && positions.length >= 2) {
                    startPosition = Math.max(0, positions[0]);
                    endPosition = Math.max(0, positions[1]);
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        if (!CollectionUtils.isEmpty(cachedResult.cards)) {
            if (startPosition < cachedResult.cards.size()) {
                // Clamps the stored end to the last index. Example: with 4 cards and the default
                // window 0..6, endPosition becomes 3. A start of 5 fails the check above and
                // nothing happens.
                endPosition = Math.min(endPosition, cachedResult.cards.size() - 1);
                //【步骤1:收集group】
                TreeSet<Integer> groupIds = collectGroupIds(cachedResult.cards, startPosition, endPosition);

                if (!CollectionUtils.isEmpty(groupIds)) {
                    //【步骤2: 类型3时过滤刷新间隔内的分组】
                    if (refreshType == 3) {
                        Iterator<Integer> iterator = groupIds.iterator();
                        while (iterator.hasNext()) {
                            int next = iterator.next();
                            // A group never refreshed reads as 0, so its first type-3 pass always
                            // qualifies. Qualifying groups are stamped now, before the request is
                            // sent.
                            final long preTime = groupLastRefresh.get(next, 0L);
                            if (currentTime - preTime >= groupRefreshInterval) {
                                groupLastRefresh.put(next, currentTime);
                            } else {
                                //groupRefreshInterval 间隔内不刷新,直接移除
                                iterator.remove();

                            }
                        }

                        if (groupIds.size() == 0) {
                            return;
                        }
                    }

                    //【步骤3：聚合组数据】
                    requestRelatedByGroups(listener, groupIds);
                }
            }
        }
    }


    /**
     * Collects the distinct groups of the window's cards, sorted by the TreeSet. When start
     * exceeds end only the start card counts, e.g. start 5 and end 3 give the group of card 5
     * alone. Cards without a group add nothing.
     */
    private TreeSet<Integer> collectGroupIds(ArrayList<HomeRecCard> cards, int startPosition, int endPosition) {
        TreeSet<Integer> ids = new TreeSet<>();
        if (startPosition > endPosition) {
            int groupId = groupOf(cards.get(startPosition));
            if (groupId != -1) {
                ids.add(groupId);
            }
        } else {
            for (int i = startPosition; i <= endPosition; i++) {
                int groupId = groupOf(cards.get(i));
                if (groupId != -1) {
                    ids.add(groupId);
                }
            }
        }
        return ids;
    }

    //只有样式1、2的直播卡片有分组,其余返回-1
    private int groupOf(HomeRecCard card) {
        // The live's group value is returned as it is. Only missing pieces or other styles map to
        // -1.
        return (card == null || card.data == null || card.cover == null
                || !(card.cover.style == 1 || card.cover.style == 2))
                ? -1 : (card.data.live_info == null ? -1 : card.data.live_info.group);
    }


    /**
     * Takes all cards of the chosen groups from the index built by indexCards, so cards outside
     * the window are refreshed too when they share a group. Ids are joined with commas and the
     * trailing comma is cut, e.g. lives a and b give a,b. Cards without an id are skipped, and no
     * request is made if none remain.
     */
    private void requestRelatedByGroups(RecommendCallback<HomeRecResultModel> listener, TreeSet<Integer> groupIds) {
        if (!CollectionUtils.isEmpty(groupIds)) {
            ArrayList<HomeRecCard> groupsLivesCard = new ArrayList<>();

            for (Integer id : groupIds) {
                ArrayList<HomeRecCard> cards = cardsByGroup.get(id);
                if (!CollectionUtils.isEmpty(cards)) {
                    groupsLivesCard.addAll(cards);
                }
            }

            //聚合组数据
            if (!CollectionUtils.isEmpty(groupsLivesCard)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (HomeRecCard card : groupsLivesCard) {
                    if (card != null && card.data != null) {
                        LiveModel live = card.data.live_info;
                        if (live != null && !TextUtils.isEmpty(live.id)) {
                            stringBuilder.append(live.id).append(",");
                        }
                    }
                }
                String relateIds = stringBuilder.toString();
                if (!TextUtils.isEmpty(relateIds) && relateIds.endsWith(",")) {
                    relateIds = relateIds.substring(0, relateIds.length() - 1);
                }

                if (!TextUtils.isEmpty(relateIds)) {
                    requestPartPage(relateIds, listener);
                }
            }

        }
    }

    /**
     * Subscribes itself, so the request runs at once. Failed or empty responses are dropped by the
     * filter and the listener is not called. Otherwise the cached cards are patched on the
     * computation thread, and on the main thread the listener gets the whole cached page plus the
     * first and last changed positions.
     */
    private void requestPartPage(String relateIds, RecommendCallback<HomeRecResultModel> partPageListener) {
        HomeHallChannelManager.fetchLiveInfos(relateIds)
                              .observeOn(Schedulers.computation())
                              .filter(new Func1<ObjectResponse<HomePageResultModel>, Boolean>() {
                                  @Override
                                  public Boolean call(ObjectResponse<HomePageResultModel> rsp) {
                                      return rsp != null && rsp.getData() != null
                                              && rsp.getData().isSuccess() &&
                                              !CollectionUtils.isEmpty(rsp.getData().lives);
                                  }
                              })
                              .map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<LiveModel>>() {
                                  @Override
                                  public ArrayList<LiveModel> call(ObjectResponse<HomePageResultModel> rsp) {
                                      return rsp.getData().lives;

                                  }
                              })
                              .map(new Func1<ArrayList<LiveModel>, int[]>() {
                                  @Override
                                  public int[] call(ArrayList<LiveModel> liveModels) {
                                      return updateCardPositions(liveModels);
                                  }
                              })
                              .observeOn(AndroidSchedulers.mainThread())
                              .map(new Func1<int[], Boolean>() {
                                  @Override
                                  public Boolean call(int[] positions) {
                                      partPageListener.onResult(cachedResult, positions);
                                      return null;
                                  }
                              })
                              .subscribe(new DefaultSubscriber("HomeHallChannelImpl-->doPartRefreshRequest"));
    }


    /**
     * For each returned live that matches a cached card, the card's live_info is swapped for the
     * new object after the old token and group are copied onto it, so group indexing and the token
     * survive. Positions are the 1-based values from indexCards, so 0 means unset: matches at 7
     * then 3 give {3, 7}, and no match gives {0, 0}.
     */
    private synchronized int[] updateCardPositions(ArrayList<LiveModel> lives) {
        int startIndex = 0;
        int endIndex = 0;
        for (LiveModel live : lives) {
            if (live != null) {
                HomeRecCard homeRecCard = cardsByLiveId.get(live.id);
                if (homeRecCard != null) {
                    //更新的起始范围
                    if (homeRecCard.data != null && homeRecCard.data.live_info != null) {
                        if (startIndex == 0) {
                            startIndex = homeRecCard.position;
                        }
                        if (endIndex == 0) {
                            endIndex = homeRecCard.position;
                        }
                        startIndex = Math.min(startIndex, homeRecCard.position);
                        endIndex = Math.max(endIndex, homeRecCard.position);

                        String token = homeRecCard.data.live_info.token;
                        int groupId = homeRecCard.data.live_info.group;
                        live.token = token;
                        live.group = groupId;
                        homeRecCard.data.live_info = live;
                    }
                }
            }
        }
        return new int[]{startIndex, endIndex};
    }


    /**
     * Works on a copy, then writes the result back into the model's own list so cachedResult shows
     * the rearranged cards. Only the first style-6 banner is handled. If it is not at data.pos it
     * is taken out and put back only at an even pos within 0..size. Example: in ten cards, a
     * banner at 3 with pos 4 is reinserted at 4, while one with pos 5 is dropped.
     */
    private void arrangeCards(HomeRecResultModel homeRecResultModel) {
        /**
         * 将banner卡片(样式6)移动到它指定的位置,再给卡片分组分类
         */
        ArrayList<HomeRecCard> cards = new ArrayList<>();
        cards.addAll(homeRecResultModel.cards);
        HomeRecCard bannerCard = null;
        for (HomeRecCard card : cards) {
            if (card != null && card.cover != null && card.cover.style == 6) {
                bannerCard = card;
                break;
            }
        }

        if (bannerCard != null && bannerCard.data != null) {
            int index = cards.indexOf(bannerCard);
            if (index != bannerCard.data.pos) {
                cards.remove(bannerCard);

                int pos = bannerCard.data.pos;
                if (pos >= 0 && pos <= cards.size()) {
                    if (pos % 2 == 0) {
                        cards.add(pos, bannerCard);
                    }
                }
            }
        }

        indexCards(cards);

        homeRecResultModel.cards.clear();
        homeRecResultModel.cards.addAll(cards);
    }

    /**
     * 将卡片分组分类
     */
    private void indexCards(ArrayList<HomeRecCard> cards) {
        // Each page replaces these indexes wholly. groupLastRefresh is left alone, so per-group
        // throttling carries over between pages.
        cardsByGroup.clear();
        cardsByLiveId.clear();

        // Positions start at 1 and count only kept cards, so null, duplicate and cover-less cards
        // leave no gaps.
        int cardIndex = 1;
        Set<HomeRecCard> filterRepeatHallItems = new HashSet<>();//重复key不填充到列表，需要定义 hashcode和equals
        Iterator<HomeRecCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            HomeRecCard recCard = iterator.next();
            // add returns false for a card equal to one already kept, so later duplicates are
            // removed and the first stays.
            if (recCard == null || !filterRepeatHallItems.add(recCard)) {
                iterator.remove();
            } else {
                if (recCard.cover == null) {
                    iterator.remove();
                } else {
                    recCard.position = cardIndex;
                    cardIndex++;

                    // A later card with the same live id replaces the earlier one in
                    // cardsByLiveId, while both stay in their group list.
                    if (recCard.cover.style == 1 || recCard.cover.style == 2) {
                        if (recCard.data != null && recCard.data.live_info != null) {
                            LiveModel liveInfo = recCard.data.live_info;
                            //聚合到id:card
                            cardsByLiveId.put(liveInfo.id, recCard);

                            if (recCard.position <= 20) {
                                //只缓存前20个主播,创建者只缓存前20个人
                                if (liveInfo.creator != null && liveInfo.creator.id != 0) {
                                    creatorIds.add(liveInfo.creator.id);
                                }
                            }

                            ArrayList<HomeRecCard> group = cardsByGroup.get(liveInfo.group);
                            if (group == null) {
                                group = new ArrayList<>();
                                cardsByGroup.put(liveInfo.group, group);
                            }
                            //聚合分组:[ID,cards]
                            group.add(recCard);
                        }
                    } else if (recCard.cover.style == 4) {
                        if (recCard.position <= 20) {
                            //只缓存前20个频道
                            topicCards.add(recCard);
                        }
                    }
                }
            }
        }

        // Runs after the loop, since it reads the creatorIds and topicCards just gathered.
        filterChannelCards();

        filterRepeatHallItems.clear();
    }

    /**
     * For channel cards without a cover image, removes channel lives that have no creator or whose
     * creator already appears in the hall's first 20 cards. If every live is removed, the last one
     * visited is put back unless it was null. Example: lives A and B whose creators are both in
     * the hall leave only B.
     */
    private void filterChannelCards() {
        if (!CollectionUtils.isEmpty(topicCards)) {
            for (HomeRecCard card : topicCards) {
                if (card != null && card.data != null && card.cover != null) {
                    if (TextUtils.isEmpty(card.cover.image)) {
                        HomeRecChannel channel = card.data.channel;
                        if (channel != null) {
                            ArrayList<LiveModel> cards = channel.cards;
                            if (!CollectionUtils.isEmpty(cards)) {
                                //频道推荐需要过滤创作者
                                LiveModel live = null;
                                Iterator<LiveModel> iterator = cards.iterator();
                                while (iterator.hasNext()) {
                                    live = iterator.next();
                                    if (live == null || live.creator == null || live.creator.id == 0) {
                                        iterator.remove();
                                    } else if (creatorIds.contains(live.creator.id)) {
                                        //过滤操作在以上的数据都是正常的时候
                                        iterator.remove();
                                    }
                                }

                                if (cards.size() == 0 && live != null) {
                                    //如果全部被过滤了,那么保留一个主播
                                    cards.add(live);
                                }
                            }
                        }
                    }
                }
            }

            //每一次数据刷新，直接清理
            // topicCards is cleared here; creatorIds is cleared after every refresh.
            topicCards.clear();
        }
        creatorIds.clear();
    }

}
