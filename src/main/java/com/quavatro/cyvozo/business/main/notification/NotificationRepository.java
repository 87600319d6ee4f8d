/*
 * Process-wide singleton that wraps a FeedNotifyDao in Rx observables for listing, marking read
 * and deleting notifications. Each observable is cold: nothing touches the store until it is
 * subscribed, and every subscription repeats the work. loadNotifications leaves the choice of
 * thread to the caller, while the two write methods subscribe on io themselves.
 */
package com.quavatro.cyvozo.business.main.notification;

import com.quavatro.cyvozo.business.main.notification.dao.FeedNotifyDao;
import com.quavatro.cyvozo.business.main.notification.dao.NotifyDao;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NotificationRepository {
    private static NotificationRepository instance;
    private NotifyDao dataSource;

    /**
     * Synchronized so that concurrent first calls still create only one instance and one DAO.
     */
    public static synchronized NotificationRepository getInstance() {
        if (instance == null) {
            instance = new NotificationRepository();
        }
        return instance;
    }

    private NotificationRepository() {
        this.dataSource = new FeedNotifyDao();
    }

    public Observable<List<DynamicNotifyDaoModel>> loadNotifications() {
        return Observable.create(new Observable.OnSubscribe<List<DynamicNotifyDaoModel>>() {
            @Override
            public void call(Subscriber<? super List<DynamicNotifyDaoModel>> subscriber) {
                // Emits a single list and then completes.
                subscriber.onNext(dataSource.queryList(100));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Persists the read count the model already holds, so callers set read_count first, as the
     * list fragment does. The observable emits the same model back.
     */
    public Observable<Object> markAsRead(DynamicNotifyDaoModel notifyDaoModel) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                dataSource.updateReadCount(notifyDaoModel.getId(), notifyDaoModel.getRead_count());
                subscriber.onNext(notifyDaoModel);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the id once the delete returns. Because of subscribeOn, subscribe returns to the
     * caller before the delete runs.
     */
    public Observable<Object> deleteNotification(String notifyId) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                dataSource.deleteById(notifyId);
                subscriber.onNext(notifyId);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
