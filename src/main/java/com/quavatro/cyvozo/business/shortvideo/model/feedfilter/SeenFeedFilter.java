/*
 * Removes already-seen or already-loaded items from feed lists and returns each result as an
 * RxJava Observable that emits on the Android main thread. One process-wide instance holds the
 * seen list: markSeen fills it, and filterSeenUsers and filterSeenFeeds subtract it from the
 * caller's list. filterNewUsers and filterNewFeeds instead subtract a caller-supplied old list and
 * leave that shared state alone. Each pipeline does its removal on the computation scheduler and
 * changes the passed list in place, so the emitted list is the very object the caller handed in.
 * Nothing runs until the Observable is subscribed.
 */
package com.quavatro.cyvozo.business.shortvideo.model.feedfilter;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 判断页面中是否已经看过某个视频，看过的就不再展示，保证一页中的用户不重复
 */
public class SeenFeedFilter {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SeenFeedFilter instance;
    /**
     * Holds entries added by markSeen, compared by equals; nothing in this class removes them, and
     * both markSeen and the seen filters guard the list with the instance's monitor.
     */
    private List<FeedUserInfoModel> seenFeeds = new ArrayList<FeedUserInfoModel>();

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * racing callers from each building one.
     */
    public static SeenFeedFilter getInstance() {
        if (instance == null) {
            synchronized (SeenFeedFilter.class) {
                if (instance == null) {
                    instance = new SeenFeedFilter();
                }
            }
        }
        return instance;
    }

    /**
     * 用于当前页面去重
     */
    public Observable<List<FeedUserInfoModel>> filterSeenUsers(List<FeedUserInfoModel> feeds) {
        // For example, feeds [A, B, C] with seen [B, D] emits [A, C], and an empty seen list
        // passes feeds through unchanged.
        Observable<List<FeedUserInfoModel>> observable = Observable.just(feeds)
                .observeOn(Schedulers.computation())
                .filter(new Func1<List<FeedUserInfoModel>, Boolean>() {
                    @Override
                    public Boolean call(List<FeedUserInfoModel> feedUserInfoModels) {
                        // Returning false here ends the stream with completion and no item, rather
                        // than passing a null list into the removal step.
                        return feedUserInfoModels != null && seenFeeds != null;
                    }
                })
                .doOnNext(new Action1<List<FeedUserInfoModel>>() {
                    @Override
                    public void call(List<FeedUserInfoModel> feedUserInfoModels) {
                        // Locks on the instance, the same monitor that markSeen's synchronized
                        // method uses, so the seen list can't grow while it is being walked.
                        synchronized (SeenFeedFilter.this) {
                            for (int i = 0; i < seenFeeds.size(); i++) {
                                if (feedUserInfoModels.contains(seenFeeds.get(i))) {
                                    // List.remove drops only the first equal element, so if feeds
                                    // holds the same item twice, one copy survives.
                                    feedUserInfoModels.remove(seenFeeds.get(i));
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<FeedUserInfoModel>, List<FeedUserInfoModel>>() {
                    @Override
                    public List<FeedUserInfoModel> call(List<FeedUserInfoModel> feedUserInfoModels) {
                        // This is an identity map; the observeOn hop just before it is what
                        // delivers the list to subscribers on the main thread.
                        return feedUserInfoModels;
                    }
                });
        return observable;
    }


    /**
     * Runs the same pipeline as filterSeenUsers, but for IFeed lists; a match depends on the seen
     * model's equals returning true for an element of the IFeed list.
     */
    public Observable<List<IFeed>> filterSeenFeeds(List<IFeed> feeds) {
        Observable<List<IFeed>> observable = Observable.just(feeds)
                .observeOn(Schedulers.computation())
                .filter(new Func1<List<IFeed>, Boolean>() {
                    @Override
                    public Boolean call(List<IFeed> feedUserInfoModels) {
                        return feedUserInfoModels != null && seenFeeds != null;
                    }
                })
                .doOnNext(new Action1<List<IFeed>>() {
                    @Override
                    public void call(List<IFeed> feedUserInfoModels) {
                        synchronized (SeenFeedFilter.this) {
                            for (int i = 0; i < seenFeeds.size(); i++) {
                                if (feedUserInfoModels.contains(seenFeeds.get(i))) {
                                    feedUserInfoModels.remove(seenFeeds.get(i));
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<IFeed>, List<IFeed>>() {
                    @Override
                    public List<IFeed> call(List<IFeed> feedUserInfoModels) {
                        return feedUserInfoModels;
                    }
                });
        return observable;
    }

    /**
     * 去掉新列表中已在旧列表里出现的项
     */
    public Observable<List<FeedUserInfoModel>> filterNewUsers(final List<FeedUserInfoModel> feedsOld, List<FeedUserInfoModel> feedsNew) {
        // For example, old [A, B] and new [B, C] emits [C]. This pipeline takes no lock, so
        // neither list may be changed by another thread while it runs.
        Observable<List<FeedUserInfoModel>> observable = Observable.just(feedsNew)
                .observeOn(Schedulers.computation())
                .filter(new Func1<List<FeedUserInfoModel>, Boolean>() {
                    @Override
                    public Boolean call(List<FeedUserInfoModel> feedUserInfoModels) {
                        // A null old or new list ends the stream without emitting, whereas an
                        // empty old list passes the new list through unchanged.
                        return feedUserInfoModels != null && feedsOld != null;
                    }
                })
                .doOnNext(new Action1<List<FeedUserInfoModel>>() {
                    @Override
                    public void call(List<FeedUserInfoModel> feedUserInfoModels) {
                        for (int i = 0; i < feedsOld.size(); i++) {
                            if (feedUserInfoModels.contains(feedsOld.get(i))) {
                                feedUserInfoModels.remove(feedsOld.get(i));
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<FeedUserInfoModel>, List<FeedUserInfoModel>>() {
                    @Override
                    public List<FeedUserInfoModel> call(List<FeedUserInfoModel> feedUserInfoModels) {
                        return feedUserInfoModels;
                    }
                });
        return observable;
    }

    /**
     * 去掉新列表中已在旧列表里出现的项
     */
    public Observable<List<IFeed>> filterNewFeeds(final List<IFeed> feedsOld, List<IFeed> feedsNew) {
        // Works as the IFeed counterpart of filterNewUsers; the inner classes capture feedsOld, so
        // its contents are read when the pipeline runs, not when this method is called.
        Observable<List<IFeed>> observable = Observable.just(feedsNew)
                .observeOn(Schedulers.computation())
                .filter(new Func1<List<IFeed>, Boolean>() {
                    @Override
                    public Boolean call(List<IFeed> feedUserInfoModels) {
                        return feedUserInfoModels != null && feedsOld != null;
                    }
                })
                .doOnNext(new Action1<List<IFeed>>() {
                    @Override
                    public void call(List<IFeed> feedUserInfoModels) {
                        for (int i = 0; i < feedsOld.size(); i++) {
                            if (feedUserInfoModels.contains(feedsOld.get(i))) {
                                feedUserInfoModels.remove(feedsOld.get(i));
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<IFeed>, List<IFeed>>() {
                    @Override
                    public List<IFeed> call(List<IFeed> feedUserInfoModels) {
                        return feedUserInfoModels;
                    }
                });
        return observable;
    }

    /**
     * Synchronized on the instance so that additions can't interleave with the seen filters'
     * scans; a null model is ignored, a null list is recreated, and an item already present by
     * equals is not added again.
     */
    public synchronized void markSeen(FeedUserInfoModel feedUserInfoModel) {
        if (feedUserInfoModel == null) {
            return;
        }
        if (seenFeeds == null) {
            seenFeeds = new ArrayList<FeedUserInfoModel>();
        }
        if (!seenFeeds.contains(feedUserInfoModel)) {
            seenFeeds.add(feedUserInfoModel);
        }
    }
}
