/*
 * Fetches feed notifications from the network, stores them through a single shared NotifyDao, and
 * exposes the stored data as RxJava observables. A fetch hands a non-empty response to
 * saveNotifications. That method sets the EXISTENTIAL_DATA preference flag, writes each expanded
 * model on an IO thread, and only after the last write asks the server again through
 * refreshLatestNotify. When that second call returns data, a NotifyModelStub is posted on EventBus
 * so listeners can reload. The query, update and delete methods do nothing until subscribed.
 */
package com.quavatro.cyvozo.business.main.notification;

import com.quavatro.cyvozo.business.main.notification.dao.FeedNotifyDao;
import com.quavatro.cyvozo.business.main.notification.dao.NotifyDao;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.business.main.notification.model.FeedDataModel;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifyListModel;
import com.quavatro.cyvozo.business.main.notification.model.NotifyModelStub;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A lazily created singleton; getInstance is synchronized so concurrent first calls share one
 * instance and one notifyDao.
 */
public class NotificationManager2 {
    private static NotificationManager2 instance;
    public static synchronized NotificationManager2 getInstance() {
        if (instance == null) {
            instance = new NotificationManager2();
        }
        return instance;
    }

    private NotifyDao notifyDao = new FeedNotifyDao();

    private NotificationManager2() {

    }

    /**
     * The default of true means the flag reports data before anything was ever stored.
     * saveNotifications sets it to true and clearExistentialData sets it to false.
     */
    public static boolean hasExistentialData() {
        Boolean current = PreferenceManager.getInstance().getBoolean("EXISTENTIAL_DATA", true);
        return current;
    }
    /**
     * The flag is stored and committed before the event is posted, so a subscriber that checks
     * hasExistentialData in response already sees false.
     */
    public static void clearExistentialData() {
        PreferenceManager.getInstance().putBoolean("EXISTENTIAL_DATA", false);
        PreferenceManager.getInstance().commit();
        EventBus.getDefault().post(new NotifyModelStub());
    }


    /**
     * The request runs on an IO thread and the response is handled on the main thread. A null
     * response or a null payload is dropped; anything else goes to saveNotifications.
     */
    public void fetchNotifications() {
        FeedNotifyNetManager.fetchNotifyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedNotifyListModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedNotifyListModel> rsp) {
                        if (rsp != null && rsp.getData() != null) {
                            saveNotifications(rsp.getData());
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("LoginActivity loginWithWechat()"));
    }

    /**
     * An empty or null list returns early, leaving the flag and the store untouched. Otherwise
     * each FeedDataModel expands to zero or more DAO models, and flatMap merges them into one
     * stream. observeOn moves every save onto an IO thread; for example, two feed items expanding
     * to 3 and 2 models give five save calls, then one onCompleted.
     */
    private void saveNotifications(FeedNotifyListModel notifyListModel) {
        if (notifyListModel.getData() == null || notifyListModel.getData().size() <= 0) {
            return;
        }

        PreferenceManager.getInstance().putBoolean("EXISTENTIAL_DATA", true);
        PreferenceManager.getInstance().commit();

        Observable.from(notifyListModel.getData()).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<FeedDataModel, Observable<DynamicNotifyDaoModel>>() {
                    @Override
                    public Observable<DynamicNotifyDaoModel> call(FeedDataModel feedDataModel) {
                        return Observable.from(DynamicNotifyDaoModel.SwitchModelTypeByFeedNotifyListModel(feedDataModel));
                    }
                }).observeOn(Schedulers.io()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // This runs only after every model has been saved, so the refresh and the event it
                // posts follow a finished write.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        refreshLatestNotify();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                notifyDao.save((DynamicNotifyDaoModel) o);
            }
        });
    }

    /**
     * Passes 100 to queryList and emits the result once. No scheduler is set, so the read runs on
     * the thread that subscribes.
     */
    public Observable<List<DynamicNotifyDaoModel>> queryRecentNotifications() {
        return Observable.create(new Observable.OnSubscribe<List<DynamicNotifyDaoModel>>() {
            @Override
            public void call(Subscriber<? super List<DynamicNotifyDaoModel>> subscriber) {
                subscriber.onNext(notifyDao.queryList(100));
            }
        });
    }

    /**
     * Writes the model's current read count under its id on an IO thread. Nothing is emitted, so
     * callers subscribe only for the write.
     */
    public Observable<Object> updateReadCount(final DynamicNotifyDaoModel notifyDaoModel) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                notifyDao.updateReadCount(notifyDaoModel.getId(), notifyDaoModel.getRead_count());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Calls fetchNotifyListByAck with 1 after a save batch, and posts NotifyModelStub when the
     * response carries data.
     */
    private void refreshLatestNotify() {
        FeedNotifyNetManager.fetchNotifyListByAck(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedNotifyListModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedNotifyListModel> rsp) {
                        if (rsp != null && rsp.getData() != null) {
                            EventBus.getDefault().post(new NotifyModelStub());
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("LoginActivity loginWithWechat()"));
    }


    /**
     * Gathers the unread count, the latest text and the latest update time from the DAO into one
     * object, emitted once on the subscribing thread.
     */
    public Observable<NotificationListEntrance> buildListEntrance() {
        return Observable.create(new Observable.OnSubscribe<NotificationListEntrance>() {
            @Override
            public void call(Subscriber<? super NotificationListEntrance> subscriber) {
                NotificationListEntrance listEntrance = new NotificationListEntrance();
                listEntrance.unreadCount = notifyDao.getUnreadCount();
                listEntrance.lastContent = notifyDao.getLatestText();
                // A latest time of 0 means nothing is stored, so lastTime becomes empty instead of
                // a time formatted relative to now.
                if (notifyDao.getLatestUpdateTime() != 0L) {
                    listEntrance.lastTime = DateUtils.formatMessageTime(System.currentTimeMillis(), notifyDao.getLatestUpdateTime());
                }else {
                    listEntrance.lastTime="";
                }
                subscriber.onNext(listEntrance);
            }
        });
    }

    /**
     * Deletes the stored notification with this id on an IO thread; nothing is emitted.
     */
    public Observable<Object> removeNotify(final String notifyId) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                notifyDao.deleteById(notifyId);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Holder for the entrance row. unreadCount starts at 0, and both strings stay null until
     * buildListEntrance fills them.
     */
    public static class NotificationListEntrance {
        public int unreadCount=0;
        public String lastContent;
        public String lastTime;
    }
}
