/*
 * Keeps the local following table in step with the server and answers keyword searches from it.
 * refreshFirstPage clears the table, fetches the logged-in user's first page of 50 followings and
 * saves it. It then starts separate fetches for the remaining pages, capped at 1000 users.
 * searchFollowings reads from the table, refreshing first only when the table is empty. It then
 * asks the server which of the found users are live and copies that onto the models before
 * emitting them. The singleton shares the last refresh subscription and the server's total count
 * as state.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveIdModel;
import com.quavatro.cyvozo.business.room.entity.live.OnLineModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class FollowRepository {

    /**
     * Subscription from refresh(); refreshFirstPage cancels it, so refreshes started through
     * refresh() do not overlap.
     */
    private Subscription subscription;

    /**
     * Server-reported number of followings from the last successful first page, capped at 1000; -1
     * until then.
     */
    private int totalCount = -1;

    private FollowRepository() {
    }

    /**
     * The Holder idiom creates the instance on first call, and the JVM's class initialisation
     * makes that thread-safe.
     */
    public static FollowRepository getInstance() {
        return Holder.INSTANCE;
    }

    public void refresh() {
        // Fire-and-forget refresh; its true or false result is ignored.
        subscription = refreshFirstPage().subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean aBoolean) {
                handleRefreshed(aBoolean);
            }

            public void handleRefreshed(Boolean aBoolean) {
            }
        });
    }

    public Observable<Boolean> refreshFirstPage() {

        // Runs when refreshFirstPage is called, not when its Observable is subscribed, so building
        // the chain in searchFollowings also cancels a pending refresh().
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        // The uid is read once, when the chain is built, and reused for every page request.
        final int useId = UserManager.getInstance().getUid();

        // only continues for a logged-in user (uid != 0)
        return Observable.just(useId)
            .map(new Func1<Integer, Boolean>() {
                @Override
                public Boolean call(Integer integer) {
                    return isNonZero(integer);
                }

                public Boolean isNonZero(Integer integer) {
                    // A uid of 0 maps to false, which the next filter drops, so the chain
                    // completes without emitting and nothing is cleared or fetched.
                    return integer != 0;
                }
            })
            .filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                return passThrough(aBoolean);
            }

            public Boolean passThrough(Boolean aBoolean) {
                return aBoolean;
            }
        })
            .observeOn(Schedulers.io())
            .flatMap(new Func1<Boolean, Observable<BeanResponse<UserFollowingOrFanListModel>>>() {
            @Override
            public Observable<BeanResponse<UserFollowingOrFanListModel>> call(Boolean aBoolean) {
                return fetchFirstPage(aBoolean);
            }

            public Observable<BeanResponse<UserFollowingOrFanListModel>> fetchFirstPage(Boolean aBoolean) {
                //刷新前，先清空本地数据
                FollowDataManager.getInstance().clear();

                // Offset 0 is the first page; the table is already empty at this point, so a
                // failed request leaves it empty.
                return FollowNetManager.fetchFollowings(useId, 0, null);
            }
        })
            .observeOn(Schedulers.io())
            .flatMap(new Func1<BeanResponse<UserFollowingOrFanListModel>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(BeanResponse<UserFollowingOrFanListModel> response) {
                return handleFirstPage(response);
            }

            public Observable<Boolean> handleFirstPage(
                BeanResponse<UserFollowingOrFanListModel> response) {

                if (response != null && response.isSuccess()) {
                    if (response.getData() != null) {
                        totalCount = response.getData().total;
                        ArrayList<UserFollowingOrFanModel> szModels = response.getData().users;
                        // The rows are written during this call, even though the returned
                        // Observable is never subscribed.
                        FollowDataManager.getInstance().saveAll(szModels);
                        //加载剩余
                        if (totalCount > 50) {
                            totalCount = Math.min(totalCount, 1000);
                            // Counts the pages after the first. A total of 120 gives (120-1)/50 =
                            // 2 pages, at offsets 50 and 100. A total of 1500 is capped to 1000,
                            // giving 999/50 = 19 more pages, 20 pages of 50 in all.
                            int restPageCount = (totalCount - 1) / 50;
                            // The extra pages are fetched independently, so this chain emits true
                            // before they are saved, and a search may see only the first page.
                            fetchPages(useId, restPageCount);
                        }
                        // true means the first page was handled, even if it held no users.
                        return Observable.just(true);
                    }
                }

                // A failed or empty response emits false and leaves the table cleared.
                return Observable.just(false);
            }
        });
    }

    private void fetchPages(final int useId, final int restPageCount) {

        // Emits page numbers 1 to restPageCount, and each one starts its own request; no
        // subscription is kept, so these cannot be cancelled.
        Observable.range(1, restPageCount).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                loadPage(integer);
            }

            public void loadPage(Integer integer) {
                if (integer != null) {
                    fetchPage(useId, integer);
                }
            }
        });
    }

    private void fetchPage(final int useId, final int page) {

        Observable.just(page).flatMap(new Func1<Integer, Observable<BeanResponse<UserFollowingOrFanListModel>>>() {
            @Override
            public Observable<BeanResponse<UserFollowingOrFanListModel>> call(Integer integer) {
                return requestPage(integer);
            }

            public Observable<BeanResponse<UserFollowingOrFanListModel>> requestPage(
                Integer integer) {
                // Page n starts at offset n * 50, matching the page size in FollowNetManager.
                return FollowNetManager.fetchFollowings(useId, integer * 50, null);
            }
        })
            .observeOn(Schedulers.io())
            .subscribe(new Action1<BeanResponse<UserFollowingOrFanListModel>>() {
            @Override
            public void call(BeanResponse<UserFollowingOrFanListModel> response) {
                saveResponse(response);
            }

            public void saveResponse(BeanResponse<UserFollowingOrFanListModel> response) {
                // Failed pages are dropped with no retry, so the table can hold fewer users than
                // totalCount.
                if (response != null && response.isSuccess()) {
                    if (response.getData() != null) {
                        ArrayList<UserFollowingOrFanModel> szModels = response.getData().users;
                        FollowDataManager.getInstance().saveAll(szModels);
                    }
                }
            }
        });
    }

    /**
     * concat subscribes to its sources one after another, and first takes the first true. The
     * refresh is therefore subscribed only when count reports an empty table. If the refresh emits
     * false or nothing (uid 0), the final just(true) still lets the local search run, possibly on
     * an empty table, unless an earlier source fails.
     */
    public Observable<List<UserFollowingOrFanModel>> searchFollowings(final String keyword, final int start, final int length) {
        // the first true wins: local data present, else a successful refresh, else search locally anyway
        return Observable.concat(FollowDataManager.getInstance().count(),
            refreshFirstPage(), Observable.just(true))
            .first(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                return passThrough(aBoolean);
            }

            public Boolean passThrough(Boolean aBoolean) {
                return aBoolean;
            }
        })
            .observeOn(Schedulers.computation())
            .flatMap(new Func1<Boolean, Observable<List<UserFollowingOrFanModel>>>() {
            @Override
            public Observable<List<UserFollowingOrFanModel>> call(Boolean aBoolean) {
                return searchLocal(aBoolean);
            }

            public Observable<List<UserFollowingOrFanModel>> searchLocal(Boolean aBoolean) {
                // The incoming Boolean is ignored; it only signals that the table may be read.
                return FollowDataManager.getInstance().search(keyword, start, length);
            }
        })
            .flatMap(new Func1<List<UserFollowingOrFanModel>, Observable<List<UserFollowingOrFanModel>>>() {
            @Override
            public Observable<List<UserFollowingOrFanModel>> call(final List<UserFollowingOrFanModel> models) {
                return attachLive(models);
            }

            public Observable<List<UserFollowingOrFanModel>> attachLive(
                final List<UserFollowingOrFanModel> models) {
                // Live status is looked up only for the users on this page of results.
                return FollowNetManager.fetchLiveStats(models)
                    .flatMap(new Func1<BeanResponse<LiveIdModel>, Observable<List<UserFollowingOrFanModel>>>() {
                        @Override
                        public Observable<List<UserFollowingOrFanModel>> call(BeanResponse<LiveIdModel> liveIdModelRspInkeDefault) {
                            return handleLiveStats(liveIdModelRspInkeDefault);
                        }

                        public Observable<List<UserFollowingOrFanModel>> handleLiveStats(BeanResponse<LiveIdModel> liveIdModelRspInkeDefault) {
                            // A failed live lookup still emits the list, just without live fields.
                            if (liveIdModelRspInkeDefault != null && liveIdModelRspInkeDefault.isSuccess()) {
                                attachLiveInfo(models, liveIdModelRspInkeDefault.getData());
                            }
                            // emit the whole list as a single item
                            return Observable.<List<UserFollowingOrFanModel>>just(models);
                        }
                    });
            }
        });
    }

    /**
     * For each live entry, the first model whose user id matches gets its liveid and live_type;
     * models without a match keep what they had. The lookup is a nested loop over lives times
     * models.
     */
    private void attachLiveInfo(List<UserFollowingOrFanModel> followmodels, LiveIdModel lives) {
        if (lives == null || lives.lives == null || lives.lives.size() < 1) {
            return;
        }

        List<OnLineModel> liveStats = lives.lives;
        for (OnLineModel onlinemodel : liveStats) {
            for (UserFollowingOrFanModel followmodel : followmodels) {
                if (onlinemodel.uid == followmodel.user.id) {
                    followmodel.living_id = onlinemodel.liveid;
                    followmodel.live_type = onlinemodel.live_type;
                    break;
                }
            }
        }
    }

    public boolean deleteFollowing(int id) {
        return FollowDataManager.getInstance().deleteById(id);
    }

    public boolean saveFollowing(UserFollowingOrFanModel userModel) {
        return FollowDataManager.getInstance().save(userModel);
    }

    public void clear() {
        FollowDataManager.getInstance().clear();
    }

    private static class Holder {
        private static final FollowRepository INSTANCE = new FollowRepository();
    }
}
